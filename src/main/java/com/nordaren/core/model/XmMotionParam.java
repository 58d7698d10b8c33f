package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Motion detection setting of a camera: detection region, the panorama region, the active hours and the sensitivity.
 */
public class XmMotionParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private int[] region;
    private int[] panoranic;
    private int beginTime;
    private int endTime;
    private int detectionSense;

    public int[] getRegion() {
        return region;
    }

    public void setRegion(int[] region) {
        this.region = region;
    }

    public int[] getPanoranic() {
        return panoranic;
    }

    public void setPanoranic(int... panoranic) {
        this.panoranic = panoranic;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getDetectionSense() {
        return detectionSense;
    }

    public void setDetectionSense(int detectionSense) {
        this.detectionSense = detectionSense;
    }
}
