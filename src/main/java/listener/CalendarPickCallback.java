package listener;

import java.util.Calendar;

/**
 * Receives the day picked in the calendar dialog.
 */
public interface CalendarPickCallback {

    void onCalendarPicked(int requestCode, Calendar calendar);
}
