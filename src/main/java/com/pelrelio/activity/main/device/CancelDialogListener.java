/*
 * Closes the dialog it was built with when the user cancels it, and does nothing else.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;

class CancelDialogListener implements DialogCancelListener {
    final DeviceListListener listener;
    final PwInfoDialog dialog;

    CancelDialogListener(DeviceListListener listener,
                         PwInfoDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
