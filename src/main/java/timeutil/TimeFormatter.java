package timeutil;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Full local time stamps ("yyyy-MM-dd HH:mm:ss") for logs.
 */
public final class TimeFormatter {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimeFormatter() {
    }

    /** The current time in milliseconds. */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static String currentTime() {
        return format(now());
    }

    public static String format(long millis) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date(millis));
    }

    /** A Time value; null gives "null". */
    public static String format(Time time) {
        return time == null ? "null" : format(time.toMillis(false));
    }

    public static String formatSeconds(long seconds) {
        return format(seconds * 1000L);
    }
}
