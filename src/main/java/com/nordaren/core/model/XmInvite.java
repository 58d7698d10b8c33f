package com.nordaren.core.model;

/**
 * Firmware upgrade invitation of a camera.
 */
public class XmInvite {
    private int mDeviceId;
    private String mSoftwareVersion;

    public int getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(int mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getmSoftwareVersion() {
        return mSoftwareVersion;
    }

    public void setmSoftwareVersion(String mSoftwareVersion) {
        this.mSoftwareVersion = mSoftwareVersion;
    }
}
