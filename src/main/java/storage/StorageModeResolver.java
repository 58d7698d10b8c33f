package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The record store the user last picked on a camera's timeline: 0 = TF card, 1 = cloud.
 * Kept per camera in the app's preferences.
 */
public final class StorageModeResolver {
    private static final String PREFS = "record_store_mode";

    private StorageModeResolver() {
    }

    /**
     * The stored mode of the camera, or -1 when none was picked.
     */
    public static int getMode(Context context, int cameraId) {
        return prefs(context).getInt(String.valueOf(cameraId), -1);
    }

    public static void setMode(Context context, int cameraId, int mode) {
        prefs(context).edit().putInt(String.valueOf(cameraId), mode).apply();
    }

    /**
     * The locally picked mode that overrides the camera's "either" mode; negative when none.
     */
    public static int resolve(Context context, int cameraId) {
        return getMode(context, cameraId);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
