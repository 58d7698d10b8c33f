/*
 * Computes a network type code for a camera channel by pairing the camera's type with the local
 * network type, either directly (getNetType) or on a FetchTask worker that reports to a listener
 * (getSwtNetType). Outside the CN login country the code comes instead from the country string's
 * first two ASCII bytes. Inside CN the camera type comes from an IP cached in SpStore, else from
 * firmware parameters, else from a camera version check.
 */
package com.nordaren.core.sys;

import app.puwell.util.log.LogUtil;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmNetTypeInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import logging.Logger;
import app.task.FetchTask;
import common.SpStore;
import feature.CloudFeatureUtils;
import utils.NetworkUtils;
import helpers.IpUtil;

import java.nio.charset.Charset;

public class NetTypeUtils {
    /**
     * Returns 0 when isNeedPlayBySanWangTong is false, when the device's owner type is 3, when
     * local net info is null, or when reading the country bytes throws.
     */
    public static int getNetType(int channel) {
        if (!SdkRegistry.getInstance().isNeedPlayBySanWangTong())
            return 0;
        if (!"CN".equals(SdkRegistry.getInstance().xmGetUserLoginCountry())) {
            try {
                // For a country of "US" the bytes 85 and 83 go to getNetTypeCode; a null or
                // one-character country throws and yields 0.
                byte[] bytes = SdkRegistry.getInstance().xmGetUserLoginCountry().getBytes(Charset.forName("US-ASCII"));
                return NetworkUtils.getNetTypeCode(bytes[0], bytes[1]);
            } catch (Exception exception) {
                exception.printStackTrace();
                return 0;
            }
        } else {
            XmNetTypeInfo xmNetTypeInfo;
            int i;
            int ipcIp;
            int ipcNetType;
            XmFwParams xmFwParams;
            if (SdkRegistry.getInstance().xmFindDevice(channel).getmOwnerType() == 3)
                return 0;
            xmNetTypeInfo = NetworkUtils.getLocalNetInfo();
            if (xmNetTypeInfo == null)
                return 0;
            i = xmNetTypeInfo.getNet_type();
            // The cached IP is an int under a per-channel key, such as camera_ipc_ip_2 for channel
            // 2; 0 means nothing cached.
            ipcIp = SpStore.getInt("camera_ipc_ip_" + String.valueOf(channel));
            if (ipcIp == 0) {
                xmFwParams = XmSysApi.getInstance().native_xmGetFwParams(channel);
                if (xmFwParams != null)
                    ipcIp = xmFwParams.getValue1();
                // With no IP from either source, 11 is chosen when the local camera version is at
                // least the feature version, otherwise 10.
                if (ipcIp == 0) {
                    if (CloudFeatureUtils.isVersionAtLeast(CloudFeatureUtils.featureKey, SdkRegistry.getInstance().xmGetInfoManager(channel).xmGetLocalCameraVersion())) {
                        ipcNetType = 11;
                    } else {
                        ipcNetType = 10;
                    }
                } else {
                    ipcNetType = SdkRegistry.getInstance().getNetTypeByIp(IpUtil.intToIp(ipcIp));
                }
            } else {
                ipcNetType = SdkRegistry.getInstance().getNetTypeByIp(IpUtil.intToIp(ipcIp));
            }
            // Camera type is the first argument and the local net type the second.
            return NetworkUtils.getNetTypeCode(ipcNetType, i);
        }
    }

    /**
     * Always returns true at once, before any result exists; the outcome arrives through mListener
     * on the worker thread. Unlike getNetType it skips the isNeedPlayBySanWangTong check and
     * reports 17 for channels with the 4G camera feature when an IP is known.
     */
    public static boolean getSwtNetType(final int channel, final OnXmListener<Integer> mListener) {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the owner type is 3 or local net info is null, so those cases still
                // reach onSuc with 0.
                int i = 0;
                if (!"CN".equals(SdkRegistry.getInstance().xmGetUserLoginCountry())) {
                    try {
                        byte[] bytes = SdkRegistry.getInstance().xmGetUserLoginCountry().getBytes(Charset.forName("US-ASCII"));
                        LogUtil.i(SdkRegistry.getInstance().xmGetUserLoginCountry() + " xmGetSwtNetType asciiStr :" + ((int) bytes[0]) + "," + ((int) bytes[1]));
                        i = NetworkUtils.getNetTypeCode(bytes[0], bytes[1]);
                        LogUtil.i("xmGetSwtNetType swtType:" + i);
                    } catch (Exception e) {
                        // After onErr the listener gets no onSuc.
                        if (mListener != null) {
                            mListener.onErr(new XmErrInfo());
                        }
                        return;
                    }
                } else if (SdkRegistry.getInstance().xmFindDevice(channel).getmOwnerType() != 3) {
                    XmNetTypeInfo localNetInfo = NetworkUtils.getLocalNetInfo();
                    if (localNetInfo == null) {
                        LogUtil.i("Phone getLocalNetType Failed!");
                    } else {
                        int net_type = localNetInfo.getNet_type();
                        String ipKey = "camera_ipc_ip_" + String.valueOf(channel);
                        int ipcIp = SpStore.getInt(ipKey);
                        if (ipcIp == 0) {
                            XmFwParams native_xmGetFwParams = XmSysApi.getInstance().native_xmGetFwParams(channel);
                            if (native_xmGetFwParams != null) {
                                ipcIp = native_xmGetFwParams.getValue1();
                                Logger.debug("XmRealPlayController", "ipcIp:" + IpUtil.intToIp(ipcIp));
                            }
                        }
                        int ipcNetType;
                        if (ipcIp == 0) {
                            ipcNetType = CloudFeatureUtils.isVersionAtLeast(CloudFeatureUtils.featureKey, SdkRegistry.getInstance().xmGetInfoManager(channel).xmGetLocalCameraVersion()) ? 11 : 10;
                        } else {
                            ipcNetType = SdkRegistry.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, channel) ? 17 : SdkRegistry.getInstance().getNetTypeByIp(IpUtil.intToIp(ipcIp));
                        }
                        i = NetworkUtils.getNetTypeCode(ipcNetType, net_type);
                    }
                }
                // With a null listener the result is computed and dropped.
                if (mListener != null) {
                    mListener.onSuc(Integer.valueOf(i));
                }
            }
        });
        return true;
    }
}
