/*
 * Receives the PTZGuardAndAp version check that checkAlarmSwitchFeature starts during an alarm
 * state refresh, and picks the read to run next. Cameras that pass get the mode-array read through
 * AlarmSwitchQueryListener; the others fall back to the single-value queryAlarmSwitchState. The
 * fields carry the refresh settings unchanged down the chain.
 */
package app.device;

import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import listener.ErrorCodeListener;

class AlarmSwitchFeatureListener implements OnXmListener<Boolean> {

    AlarmSwitchFeatureListener(XmDeviceMonitor monitor, MdXmDevice device, ErrorCodeListener callback, IXmInfoManager manager, int retryCount, int cameraId, boolean isInitiative, boolean clearCache) {
        this.monitor = monitor;
        this.device = device;
        this.callback = callback;
        this.manager = manager;
        this.retryCount = retryCount;
        this.cameraId = cameraId;
        this.isInitiative = isInitiative;
        this.clearCache = clearCache;
    }

    final XmDeviceMonitor monitor;
    final MdXmDevice device;
    final ErrorCodeListener callback;
    final IXmInfoManager manager;
    final int retryCount;
    final int cameraId;
    final boolean isInitiative;
    final boolean clearCache;

    @Override
    public void onSuc(Boolean aBoolean) {

        if (aBoolean) {
            // This listener is handed on, so AlarmSwitchQueryListener reads device, monitor,
            // callback, camera and retry settings from its fields.
            manager.xmGetSwitchAlarmState(new AlarmSwitchQueryListener(this));
        } else {
            // The single-value read keeps the same retry count, so retries across both paths share
            // one limit.
            monitor.queryAlarmSwitchState(cameraId, callback, clearCache, isInitiative, retryCount);
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {

        // A failed version check sets -1 and notifies observers but schedules no retry, unlike the
        // read listeners.
        device.setmAlarmState(-1);
        monitor.notifyAlarmSwitchChanged(device);
        if (callback != null) {
            callback.onErrorCode((int) xmErrInfo.errId,
                    (int) xmErrInfo.errCode);
        }
    }
}
