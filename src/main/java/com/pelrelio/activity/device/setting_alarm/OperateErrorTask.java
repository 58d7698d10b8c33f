/*
 * Handles a failed combined alarm save on the main thread by hiding the loading indicator,
 * reverting the views and showing an error toast.
 */
package com.pelrelio.activity.device.setting_alarm;

import com.pelrelio.R;

import util.ToastUtil;

class OperateErrorTask implements Runnable {
    final CombineAlarmCallback callback;

    OperateErrorTask(CombineAlarmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.closeLoading();
        // lowpowerInfo still holds the last confirmed values, so this snaps the switch and level
        // back.
        callback.activity.applyLoadedInfo();
        ToastUtil.showToast(callback.activity.activityInstance, R.string.operate_err);
    }
}
