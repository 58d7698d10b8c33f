package com.nordaren.core.model;

/**
 * Short device list entry.
 */
public class XmDeviceBriefInfo {
    private int mCameraId;
    private int ownerType;

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }
}
