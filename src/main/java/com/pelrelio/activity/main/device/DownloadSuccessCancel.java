/*
 * Cancel handler for the dialog shown after a successful download. It refreshes the originating
 * listener's list position, passing false as the last flag.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogCancelListener;

class DownloadSuccessCancel implements DialogCancelListener {
    final DownloadSuccessRunnable runnable;
    DownloadSuccessCancel(DownloadSuccessRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onCancel() {
        runnable.listener.fragment.refreshCloudInfo(runnable.listener.position, false, false);
    }
}
