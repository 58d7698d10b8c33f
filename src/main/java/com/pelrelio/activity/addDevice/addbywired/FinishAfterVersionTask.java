/*
 * Ends the flow after a passing version check by calling finishOrNavigate with the flags captured
 * in the listener.
 */
package com.pelrelio.activity.addDevice.addbywired;

class FinishAfterVersionTask implements Runnable {
    final CameraVersionListener listener;
    FinishAfterVersionTask(CameraVersionListener t) { this.listener = t; }
    @Override
    public void run() {
        long time = System.currentTimeMillis();
        listener.activity.finishOrNavigate(listener.goToUnion, listener.bindBaseSuccess);
    }
}
