/*
 * Shows the manufacturer error dialog without a link when the login check reports an error.
 */
package com.pelrelio.activity.addDevice.addbywired;

class ShowErrorDialogTask implements Runnable {
    final LoginResultCallback callback;
    ShowErrorDialogTask(LoginResultCallback c) { this.callback = c; }
    public void run() {
        callback.activity.showManufacturerError(false,"",callback.manufacturer);
    }
}
