package com.nordaren.core.model;

/**
 * What a bind flow hands to a camera: the wifi to join, the account and server to register with,
 * and the addresses of the camera's AP or LAN link.
 */
public class XmBindInfo {
    public int version;
    public String ssid;
    public String bssid;
    public String password;
    public String domain;
    public String language;
    public int timezone;
    public int userId;
    public String user_name;
    public String session;
    public String mgrIp;
    public int mgrIpInt;
    public int gateWayIp;
    public String bindIp;
    public int bindIpInt;
    public int bindPort;
    public String uuid;
    public int ap_adding_ver;
    public int app_ack;
    public String padding;
    private int ipc_bind_type;

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    public String getLanguage() {
        return language;
    }

    public int getUserId() {
        return userId;
    }

    public int getGateWayIp() {
        return gateWayIp;
    }

    public int getIpc_bind_type() {
        return ipc_bind_type;
    }

    public void setIpc_bind_type(int ipc_bind_type) {
        this.ipc_bind_type = ipc_bind_type;
    }

    /**
     * The password is masked.
     */
    @Override
    public String toString() {
        return "XmBindInfo{ssid='" + ssid + "', bssid='" + bssid + "', password='***', domain='" + domain
                + "', language='" + language + "', timezone=" + timezone + ", userId=" + userId
                + ", mgrIp='" + mgrIp + "', gateWayIp=" + gateWayIp + ", bindIp='" + bindIp
                + "', bindPort=" + bindPort + ", uuid='" + uuid + "', ap_adding_ver=" + ap_adding_ver
                + ", ipc_bind_type=" + ipc_bind_type + "}";
    }
}
