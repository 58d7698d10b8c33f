package event;

/**
 * Posted on the event bus after alarm records were deleted, so alarm lists reload.
 */
public class AlarmDeleteEvent {

    public static final String ACTION_ALARM_DELETE = "ALARM_DELETE_ACTION";

    private final String action = ACTION_ALARM_DELETE;

    public String getAction() {
        return action;
    }
}
