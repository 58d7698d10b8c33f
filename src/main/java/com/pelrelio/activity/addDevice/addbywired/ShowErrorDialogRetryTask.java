/*
 * Shows the manufacturer error dialog without a link when the chosen URL is empty.
 */
package com.pelrelio.activity.addDevice.addbywired;

class ShowErrorDialogRetryTask implements Runnable {
    final LoginResultCallback callback;
    ShowErrorDialogRetryTask(LoginResultCallback c) { this.callback = c; }
    public void run() {
        callback.activity.showManufacturerError(false,"",callback.manufacturer);
    }
}
