package listener;

/**
 * Told when a live stream's connection drops.
 */
public interface PlayDisconnectListener {
    void onPlayDisconnect();
}
