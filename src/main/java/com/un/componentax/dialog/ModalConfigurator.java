package com.un.componentax.dialog;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

/**
 * Modal: the screen behind is dimmed and a touch outside does not close the dialog.
 */
public class ModalConfigurator implements DialogConfigurator {
    @Override
    public void configure(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
