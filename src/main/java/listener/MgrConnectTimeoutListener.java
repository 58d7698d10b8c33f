package listener;

/**
 * Told when connecting to the manager server timed out.
 */
public interface MgrConnectTimeoutListener {
    void onMgrConnectTimeout();
}
