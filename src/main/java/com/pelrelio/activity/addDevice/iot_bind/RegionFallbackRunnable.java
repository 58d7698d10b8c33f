/*
 * Shows the manufacturer-error dialog without a link when the cloud check reports no success.
 */
package com.pelrelio.activity.addDevice.iot_bind;

class RegionFallbackRunnable implements Runnable {
    final CloudRegionCallback callback;

    RegionFallbackRunnable(CloudRegionCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        callback.fragment.showManufacturerError(false, "", callback.uuid);
    }
}
