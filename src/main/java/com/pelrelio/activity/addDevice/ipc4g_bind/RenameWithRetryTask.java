/*
 * Posted when ResultChecker.check returns false: it shows the rename dialog for the callback's
 * camera with encryption requested and is360Union as the rename flag.
 */
package com.pelrelio.activity.addDevice.ipc4g_bind;

class RenameWithRetryTask implements Runnable {

    final CameraVersionCallback callback;

    RenameWithRetryTask(CameraVersionCallback v) {
        callback = v;
    }

    @Override
    public void run() {
        callback.activity.showRenameDialog(callback.device.getmCameraId(), callback.is360Union, true);
    }
}
