package com.nordaren.core.model;

/**
 * Device record the cloud returns for one camera; filled by native code.
 */
public class NordaRenInfo {
    private int device_id;
    private String device_sn;
    private String device_params;
    private String device_name;
    private long manage_server_ip;
    private String login_server_code;
    private int device_type;

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public String getDevice_params() {
        return device_params;
    }

    public void setDevice_params(String device_params) {
        this.device_params = device_params;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public long getManage_server_ip() {
        return manage_server_ip;
    }

    public void setManage_server_ip(long manage_server_ip) {
        this.manage_server_ip = manage_server_ip;
    }

    public String getLogin_server_code() {
        return login_server_code;
    }

    public void setLogin_server_code(String login_server_code) {
        this.login_server_code = login_server_code;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }
}
