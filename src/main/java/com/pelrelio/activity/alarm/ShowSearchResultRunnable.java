/*
 * Opens the go-to-playback dialog on the handler thread. It passes the alarm, the found files and
 * the unpadded search begin and end held by RemoteSearchVersionListener.
 */
package com.pelrelio.activity.alarm;

import java.util.List;

class ShowSearchResultRunnable implements Runnable {
    final RemoteFileListener remoteListener;
    final List remoteFiles;

    ShowSearchResultRunnable(RemoteFileListener remoteListener, List remoteFiles) {
        this.remoteListener = remoteListener;
        this.remoteFiles = remoteFiles;
    }

    public void run() {
        remoteListener.listener.activity.showGotoLookDialog(remoteListener.listener.alarm,
                remoteFiles,
                remoteListener.listener.searchBegin,
                remoteListener.listener.searchEnd);
    }
}
