package com.nordaren.core.model;

/**
 * Wifi state of a camera.
 */
public class XmWifi {
    private String version;
    private String currentssid;
    private int wifiDb;
    private int localIp;
    private String mac;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCurrentssid() {
        return currentssid;
    }

    public void setCurrentssid(String currentssid) {
        this.currentssid = currentssid;
    }

    public int getWifiDb() {
        return wifiDb;
    }

    public void setWifiDb(int wifiDb) {
        this.wifiDb = wifiDb;
    }

    public int getLocalIp() {
        return localIp;
    }

    public void setLocalIp(int localIp) {
        this.localIp = localIp;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
