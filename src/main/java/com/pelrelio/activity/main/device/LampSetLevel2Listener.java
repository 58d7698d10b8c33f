/*
 * Handles a lamp command result and, on success, records level 2 through setLedControl for the
 * device's camera and stored control object.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import util.ToastUtil;

class LampSetLevel2Listener implements OnXmSimpleListener {
    final XmLampControl control;
    final MdXmDevice device;
    final DeviceListListener listener;

    LampSetLevel2Listener(DeviceListListener listener, MdXmDevice device, XmLampControl control) {
        this.listener = listener;
        this.device = device;
        this.control = control;
    }

    @Override
    public void onErr(XmErrInfo info) {
        // Unlike the level 0 and level 1 listeners, neither branch here removes message 115 from
        // handler20; they only close loading.
        listener.fragment.activity.closeLoading();
        ToastUtil.show(listener.fragment.getActivity(), R.string.communication_failed);
    }

    @Override
    public void onSuc() {
        listener.fragment.activity.closeLoading();
        listener.fragment.setLedControl(device.getDevInfo().getmCameraId(), control, 2);
    }
}
