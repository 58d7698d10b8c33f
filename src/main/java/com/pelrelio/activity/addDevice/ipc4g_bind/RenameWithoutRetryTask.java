/*
 * Posted when ResultChecker.check returns true: it shows the rename dialog for the callback's
 * camera without encryption and with is360Union as the rename flag.
 */
package com.pelrelio.activity.addDevice.ipc4g_bind;

class RenameWithoutRetryTask implements Runnable {
    final CameraVersionCallback callback;

    RenameWithoutRetryTask(CameraVersionCallback v) {
        callback = v;
    }

    @Override
    public void run() {
        callback.activity.showRenameDialog(callback.device.getmCameraId(), callback.is360Union, false);
    }
}
