/*
 * Shows the manufacturer error dialog with the chosen URL, so confirm tries to open it in a
 * browser.
 */
package com.pelrelio.activity.addDevice.addbywired;

class ShowOpenUrlErrorTask implements Runnable {
    final LoginResultCallback callback;
    final String url;
    ShowOpenUrlErrorTask(LoginResultCallback c, String u) { this.callback = c; this.url = u; }
    public void run() {
        callback.activity.showManufacturerError(true,url,callback.manufacturer);
    }
}
