package com.nordaren.core.model;

/**
 * Wakeup schedule of an iot lamp: the repeat days (as in XmIotTimerSchedule), the time of day in
 * seconds (negative when unset), and how long the wakeup lasts in seconds. A schedule without
 * repeat days has not been set up.
 */
public class XmIotWakeupSchedule {
    /** Repeat value of a single trigger. */
    static final int REPEAT_ONCE = 0x80;
    /** Wakeup length a new schedule starts with, in seconds. */
    static final int DEFAULT_WAKE_DURATION = 30 * 60;

    public int cameraId;
    public int scheduleEnable;
    public int weekDayOpts;
    public int timeAction;
    public int wakeDuration;

    public boolean isValid() {
        return weekDayOpts != 0;
    }

    /**
     * Starts a schedule for the device: on, a single trigger, no time yet, default length.
     */
    public void init(int cameraId) {
        this.cameraId = cameraId;
        this.scheduleEnable = 1;
        this.weekDayOpts = REPEAT_ONCE;
        this.timeAction = -1;
        this.wakeDuration = DEFAULT_WAKE_DURATION;
    }

    /**
     * Turns the schedule on when it is off and off when it is on.
     */
    public void switchEnable() {
        scheduleEnable = scheduleEnable == 1 ? 0 : 1;
    }
}
