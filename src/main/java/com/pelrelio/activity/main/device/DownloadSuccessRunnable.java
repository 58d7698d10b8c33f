/*
 * Runs on the UI thread after a successful cloud download and shows the cloud image dialog for the
 * listener's device key and cloud result.
 */
package com.pelrelio.activity.main.device;

class DownloadSuccessRunnable implements Runnable {
    final CloudDownloadListener listener;

    DownloadSuccessRunnable(CloudDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.showCloudImageDialog(listener.deviceKey, listener.cloudResult.getCloud(), new DownloadSuccessConfirm(this), new DownloadSuccessCancel(this));
    }
}
