package com.nordaren.core.model;

/**
 * Identity and signal of a 4G camera's modem.
 */
public class Xm4GDeviceParam {
    private String imsi;
    private String cgsn;
    private String iccid;
    private int RSSI;

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getCgsn() {
        return cgsn;
    }

    public void setCgsn(String cgsn) {
        this.cgsn = cgsn;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public int getRSSI() {
        return RSSI;
    }

    public void setRSSI(int RSSI) {
        this.RSSI = RSSI;
    }
}
