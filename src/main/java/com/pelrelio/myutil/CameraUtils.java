package com.pelrelio.myutil;

import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.pelrelio.model.MdXmDevice;

/**
 * Shortcuts for questions the screens ask a camera through the SDK.
 */
public final class CameraUtils {

    private CameraUtils() {
    }

    private static IXmInfoManager info(int cameraId) {
        return SdkRegistry.getInstance().xmGetInfoManager(cameraId);
    }

    /** Asks where the camera records (the storage location mode). */
    public static void getStoreState(int cameraId, OnXmListener<Integer> listener) {
        info(cameraId).xmGetRecordStorageLocationMode(listener);
    }

    public static void getStorageMode(MdXmDevice device, OnXmListener<Integer> listener) {
        getStoreState(device.getDevInfo().getmCameraId(), listener);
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
