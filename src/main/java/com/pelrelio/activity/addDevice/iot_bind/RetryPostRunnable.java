/*
 * Shows the manufacturer-error dialog without a link when the login region's URL is empty.
 */
package com.pelrelio.activity.addDevice.iot_bind;

class RetryPostRunnable implements Runnable {
    final CloudRegionCallback callback;

    RetryPostRunnable(CloudRegionCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        callback.fragment.showManufacturerError(false, "", callback.uuid);
    }
}
