package com.nordaren.core.model;

import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;

/**
 * LAN search request handed to native code, with the listener that gets the devices found.
 */
public class XmLanSearchInfo {
    private int mode;
    private String toAddr;
    private String[] toAddr_ex;
    private int toAddr_exSize;
    private String broadcastAddr;
    private String toAddrMac;
    private IXmOnLanSearchDevListener lanSearchCb;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getToAddr() {
        return toAddr;
    }

    public void setToAddr(String toAddr) {
        this.toAddr = toAddr;
    }

    public String[] getToAddr_ex() {
        return toAddr_ex;
    }

    public void setToAddr_ex(String[] toAddr_ex) {
        this.toAddr_ex = toAddr_ex;
    }

    public int getToAddr_exSize() {
        return toAddr_exSize;
    }

    public void setToAddr_exSize(int toAddr_exSize) {
        this.toAddr_exSize = toAddr_exSize;
    }

    public String getBroadcastAddr() {
        return broadcastAddr;
    }

    public void setBroadcastAddr(String broadcastAddr) {
        this.broadcastAddr = broadcastAddr;
    }

    public String getToAddrMac() {
        return toAddrMac;
    }

    public void setToAddrMac(String toAddrMac) {
        this.toAddrMac = toAddrMac;
    }

    public void setLanSearchCb(IXmOnLanSearchDevListener lanSearchCb) {
        this.lanSearchCb = lanSearchCb;
    }
}
