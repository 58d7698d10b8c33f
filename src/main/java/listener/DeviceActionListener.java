package listener;

/**
 * Continuation of a multi-step device action: next() goes on to the following step, cancel()
 * abandons the action.
 */
public interface DeviceActionListener {

    void cancel();

    void next();
}
