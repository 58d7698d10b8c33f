/*
 * Handles the cloud order query that CloudSupportListener starts for a camera, and picks which
 * screen to open. A non-zero cloud provider id or a non-empty cached order opens DevCloudActivity
 * with request code 102. Otherwise the purchase screen opens with request code 101 and the guide
 * flag set. On error it retries through the fragment's handler, counting attempts in the
 * fragment's shared refreshTick field, and reports the failure once the retries are used up.
 */
package com.pelrelio.activity.main.device;

import android.content.Intent;

import com.pelrelio.R;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import transition.ActivityHelper;

import logging.Logger;

import util.StringUtils;
import util.ToastUtil;

class CloudOrderListener implements OnXmListener<XmCloudeOrderInfo> {
    final CloudSupportListener support;

    CloudOrderListener(CloudSupportListener support) {
        this.support = support;
    }

    @Override
    public void onSuc(XmCloudeOrderInfo info) {
        // Loading is closed before any branch, so every successful outcome ends with the indicator
        // dismissed.
        support.fragment.activity.closeLoading();
        if (info.getCloud_provider_id() != 0) {
            Intent intent = new Intent(support.fragment.getActivity(), DevCloudActivity.class);
            intent.putExtra("device_camera_id", support.cameraId);
            support.fragment.startActivityForResult(intent, 102);
            ActivityHelper.applyTransition(support.fragment.getActivity());
            return;
        }
        // With a provider id of 0, the order string that xmGetCloudOrderFromSp returns for this
        // camera decides between the cloud screen and the purchase guide.
        String cloudOrder = support.fragment.xmSystem.xmGetInfoManager(support.cameraId).xmGetCloudOrderFromSp();
        if (StringUtils.isNotEmpty(cloudOrder)) {
            Intent intent = new Intent(support.fragment.getActivity(), DevCloudActivity.class);
            intent.putExtra("device_camera_id", support.cameraId);
            support.fragment.startActivityForResult(intent, 102);
            ActivityHelper.applyTransition(support.fragment.getActivity());
        } else {
            Logger.debug("==============NeedGuideTag==================");
            Intent intent = new Intent(support.fragment.getActivity(), ActivityCloudStoragePurchase.class);
            intent.putExtra("device_camera_id", support.cameraId);
            intent.putExtra("needGuide", true);
            support.fragment.startActivityForResult(intent, 101);
            // The camera id is kept on the fragment only on this purchase path. The two
            // request-102 paths leave cloudCameraId untouched.
            support.fragment.cloudCameraId = support.cameraId;
            ActivityHelper.applyTransition(support.fragment.getActivity());
        }
    }

    @Override
    public void onErr(XmErrInfo info) {
        // retry twice with a short delay before reporting the failure
        if (support.fragment.refreshTick < 2) {
            // Worked through: refreshTick 0 becomes 1 and 1 becomes 2, and each step posts a retry
            // after 500 ms. An error seen at 2 resets the counter to 0 and reports. The success
            // path here does not reset it.
            support.fragment.refreshTick++;
            support.fragment.handler20.postDelayed(new RetryOrderRunnable(this), 500L);
        } else {
            // Resetting before reporting gives the next order query a fresh retry budget.
            support.fragment.refreshTick = 0;
            support.fragment.activity.closeLoading();
            support.fragment.activity.dispatchEvent(info.errId, info.errCode);
            ToastUtil.show(support.fragment.activity, R.string.connect_timeout);
        }
    }
}
