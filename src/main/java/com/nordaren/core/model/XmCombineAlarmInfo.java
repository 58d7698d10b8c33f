package com.nordaren.core.model;

import java.util.Arrays;

/**
 * Combined motion and PIR alarm of a camera, carried in the alarm arrays: the combined switch in
 * mode slot 2 (same values as the other slots), its level in reserve slot 2 and the time the two
 * detections must fall within in reserve slot 3.
 */
public class XmCombineAlarmInfo extends XmAlarmInfo {
    static final int MODE_SLOT = 2;
    static final int LEVEL_SLOT = 2;
    static final int TIME_SLOT = 3;
    static final int MODE_SIZE = 16;
    static final int RESERVE_SIZE = 4;
    /** Mode value that leaves a slot unchanged. */
    static final int MODE_KEEP = 100;

    public XmCombineAlarmInfo() {
    }

    public XmCombineAlarmInfo(XmAlarmInfo info) {
        setDeviceId(info.getDeviceId());
        setUserId(info.getUserId());
        setState(info.getState());
        setMode(info.getMode() == null ? null : info.getMode().clone());
        setReserve(info.getReserve() == null ? null : info.getReserve().clone());
    }

    /**
     * Sets the combined switch and level for the camera and account; all other slots stay as the
     * camera has them.
     */
    public void initCombine(int cameraId, int userId, byte level, boolean push, boolean sound) {
        setDeviceId(cameraId);
        setUserId(userId);
        int[] mode = new int[MODE_SIZE];
        Arrays.fill(mode, MODE_KEEP);
        mode[MODE_SLOT] = push ? (sound ? 1 : 2) : (sound ? 3 : 0);
        setMode(mode);
        int[] reserve = new int[RESERVE_SIZE];
        Arrays.fill(reserve, -1);
        reserve[LEVEL_SLOT] = level;
        setReserve(reserve);
    }

    /**
     * True when both arrays are long enough to hold the combined slots.
     */
    public boolean checkDataMode() {
        return getMode() != null && getMode().length > MODE_SLOT
                && getReserve() != null && getReserve().length > TIME_SLOT;
    }

    public int getCombindMpMode() {
        return checkDataMode() ? getMode()[MODE_SLOT] : 0;
    }

    public int getMpCombindTime() {
        return checkDataMode() ? getReserve()[TIME_SLOT] : 0;
    }

    public boolean isPush() {
        int mode = getCombindMpMode();
        return mode == 1 || mode == 2;
    }

    public boolean isSound() {
        int mode = getCombindMpMode();
        return mode == 1 || mode == 3;
    }

    /**
     * The level, or 0 when the camera reported none.
     */
    public byte getCombineAlarmLevel() {
        if (!checkDataMode() || getReserve()[LEVEL_SLOT] < 0) {
            return 0;
        }
        return (byte) getReserve()[LEVEL_SLOT];
    }

    public void setCombineAlarmLevel(byte level) {
        if (getReserve() == null || getReserve().length <= TIME_SLOT) {
            int[] reserve = new int[RESERVE_SIZE];
            Arrays.fill(reserve, -1);
            setReserve(reserve);
        }
        getReserve()[LEVEL_SLOT] = level;
    }
}
