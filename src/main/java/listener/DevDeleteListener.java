package listener;

/**
 * Told when a device has been deleted from the account.
 */
public interface DevDeleteListener {
    void onDevDelete(int cameraId);
}
