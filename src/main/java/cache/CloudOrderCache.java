package cache;

import common.SpStore;

/**
 * The cloud order the SDK keeps for a camera (see IXmInfoManager.xmGetCloudOrderFromSp), read by
 * user and camera id: key "cloud_order_in_sp_" + cameraId + "-" + userId.
 */
public class CloudOrderCache {

    private static String key(int userId, int cameraId) {
        return "cloud_order_in_sp_" + cameraId + "-" + userId;
    }

    /** The stored order as JSON, or "" when none is stored. */
    public static String getOrderJson(int userId, int cameraId) {
        return SpStore.getString(key(userId, cameraId));
    }

    /** Drops the stored order (an empty value reads as none). */
    public static void clearOrder(int userId, int cameraId) {
        SpStore.putString(key(userId, cameraId), "");
    }
}
