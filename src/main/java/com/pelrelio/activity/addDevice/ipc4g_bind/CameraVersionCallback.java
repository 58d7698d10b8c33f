/*
 * Handles the reply to the camera-version request made once a 4G camera is bound, and turns it
 * into a rename dialog posted on the activity's handler. A version string for which
 * ResultChecker.check returns true posts RenameWithoutRetryTask, and any other string posts
 * RenameWithRetryTask. Errors repeat the request through this same callback before falling back to
 * ProgressDismissRenameTask.
 */
package com.pelrelio.activity.addDevice.ipc4g_bind;

import com.pelrelio.myutil.ResultChecker;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;

class CameraVersionCallback implements OnXmListener<String> {
    final IPC4GBindStartActivity activity;
    final IXmInfoManager manager;
    final XmDevice device;
    final boolean is360Union;
    int retryCount;

    CameraVersionCallback(IPC4GBindStartActivity activity, IXmInfoManager manager, XmDevice device, boolean is360Union) {
        this.activity = activity;
        this.manager = manager;
        this.device = device;
        this.is360Union = is360Union;
        this.retryCount = 3;
    }

    @Override
    public void onSuc(String s) {
        activity.activityInstance.closeLoading();
        if (ResultChecker.check(0, s)) {
            activity.handler.post(new RenameWithoutRetryTask(this));
            return;
        }
        activity.handler.post(new RenameWithRetryTask(this));
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        long errCode = xmErrInfo.errCode;
        // The post-decrement from 3 allows three repeats (at 3, 2 and 1), so the fourth error sees
        // 0 and shows the dialog.
        if (retryCount-- > 0) {
            manager.xmGetCameraVersion(this);
            return;
        }
        activity.handler.post(new ProgressDismissRenameTask(this));
    }
}
