package com.pelrelio.activity.addDevice;

/**
 * A device that another account has already bound, as the bind flow reports it: its id and name.
 */
public class BoundDeviceInfo {
    public final String deviceId;
    public final String deviceName;

    public BoundDeviceInfo(String deviceId, String deviceName) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }
}
