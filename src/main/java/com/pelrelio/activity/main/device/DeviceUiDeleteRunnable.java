package com.pelrelio.activity.main.device;

import logging.Logger;

import app.device.XmDeviceMonitor;

class DeviceUiDeleteRunnable implements Runnable {
    final DeviceUiDeleteListener this$0;

    DeviceUiDeleteRunnable(DeviceUiDeleteListener deviceUiDeleteListener) {
        this$0 = deviceUiDeleteListener;
    }

    /**
     * Removes the list row, the cached snapshot and the monitor's entry, all by the same position,
     * so all three must still refer to the same index.
     */
    @Override
    public void run() {
        Logger.print("serverCode deleteDeviceUI: 1");
        this$0.fragment.removeDeviceFromList(this$0.position);
        this$0.fragment.deleteCachedSnapshot(this$0.position);
        if (this$0.fragment.deviceManager instanceof XmDeviceMonitor) {
            ((XmDeviceMonitor) this$0.fragment.deviceManager).removeDevice(this$0.position);
        }
    }
}
