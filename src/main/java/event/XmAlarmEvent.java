package event;

/**
 * Posted on the event bus when an alarm notification is opened, so the main screen switches to
 * its alarm tab.
 */
public class XmAlarmEvent {
    public static final String ACTION_XM_ALARM = "com.xm.XmAlarmAction";

    private final String action = ACTION_XM_ALARM;

    public String getAction() {
        return action;
    }
}
