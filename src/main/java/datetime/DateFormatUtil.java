package datetime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats epoch times with an explicit pattern, zone and locale.
 */
public final class DateFormatUtil {

    private DateFormatUtil() {
    }

    /** The SimpleDateFormat text of timeMillis in zone, e.g. ("yyyyMMddHH", 0, GMT) gives "1970010100". */
    public static String format(String pattern, long timeMillis, TimeZone zone, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(zone);
        return format.format(new Date(timeMillis));
    }
}
