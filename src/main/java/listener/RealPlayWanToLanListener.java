package listener;

/**
 * Told when a live stream switches from the internet to the local network.
 */
public interface RealPlayWanToLanListener {
    void onChange();
}
