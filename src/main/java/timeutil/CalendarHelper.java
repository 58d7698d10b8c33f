package timeutil;

import java.util.Calendar;

/**
 * Day arithmetic on Calendar values in their own time zone.
 */
public final class CalendarHelper {

    private CalendarHelper() {
    }

    /** True when both fall on the same calendar day (year and day of year). */
    public static boolean isSameDay(Calendar a, Calendar b) {
        if (a == null || b == null) {
            return false;
        }
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** Sets calendar to 00:00:00.000 of its day, in place. */
    public static void normalize(Calendar calendar) {
        setTimeOfDay(calendar, 0, 0, 0);
    }

    /** A copy of calendar at 00:00:00.000 of its day; calendar is not changed. */
    public static Calendar toDayStart(Calendar calendar) {
        Calendar start = (Calendar) calendar.clone();
        normalize(start);
        return start;
    }

    public static Calendar getDayStart(Calendar calendar) {
        return toDayStart(calendar);
    }

    /** Moves calendar one calendar day forward, in place (the clock time is kept). */
    public static void toNextDay(Calendar calendar) {
        calendar.add(Calendar.DAY_OF_MONTH, 1);
    }

    /** Sets the clock time of calendar in place; milliseconds become 0. */
    public static void setTimeOfDay(Calendar calendar, int hour, int minute, int second) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static void addMillis(Calendar calendar, int millis) {
        calendar.add(Calendar.MILLISECOND, millis);
    }
}
