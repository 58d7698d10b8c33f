package util;

import java.util.regex.Pattern;

/**
 * Null-safe string checks and the input rules of the account, device and Wi-Fi screens.
 */
public final class StringUtils {
    /** Passwords: 6 to 32 printable ASCII characters without spaces. */
    private static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7E]{6,32}");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** Device names are limited to this many characters. */
    static final int MAX_DEVICE_NAME = 32;

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** True when the text holds at least one non-whitespace character. */
    public static boolean hasText(CharSequence s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Null-safe equality; two nulls are equal. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Compares codes (server or country codes) ignoring case; null equals nothing. */
    public static boolean equalsCode(String a, String b) {
        return a != null && a.equalsIgnoreCase(b);
    }

    /** A value from the SDK (uuid, mac) that is set: not empty and not the text "null". */
    public static boolean isValid(String s) {
        return hasText(s) && !"null".equalsIgnoreCase(s.trim());
    }

    /** A scanned SSID that names a network: hidden networks (empty) and "<unknown ssid>" are not. */
    public static boolean isValidSsid(String ssid) {
        return hasText(ssid) && !"<unknown ssid>".equalsIgnoreCase(ssid.trim());
    }

    /** A version string that is set and is not "0". */
    public static boolean isValidVersion(String version) {
        return isValid(version) && !"0".equals(version.trim());
    }

    /** A device name is not blank and at most {@link #MAX_DEVICE_NAME} characters. */
    public static boolean isValidDeviceName(String name) {
        return hasText(name) && name.trim().length() <= MAX_DEVICE_NAME;
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isPasswordFormat(String password) {
        return isValidPassword(password);
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    /** The name with surrounding whitespace removed; null becomes "". */
    public static String formatName(String name) {
        return name == null ? "" : name.trim();
    }

    /** Removes every match of the regular expression. */
    public static String removeMatches(String s, String regex) {
        return s == null ? null : s.replaceAll(regex, "");
    }

    /** Drops the last {@code count} characters (e.g. a file extension); too short gives "". */
    public static String cut(String s, int count) {
        if (s == null) {
            return null;
        }
        return s.length() <= count ? "" : s.substring(0, s.length() - count);
    }

    /** The index-th part of an underscore-separated name, or "" when there is no such part. */
    public static String getSegment(String s, int index) {
        if (s == null) {
            return "";
        }
        String[] parts = s.split("_");
        return index >= 0 && index < parts.length ? parts[index] : "";
    }
}
