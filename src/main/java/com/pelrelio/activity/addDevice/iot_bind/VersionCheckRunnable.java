/*
 * Opens the rename dialog with the encryption step enabled when the version reply fails
 * ResultChecker's check.
 */
package com.pelrelio.activity.addDevice.iot_bind;

class VersionCheckRunnable implements Runnable {
    final DeviceVersionCallback callback;

    VersionCheckRunnable(DeviceVersionCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        callback.fragment.showRenameDialog(
                callback.device.getmCameraId(), callback.union360, true);
    }
}
