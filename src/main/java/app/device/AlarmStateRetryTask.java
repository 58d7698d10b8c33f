/*
 * Posted to the handler after a failed FireSmart mode-array read. It re-runs refreshAlarmState for
 * that camera with retryCount plus one, keeping isInitiative.
 */
package app.device;

class AlarmStateRetryTask implements Runnable {
    final AlarmStateQueryListener outer;

    AlarmStateRetryTask(AlarmStateQueryListener listener) {
        this.outer = listener;
    }

    @Override
    public void run() {
        outer.monitor.refreshAlarmState(outer.cameraId, null, false, outer.isInitiative, outer
                .retryCount + 1);
    }
}
