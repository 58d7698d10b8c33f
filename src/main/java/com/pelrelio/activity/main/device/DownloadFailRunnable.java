/*
 * Runs on the UI thread after a failed cloud download and shows the cloud info dialog rather than
 * the image dialog.
 */
package com.pelrelio.activity.main.device;

import logging.Logger;

class DownloadFailRunnable implements Runnable {
    final CloudDownloadListener listener;

    DownloadFailRunnable(CloudDownloadListener listener) {
        this.listener = listener;
    }


    @Override
    public void run() {
        Logger.debug("showCloudDialog downLoad onErr: ");
        // No device key is passed here, unlike the success path.
        listener.fragment.showCloudInfoDialog(listener.cloudResult.getCloud(), new DownloadFailConfirm(this), new DownloadFailCancel(this));
    }
}
