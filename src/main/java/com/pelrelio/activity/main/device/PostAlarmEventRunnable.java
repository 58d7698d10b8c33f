/*
 * On the UI thread, closes the loading view and broadcasts an AlarmEvent for the camera whose
 * combined alarm state was just saved.
 */
package com.pelrelio.activity.main.device;

import bus.EventBus;
import event.AlarmEvent;

class PostAlarmEventRunnable implements Runnable {
    final CombineAlarmSetListener combineAlarmSetListener;

    PostAlarmEventRunnable(CombineAlarmSetListener combineAlarmSetListener) {
        this.combineAlarmSetListener = combineAlarmSetListener;
    }

    @Override
    public void run() {
        combineAlarmSetListener.alarmInfoListener.checkFeatureListener.listener.fragment.activity.closeLoading();
        AlarmEvent ae = new AlarmEvent();
        ae.setCameraId(combineAlarmSetListener.alarmInfoListener.cameraId);
        // The camera id comes from the AlarmInfoListener at the start of the chain, so subscribers
        // know which device changed.
        EventBus.getInstance().post(ae);
    }
}
