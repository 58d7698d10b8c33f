/*
 * Turns the single-value alarm switch read into the device's alarm state and notifies observers;
 * queryAlarmSwitchState starts this read when a camera supports neither FireSmart nor
 * PTZGuardAndAp. A null result or an error gives -1. Errors also reach the callback and, while the
 * device is online, are retried through AlarmStateRefreshRetryTask.
 */
package app.device;

import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import logging.Logger;
import listener.ErrorCodeListener;

class AlarmStateRefreshListener implements OnXmListener<XmAlarmInfo> {

    AlarmStateRefreshListener(final XmDeviceMonitor monitor, int cameraId, MdXmDevice device, ErrorCodeListener callback, int retryCount, boolean isInitiative) {
        this.monitor = monitor;
        this.cameraId = cameraId;
        this.device = device;
        this.callback = callback;
        this.retryCount = retryCount;
        this.isInitiative = isInitiative;
    }

    final XmDeviceMonitor monitor;
    final int cameraId;
    final MdXmDevice device;
    final ErrorCodeListener callback;
    final int retryCount;
    final boolean isInitiative;

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        Logger.debug("AlarmState", "##refreshAlarmState onErr cameraId:" + cameraId + " errcode:" + xmErrInfo.errCode);
        device.setmAlarmState(-1);
        monitor.notifyAlarmSwitchChanged(device);
        if (callback != null) {
            callback.onErrorCode((int) xmErrInfo.errId, (int) xmErrInfo
                    .errCode);
        }
        // Same limit as the other alarm reads: retryCount 0 or 1 schedules another refresh 3000 ms
        // later, and at 2 the chain stops.
        if (device.isOnline() && retryCount < 2) {
            monitor.handler.postDelayed(new AlarmStateRefreshRetryTask(this), 3000);
        }
    }

    @Override
    public void onSuc(XmAlarmInfo xmAlarmInfo) {
        if (xmAlarmInfo == null) {
            device.setmAlarmState(-1);
        } else if (xmAlarmInfo.getState() != 0) {
            device.setmAlarmState(0);
            device.setmLastAlarmstateQueryTime(System.currentTimeMillis());

        } else {
            device.setmAlarmState(1);
            device.setmLastAlarmstateQueryTime(System.currentTimeMillis());
        }
        monitor.notifyAlarmSwitchChanged(device);
    }
}
