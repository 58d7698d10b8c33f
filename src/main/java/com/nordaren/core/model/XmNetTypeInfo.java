package com.nordaren.core.model;

/**
 * Network type of the phone's or a camera's connection.
 */
public class XmNetTypeInfo {
    private int net_type;

    public XmNetTypeInfo(int netType) {
        this.net_type = netType;
    }

    public int getNet_type() {
        return net_type;
    }
}
