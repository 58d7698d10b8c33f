/*
 * Requests a camera's firmware parameters when run. FwParamsListener calls refreshDevice again on
 * error while the fragment's refreshCount is below 3.
 */
package com.pelrelio.activity.main.device;

class FwParamsRunnable implements Runnable {
    final int cameraId;
    final FragmentDeviceListV3 fragment;

    FwParamsRunnable(FragmentDeviceListV3 fragment, int cameraId) {
        this.fragment = fragment;
        this.cameraId = cameraId;
    }

    @Override
    public void run() {
        fragment.xmSystem.xmGetInfoManager(cameraId).xmGetFwParams(new FwParamsListener(this));
    }
}
