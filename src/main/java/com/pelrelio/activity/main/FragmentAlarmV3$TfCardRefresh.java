package com.pelrelio.activity.main;

import com.nordaren.core.sys.XmSystem;

/**
 * Starts one TF-card query per row and passes the loop index, so each answer updates its own row.
 */
class FragmentAlarmV3$TfCardRefresh implements Runnable {
    final FragmentAlarmV3 fragment;

    FragmentAlarmV3$TfCardRefresh(FragmentAlarmV3 fragmentalarmv3) {
        fragment = fragmentalarmv3;
    }

    @Override
    public void run() {
        for (int i = 0; i < fragment.deviceData.items.size(); i++) {
            int cameraId = fragment.deviceData.items.get(i).device.getDevInfo().getmCameraId();
            XmSystem.getInstance().xmGetInfoManager(cameraId).xmGetTFCard(new FragmentAlarmV3$TfCardRefresh$CardListener(this, cameraId, i));
        }

    }
}
