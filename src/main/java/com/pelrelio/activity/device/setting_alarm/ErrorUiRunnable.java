/*
 * Runs on the UI thread after a failed save: closes loading, redraws the controls from the last
 * stored combineAlarmInfo so the rejected change is undone, and shows the generic error toast.
 */
package com.pelrelio.activity.device.setting_alarm;

import com.pelrelio.R;

import util.ToastUtil;

class ErrorUiRunnable implements Runnable {

    final SetCombineAlarmCallback callback;

    ErrorUiRunnable(SetCombineAlarmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        //apply real state
        callback.activity.closeLoading();
        callback.activity.applyAlarmState();
        ToastUtil.show(callback.activity.activityInstance, R.string.operate_err);
    }
}
