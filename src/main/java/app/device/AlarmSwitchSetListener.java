/*
 * Continues an alarm switch write after the PTZGuardAndAp version check that applySwitchFeature
 * starts. Cameras that pass get a 16-slot mode array through xmSetSwitchAlarmState, and
 * AlarmSwitchSetSimpleListener handles that write's outcome. Other cameras are switched by the
 * single-value applyAlarmState.
 */
package app.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import util.ToastUtil;
import listener.ErrorCodeListener;

class AlarmSwitchSetListener implements OnXmListener<Boolean> {

    AlarmSwitchSetListener(XmDeviceMonitor monitor, boolean enable, IXmInfoManager manager, ErrorCodeListener callback, MdXmDevice device, int cameraId) {
        this.monitor = monitor;
        this.enable = enable;
        this.manager = manager;
        this.callback = callback;
        this.device = device;
        this.cameraId = cameraId;
    }

    final XmDeviceMonitor monitor;
    final boolean enable;
    final IXmInfoManager manager;
    final ErrorCodeListener callback;
    final MdXmDevice device;
    final int cameraId;

    @Override
    public void onSuc(Boolean aBoolean) {
        if (aBoolean) {
            XmAlarmInfo xmAlarmInfo = new XmAlarmInfo();
            int[] mode = new int[16];
            // Enable puts 2 in slot 0. Disable leaves every slot 0, since a new int array starts
            // zeroed. Unlike applySwitchAlarm, no reserve array is set here.
            if (enable) {
                mode[0] = 2;
            } else {
                mode[0] = 0;
                mode[1] = 0;
                mode[3] = 0;

            }
            xmAlarmInfo.setMode(mode);
            manager.xmSetSwitchAlarmState(
                    xmAlarmInfo, new AlarmSwitchSetSimpleListener(this));
            return;
        } else {
            // The fallback gets the same enable flag and callback, so the toast and notification
            // come from applyAlarmState's own listener.
            monitor.applyAlarmState(cameraId, enable, callback);
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // A failed version check only shows a toast; the device state, observers and callback are
        // left as they were.
        ToastUtil.show(monitor.context, R.string.operate_err);
    }
}
