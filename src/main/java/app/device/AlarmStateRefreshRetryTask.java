/*
 * Posted to the handler after a failed single-value alarm read. It re-runs refreshAlarmState for
 * the same camera with retryCount plus one, no callback and no cache reset.
 */
package app.device;

class AlarmStateRefreshRetryTask implements Runnable {
    final AlarmStateRefreshListener outer;

    AlarmStateRefreshRetryTask(AlarmStateRefreshListener listener) {
        this.outer = listener;
    }

    @Override
    public void run() {
        outer.monitor.refreshAlarmState(outer.cameraId, null, false, outer.isInitiative, outer
                .retryCount + 1);
    }
}
