/*
 * Runs five seconds after an index search is accepted. If no parsed index has refreshed
 * lastProgressTime within the last five seconds, it ends the wait and shows the play button; for
 * example, a parse at request time plus 3000 ms leaves a gap of 2000 ms, so nothing happens.
 */
package com.pelrelio.activity.alarm;

class SearchTimeoutCheckRunnable implements Runnable {
    final IndexSearchListener indexListener;

    SearchTimeoutCheckRunnable(IndexSearchListener indexListener) {
        this.indexListener = indexListener;
    }

    public void run() {
        long now = System.currentTimeMillis();
        if (now - indexListener.listener.activity.lastProgressTime > 5000L) {
            indexListener.listener.activity.closeLoading();
            indexListener.listener.activity.handler.post(new ShowPlayButtonOnTimeoutRunnable(this));
        }
    }
}
