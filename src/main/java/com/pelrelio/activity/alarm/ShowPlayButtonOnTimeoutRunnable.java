/*
 * Makes the play button visible when the index search timeout check finds no progress, reaching
 * the activity through the listener chain.
 */
package com.pelrelio.activity.alarm;

import android.view.View;

class ShowPlayButtonOnTimeoutRunnable implements Runnable {
    final SearchTimeoutCheckRunnable timeoutRunnable;

    ShowPlayButtonOnTimeoutRunnable(SearchTimeoutCheckRunnable timeoutRunnable) {
        this.timeoutRunnable = timeoutRunnable;
    }

    public void run() {
        timeoutRunnable.indexListener.listener.activity.playButton.setVisibility(View.VISIBLE);
    }
}
