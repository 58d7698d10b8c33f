package security;

import com.nordaren.core.model.XmDevice;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Passwords the app sets on a camera's encrypted streams and files. All start from the account
 * name lower-cased and cut to 6 characters, followed by the device's upper-cased uuid (the default
 * password, security version 0). The derived password (security version 1 and up) is the MD5 hex
 * digest of the default password.
 */
public class SecurityHelper {

    /** Short account + device uuid; the uuid part is left out when dev is null. */
    public static String buildDefaultPassword(String username, XmDevice dev) {
        String acc = shortAccount(username);
        return dev != null ? acc + dev.getmUuid().toUpperCase(Locale.US) : acc;
    }

    public static String buildPassword(String username, XmDevice dev) {
        return md5Hex(buildDefaultPassword(username, dev));
    }

    /** The password for a security version: the default one for 0, the derived one above. */
    public static String buildKey(int securityVersion, String username, XmDevice dev) {
        return securityVersion == 0 ? buildDefaultPassword(username, dev) : buildPassword(username, dev);
    }

    static String shortAccount(String username) {
        String acc = username == null ? "" : username.toLowerCase(Locale.US);
        return acc.length() > 6 ? acc.substring(0, 6) : acc;
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
