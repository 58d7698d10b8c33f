/*
 * Handles the manager connection request made before opening a device's settings. Both outcomes
 * cancel message 115 on handler20 and close the loading view. Failure logs the error as JSON and
 * shows a communication error. Success opens the settings screen through the main handler.
 */
package com.pelrelio.activity.main.device;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import logging.Logger;

import util.ToastUtil;

class SetMgrConnectListener implements OnXmSimpleListener {
    final DeviceListListener listener;
    final MdXmDevice device;

    SetMgrConnectListener(DeviceListListener listener,
                          MdXmDevice device) {
        this.listener = listener;
        this.device = device;
    }

    @Override
    public void onErr(XmErrInfo info) {
        // The error info is serialised with Gson only so the log shows all of its fields.
        Logger.debug("FragmentDeviceListV3", "onToDevSetting xmSetMgrConnect onErr info: " + new Gson().toJson(info));
        listener.fragment.handler20.removeMessages(115);
        listener.fragment.activity.closeLoading();
        ToastUtil.show(listener.fragment.getActivity(), R.string.communication_failed);
    }

    @Override
    public void onSuc() {
        Logger.debug("FragmentDeviceListV3", "onToDevSetting xmSetMgrConnect onSuc: 1");
        listener.fragment.handler20.removeMessages(115);
        listener.fragment.activity.closeLoading();
        // Opening the settings is posted through mainHandler rather than called directly, so it
        // runs on the handler's thread after the current callback returns.
        listener.fragment.mainHandler.post(new PostConnectRunnable(this));
    }
}
