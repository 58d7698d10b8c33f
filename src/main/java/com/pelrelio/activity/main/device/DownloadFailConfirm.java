/*
 * Confirm handler for the failed-download dialog. It reaches the fragment and position through the
 * runnable's listener and passes true as the last flag.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogConfirmListener;

class DownloadFailConfirm implements DialogConfirmListener {
    final DownloadFailRunnable runnable;

    DownloadFailConfirm(DownloadFailRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onConfirm() {
        runnable.listener.fragment.refreshCloudInfo(runnable.listener.position, false, true);
    }
}
