package com.pelrelio.activity.main;

import com.nordaren.core.sys.SdkRegistry;

/**
 * Starts one TF-card query per row and passes the loop index, so each answer updates its own row.
 */
class CheckStorageTask implements Runnable {
    final FragmentAlarmV3 fragment;

    CheckStorageTask(FragmentAlarmV3 fragmentalarmv3) {
        fragment = fragmentalarmv3;
    }

    @Override
    public void run() {
        for (int i = 0; i < fragment.alarmDataList.items.size(); i++) {
            int cameraId = fragment.alarmDataList.items.get(i).device.getDevInfo().getmCameraId();
            SdkRegistry.getInstance().xmGetInfoManager(cameraId).xmGetTFCard(new TfCardListener(this, cameraId, i));
        }

    }
}
