package com.nordaren.core.model;

/**
 * Parameters a camera in AP mode reports.
 */
public class XmDevParamsFromAp {
    private String mac;
    private String mac_id;
    private String version;
    private int ap_adding_ver;
    private int ap_adding_status;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac_id() {
        return mac_id;
    }

    public void setMac_id(String mac_id) {
        this.mac_id = mac_id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getAp_adding_ver() {
        return ap_adding_ver;
    }

    public void setAp_adding_ver(int ap_adding_ver) {
        this.ap_adding_ver = ap_adding_ver;
    }

    public int getAp_adding_status() {
        return ap_adding_status;
    }

    public void setAp_adding_status(int ap_adding_status) {
        this.ap_adding_status = ap_adding_status;
    }
}
