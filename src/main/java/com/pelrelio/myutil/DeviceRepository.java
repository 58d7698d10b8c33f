package com.pelrelio.myutil;

import com.pelrelio.model.MdXmDevice;

import app.device.DeviceController;
import app.device.MonitorRegistry;

/**
 * Looks devices up in the device monitor of the current login.
 */
public class DeviceRepository {

    /** The device with this uuid, or null when there is no monitor or no such device. */
    public static MdXmDevice findByUuid(String uuid) {
        Object monitor = MonitorRegistry.get("TAG_DEV_MONITOR");
        if (!(monitor instanceof DeviceController)) {
            return null;
        }
        return ((DeviceController) monitor).getDeviceByUuid(uuid);
    }
}
