/*
 * Runs on the UI thread when reading the switch alarm state fails: it closes the loading view and
 * shows the iot_get_fail toast.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;

import util.ToastUtil;

class IotGetFailRunnable implements Runnable {

    final AlarmInfoListener alarmInfoListener;

    IotGetFailRunnable(AlarmInfoListener alarmInfoListener) {
        this.alarmInfoListener = alarmInfoListener;
    }

    @Override
    public void run() {
        // The loading view is closed before the toast, so the message is not shown over it.
        alarmInfoListener.checkFeatureListener.listener.fragment.activity.closeLoading();
        ToastUtil.show(alarmInfoListener.checkFeatureListener.listener.fragment.activity, R.string.iot_get_fail);
    }
}
