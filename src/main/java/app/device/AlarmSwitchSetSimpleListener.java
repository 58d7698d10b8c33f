/*
 * Handles the outcome of the mode-array write started by AlarmSwitchSetListener, with the same
 * steps as the listener applySwitchAlarm defines inline. Both outcomes end by re-attaching the
 * AlarmSwitch cache listener that startPlayback detached.
 */
package app.device;

import com.pelrelio.R;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import util.ToastUtil;

class AlarmSwitchSetSimpleListener implements OnXmSimpleListener {
    final AlarmSwitchSetListener outer;

    AlarmSwitchSetSimpleListener(AlarmSwitchSetListener listener) {
        this.outer = listener;
    }

    @Override
    public void onSuc() {
        // Success stores 0 for enable and 1 for disable, shows a toast and notifies observers.
        if (outer.enable) {
            outer.device.setmAlarmState(0);
        } else {
            outer.device.setmAlarmState(1);
        }
        ToastUtil.show(outer.monitor.context, R.string
                .reconnect_camera_suc);
        outer.monitor.notifyAlarmSwitchChanged
                (outer.device);
        outer.monitor.registerCacheListener(outer.cameraId);
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {

        if (outer.callback != null) {
            outer.callback.onErrorCode((int) xmErrInfo.errId,
                    (int) xmErrInfo.errCode);
        }
        // Only error code 600013 changes local state: a device showing 0 is put back to 1, a toast
        // is shown and observers are told. Other codes only reach the callback.
        if (xmErrInfo.errCode == 600013) {
            if (outer.device.getmAlarmState() == 0) {
                outer.device.setmAlarmState(1);
            }
            ToastUtil.show(outer.monitor.context, R.string.start_alert_failed);
            outer.monitor.notifyAlarmSwitchChanged(outer.device);
        }
        outer.monitor.registerCacheListener(outer.cameraId);
    }
}
