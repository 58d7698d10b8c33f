package com.nordaren.core.model;

/**
 * Reply of a LAN bind.
 */
public class XmLanBindInfo {
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
