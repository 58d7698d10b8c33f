package com.nordaren.core.model;

/**
 * Alarm switches of a camera. mode holds one slot per alarm kind (0 motion, 1 PIR, 3 fire):
 * 0 off, 1 on with sound, 2 on without sound, 3 off with sound; 100 leaves a slot unchanged.
 * reserve holds sensitivities (0 fire, 1 PIR); -1 leaves a slot unchanged.
 */
public class XmAlarmInfo {
    private int deviceId;
    private int userId;
    private int state;
    private int[] mode;
    private int[] reserve;

    public XmAlarmInfo() {
    }

    public XmAlarmInfo(int state) {
        this.state = state;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int[] getMode() {
        return mode;
    }

    public void setMode(int[] mode) {
        this.mode = mode;
    }

    public int[] getReserve() {
        return reserve;
    }

    public void setReserve(int[] reserve) {
        this.reserve = reserve;
    }
}
