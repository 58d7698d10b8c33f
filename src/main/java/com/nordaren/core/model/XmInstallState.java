package com.nordaren.core.model;

/**
 * How a camera is mounted: its angle.
 */
public class XmInstallState {
    private int mAngle;

    public XmInstallState(int angle) {
        this.mAngle = angle;
    }

    public int getmAngle() {
        return mAngle;
    }
}
