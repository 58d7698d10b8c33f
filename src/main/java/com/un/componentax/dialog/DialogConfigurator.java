package com.un.componentax.dialog;

import android.app.Dialog;

/**
 * Applies a kind of dialog behaviour (modal or not) to a dialog once it exists.
 */
public interface DialogConfigurator {
    void configure(Dialog dialog);
}
