package com.nordaren.core.model;

/**
 * One wifi network a camera in AP mode has found.
 */
public class XmApSearchWifiRecvInfo {
    private String SSID;
    private String BSSID;
    private int RSSI;

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public int getRSSI() {
        return RSSI;
    }

    public void setRSSI(int RSSI) {
        this.RSSI = RSSI;
    }
}
