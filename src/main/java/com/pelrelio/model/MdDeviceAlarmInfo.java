package com.pelrelio.model;

/**
 * A row of the per-device alarm summary: the camera, its picture, how many new alarms it has in
 * the day window and the time of its latest alarm.
 */
public class MdDeviceAlarmInfo {

    private int cameraId;
    private String deviceName;
    private String path;
    private int newAlarmCount;
    private String lastAlarmTime;
    /** The window is today, so the latest time is shown without a date. */
    private boolean currentDay;

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getNewAlarmCount() {
        return newAlarmCount;
    }

    public void setNewAlarmCount(int newAlarmCount) {
        this.newAlarmCount = newAlarmCount;
    }

    public String getLastAlarmTime() {
        return lastAlarmTime;
    }

    public void setLastAlarmTime(String lastAlarmTime) {
        this.lastAlarmTime = lastAlarmTime;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }
}
