/*
 * Posted on mainHandler2 by RecordStorageModeListener when the storage mode resolves to 1. It sets
 * the timeline sign to the app's color_green resource.
 */
package com.pelrelio.activity.play;

import androidx.core.content.ContextCompat;

import com.pelrelio.R;
import com.pelrelio.myutil.AppContextHolder;

/**
 * Sets the cloud green sign color for {@link RecordStorageModeListener}.
 *
 * @see RecordStorageModeListener#onSuc(java.lang.Integer)
 */
class TimeLineGreenSignRunnable implements Runnable {

    final RecordStorageModeListener storageListener;

    TimeLineGreenSignRunnable(RecordStorageModeListener storageListener) {
        this.storageListener = storageListener;
    }

    @Override
    public void run() {
        // The color is read through the application context held by AppContextHolder, not through
        // the fragment.
        storageListener.versionListener.fragment.timeline.setSignColor(
                ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_green));
    }
}
