package caid;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the install's client id (caid) in SharedPreferences. init must run before get or put.
 */
public final class CaidStore {

    static final String PREFS_NAME = "caid";
    static final String KEY_CAID = "caid";

    private static volatile SharedPreferences prefs;

    private CaidStore() {
    }

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored id, "" if none yet. */
    public static String get() {
        return prefs.getString(KEY_CAID, "");
    }

    public static void put(String caid) {
        prefs.edit().putString(KEY_CAID, caid).apply();
    }
}
