/*
 * Handles the camera version reply after binding and picks the rename dialog variant. A reply that
 * passes ResultChecker.check(0, ...) leads to VersionOkRunnable, which skips the encryption step;
 * any other reply leads to VersionCheckRunnable, which includes it.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import com.pelrelio.myutil.ResultChecker;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;

class DeviceVersionCallback implements OnXmListener<String> {
    final BindIpcApStartFragment fragment;
    final IXmInfoManager manager;
    final XmDevice device;
    final boolean union360;
    int retryCount;

    DeviceVersionCallback(BindIpcApStartFragment fragment,
                          IXmInfoManager manager,
                          XmDevice device,
                          boolean union360) {
        this.fragment = fragment;
        this.manager = manager;
        this.device = device;
        this.union360 = union360;
        // Allows 3 re-requests with this same callback: four failures in a row, the last one
        // seeing 0, lead to the rename dialog with the encryption step.
        retryCount = 3;
    }

    @Override
    public void onSuc(String s) {
        fragment.activity.closeLoading();
        ResultChecker.check(0, s);
        if (ResultChecker.check(0, s)) {
            fragment.mainHandler.post(new VersionOkRunnable(this));
        } else {
            fragment.mainHandler.post(new VersionCheckRunnable(this));
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        xmErrInfo.toString();
        if (retryCount-- > 0) {
            manager.xmGetCameraVersion(this);
        } else {
            fragment.activity.closeLoading();
            fragment.mainHandler.post(new RenameAfterRetryRunnable(this));
        }
    }
}
