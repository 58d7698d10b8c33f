/*
 * Handles the result of a delete request for the list UI. A failure closes the loading state and
 * toasts a generic error, unless dispatchEvent consumes it. A success closes loading and posts
 * row, snapshot and monitor cleanup to the UI thread.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.myutil.AppContextHolder;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import util.ToastUtil;

class DeviceUiDeleteListener implements OnXmSimpleListener {
    final FragmentDeviceListV3 fragment;
    final int position;

    DeviceUiDeleteListener(FragmentDeviceListV3 fragmentDeviceListV3, int i) {
        fragment = fragmentDeviceListV3;
        position = i;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        fragment.activity.closeLoading();
        if (!fragment.activity.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
            ToastUtil.show(fragment.activity, R.string.operate_err);
        }
    }

    @Override
    public void onSuc() {
        fragment.activity.closeLoading();
        // Posts through whichever activity is current, not through the fragment's own activity.
        AppContextHolder.getInstance().getCurrentActivity().runOnUiThread(new DeviceUiDeleteRunnable(
                this));
    }
}
