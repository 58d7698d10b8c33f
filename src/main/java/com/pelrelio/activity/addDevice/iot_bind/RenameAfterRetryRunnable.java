/*
 * Opens the rename dialog with the encryption step enabled once every camera version request has
 * failed.
 */
package com.pelrelio.activity.addDevice.iot_bind;

class RenameAfterRetryRunnable implements Runnable {
    final DeviceVersionCallback callback;

    RenameAfterRetryRunnable(DeviceVersionCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        callback.fragment.showRenameDialog(
                callback.device.getmCameraId(), callback.union360, true);
    }
}
