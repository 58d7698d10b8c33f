/*
 * Opens the activity's realtime-play dialog when the remote search returned no recorded files.
 */
package com.pelrelio.activity.alarm;

class ShowRealtimeDialogRunnable implements Runnable {
    final RemoteFileListener remoteListener;

    ShowRealtimeDialogRunnable(RemoteFileListener remoteListener) {
        this.remoteListener = remoteListener;
    }

    public void run() {
        remoteListener.listener.activity.showRealtimeDialog();
    }
}
