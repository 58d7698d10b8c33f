/*
 * Runs on the main thread after a combined alarm save succeeds: it adopts the sent info as current
 * state, redraws the views from it, and posts an AlarmEvent for the camera.
 */
package com.pelrelio.activity.device.setting_alarm;

import event.AlarmEvent;

import bus.EventBus;

class CombineSuccessTask implements Runnable {
    final CombineAlarmCallback callback;

    CombineSuccessTask(CombineAlarmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.closeLoading();
        callback.activity.lowpowerInfo = callback.info;
        callback.activity.applyLoadedInfo();
        AlarmEvent event = new AlarmEvent();
        event.setCameraId(callback.activity.params.cameraId);
        EventBus.getInstance().post(event);
    }
}
