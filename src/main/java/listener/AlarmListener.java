package listener;

import com.nordaren.core.model.XmAlarm;

/**
 * Receives camera alarms from XmSysEventDistributor.
 */
public interface AlarmListener {
    void onAlarm(XmAlarm alarm);
}
