/*
 * Makes the play button visible again after fetching the remote file list fails, letting the user
 * start another search.
 */
package com.pelrelio.activity.alarm;

import android.view.View;

class ShowPlayButtonOnRemoteErrorRunnable implements Runnable {
    final RemoteFileListener remoteListener;

    ShowPlayButtonOnRemoteErrorRunnable(RemoteFileListener remoteListener) {
        this.remoteListener = remoteListener;
    }

    public void run() {
        remoteListener.listener.activity.playButton.setVisibility(View.VISIBLE);
    }
}
