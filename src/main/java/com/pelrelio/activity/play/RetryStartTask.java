/*
 * Posted after a failed start to call startPlayback again with the same file and index; the permit
 * stays held.
 */
package com.pelrelio.activity.play;

/**
 * retry start playback when error occurs.
 */
class RetryStartTask implements Runnable {
    final StartPlaybackCallback callback;

    RetryStartTask(StartPlaybackCallback handler) {
        this.callback = handler;
    }

    @Override
    public void run() {
        callback.activity.startPlayback(callback.file, callback.index);
    }
}
