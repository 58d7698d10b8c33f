package com.pelrelio.activity.play;

import android.graphics.Color;

/**
 * Sets the TF-card blue sign color for {@link RecordStorageModeListener}.
 *
 * @see RecordStorageModeListener#onSuc(java.lang.Integer)
 */
class TimeLineBlueSignRunnable implements Runnable {

    final RecordStorageModeListener storageListener;

    TimeLineBlueSignRunnable(RecordStorageModeListener storageListener) {
        this.storageListener = storageListener;
    }

    @Override
    public void run() {
        // Alpha 153 of 255 is 60% opacity. TimeLineNestedBlueSignRunnable uses the same color, so
        // change both together.
        storageListener.versionListener.fragment.timeline.setSignColor(Color.argb(153, 99, 184, 255));
    }
}
