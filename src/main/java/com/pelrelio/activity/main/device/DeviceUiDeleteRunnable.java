/*
 * Removes a deleted device's row, then its cached snapshot at the same position. It drops the
 * device from the device manager only when that manager is an XmDeviceMonitor.
 */
package com.pelrelio.activity.main.device;

import logging.Logger;

import app.device.XmDeviceMonitor;

class DeviceUiDeleteRunnable implements Runnable {
    final DeviceUiDeleteListener listener;

    DeviceUiDeleteRunnable(DeviceUiDeleteListener deviceUiDeleteListener) {
        listener = deviceUiDeleteListener;
    }

    @Override
    public void run() {
        Logger.print("serverCode deleteDeviceUI: 1");
        listener.fragment.removeDeviceFromList(listener.position);
        listener.fragment.deleteCachedSnapshot(listener.position);
        // Managers of any other type keep their entry.
        if (listener.fragment.deviceManager instanceof XmDeviceMonitor) {
            ((XmDeviceMonitor) listener.fragment.deviceManager).removeDevice(listener.position);
        }
    }
}
