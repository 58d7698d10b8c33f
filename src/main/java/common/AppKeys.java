package common;

import java.util.Calendar;
import java.util.Date;

import app.wifi.Md5Hash;

/**
 * The app's server keys and the digests its requests carry. The key values are placeholders
 * of this source tree; a release build puts the real ones here.
 */
public final class AppKeys {

    /** Key of the current server generation. */
    static final String KEY = "YOUR_APP_KEY";
    /** Key of the 2017 server generation, still used for older devices and orders. */
    static final String OLD_KEY = "YOUR_OLD_APP_KEY";
    /** Key used when the primary one is empty or the request goes through the fallback host. */
    static final String BACKUP_KEY = "YOUR_BACKUP_APP_KEY";
    /** First year whose dates are signed with the current key. */
    static final int CURRENT_KEY_SINCE_YEAR = 2018;

    private AppKeys() {
    }

    public static String getKey() {
        return KEY;
    }

    public static String getOldKey() {
        return OLD_KEY;
    }

    public static String getBackupKey() {
        return BACKUP_KEY;
    }

    public static String getPrimaryKey() {
        return getKey();
    }

    public static String getFallbackKey() {
        return getBackupKey();
    }

    /**
     * The key in force at date: the old key for dates before CURRENT_KEY_SINCE_YEAR, else the
     * current one.
     */
    public static String getKeyForDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) < CURRENT_KEY_SINCE_YEAR ? getOldKey() : getKey();
    }

    /** Digest of a request body that goes into its signature (32 lowercase hex digits). */
    public static String encodeData(String data) {
        return Md5Hash.md5(data);
    }

    /** Digest of a password or code as the account server expects it (32 lowercase hex digits). */
    public static String hash(String text) {
        return Md5Hash.md5(text);
    }

    public static String encrypt(String text) {
        return hash(text);
    }

    public static String encodePassword(String password) {
        return hash(password);
    }
}
