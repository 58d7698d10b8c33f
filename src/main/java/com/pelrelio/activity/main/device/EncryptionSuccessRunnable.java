/*
 * Runs on the UI thread after encryption is set. It hides loading, records the camera's password
 * state as false, then refreshes that device.
 */
package com.pelrelio.activity.main.device;

import security.CameraPasswordUtil;

class EncryptionSuccessRunnable implements Runnable {
    final EncryptionSetListener setListener;

    EncryptionSuccessRunnable(EncryptionSetListener setListener) {
        this.setListener = setListener;
    }

    @Override
    public void run() {
        setListener.confirm.listener.fragment.hideLoading();
        CameraPasswordUtil.savePasswordState(setListener.confirm.listener.fragment.activity, setListener.confirm.cameraId, false);
        // The state is saved before the refresh, so anything the refresh reads from it already
        // sees false.
        setListener.confirm.listener.fragment.refreshDevice(setListener.confirm.cameraId);
    }
}
