/*
 * Routes the outcome of a combined alarm save to the main thread, running OperateErrorTask on
 * failure and CombineSuccessTask on success.
 */
package com.pelrelio.activity.device.setting_alarm;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLowpowerAlarmInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class CombineAlarmCallback implements OnXmSimpleListener {
    final DeviceLowpowerAlarmSettingActivity activity;
    /**
     * The info that was sent; on success it becomes the activity's current state without another
     * fetch.
     */
    final XmLowpowerAlarmInfo info;

    CombineAlarmCallback(DeviceLowpowerAlarmSettingActivity activity, XmLowpowerAlarmInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        activity.runOnUiThread(new OperateErrorTask(this));
    }

    @Override
    public void onSuc() {
        activity.runOnUiThread(new CombineSuccessTask(this));
    }
}
