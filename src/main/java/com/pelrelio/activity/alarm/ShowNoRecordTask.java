/*
 * Runnable posted after the credential fetch has failed twice; it shows the owner's no-record
 * dialog.
 */
package com.pelrelio.activity.alarm;

class ShowNoRecordTask implements Runnable {
    final CloudCredentialListener listener;

    ShowNoRecordTask(CloudCredentialListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.owner.showNoRecordDialog();
    }
}
