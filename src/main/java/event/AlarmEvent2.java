package event;

import com.pelrelio.db.model.DbXmAlarm;

/**
 * Posted on the event bus when a new alarm arrives, carrying the alarm record.
 */
public class AlarmEvent2 {

    public static final String ACTION_NEW_ALARM = "com.xm.NewAlarmAction";

    private final String action = ACTION_NEW_ALARM;
    private DbXmAlarm alarm;

    public String getAction() {
        return action;
    }

    public DbXmAlarm getAlarm() {
        return alarm;
    }

    public void setAlarm(DbXmAlarm alarm) {
        this.alarm = alarm;
    }
}
