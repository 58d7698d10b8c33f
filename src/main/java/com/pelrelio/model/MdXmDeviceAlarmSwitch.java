package com.pelrelio.model;

import com.nordaren.core.model.XmDevice;

/**
 * A row of the alarm switch list: a camera, whether it is online and whether its alarm is on.
 */
public class MdXmDeviceAlarmSwitch {

    private XmDevice devInfo;
    private boolean online;
    private boolean alarmSwitchOpen;

    public XmDevice getDevInfo() {
        return devInfo;
    }

    public void setDevInfo(XmDevice devInfo) {
        this.devInfo = devInfo;
    }

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean getAlarmSwitchOpen() {
        return alarmSwitchOpen;
    }

    public void setAlarmSwitchOpen(boolean alarmSwitchOpen) {
        this.alarmSwitchOpen = alarmSwitchOpen;
    }
}
