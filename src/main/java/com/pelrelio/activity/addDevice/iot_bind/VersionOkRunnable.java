/*
 * Opens the rename dialog without the encryption step when the version reply passes
 * ResultChecker's check.
 */
package com.pelrelio.activity.addDevice.iot_bind;

class VersionOkRunnable implements Runnable {
    final DeviceVersionCallback callback;

    VersionOkRunnable(DeviceVersionCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        callback.fragment.showRenameDialog(
                callback.device.getmCameraId(), callback.union360, false);
    }
}
