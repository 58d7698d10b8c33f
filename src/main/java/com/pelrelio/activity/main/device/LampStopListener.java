/*
 * Handles the result of a lamp stop command. Both outcomes remove message 115 from handler20 and
 * close loading, and only a failure shows a toast.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import util.ToastUtil;

class LampStopListener implements OnXmSimpleListener {
    final DeviceListListener listener;

    LampStopListener(DeviceListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onErr(XmErrInfo info) {
        listener.fragment.handler20.removeMessages(115);
        listener.fragment.activity.closeLoading();
        ToastUtil.show(listener.fragment.getActivity(), R.string.communication_failed);
    }

    @Override
    public void onSuc() {
        // Success changes no LED state through setLedControl.
        listener.fragment.handler20.removeMessages(115);
        listener.fragment.activity.closeLoading();
    }
}
