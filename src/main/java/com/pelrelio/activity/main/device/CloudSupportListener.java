/*
 * Checks a camera's reported version string against the cloud-storage feature before querying its
 * cloud order. Supported cameras continue to CloudOrderListener, which leaves the loading
 * indicator open until it gets its own result. Unsupported cameras and errors close loading and
 * show a toast.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import feature.CloudFeatureUtils;

import util.ToastUtil;

class CloudSupportListener implements OnXmListener<String> {
    final int cameraId;
    final FragmentDeviceListV3 fragment;

    CloudSupportListener(FragmentDeviceListV3 fragment, int cameraId) {
        this.fragment = fragment;
        this.cameraId = cameraId;
    }

    @Override
    public void onSuc(String s) {
        if (CloudFeatureUtils.isVersionAtLeast(CloudFeatureUtils.CLOUD_STORAGE, s)) {
            fragment.xmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderInfo(new CloudOrderListener(this));
        } else {
            fragment.activity.closeLoading();
            ToastUtil.show(fragment.activity, R.string.this_device_does_not_support_this_feature);
        }
    }

    @Override
    public void onErr(XmErrInfo info) {
        // Errors here are not retried, unlike errors in the order query that follows.
        fragment.activity.closeLoading();
        fragment.activity.dispatchEvent(info.errId, info.errCode);
        ToastUtil.show(fragment.activity, R.string.connect_timeout);
    }
}
