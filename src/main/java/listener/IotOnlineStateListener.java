package listener;

/**
 * Told when an IoT device goes online or offline.
 */
public interface IotOnlineStateListener {
    void onIotOnlineStateChange(int deviceId, boolean online);
}
