package event;

/**
 * Posted on the event bus after a camera was switched to a wired connection successfully.
 */
public class RefreshEvent {
    public static final String ACTION_CHANGE_WIRED_SUCCESS = "com.pelrelio.add.changewired.suc";

    private final String action = ACTION_CHANGE_WIRED_SUCCESS;

    public String getAction() {
        return action;
    }
}
