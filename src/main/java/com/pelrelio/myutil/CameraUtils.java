package com.pelrelio.myutil;

import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.pelrelio.model.MdXmDevice;

import java.util.List;

/**
 * Shortcuts for questions the screens ask a camera through the SDK.
 */
public final class CameraUtils {

    private CameraUtils() {
    }

    private static IXmInfoManager info(int cameraId) {
        return SdkRegistry.getInstance().xmGetInfoManager(cameraId);
    }

    /**
     * Asks what the camera can record to, as the timeline's store selector reads it: with a TF
     * card 101 (no cloud storage in its firmware), 102 (cloud storage not bought) or 103 (cloud
     * order too); without one 104, 105 or 106 in the same order.
     */
    public static void getStoreState(final int cameraId, final OnXmListener<Integer> listener) {
        info(cameraId).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String version) {
                final boolean cloud = info(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, version);
                info(cameraId).xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
                    @Override
                    public void onSuc(List<XmTFCard> cards) {
                        final int base = cards != null && !cards.isEmpty() ? 101 : 104;
                        if (!cloud) {
                            listener.onSuc(base);
                            return;
                        }
                        info(cameraId).xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {
                            @Override
                            public void onSuc(XmCloudeOrderInfo order) {
                                listener.onSuc(base + (order.getCloud_provider_id() != 0 ? 2 : 1));
                            }

                            @Override
                            public void onErr(XmErrInfo errInfo) {
                                listener.onErr(errInfo);
                            }
                        });
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        listener.onErr(errInfo);
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                listener.onErr(errInfo);
            }
        });
    }

    /** Asks where the camera records (the storage location mode). */
    public static void getStorageMode(MdXmDevice device, OnXmListener<Integer> listener) {
        info(device.getDevInfo().getmCameraId()).xmGetRecordStorageLocationMode(listener);
    }

    /** Asks whether the camera's firmware supports cloud storage. */
    public static void runOnCamera(int cameraId, OnXmListener<Boolean> listener) {
        info(cameraId).xmCheckIsValidFeatureVersion(XmVersionFeature.Version_MinCloudIPCVersion6, listener);
    }

    /** Whether the firmware last seen on the camera is older than the first with cloud storage. */
    public static boolean isOldDevice(int cameraId) {
        IXmInfoManager manager = info(cameraId);
        return !manager.xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6,
                manager.xmGetLocalCameraVersion());
    }

    /** The cloud state of the camera's stored cloud order, 0 when none is known. */
    public static int getCameraStatus(int cameraId) {
        XmCloudeOrderInfo order = info(cameraId).xmGetCloudOrderInfo();
        return order == null ? 0 : order.getCloud_enable_state();
    }
}
