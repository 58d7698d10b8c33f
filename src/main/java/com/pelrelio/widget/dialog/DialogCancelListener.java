package com.pelrelio.widget.dialog;

/**
 * Called when the user presses a dialog's cancel button.
 */
public interface DialogCancelListener {
    void onCancel();
}
