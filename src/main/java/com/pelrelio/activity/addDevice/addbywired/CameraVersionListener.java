/*
 * Receives the camera version reply from fetchCameraVersion and posts exactly one follow-up task
 * to the activity's handler. If ResultChecker.check(0, s) passes, the flow finishes; otherwise
 * encryption is set first; errors retry until the activity's limit and then use ConnectFailedTask.
 */
package com.pelrelio.activity.addDevice.addbywired;

import com.pelrelio.myutil.ResultChecker;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

class CameraVersionListener implements OnXmListener<String> {
    final AddDeviceByWiredConnectActivity activity;
    final boolean goToUnion;
    final boolean bindBaseSuccess;
    CameraVersionListener(AddDeviceByWiredConnectActivity a, boolean b1, boolean b2) {
        activity = a; goToUnion = b1; bindBaseSuccess = b2;
    }
    @Override
    public void onSuc(String s) {
        if(ResultChecker.check(0,s))
            activity.handler.post(new FinishAfterVersionTask(this));
        else
            activity.handler.post(new SetEncryptionTask(this));
    }
    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // The counter is raised by RetryCameraVersionTask, not here, and it is never reset in the
        // activity.
        if(activity.retryCount<=activity.maxRetryCount) {
            activity.handler.post(new RetryCameraVersionTask(this));
        }else{
            activity.handler.post(new ConnectFailedTask(this));
        }
    }
}
