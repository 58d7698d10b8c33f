/*
 * Handles the cloud version string for one device before playback or an alarm update starts.
 * Low-power devices, devices without PIR support and devices whose cloud version is too old go
 * straight to playback, when a device manager exists, and the loading view is closed. Otherwise
 * the switch alarm state is requested and passed to AlarmInfoListener. AlarmInfoListener is then
 * responsible for closing the loading view.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmListener;

import feature.CloudFeatureUtils;

import logging.Logger;

import util.ToastUtil;

import listener.ErrorCodeListener;

class CheckFeatureListener implements OnXmListener<String> {
    final DeviceListListener listener;
    final MdXmDevice device;
    final ErrorCodeListener errorListener;

    CheckFeatureListener(DeviceListListener listener, MdXmDevice device, ErrorCodeListener errorListener) {
        this.listener = listener;
        this.device = device;
        this.errorListener = errorListener;
    }

    @Override
    public void onSuc(String cloudInfo) {
        int cameraId = device.getDevInfo().getmCameraId();
        // The low-power path skips the feature and version tests entirely and starts playback
        // without waiting on any further callback.
        if (device.getDevInfo().isLowPowerDevice()) {
            // deviceManager may be null. In that case playback is skipped, but the loading view is
            // still closed.
            if (listener.fragment.deviceManager != null) {
                listener.fragment.deviceManager.startPlayback(cameraId, false, errorListener);
            }
            listener.fragment.activity.closeLoading();
        } else {
            Logger.debug("FragmentDeviceListV3", "onSuc: xmCheckFeature 6");
            boolean xmCheckFeature = listener.fragment.xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId);
            boolean isHasCloudFunction = CloudFeatureUtils.isVersionAtLeast(CloudFeatureUtils.CLOUD_FEATURE, cloudInfo);
            // Either check failing is enough to take the playback path. The early return stops the
            // alarm state request.
            if (!xmCheckFeature || !isHasCloudFunction) {
                if (listener.fragment.deviceManager != null) {
                    listener.fragment.deviceManager.startPlayback(cameraId, false, errorListener);
                }
                listener.fragment.activity.closeLoading();
                return;
            }
            // The loading view stays open here. It is closed later by IotGetFailRunnable,
            // HideLoadingRunnable or PostAlarmEventRunnable.
            SdkRegistry.getInstance().xmGetInfoManager(cameraId).
                    xmGetSwitchAlarmState(new AlarmInfoListener(this, cameraId));
        }
    }

    @Override
    public void onErr(XmErrInfo info) {
        listener.fragment.activity.closeLoading();
        ToastUtil.show(listener.fragment.activity, R.string.connect_timeout);
    }
}
