/*
 * Runnable posted after the index download has failed twice; it shows the owner's no-record
 * dialog, which offers live view.
 */
package com.pelrelio.activity.alarm;

class ShowNoRecordFromIndexTask implements Runnable {
    final CloudIndexListener listener;

    ShowNoRecordFromIndexTask(CloudIndexListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.owner.showNoRecordDialog();
    }
}
