/*
 * Supplies a no-op result listener for the low-power alarm screen that CameraVersionListener
 * launches.
 */
package com.pelrelio.activity.main.device;

import android.content.Intent;

import com.pelrelio.base.BaseActivity;

/**
 * Passed to ActivityNavigator.launchLowpowerAlarm. Any result returned from that screen is ignored.
 */
class EmptyActivityResultCallback implements BaseActivity.ActivityResultListener {

    final CameraVersionListener cameraVersionListener;

    EmptyActivityResultCallback(CameraVersionListener cameraVersionListener) {
        this.cameraVersionListener = cameraVersionListener;
    }

    /**
     * requestCode, resultCode and data, including a null data, have no effect here.
     */
    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {

    }
}
