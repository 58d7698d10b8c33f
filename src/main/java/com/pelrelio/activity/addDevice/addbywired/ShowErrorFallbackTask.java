/*
 * Shows the manufacturer error dialog without a link when the login check result is not okay.
 */
package com.pelrelio.activity.addDevice.addbywired;

class ShowErrorFallbackTask implements Runnable {
    final LoginResultCallback callback;
    ShowErrorFallbackTask(LoginResultCallback c) { this.callback = c; }
    public void run() {
        callback.activity.showManufacturerError(false,"",callback.manufacturer);
    }
}
