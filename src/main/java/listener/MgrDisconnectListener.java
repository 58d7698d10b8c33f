package listener;

/**
 * Told when the connection to the manager server drops.
 */
public interface MgrDisconnectListener {
    void onMgrDisconnect();
}
