package listener;

/**
 * Told when the SDK has finished its initialisation.
 */
public interface InitedListener {
    void onInited();
}
