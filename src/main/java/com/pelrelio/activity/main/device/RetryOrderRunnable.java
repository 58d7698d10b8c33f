/*
 * CloudOrderListener posts this after 500 ms; it runs the fragment's checkCameraVersion again for
 * the same camera.
 */
package com.pelrelio.activity.main.device;

class RetryOrderRunnable implements Runnable {
    final CloudOrderListener orderListener;

    RetryOrderRunnable(CloudOrderListener orderListener) {
        this.orderListener = orderListener;
    }

    @Override
    public void run() {
        orderListener.support.fragment.checkCameraVersion(orderListener.support.cameraId);
    }
}
