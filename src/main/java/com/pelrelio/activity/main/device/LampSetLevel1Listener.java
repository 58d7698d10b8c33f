/*
 * Follows the same flow as the level 0 listener, but a successful result records level 1 through
 * setLedControl for the device's camera and stored control.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import util.ToastUtil;

class LampSetLevel1Listener implements OnXmSimpleListener {
    final XmLampControl control;
    final MdXmDevice device;
    final DeviceListListener listener;

    LampSetLevel1Listener(DeviceListListener listener, MdXmDevice device, XmLampControl control) {
        this.listener = listener;
        this.device = device;
        this.control = control;
    }

    @Override
    public void onErr(XmErrInfo info) {
        // Removing message 115 on both paths keeps a pending handler20 message of that kind from
        // running after this reply has arrived.
        listener.fragment.handler20.removeMessages(115);
        listener.fragment.activity.closeLoading();
        ToastUtil.show(listener.fragment.getActivity(), R.string.communication_failed);
    }

    @Override
    public void onSuc() {
        listener.fragment.handler20.removeMessages(115);
        listener.fragment.activity.closeLoading();
        listener.fragment.setLedControl(device.getDevInfo().getmCameraId(), control, 1);
    }
}
