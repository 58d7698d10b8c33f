package timeutil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Conversions between the time units of the cloud, the alarm database and the schedules, and
 * epoch milliseconds.
 * <ul>
 * <li>cloud index times: epoch seconds;</li>
 * <li>alarm database times: seconds of the local wall clock, i.e. epoch seconds shifted by the zone
 * and DST offset;</li>
 * <li>schedule times: seconds or minutes after local midnight.</li>
 * </ul>
 */
public final class CloudTimeUtil {

    private CloudTimeUtil() {
    }

    /** Cloud time (epoch seconds) to epoch ms. */
    public static long fromCloudTime(long seconds) {
        return seconds * 1000L;
    }

    /** Database time (local wall-clock seconds) to epoch ms. */
    public static long fromDbTime(long seconds) {
        long wallMillis = seconds * 1000L;
        TimeZone zone = TimeZone.getDefault();
        long utc = wallMillis - zone.getRawOffset();
        return wallMillis - zone.getOffset(utc);
    }

    /**
     * Fills range with the first and last second (epoch seconds, both inclusive) of the local day
     * that calendar falls on.
     */
    public static void getDayRange(Calendar calendar, long[] range) {
        Calendar start = CalendarHelper.toDayStart(calendar);
        Calendar next = (Calendar) start.clone();
        CalendarHelper.toNextDay(next);
        range[0] = start.getTimeInMillis() / 1000L;
        range[1] = next.getTimeInMillis() / 1000L - 1L;
    }

    /**
     * A day's cloud index file is valid for that day only: fills range with the day's first and last
     * second, as getDayRange.
     */
    public static void getExpiredTime(Calendar calendar, long[] range) {
        getDayRange(calendar, range);
    }

    /** Today at secondsOfDay after local midnight, as epoch ms. */
    public static long fromInterval(int secondsOfDay) {
        Calendar today = CalendarHelper.toDayStart(Calendar.getInstance());
        return today.getTimeInMillis() + secondsOfDay * 1000L;
    }

    public static long intervalToTime(int secondsOfDay) {
        return fromInterval(secondsOfDay);
    }

    public static long toLocalTime(int secondsOfDay) {
        return fromInterval(secondsOfDay);
    }

    /** Today at minutes after local midnight, as epoch ms. */
    public static long minutesToTime(int minutes) {
        return fromInterval(minutes * 60);
    }
}
