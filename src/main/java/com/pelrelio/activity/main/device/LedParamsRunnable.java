/*
 * When run, requests the common LED parameters of the parent's device, with the parent's
 * selfListener receiving the reply. The parent supplies the fragment, the device and that
 * listener.
 */
package com.pelrelio.activity.main.device;

class LedParamsRunnable implements Runnable {
    final LedModeListener parent;

    LedParamsRunnable(LedModeListener led_listener) {
        this.parent = led_listener;
    }

    @Override
    public void run() {
        this.parent.fragment.xmSystem.xmGetInfoManager(this.parent.device.getmCameraId()).xmGetIPCledCommomparas(this.parent.selfListener);
    }
}
