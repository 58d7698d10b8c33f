package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog with a fixed layout: the constructor sets the layout as content and then calls
 * initViews, so a subclass's views can be looked up and set right after construction.
 */
public abstract class PwDialog extends Dialog {

    public PwDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        setContentView(layoutResId);
        initViews();
    }

    /** Looks up the views of the layout; runs once, at the end of the constructor. */
    public abstract void initViews();
}
