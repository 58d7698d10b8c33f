package store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the app's launches and keeps whether the user confirmed the user agreement, both in
 * the preferences file {@value #PREFS_NAME}.
 */
public final class LaunchCounter {
    static final String PREFS_NAME = "SP_FILE_COMMON";
    static final String KEY_LAUNCH_COUNT = "launch_count";
    static final String KEY_AGREEMENT_CONFIRMED = "agreement_confirmed";

    /** Whether this process has counted its launch already. */
    private static boolean counted;

    private LaunchCounter() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Launches counted so far, this one included once {@link #checkLaunchCount} has run. */
    public static int getLaunchCount(Context context) {
        return prefs(context).getInt(KEY_LAUNCH_COUNT, 0);
    }

    /**
     * Counts this launch (once per process) and answers whether the app had been launched
     * before, i.e. this is not the first start after installing.
     */
    public static synchronized boolean checkLaunchCount(Context context) {
        SharedPreferences prefs = prefs(context);
        int count = prefs.getInt(KEY_LAUNCH_COUNT, 0);
        if (!counted) {
            counted = true;
            count++;
            prefs.edit().putInt(KEY_LAUNCH_COUNT, count).apply();
        }
        return count > 1;
    }

    /** Whether the user confirmed the user agreement; false until then. */
    public static boolean isAgreementConfirmed(Context context) {
        return prefs(context).getBoolean(KEY_AGREEMENT_CONFIRMED, false);
    }
}
