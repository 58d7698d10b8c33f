/*
 * Caches the child views of one device list row so adapter code can set them through these public
 * fields instead of calling findViewById on every bind. The constructor looks each view up once by
 * resource id and casts it to the type the row layout should hold. An id missing from the inflated
 * row leaves its field null, and a view of another type throws ClassCastException when the holder
 * is built.
 */
package com.pelrelio.activity.main.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;

public class ViewHolderIot extends BaseViewHolder {

    public LinearLayout displayRoot;
    public RelativeLayout playLayout;
    public ImageView thumbImage;
    public LinearLayout detailLayout;
    public TextView nameText;
    public TextView fromUserText;
    public TextView onlineText;
    public ImageView onlineImage;
    public RelativeLayout infoLayout;
    public ImageView anotherServerImage;
    public LinearLayout ctrlLayout;
    public ImageView deleteImage;

    /**
     * Receives the already inflated row view; super(view) hands it to BaseViewHolder before the
     * lookups below run on it.
     */
    public ViewHolderIot(View view) {
        super(view);

        displayRoot = (LinearLayout) view.findViewById(R.id.dev_display_root);
        playLayout = (RelativeLayout) view.findViewById(R.id.dev_play);
        thumbImage = (ImageView) view.findViewById(R.id.vImg);
        detailLayout = (LinearLayout) view.findViewById(R.id.dev_display_detail);
        nameText = (TextView) view.findViewById(R.id.dev_name);
        fromUserText = (TextView) view.findViewById(R.id.dev_from_user);
        onlineText = (TextView) view.findViewById(R.id.dev_online_text);
        onlineImage = (ImageView) view.findViewById(R.id.dev_online_img);
        infoLayout = (RelativeLayout) view.findViewById(R.id.dev_display_info);
        anotherServerImage = (ImageView) view.findViewById(R.id.iv_another_server);
        ctrlLayout = (LinearLayout) view.findViewById(R.id.dev_display_ctrl);
        deleteImage = (ImageView) view.findViewById(R.id.vDelete);
    }
}
