/*
 * Receives the outcome of writing the combined alarm state. Both outcomes are posted to the UI
 * thread: failure only closes the loading view, while success closes it and posts an AlarmEvent.
 */
package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class CombineAlarmSetListener implements OnXmSimpleListener {
    final AlarmInfoListener alarmInfoListener;

    CombineAlarmSetListener(AlarmInfoListener alarmInfoListener) {
        this.alarmInfoListener = alarmInfoListener;
    }

    @Override
    public void onErr(XmErrInfo info) {
        // A failed write shows no toast; the loading view is simply closed.
        alarmInfoListener.checkFeatureListener.listener.fragment.activity.runOnUiThread(new HideLoadingRunnable(this));
    }

    @Override
    public void onSuc() {
        alarmInfoListener.checkFeatureListener.listener.fragment.activity.runOnUiThread(new PostAlarmEventRunnable(this));
    }
}
