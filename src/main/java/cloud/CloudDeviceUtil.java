package cloud;

import android.content.Context;

import prefs.PrefsStore;

/**
 * Per user: how many of the user's devices hold a valid cloud order, kept in the app's preferences
 * under "cloud_device_count_" + userId.
 */
public class CloudDeviceUtil {

    public static void saveDeviceCount(Context context, int userId, int count) {
        PrefsStore.putInt(context, "cloud_device_count_" + userId, count);
    }
}
