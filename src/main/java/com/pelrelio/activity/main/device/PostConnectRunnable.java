/*
 * Opens the device settings screen for the device held by SetMgrConnectListener after its
 * connection succeeds.
 */
package com.pelrelio.activity.main.device;

class PostConnectRunnable implements Runnable {

    final SetMgrConnectListener connectListener;

    PostConnectRunnable(SetMgrConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    @Override
    public void run() {
        connectListener.listener.fragment.openDeviceSetting(connectListener.device);
    }
}
