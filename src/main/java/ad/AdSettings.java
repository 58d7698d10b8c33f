package ad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ad preferences kept in SharedPreferences: the user's "ads off" switch, when the phone-state
 * permission for ads was last asked for, and when an ad was last shown (per user and position).
 */
public final class AdSettings {

    static final String PREFS_NAME = "ad_settings";
    static final String KEY_AD_CLOSED = "ad_closed";
    static final String KEY_LAST_REQUEST_TIME = "ad_permission_last_request_time";
    static final String KEY_PERMISSION_GRANTED = "ad_permission_granted";
    static final String KEY_LAST_DISPLAY_AD_TIME = "last_display_ad_time";
    static final String KEY_LAST_SHOWN_PREFIX = "ad_last_shown_";

    private AdSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isAdClosed(Context context) {
        return prefs(context).getBoolean(KEY_AD_CLOSED, false);
    }

    public static void setAdClosed(Context context, boolean closed) {
        prefs(context).edit().putBoolean(KEY_AD_CLOSED, closed).apply();
    }

    /** Records that the phone-state permission ads use is granted. */
    public static void onPermissionGranted(Context context) {
        prefs(context).edit().putBoolean(KEY_PERMISSION_GRANTED, true).apply();
    }

    /** Time in ms the permission was last asked for, 0 if never. */
    public static long getLastRequestTime(Context context) {
        return prefs(context).getLong(KEY_LAST_REQUEST_TIME, 0L);
    }

    public static void setLastRequestTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_REQUEST_TIME, time).apply();
    }

    /** Time in ms an ad was last shown to userId at adPosition, 0 if never. */
    public static long getLastShown(Context context, int userId, String adPosition) {
        return prefs(context).getLong(KEY_LAST_SHOWN_PREFIX + userId + "_" + adPosition, 0L);
    }

    public static void setLastShown(Context context, int userId, String adPosition, long time) {
        prefs(context).edit().putLong(KEY_LAST_SHOWN_PREFIX + userId + "_" + adPosition, time).apply();
    }

    /** Time in ms the last splash ad was displayed, 0 if never. */
    public static long getLastDisplayAdTime(Context context) {
        return prefs(context).getLong(KEY_LAST_DISPLAY_AD_TIME, 0L);
    }
}
