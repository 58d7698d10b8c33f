/*
 * Cancel handler for the dialog shown after a failed download. It refreshes the list position held
 * by the originating CloudDownloadListener, passing false as the last flag.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogCancelListener;

class DownloadFailCancel implements DialogCancelListener {
    final DownloadFailRunnable runnable;

    DownloadFailCancel(DownloadFailRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onCancel() {
        runnable.listener.fragment.refreshCloudInfo(runnable.listener.position, false, false);
    }
}
