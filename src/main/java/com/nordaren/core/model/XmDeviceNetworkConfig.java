package com.nordaren.core.model;

/**
 * Network settings of a camera's wifi and wired interfaces, and the result of the last change.
 * The address getters and setters work on the interface in use: the wired one when it has an
 * address, else the wifi one.
 */
public class XmDeviceNetworkConfig implements Cloneable {
    /** ipState after a static address was refused because another host holds it. */
    public static final int STATIC_IP_RESULT_IP_CONFLICT = 1;

    private XmNetworkInfo wifiInfo;
    private XmNetworkInfo ethInfo;
    private int ipState;
    private boolean result;

    public XmNetworkInfo getWifiInfo() {
        return wifiInfo;
    }

    public void setWifiInfo(XmNetworkInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    public XmNetworkInfo getEthInfo() {
        return ethInfo;
    }

    public void setEthInfo(XmNetworkInfo ethInfo) {
        this.ethInfo = ethInfo;
    }

    /**
     * The interface in use, or null when the camera reported none.
     */
    public XmNetworkInfo getNetInfo() {
        if (ethInfo != null && ethInfo.getIp() != 0) {
            return ethInfo;
        }
        return wifiInfo;
    }

    public int getIp() {
        XmNetworkInfo info = getNetInfo();
        return info == null ? 0 : info.getIp();
    }

    public void setIp(int ip) {
        XmNetworkInfo info = getNetInfo();
        if (info != null) {
            info.setIp(ip);
        }
    }

    public int getMask() {
        XmNetworkInfo info = getNetInfo();
        return info == null ? 0 : info.getMask();
    }

    public boolean getDhcpEnable() {
        XmNetworkInfo info = getNetInfo();
        return info != null && info.getDhcp_enable() == 1;
    }

    public void setDhcpEnable(int dhcpEnable) {
        XmNetworkInfo info = getNetInfo();
        if (info != null) {
            info.setDhcp_enable(dhcpEnable);
        }
    }

    public int getIpState() {
        return ipState;
    }

    public void setIpState(int ipState) {
        this.ipState = ipState;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    /**
     * Clears the result of the last change before a new request.
     */
    public void resetResultData() {
        result = false;
        ipState = 0;
    }

    /**
     * A copy whose interfaces can be changed without touching this one.
     */
    @Override
    public XmDeviceNetworkConfig clone() throws CloneNotSupportedException {
        XmDeviceNetworkConfig copy = (XmDeviceNetworkConfig) super.clone();
        copy.wifiInfo = wifiInfo == null ? null : wifiInfo.clone();
        copy.ethInfo = ethInfo == null ? null : ethInfo.clone();
        return copy;
    }
}
