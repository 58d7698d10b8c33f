/*
 * Posted on uiHandler by CameraVersionListener after a failed camera version request. It runs
 * after loading has been closed there and stops the fragment's timeline.
 */
package com.pelrelio.activity.play;

/**
 * Calls {@link XmTimeLineFragment#stopTimeLine} for {@link CameraVersionListener}.
 *
 * @see CameraVersionListener#onErr(com.nordaren.core.model.XmErrInfo)
 */
class TimeLineRefreshRunnable implements Runnable {

    final CameraVersionListener versionListener;

    TimeLineRefreshRunnable(CameraVersionListener versionListener) {
        this.versionListener = versionListener;
    }

    @Override
    public void run() {
        versionListener.fragment.stopTimeLine();
    }
}
