/*
 * Shows the manufacturer-error dialog with the region's URL, whose confirm button opens that URL
 * in a browser.
 */
package com.pelrelio.activity.addDevice.iot_bind;

class RegionErrorRunnable
        implements Runnable {
    final CloudRegionCallback callback;
    final String url;

    RegionErrorRunnable(CloudRegionCallback cb, String url) {
        this.callback = cb;
        this.url = url;
    }

    @Override
    public void run() {
        callback.fragment.showManufacturerError(true, url, callback.uuid);
    }
}
