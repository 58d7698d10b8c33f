/*
 * Result listener for the combined alarm screen opened by CameraVersionListener. It reads the
 * "isOpen" extra when the screen returns the combine-alarm setting result.
 */
package com.pelrelio.activity.main.device;

import android.content.Intent;

import com.pelrelio.base.BaseActivity;

import result.ResultCode;

class CombineAlarmResultCallback implements BaseActivity.ActivityResultListener {

    final CameraVersionListener cameraVersionListener;

    CombineAlarmResultCallback(CameraVersionListener cameraVersionListener) {
        this.cameraVersionListener = cameraVersionListener;
    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        // resultCode is compared with the ordinal of RESULT_SETTING_COMBINE_ALARM, so the launched
        // screen must set that ordinal as its result. A null data is skipped.
        if (resultCode == ResultCode.RESULT_SETTING_COMBINE_ALARM.ordinal()) {
            if (data != null) {
                boolean isOpen = data.getBooleanExtra("isOpen", false);
            }
        }
    }
}
