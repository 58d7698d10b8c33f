package com.nordaren.core.model;

/**
 * One on/off timer of an iot device. Times are seconds of the day; weekDayOpts holds the day bits
 * (0x01 Monday .. 0x40 Sunday) or 0x80 for a single trigger. scheduleEnable is 1 when the timer
 * is on.
 */
public class XmIotTimerSchedule {
    public int scheduleId;
    public int cameraId;
    public int iotType;
    public int scheduleEnable;
    public int weekDayOpts;
    public boolean openEnable;
    public int openTimeInterval;
    public boolean closeEnable;
    public int closeTimeInterval;
    /** Raw offset of the phone's time zone from UTC in seconds, for the device to read the times. */
    public int timezoneOffset;

    /**
     * Turns the timer on when it is off and off when it is on.
     */
    public void switchEnable() {
        scheduleEnable = scheduleEnable == 1 ? 0 : 1;
    }

    /**
     * True when both the on and the off time are set and fall on the same second of the day.
     */
    public boolean isOpenCloseSame() {
        return openEnable && closeEnable && openTimeInterval == closeTimeInterval;
    }
}
