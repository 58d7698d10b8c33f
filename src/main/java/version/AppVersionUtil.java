package version;

/**
 * Turns a dotted version name into the number the servers compare: each part takes two decimal
 * digits, so "3.9.9.4" becomes 3090904 and "3.10.2" becomes 31002.
 */
public final class AppVersionUtil {

    private AppVersionUtil() {
    }

    /**
     * Parts that are not numbers count as 0; text after a part's digits ("4-beta") is ignored.
     * A null or empty name gives 0.
     */
    public static int parseVersion(String versionName) {
        if (versionName == null || versionName.isEmpty()) {
            return 0;
        }
        int code = 0;
        for (String part : versionName.trim().split("\\.")) {
            int digits = 0;
            while (digits < part.length() && Character.isDigit(part.charAt(digits))) {
                digits++;
            }
            int value = digits == 0 ? 0 : Integer.parseInt(part.substring(0, digits));
            code = code * 100 + value;
        }
        return code;
    }

    public static int toVersionCode(String versionName) {
        return parseVersion(versionName);
    }
}
