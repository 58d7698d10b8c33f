/*
 * Row holder that looks up, once at construction, the empty-message text and the help text of a
 * content row.
 */
package com.pelrelio.activity.main.device;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;

public class ViewHolderApContent extends BaseViewHolder {

    public TextView emptyMsgView;
    public TextView helpView;

    public ViewHolderApContent(View view) {
        super(view);
        emptyMsgView = view.findViewById(R.id.vEmptyMsg);
        helpView = view.findViewById(R.id.vHelp);
    }

}
