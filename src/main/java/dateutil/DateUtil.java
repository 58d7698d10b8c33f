package dateutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Local date and time as "yyyy/MM/dd HH:mm:ss" (the alarm picture title splits it at the slashes),
 * for log lines and labels.
 */
public class DateUtil {
    private static final String PATTERN = "yyyy/MM/dd HH:mm:ss";

    public static String format(long timeMs) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date(timeMs));
    }

    /** The same form for a time in seconds since 1970. */
    public static String formatDateTime(long timeSeconds) {
        return format(timeSeconds * 1000L);
    }
}
