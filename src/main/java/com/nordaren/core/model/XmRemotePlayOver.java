package com.nordaren.core.model;

/**
 * Remote playback finished on a camera.
 */
public class XmRemotePlayOver {
    private int mCameraId;

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }
}
