package com.nordaren.core.model;

/**
 * Sound settings of a camera. options marks the items a request carries and values holds the
 * on/off state of the switches; both use the bit of each item's mType. The three levels are
 * plain numbers.
 */
public class XmVolume {

    /**
     * Prompt sounds that can be switched on and off.
     */
    public enum TipVolumeType {
        StreamType(0x0001),
        Welcome(0x0002),
        NetConnect(0x0004),
        DingDong(0x0008),
        SsidInput(0x0010),
        PswErr(0x0020),
        UpgradeStart(0x0040),
        NetConnectErr(0x0080),
        UpgradeSuc(0x0100),
        DhcpErr(0x0200),
        BreathLightState(0x0400);

        public final int mType;

        TipVolumeType(int type) {
            this.mType = type;
        }
    }

    /**
     * Other switches kept in the same bit words.
     */
    public enum ExtraType {
        FollowAlarm(0x0800);

        public final int mType;

        ExtraType(int type) {
            this.mType = type;
        }
    }

    /**
     * Levels; their bits mark in options that the level is carried.
     */
    public enum VolumeValueType {
        TipVolume(0x1000),
        IntercomVolume(0x2000),
        MicVolume(0x4000);

        public final int mType;

        VolumeValueType(int type) {
            this.mType = type;
        }
    }

    private int control;
    private int options;
    private int values;
    private int tipvolume;
    private int intercomvolume;
    private int micvolume;

    public int getControl() {
        return control;
    }

    public void setControl(int control) {
        this.control = control;
    }

    public int getOptions() {
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public int getValues() {
        return values;
    }

    public void setValues(int values) {
        this.values = values;
    }

    public int getTipvolume() {
        return tipvolume;
    }

    public void setTipvolume(int tipvolume) {
        this.tipvolume = tipvolume;
    }

    public int getIntercomvolume() {
        return intercomvolume;
    }

    public void setIntercomvolume(int intercomvolume) {
        this.intercomvolume = intercomvolume;
    }

    public int getMicvolume() {
        return micvolume;
    }

    public void setMicvolume(int micvolume) {
        this.micvolume = micvolume;
    }
}
