/*
 * Row holder for ad items that caches the native ad container view, looked up once at
 * construction.
 */
package com.pelrelio.activity.main.device;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;

public class ViewHolderAd extends BaseViewHolder {
    public ViewGroup adContainer;

    public ViewHolderAd(View view) {
        super(view);
        adContainer = view.findViewById(R.id.native_ad_container);
    }

}
