package com.pelrelio.model;

import com.nordaren.core.model.XmDevice;

import java.io.Serializable;

/**
 * A camera as the device list shows it: the SDK's device plus what the app keeps beside it
 * (firmware version, stored thumbnail, use count, screen-band flag, online, alarm and upgrade
 * state).
 */
public class MdXmDevice implements Serializable {

    private XmDevice devInfo;
    private boolean online;
    private String mVersion;
    private String mImgPath;
    private int mUseFreq;
    private boolean screenBand;
    /** Newer firmware version offered for the camera, or null. */
    private String mHaveVersion;
    private int mAlarmState;
    private long mLastAlarmstateQueryTime;
    private long mLastTfCardFormatTime;
    private long lastQuery4GTrafficTime;
    private boolean upgrading;
    private boolean upgradeTimeOverThree;
    private boolean unUpgradeRemind;

    public MdXmDevice(XmDevice devInfo, boolean online, String version, String imgPath, int useFreq,
                      boolean screenBand) {
        this.devInfo = devInfo;
        this.online = online;
        this.mVersion = version;
        this.mImgPath = imgPath;
        this.mUseFreq = useFreq;
        this.screenBand = screenBand;
    }

    public XmDevice getDevInfo() {
        return devInfo;
    }

    public void setDevInfo(XmDevice devInfo) {
        this.devInfo = devInfo;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getmVersion() {
        return mVersion;
    }

    public void setmVersion(String mVersion) {
        this.mVersion = mVersion;
    }

    public String getmImgPath() {
        return mImgPath;
    }

    public void setmImgPath(String mImgPath) {
        this.mImgPath = mImgPath;
    }

    public int getmUseFreq() {
        return mUseFreq;
    }

    public void setmUseFreq(int mUseFreq) {
        this.mUseFreq = mUseFreq;
    }

    public boolean isScreenBand() {
        return screenBand;
    }

    public void setScreenBand(boolean screenBand) {
        this.screenBand = screenBand;
    }

    public String getmHaveVersion() {
        return mHaveVersion;
    }

    public void setmHaveVersion(String mHaveVersion) {
        this.mHaveVersion = mHaveVersion;
    }

    public int getmAlarmState() {
        return mAlarmState;
    }

    public void setmAlarmState(int mAlarmState) {
        this.mAlarmState = mAlarmState;
    }

    public long getmLastAlarmstateQueryTime() {
        return mLastAlarmstateQueryTime;
    }

    public void setmLastAlarmstateQueryTime(long mLastAlarmstateQueryTime) {
        this.mLastAlarmstateQueryTime = mLastAlarmstateQueryTime;
    }

    public long getmLastTfCardFormatTime() {
        return mLastTfCardFormatTime;
    }

    public void setmLastTfCardFormatTime(long mLastTfCardFormatTime) {
        this.mLastTfCardFormatTime = mLastTfCardFormatTime;
    }

    public void setLastQuery4GTrafficTime(long lastQuery4GTrafficTime) {
        this.lastQuery4GTrafficTime = lastQuery4GTrafficTime;
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    public void setUpgrading(boolean upgrading) {
        this.upgrading = upgrading;
    }

    public boolean isUpgradeTimeOverThree() {
        return upgradeTimeOverThree;
    }

    public void setUpgradeTimeOverThree(boolean upgradeTimeOverThree) {
        this.upgradeTimeOverThree = upgradeTimeOverThree;
    }

    public boolean isUnUpgradeRemind() {
        return unUpgradeRemind;
    }

    public void setUnUpgradeRemind(boolean unUpgradeRemind) {
        this.unUpgradeRemind = unUpgradeRemind;
    }

    /**
     * Takes over every field of dev, so this entry shows the state the monitor reported. The SDK
     * device object is shared, not copied.
     */
    public void initWithDev(MdXmDevice dev) {
        this.devInfo = dev.devInfo;
        this.online = dev.online;
        this.mVersion = dev.mVersion;
        this.mImgPath = dev.mImgPath;
        this.mUseFreq = dev.mUseFreq;
        this.screenBand = dev.screenBand;
        this.mHaveVersion = dev.mHaveVersion;
        this.mAlarmState = dev.mAlarmState;
        this.mLastAlarmstateQueryTime = dev.mLastAlarmstateQueryTime;
        this.mLastTfCardFormatTime = dev.mLastTfCardFormatTime;
        this.lastQuery4GTrafficTime = dev.lastQuery4GTrafficTime;
        this.upgrading = dev.upgrading;
        this.upgradeTimeOverThree = dev.upgradeTimeOverThree;
        this.unUpgradeRemind = dev.unUpgradeRemind;
    }
}
