/*
 * Runs on the UI thread after the retried encryption succeeds. It hides loading and saves the
 * camera's password state as false before refreshing that camera's list item.
 */
package com.pelrelio.activity.main.device;

import security.CameraPasswordUtil;

class RetryEncryptionSuccessRunnable implements Runnable {
    final RetryEncryptionSetListener setListener;

    RetryEncryptionSuccessRunnable(RetryEncryptionSetListener setListener) {
        this.setListener = setListener;
    }

    @Override
    public void run() {
        setListener.confirm.listener.fragment.hideLoading();
        // Saving first means the item refresh that follows starts with the stored state already
        // false.
        CameraPasswordUtil.savePasswordState(setListener.confirm.listener.fragment.activity, setListener.confirm.cameraId, false);
        // Unlike EncryptionSuccessRunnable, this refreshes through the fragment's
        // refreshDeviceItem instead of its refreshDevice.
        setListener.confirm.listener.fragment.refreshDeviceItem(setListener.confirm.cameraId);
    }
}
