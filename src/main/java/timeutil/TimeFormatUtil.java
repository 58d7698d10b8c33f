package timeutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats local epoch milliseconds for the screens: times of day ("HH:mm"), dates
 * ("yyyy-MM-dd") and the day keys of cloud index paths ("yyyyMMdd").
 */
public final class TimeFormatUtil {
    private TimeFormatUtil() {
    }

    /** Time of day, e.g. "08:05". */
    public static String format(long millis) {
        return pattern("HH:mm", millis);
    }

    /** Time of day, e.g. "08:05". */
    public static String formatTime(long millis) {
        return pattern("HH:mm", millis);
    }

    /** Date, e.g. "2024-03-09". */
    public static String formatDate(long millis) {
        return pattern("yyyy-MM-dd", millis);
    }

    /** Day key, e.g. "20240309". */
    public static String formatDay(long millis) {
        return pattern("yyyyMMdd", millis);
    }

    private static String pattern(String pattern, long millis) {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
