/*
 * Handles the result of deleting one device. On failure it closes the loading state and shows a
 * toast, unless the activity's dispatchEvent consumes the error. On success it posts removal of
 * the row to the UI thread. It then clears the fragment's cached data, its 4G cache and the device
 * manager slot for the same position.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import logging.Logger;

import util.ToastUtil;

class DeviceDeleteListener implements OnXmSimpleListener {
    final FragmentDeviceListV3 fragment;
    final int position;
    final String uuid;
    final XmDevice device;

    DeviceDeleteListener(FragmentDeviceListV3 fragmentDeviceListV3, int i, String str, XmDevice xmDevice) {
        fragment = fragmentDeviceListV3;
        position = i;
        uuid = str;
        device = xmDevice;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        fragment.activity.closeLoading();
        Logger.print("err:" + xmErrInfo.errCode);
        Logger.log("FragmentDeviceListV3", "xmDeleteDevice onErr info.errCode: " + xmErrInfo.errCode);
        // dispatchEvent returns true when it handled the error itself, so the generic
        // delete-failed toast appears only otherwise.
        if (!fragment.activity.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
            ToastUtil.show(fragment.activity, R.string.delete_camera_failed);
        }
    }

    @Override
    public void onSuc() {
        Logger.print("===onSuc===");
        // runOnUiThread runs the removal at once only when already on the UI thread, so the
        // cleanup below may finish before the row disappears.
        fragment.activity.runOnUiThread(new DeviceRemoveItemRunnable(this));
        fragment.clearDeviceData(position, uuid);
        fragment.remove4gChangeCache(position, device.getmUuid());
        if (fragment.deviceManager != null) {
            fragment.deviceManager.resetDevice(position);
        }
        fragment.activity.closeLoading();
    }
}
