/*
 * Handles the result of a lamp device command issued from the device list. Success opens the
 * device's schedule screen, and failure shows a communication-failed toast. Both outcomes close
 * loading first.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import util.ToastUtil;

class LampDeviceSuccessListener implements OnXmSimpleListener {
    final MdXmDevice device;
    final DeviceListListener listener;

    LampDeviceSuccessListener(DeviceListListener listener, MdXmDevice device) {
        this.listener = listener;
        this.device = device;
    }

    @Override
    public void onErr(XmErrInfo info) {
        listener.fragment.activity.closeLoading();
        ToastUtil.show(listener.fragment.getActivity(), R.string.communication_failed);
    }

    @Override
    public void onSuc() {
        listener.fragment.activity.closeLoading();
        listener.fragment.openDeviceSchedule(device);
    }
}
