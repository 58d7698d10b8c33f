/*
 * Handles the result of a lamp control command for one device. Both outcomes first cancel pending
 * message 115 on handler20 and close the loading view. Failure then shows a communication error;
 * success passes the camera id and the control to the fragment's setLedControl.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import util.ToastUtil;

class LampControlListener implements OnXmSimpleListener {

    final DeviceListListener listener;
    final MdXmDevice device;
    final XmLampControl control;

    LampControlListener(DeviceListListener listener,
                        MdXmDevice device,
                        XmLampControl control) {
        this.listener = listener;
        this.device = device;
        this.control = control;
    }

    @Override
    public void onErr(XmErrInfo info) {
        // Removing message 115 first stops the fragment's pending handler20 message from firing
        // after a response has already arrived.
        listener.fragment.handler20.removeMessages(115);
        listener.fragment.activity.closeLoading();
        ToastUtil.show(listener.fragment.getActivity(), R.string.communication_failed);
    }

    @Override
    public void onSuc() {
        listener.fragment.handler20.removeMessages(115);
        listener.fragment.activity.closeLoading();
        // The same XmLampControl that was sent is applied locally, with the constant 3 passed as
        // it stands.
        listener.fragment.setLedControl(device.getDevInfo().getmCameraId(), control, 3);
    }
}
