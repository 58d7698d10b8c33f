/*
 * Confirm handler for the successful-download dialog. It matches the cancel handler except that it
 * passes true as the last flag.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogConfirmListener;

class DownloadSuccessConfirm implements DialogConfirmListener {
    final DownloadSuccessRunnable runnable;

    DownloadSuccessConfirm(DownloadSuccessRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onConfirm() {
        runnable.listener.fragment.refreshCloudInfo(runnable.listener.position, false, true);
    }
}
