package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's shared preferences file (the one the screens open as
 * {@value #PREFS_NAME}). Missing values read as "", 0 or 0L.
 */
public final class PrefsStore {
    public static final String PREFS_NAME = "SHAREDPERENCES_NAME";

    private PrefsStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Same as {@link #putString}. */
    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
