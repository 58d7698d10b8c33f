package listener;

/**
 * Told when the connection to the 4G manager server drops.
 */
public interface FourGDisconnectListener {
    void onFourGDisconnect();
}
