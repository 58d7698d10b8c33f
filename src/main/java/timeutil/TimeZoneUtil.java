package timeutil;

import java.util.TimeZone;

/**
 * The phone's time zone.
 */
public final class TimeZoneUtil {
    private TimeZoneUtil() {
    }

    /** The current offset of local time from UTC in milliseconds, daylight saving included. */
    public static int getOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }
}
