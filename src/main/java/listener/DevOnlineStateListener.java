package listener;

/**
 * Told when a camera goes online or offline.
 */
public interface DevOnlineStateListener {
    void onOnlineStateChange(int cameraId, boolean online);
}
