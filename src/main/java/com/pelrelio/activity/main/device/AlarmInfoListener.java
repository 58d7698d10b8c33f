/*
 * Handles the switch alarm state that CheckFeatureListener requests for one camera. The state is
 * wrapped as a combined alarm record, stamped with the logged-in account's user id, and written
 * back through that camera's info manager. CombineAlarmSetListener handles the result of that
 * write. A failed read shows an error toast on the UI thread.
 */
package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmCombineAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmListener;

class AlarmInfoListener implements OnXmListener<XmAlarmInfo> {
    final CheckFeatureListener checkFeatureListener;
    final int cameraId;

    AlarmInfoListener(CheckFeatureListener checkFeatureListener,
                      int cameraId) {
        this.checkFeatureListener = checkFeatureListener;
        this.cameraId = cameraId;
    }

    @Override
    public void onSuc(XmAlarmInfo mdAlarmInfo) {
        XmCombineAlarmInfo xmAlarmInfo = new XmCombineAlarmInfo(mdAlarmInfo);
        int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
        // The record's own combine level is passed back in, together with the camera id from the
        // constructor and the current user id, so that only these identifiers are set on it.
        xmAlarmInfo.initCombine(cameraId,
                userId,
                xmAlarmInfo.getCombineAlarmLevel(),
                false,
                false);
        checkFeatureListener.listener.fragment.xmSystem.xmGetInfoManager(cameraId)
                .xmSetCombineAlarmState(xmAlarmInfo,
                        new CombineAlarmSetListener(this));
    }

    @Override
    public void onErr(XmErrInfo info) {
        // The error callback does not touch views directly; closing the loading view and showing
        // the toast are posted to the UI thread.
        checkFeatureListener.listener.fragment.activity.runOnUiThread(new IotGetFailRunnable(this));
    }

}
