/*
 * Runs once version retries are used up. Base stations go straight to finishOrNavigate, and other
 * devices close the loading view and set encryption, which navigates on success and on failure
 * alike.
 */
package com.pelrelio.activity.addDevice.addbywired;

class ConnectFailedTask implements Runnable {
    final CameraVersionListener listener;
    ConnectFailedTask(CameraVersionListener t) { this.listener = t; }
    @Override
    public void run() {
        long now = System.currentTimeMillis();
        if(listener.activity.cameraDevice.isBaseStationDevice())
        {
            listener.activity.finishOrNavigate(listener.goToUnion, listener.bindBaseSuccess);
        }
        else
        {
            listener.activity.closeLoading();
            listener.activity.setEncryption(listener.goToUnion, listener.activity.cameraDevice.getmCameraId(), listener.bindBaseSuccess);
        }
    }
}
