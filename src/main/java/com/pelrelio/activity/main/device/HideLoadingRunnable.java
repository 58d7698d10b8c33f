/*
 * Closes the loading view on the UI thread after the combined alarm write fails.
 */
package com.pelrelio.activity.main.device;

class HideLoadingRunnable implements Runnable {
    final CombineAlarmSetListener combineAlarmSetListener;

    HideLoadingRunnable(CombineAlarmSetListener combineAlarmSetListener) {
        this.combineAlarmSetListener = combineAlarmSetListener;
    }

    @Override
    public void run() {
        // The activity is reached through the listener chain, back to the fragment that started
        // the loading view.
        combineAlarmSetListener.alarmInfoListener.checkFeatureListener.listener.fragment.activity.closeLoading();
    }
}
