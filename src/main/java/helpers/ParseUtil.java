package helpers;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Reads values the server config stores as text.
 */
public class ParseUtil {
    private static final String[] TIME_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * A date in one of TIME_FORMATS, or a number of seconds (10 digits or fewer) or milliseconds
     * since 1970; null when it is none of these.
     */
    public static Date parseTime(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (s.matches("\\d+")) {
            long value = Long.parseLong(s);
            return new Date(s.length() <= 10 ? value * 1000L : value);
        }
        for (String format : TIME_FORMATS) {
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            parser.setLenient(false);
            try {
                return parser.parse(s);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * The entries of a JSON object, each value as text; null when json is no JSON object.
     */
    public static Map<String, String> parseMap(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, obj.optString(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
