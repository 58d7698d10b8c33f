/*
 * Issues another version fetch with the same navigation flags, then raises retryCount by one for
 * the limit check in CameraVersionListener.
 */
package com.pelrelio.activity.addDevice.addbywired;

class RetryCameraVersionTask implements Runnable {
    final CameraVersionListener listener;
    RetryCameraVersionTask(CameraVersionListener t) { this.listener = t; }
    @Override
    public void run() {
        listener.activity.fetchCameraVersion(listener.goToUnion, listener.bindBaseSuccess);
        listener.activity.retryCount++;
    }
}
