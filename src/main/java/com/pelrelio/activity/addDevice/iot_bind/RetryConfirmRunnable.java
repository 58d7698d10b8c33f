/*
 * Shows the manufacturer-error dialog without a link after the cloud config reports an error for
 * the device.
 */
package com.pelrelio.activity.addDevice.iot_bind;

class RetryConfirmRunnable implements Runnable {
    final CloudRegionCallback callback;

    RetryConfirmRunnable(CloudRegionCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        callback.fragment.showManufacturerError(false, "", callback.uuid);
    }
}
