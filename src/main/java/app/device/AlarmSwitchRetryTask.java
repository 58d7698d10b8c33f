/*
 * Posted after a failed mode-array read for a PTZGuardAndAp camera. It re-runs refreshAlarmState
 * through the feature listener's fields, with retryCount plus one and no callback.
 */
package app.device;

class AlarmSwitchRetryTask implements Runnable {
    final AlarmSwitchQueryListener queryListener;

    AlarmSwitchRetryTask(AlarmSwitchQueryListener listener) {
        this.queryListener = listener;
    }

    @Override
    public void run() {
        queryListener.outer.monitor.refreshAlarmState(queryListener.outer.cameraId, null, false, queryListener.outer.isInitiative,
                queryListener.outer.retryCount + 1);
    }
}
