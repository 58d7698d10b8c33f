/*
 * Follows a failing version check. Base stations skip encryption and navigate directly, while
 * other devices set encryption before navigating.
 */
package com.pelrelio.activity.addDevice.addbywired;

class SetEncryptionTask implements Runnable {
    final CameraVersionListener listener;
    SetEncryptionTask(CameraVersionListener t) { this.listener = t; }
    @Override
    public void run() {
        if(listener.activity.cameraDevice.isBaseStationDevice()) {
            long now = System.currentTimeMillis();
            listener.activity.finishOrNavigate(listener.goToUnion, listener.bindBaseSuccess);
        }else{
            listener.activity.setEncryption(listener.goToUnion, listener.activity.cameraDevice.getmCameraId(),listener.bindBaseSuccess);
        }
    }
}
