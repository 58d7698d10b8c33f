package com.nordaren.core.model;

/**
 * Low power state of a battery camera.
 */
public class XmDeviceLowPowerState {
    private int psMode;
    private int expectWorkHours;

    public int getPsMode() {
        return psMode;
    }

    public void setPsMode(int psMode) {
        this.psMode = psMode;
    }

    public int getExpectWorkHours() {
        return expectWorkHours;
    }

    public void setExpectWorkHours(int expectWorkHours) {
        this.expectWorkHours = expectWorkHours;
    }
}
