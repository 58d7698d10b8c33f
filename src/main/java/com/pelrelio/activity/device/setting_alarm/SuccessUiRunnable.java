/*
 * After a successful save, adopts the sent info as the activity's current state, redraws the
 * controls from it, and posts an AlarmEvent with the camera id on EventBus.
 */
package com.pelrelio.activity.device.setting_alarm;

import event.AlarmEvent;

import bus.EventBus;

class SuccessUiRunnable implements Runnable {
    final SetCombineAlarmCallback callback;

    SuccessUiRunnable(SetCombineAlarmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.closeLoading();
        callback.activity.combineAlarmInfo = callback.alarmInfo;
        callback.activity.applyAlarmState();
        AlarmEvent alarmEvent = new AlarmEvent();
        alarmEvent.setCameraId(callback.activity.cameraParams.cameraId);
        EventBus.getInstance().post(alarmEvent);
    }
}
