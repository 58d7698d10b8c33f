package com.nordaren.core.model;

/**
 * State of a smart socket.
 */
public class xmDeviceSocketState {
    private boolean open;
    private String device_version;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getDevice_version() {
        return device_version;
    }

    public void setDevice_version(String device_version) {
        this.device_version = device_version;
    }
}
