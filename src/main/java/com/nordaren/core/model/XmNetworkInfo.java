package com.nordaren.core.model;

/**
 * Address settings of one network interface of a camera; dhcp_enable is 1 for DHCP, 0 for a
 * static address.
 */
public class XmNetworkInfo implements Cloneable {
    private int ip;
    private int mask;
    private int dhcp_enable;

    public int getIp() {
        return ip;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public int getDhcp_enable() {
        return dhcp_enable;
    }

    public void setDhcp_enable(int dhcp_enable) {
        this.dhcp_enable = dhcp_enable;
    }

    @Override
    public XmNetworkInfo clone() {
        try {
            return (XmNetworkInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
