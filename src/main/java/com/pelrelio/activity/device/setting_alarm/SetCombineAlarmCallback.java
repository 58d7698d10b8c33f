/*
 * Receives the save result and moves the UI work to the main thread: success goes to
 * SuccessUiRunnable, failure to ErrorUiRunnable. It keeps the sent info so the success path can
 * adopt exactly that state; the error details are not used.
 */
package com.pelrelio.activity.device.setting_alarm;

import com.nordaren.core.model.XmCombineAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class SetCombineAlarmCallback implements OnXmSimpleListener {

    final DeviceCombineAlarmSettingActivity activity;
    final XmCombineAlarmInfo alarmInfo;

    SetCombineAlarmCallback(DeviceCombineAlarmSettingActivity activity, XmCombineAlarmInfo alarmInfo) {
        this.activity = activity;
        this.alarmInfo = alarmInfo;
    }

    @Override
    public void onSuc() {
        activity.runOnUiThread(new SuccessUiRunnable(this));
    }

    @Override
    public void onErr(final XmErrInfo errInfo) {
        activity.runOnUiThread(new ErrorUiRunnable(this));
    }
}
