package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Unread-alarm marks per camera (the red dot on the alarm tab) and the "don't remind me again"
 * choice of the cloud tip, kept in SharedPreferences.
 */
public final class AlarmTipPrefs {

    static final String PREFS_NAME = "alarm_tip";
    static final String KEY_TIP_PREFIX = "alarm_tip_";
    static final String KEY_NOT_REMIND = "cloud_tip_not_remind";

    private AlarmTipPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Marks an unread alarm for the camera. */
    public static void recordAlarm(Context context, int cameraId) {
        prefs(context).edit().putBoolean(KEY_TIP_PREFIX + cameraId, true).apply();
    }

    public static boolean hasAlarmTip(Context context, int cameraId) {
        return prefs(context).getBoolean(KEY_TIP_PREFIX + cameraId, false);
    }

    public static void clearAlarmTip(Context context, int cameraId) {
        prefs(context).edit().remove(KEY_TIP_PREFIX + cameraId).apply();
    }

    /**
     * Sets the mark of every camera that has one; false clears them all (e.g. on logout).
     */
    public static void setAlarmTip(Context context, boolean show) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(KEY_TIP_PREFIX)) {
                if (show) {
                    editor.putBoolean(entry.getKey(), true);
                } else {
                    editor.remove(entry.getKey());
                }
            }
        }
        editor.apply();
    }

    public static boolean isNotRemind(Context context) {
        return prefs(context).getBoolean(KEY_NOT_REMIND, false);
    }

    public static void setNotRemind(Context context, boolean notRemind) {
        prefs(context).edit().putBoolean(KEY_NOT_REMIND, notRemind).apply();
    }
}
