package cache;

/**
 * A camera whose cloud state should be refreshed when the device list shows again; 0 means none.
 */
public class RefreshCache {

    private static volatile int pendingCameraId = 0;

    public static int pendingCameraId() {
        return pendingCameraId;
    }

    public static void clearPending() {
        pendingCameraId = 0;
    }
}
