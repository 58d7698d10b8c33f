/*
 * Callback reporting an alarm change, with a flag telling whether the alarm is being added.
 */
package com.pelrelio.activity.main;

import com.pelrelio.db.model.DbXmAlarm;

public interface AlarmChangeListener {
    void onAlarmChanged(boolean adding, DbXmAlarm a);
}
