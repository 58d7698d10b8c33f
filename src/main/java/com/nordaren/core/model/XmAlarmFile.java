package com.nordaren.core.model;

/**
 * An alarm entry of a TF card index; times in seconds.
 */
public class XmAlarmFile {
    private int startTime;
    private int endTime;
    private int alarm_type;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getAlarm_type() {
        return alarm_type;
    }

    public void setAlarm_type(int alarm_type) {
        this.alarm_type = alarm_type;
    }
}
