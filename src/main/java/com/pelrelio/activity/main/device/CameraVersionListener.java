/*
 * Decides which alarm settings screen to open for a device once its camera version string arrives.
 * TFCardListListener creates it and passes in the fetched TF card list. Low-power devices go to
 * the low-power alarm screen. Devices with PIR support and a new enough cloud version go to the
 * combined alarm screen. Other devices go to DeviceAlarmTypeSettingActivity2 if they pass the IPC
 * version check or have at least one TF card. Every path first closes the loading view that the
 * caller started.
 */
package com.pelrelio.activity.main.device;

import android.content.Intent;

import com.pelrelio.R;
import com.pelrelio.activity.device.DeviceAlarmTypeSettingActivity2;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.OnXmListener;

import feature.CloudFeatureUtils;

import logging.Logger;

import java.util.List;

import util.ToastUtil;

import params.CameraParams;

import navigation.ActivityNavigator;

class CameraVersionListener implements OnXmListener<String> {

    final TFCardListListener tfCardListListener;
    /**
     * The TF card list from TFCardListListener.onSuc. It is read only in the last branch, where an
     * empty list blocks opening the settings screen.
     */
    final List list;

    CameraVersionListener(TFCardListListener tfCardListListener,
                          List list) {
        this.tfCardListListener = tfCardListListener;
        this.list = list;
    }

    @Override
    public void onSuc(String cloudInfo) {
        tfCardListListener.listener.fragment.activity.closeLoading();
        // The low-power check runs before any version or feature test, so a low-power device
        // always reaches the low-power screen, whatever its cloud version.
        if (tfCardListListener.device.getDevInfo().isLowPowerDevice()) {
            int cameraId = tfCardListListener.device.getDevInfo().getmCameraId();
            CameraParams params = new CameraParams(cameraId);
            // The callback ignores whatever result this screen returns.
            ActivityNavigator.launchLowpowerAlarm(tfCardListListener.listener.fragment.activity, params, new EmptyActivityResultCallback(this));
        } else {
            Logger.debug("FragmentDeviceListV3", "onSuc: xmCheckFeature 7");
            boolean xmCheckFeature = tfCardListListener.listener.fragment.xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, tfCardListListener.device.getDevInfo().getmCameraId());
            boolean isHasCloudFunction = CloudFeatureUtils.isVersionAtLeast(CloudFeatureUtils.CLOUD_FEATURE, cloudInfo);
            // Both conditions must hold: the device reports the PIR feature and cloudInfo meets
            // the CLOUD_FEATURE version. If either fails, control falls through to the IPC version
            // check.
            if (xmCheckFeature && isHasCloudFunction) {
                int cameraId = tfCardListListener.device.getDevInfo().getmCameraId();
                CameraParams params = new CameraParams(cameraId);
                ActivityNavigator.launchCombineAlarm(tfCardListListener.listener.fragment.activity, params, new CombineAlarmResultCallback(this));
            } else if (tfCardListListener.listener.fragment.xmSystem.
                    xmGetInfoManager(tfCardListListener.device.getDevInfo().getmCameraId()).
                    xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, cloudInfo)) {
                // The camera id goes in the "device_camera_id" extra so the settings screen knows
                // which device to load. The exit transition runs after startActivity.
                Intent intent = new Intent(tfCardListListener.listener.fragment.getActivity(), DeviceAlarmTypeSettingActivity2.class);
                intent.putExtra("device_camera_id", tfCardListListener.device.getDevInfo().getmCameraId());
                ((BaseActivity) tfCardListListener.listener.fragment.getActivity()).startActivity(intent);
                ((BaseActivity) tfCardListListener.listener.fragment.getActivity()).applyExitTransition();

            } else {
                // In this branch the device failed the IPC version check, so the screen opens only
                // if a TF card is present. An empty list shows start_alert_failed and opens
                // nothing.
                if (list.isEmpty()) {
                    ToastUtil.show(tfCardListListener.listener.fragment.activity, R.string.start_alert_failed);
                    return;
                }
                Intent intent = new Intent(tfCardListListener.listener.fragment.getActivity(), DeviceAlarmTypeSettingActivity2.class);
                intent.putExtra("device_camera_id", tfCardListListener.device.getDevInfo().getmCameraId());
                ((BaseActivity) tfCardListListener.listener.fragment.getActivity()).startActivity(intent);
                ((BaseActivity) tfCardListListener.listener.fragment.getActivity()).applyExitTransition();
            }
        }
    }

    @Override
    public void onErr(XmErrInfo info) {
        // A version fetch failure closes the loading view and reports a connection timeout.
        tfCardListListener.listener.fragment.activity.closeLoading();
        ToastUtil.show(tfCardListListener.listener.fragment.activity, R.string.connect_timeout);
    }
}
