package com.nordaren.core.model;

import java.util.Arrays;

/**
 * PIR alarm of a low power camera, carried in the alarm arrays: the push switch in mode slot 1
 * (PIR) and the sensitivity level in reserve slot 1.
 */
public class XmLowpowerAlarmInfo extends XmAlarmInfo {
    static final int PIR_SLOT = 1;

    public XmLowpowerAlarmInfo() {
    }

    public XmLowpowerAlarmInfo(XmAlarmInfo info) {
        setDeviceId(info.getDeviceId());
        setUserId(info.getUserId());
        setState(info.getState());
        setMode(info.getMode() == null ? null : info.getMode().clone());
        setReserve(info.getReserve() == null ? null : info.getReserve().clone());
    }

    /**
     * Sets push (on without sound, or off) and level; all other slots stay as the camera has them.
     */
    public void initLowpower(boolean push, byte level) {
        int[] mode = new int[XmCombineAlarmInfo.MODE_SIZE];
        Arrays.fill(mode, XmCombineAlarmInfo.MODE_KEEP);
        mode[PIR_SLOT] = push ? 2 : 0;
        setMode(mode);
        int[] reserve = new int[XmCombineAlarmInfo.RESERVE_SIZE];
        Arrays.fill(reserve, -1);
        reserve[PIR_SLOT] = level;
        setReserve(reserve);
    }

    public boolean checkDataMode() {
        return getMode() != null && getMode().length > PIR_SLOT
                && getReserve() != null && getReserve().length > PIR_SLOT;
    }

    public boolean isPush() {
        if (!checkDataMode()) {
            return false;
        }
        int mode = getMode()[PIR_SLOT];
        return mode == 1 || mode == 2;
    }

    /**
     * The level, or 0 when the camera reported none.
     */
    public int getPirSensitivityLevel() {
        if (!checkDataMode() || getReserve()[PIR_SLOT] < 0) {
            return 0;
        }
        return getReserve()[PIR_SLOT];
    }
}
