package com.nordaren.core.model;

/**
 * An alarm event pushed by a camera.
 */
public class XmAlarm {
    private int mAlarmCode;
    private int mAlarmMode;
    private int mAlarmType;
    private int mBeginTime;
    private int mEndTime;
    private int mCameraId;
    private int mCcid;
    private int mClientId;
    private int mDeviceId;
    private int mRecordId;
    private int mTfState;

    public int getmAlarmCode() {
        return mAlarmCode;
    }

    public void setmAlarmCode(int mAlarmCode) {
        this.mAlarmCode = mAlarmCode;
    }

    public int getmAlarmMode() {
        return mAlarmMode;
    }

    public void setmAlarmMode(int mAlarmMode) {
        this.mAlarmMode = mAlarmMode;
    }

    public int getmAlarmType() {
        return mAlarmType;
    }

    public void setmAlarmType(int mAlarmType) {
        this.mAlarmType = mAlarmType;
    }

    public int getmBeginTime() {
        return mBeginTime;
    }

    public void setmBeginTime(int mBeginTime) {
        this.mBeginTime = mBeginTime;
    }

    public int getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(int mEndTime) {
        this.mEndTime = mEndTime;
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public int getmCcid() {
        return mCcid;
    }

    public void setmCcid(int mCcid) {
        this.mCcid = mCcid;
    }

    public int getmClientId() {
        return mClientId;
    }

    public void setmClientId(int mClientId) {
        this.mClientId = mClientId;
    }

    public int getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(int mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public int getmRecordId() {
        return mRecordId;
    }

    public void setmRecordId(int mRecordId) {
        this.mRecordId = mRecordId;
    }

    public int getmTfState() {
        return mTfState;
    }

    public void setmTfState(int mTfState) {
        this.mTfState = mTfState;
    }
}
