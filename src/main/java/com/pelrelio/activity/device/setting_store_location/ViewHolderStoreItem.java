/*
 * Holds one storage option row's views: the tappable container, the label and the check mark
 * image, found once when the holder is created.
 */
package com.pelrelio.activity.device.setting_store_location;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;

public class ViewHolderStoreItem extends BaseViewHolder {
    public LinearLayout allLayout;
    public TextView textView;
    public ImageView imageView;

    public ViewHolderStoreItem(View view) {
        super(view);
        allLayout = (LinearLayout) view.findViewById(R.id.vAll);
        textView = (TextView) view.findViewById(R.id.vText);
        imageView = (ImageView) view.findViewById(R.id.vImg);
    }
    /**
     * Layout the adapter inflates for each row; it must contain the three ids looked up above.
     */
    public static final int LAYOUT_ID = R.layout.layout_item_store_location;
}
