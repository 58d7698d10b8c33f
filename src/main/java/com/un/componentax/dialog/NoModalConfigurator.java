package com.un.componentax.dialog;

import android.app.Dialog;

/**
 * Not modal: a touch outside closes the dialog.
 */
public class NoModalConfigurator implements DialogConfigurator {
    @Override
    public void configure(Dialog dialog) {
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }
}
