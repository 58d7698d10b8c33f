/*
 * Cancel handler for the delete-confirmation dialog: it keeps the DeleteClickListener that opened
 * the dialog and does nothing when cancelled.
 */
package com.pelrelio.activity.main.schedule;

import com.pelrelio.widget.dialog.DialogCancelListener;

class CancelDeleteListener implements DialogCancelListener {
    final DeleteClickListener parent;


    CancelDeleteListener(DeleteClickListener parent) {
        this.parent = parent;
    }


    @Override
    public void onCancel() {
    }
}
