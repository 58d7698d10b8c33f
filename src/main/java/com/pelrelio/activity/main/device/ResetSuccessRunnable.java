/*
 * Runs on the UI thread after the encryption update succeeds. It hides loading, saves the camera's
 * password state as false, then refreshes its cloud info, so the state is stored before the
 * refresh begins.
 */
package com.pelrelio.activity.main.device;

import security.CameraPasswordUtil;

class ResetSuccessRunnable implements Runnable {
    final EncryptionResultListener parent;

    ResetSuccessRunnable(EncryptionResultListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.parent.parent.fragment.hideLoading();
        CameraPasswordUtil.savePasswordState(this.parent.parent.parent.fragment.activity, this.parent.parent.parent.cameraId, false);
        ResetConfirmListener listener = this.parent.parent.parent;
        listener.fragment.refreshCloudInfo(listener.cameraId, true, true);
    }
}
