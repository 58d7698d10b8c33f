package event;

/**
 * Posted on the event bus when the connection to the manager server timed out.
 */
public class MgrConnectEvent {
    public static final String ACTION_CONNECT_TIMEOUT = "com.pelrelio.mgr.connect.outtime";

    private final String action = ACTION_CONNECT_TIMEOUT;

    public String getAction() {
        return action;
    }
}
