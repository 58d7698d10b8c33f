package com.pelrelio.activity.play;

/**
 * Delayed retry of the version check for {@link CloudVersionListener}.
 */
class TimeLineRetryRunnable implements Runnable {

    final CloudVersionListener versionListener;

    TimeLineRetryRunnable(CloudVersionListener versionListener) {
        this.versionListener = versionListener;
    }

    @Override
    public void run() {
        // retryCount is read when the delay expires, so it includes the increment made in onErr.
        versionListener.fragment.checkCameraVersion(versionListener.fragment.retryCount);
    }
}
