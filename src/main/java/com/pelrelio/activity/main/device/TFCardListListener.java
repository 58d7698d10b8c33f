/*
 * First step of opening a device's alarm settings. On receiving the device's TF card list, it
 * requests the camera version and passes the list to CameraVersionListener, which picks the
 * screen. On failure it closes the loading view, dispatches the error and shows a timeout message.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

import util.ToastUtil;

class TFCardListListener implements OnXmListener<List<XmTFCard>> {
    final DeviceListListener listener;
    final MdXmDevice device;

    TFCardListListener(DeviceListListener listener, MdXmDevice device) {
        this.listener = listener;
        this.device = device;
    }

    @Override
    public void onSuc(List<XmTFCard> xmTFCards) {
        // The card list is passed along unchanged; it is checked only later, in
        // CameraVersionListener's last branch.
        listener.fragment.xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId())
                .xmGetCameraVersion(new CameraVersionListener(this, xmTFCards));
    }

    @Override
    public void onErr(XmErrInfo info) {
        listener.fragment.activity.closeLoading();
        // The error id and code are forwarded to the activity before the toast, so the activity's
        // own handling of them runs as well.
        listener.fragment.activity.dispatchEvent(info.errId, info.errCode);
        ToastUtil.showInfo(listener.fragment.activity, R.string.connect_timeout);
    }
}
