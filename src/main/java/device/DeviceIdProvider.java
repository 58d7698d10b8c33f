package device;

import android.content.Context;
import android.provider.Settings;

/**
 * The phone's id for crash reports: Settings.Secure.ANDROID_ID (per app signing key and user),
 * "" when the system gives none.
 */
public final class DeviceIdProvider {

    private DeviceIdProvider() {
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
