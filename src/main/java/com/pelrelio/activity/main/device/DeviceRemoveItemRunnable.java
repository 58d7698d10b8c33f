/*
 * Moves a successful delete onto the UI thread and removes the row at the listener's position from
 * the fragment's list.
 */
package com.pelrelio.activity.main.device;

class DeviceRemoveItemRunnable implements Runnable {
    final DeviceDeleteListener listener;

    DeviceRemoveItemRunnable(DeviceDeleteListener deviceDeleteListener) {
        listener = deviceDeleteListener;
    }

    @Override
    public void run() {
        listener.fragment.removeDeviceFromList(listener.position);
    }
}
