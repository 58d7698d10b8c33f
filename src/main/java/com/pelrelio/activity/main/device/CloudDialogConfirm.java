/*
 * Handles confirmation of the cloud image dialog from CloudDialogRunnable. It refreshes the same
 * position as the cancel path but passes true as the last flag.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogConfirmListener;

class CloudDialogConfirm implements DialogConfirmListener {
    final CloudDialogRunnable runnable;

    CloudDialogConfirm(CloudDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onConfirm() {
        runnable.fragment.refreshCloudInfo(runnable.position, false, true);
    }
}
