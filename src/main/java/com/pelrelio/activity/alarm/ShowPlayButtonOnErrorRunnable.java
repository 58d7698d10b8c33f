/*
 * Makes the play button visible again after the camera version query fails, so the user can start
 * the search again.
 */
package com.pelrelio.activity.alarm;

import android.view.View;

class ShowPlayButtonOnErrorRunnable implements Runnable {
    final RemoteSearchVersionListener listener;

    ShowPlayButtonOnErrorRunnable(RemoteSearchVersionListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.activity.playButton.setVisibility(View.VISIBLE);
    }
}
