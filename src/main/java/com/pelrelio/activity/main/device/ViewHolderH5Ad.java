/*
 * Row holder for an H5 ad row. It caches the image and close views by the same ids that
 * H5AdImageDialog's layout uses.
 */
package com.pelrelio.activity.main.device;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;

public class ViewHolderH5Ad extends BaseViewHolder {

    public AppCompatImageView imageView;
    public AppCompatImageView closeView;

    public ViewHolderH5Ad(View view) {
        super(view);
        imageView = view.findViewById(R.id.vImage);
        closeView = view.findViewById(R.id.vClose);
    }


}
