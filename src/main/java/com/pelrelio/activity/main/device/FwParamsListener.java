package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * Firmware parameter callback. A success needs no action.
 */
class FwParamsListener implements OnXmListener<XmFwParams> {
    final FwParamsRunnable runnable;

    FwParamsListener(FwParamsRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSuc(XmFwParams params) {
    }

    @Override
    public void onErr(XmErrInfo info) {
        // refreshCount is only read here, so the limit of 3 holds only if refreshDevice or
        // other code increments it.
        if (runnable.fragment.refreshCount < 3) {
            runnable.fragment.refreshDevice(runnable.cameraId);
        }
    }
}
