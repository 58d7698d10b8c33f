package com.pelrelio.activity.main.device;

class DeviceRemoveItemRunnable implements Runnable {
    final DeviceDeleteListener this$0;

    DeviceRemoveItemRunnable(DeviceDeleteListener deviceDeleteListener) {
        this$0 = deviceDeleteListener;
    }

    /**
     * Removes only the list row; the posting listener clears the cached data.
     */
    @Override
    public void run() {
        this$0.fragment.removeDeviceFromList(this$0.position);
    }
}
