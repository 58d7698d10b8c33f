package com.nordaren.core.model;

/**
 * The timers of an iot device as the device answers them; ret is the device's answer code, 0 on
 * success.
 */
public class XmIotTimerScheduleList {
    public int ret;
    public XmIotTimerSchedule[] schedules;

    public boolean isValid() {
        return ret == 0;
    }
}
