/*
 * Calls the owner's native_xmLockCamera for the task's camera on this thread and stores the
 * boolean outcome in the AtomicBoolean that StartPlaybackExTask reads after join.
 */
package com.nordaren.core.play;

import java.util.concurrent.atomic.AtomicBoolean;

class LockCameraExThread extends Thread {
    final StartPlaybackExTask startTask;
    final AtomicBoolean result;

    LockCameraExThread(StartPlaybackExTask startVidDecoderTask, AtomicBoolean result) {
        this.startTask = startVidDecoderTask;
        this.result = result;
    }

    @Override
    public void run() {
        super.run();
        result.set(startTask.owner.native_xmLockCamera(startTask.cameraId));
    }
}
