/*
 * Handles cancellation of the cloud image dialog shown by CloudDialogRunnable by refreshing that
 * list position's cloud info, passing false as the last flag.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogCancelListener;

class CloudDialogCancel implements DialogCancelListener {
    final CloudDialogRunnable runnable;

    CloudDialogCancel(CloudDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onCancel() {
        runnable.fragment.refreshCloudInfo(runnable.position, false, false);
    }
}
