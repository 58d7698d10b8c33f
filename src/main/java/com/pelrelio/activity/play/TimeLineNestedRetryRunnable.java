package com.pelrelio.activity.play;

/**
 * Delayed retry of the version check for {@link RecordStorageModeListener}'s onErr path.
 *
 * @see RecordStorageModeListener#onErr(com.nordaren.core.model.XmErrInfo)
 */
class TimeLineNestedRetryRunnable implements Runnable {

    final RecordStorageModeListener storageListener;

    TimeLineNestedRetryRunnable(RecordStorageModeListener storageListener) {
        this.storageListener = storageListener;
    }

    @Override
    public void run() {
        // Restarts the whole chain at the version check, using the retryCount that onErr just
        // incremented.
        storageListener.versionListener.fragment.checkCameraVersion(
                storageListener.versionListener.fragment.retryCount);
    }
}
