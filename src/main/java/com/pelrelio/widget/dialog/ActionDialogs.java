package com.pelrelio.widget.dialog;

import android.app.Activity;

import com.pelrelio.R;

import listener.DeviceActionListener;

/**
 * Confirmations asked before a device action starts.
 */
public final class ActionDialogs {

    private ActionDialogs() {
    }

    /**
     * Asks whether to add the device a scanned code describes: Next calls listener.next(), Cancel
     * listener.cancel(). The dialog is not cancelable, so one of the two is always called.
     */
    public static void show(Activity activity, final DeviceActionListener listener) {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setCancelable(false);
        dialog.setMessage(R.string.scan_add_device_confirm);
        dialog.setPositiveButton(R.string.next, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                listener.next();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                listener.cancel();
            }
        });
        dialog.show();
    }
}
