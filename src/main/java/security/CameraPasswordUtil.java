package security;

import android.content.Context;
import android.content.SharedPreferences;

import prefs.PrefsStore;

/**
 * Per camera: whether the camera still uses its default password, so the device list asks the
 * user to set one before going on. Kept in the app's preferences; a camera never flagged counts
 * as not requiring it.
 */
public class CameraPasswordUtil {

    private static final String KEY_PREFIX = "camera_password_required_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PrefsStore.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isPasswordRequired(Context context, int cameraId) {
        return prefs(context).getBoolean(KEY_PREFIX + cameraId, false);
    }

    public static void savePasswordState(Context context, int cameraId, boolean required) {
        prefs(context).edit().putBoolean(KEY_PREFIX + cameraId, required).apply();
    }
}
