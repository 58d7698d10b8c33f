package com.pelrelio.widget.dialog;

/**
 * Called when the user presses a dialog's confirm button.
 */
public interface DialogConfirmListener {
    void onConfirm();
}
