/*
 * Makes the play button visible again after the index file search fails, letting the user start
 * another recording search.
 */
package com.pelrelio.activity.alarm;

import android.view.View;

class ShowPlayButtonOnIndexErrorRunnable implements Runnable {
    final IndexSearchListener indexListener;

    ShowPlayButtonOnIndexErrorRunnable(IndexSearchListener indexListener) {
        this.indexListener = indexListener;
    }

    public void run() {
        indexListener.listener.activity.playButton.setVisibility(View.VISIBLE);
    }
}
