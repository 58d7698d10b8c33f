/*
 * Opens Android system settings screens from a BaseActivity, an Activity or a Fragment. The
 * location variant installs a result listener before opening settings, then calls SettingsCallback
 * according to whether GPS is on when the user comes back. The other methods report nothing back,
 * apart from openNotificationListenerSettings, whose boolean says whether a settings screen could
 * be started.
 */
package navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.pelrelio.base.BaseActivity;

import network.GpsUtils;

public class SettingsIntents {

    public static void openLocationSettings(BaseActivity activity, SettingsCallback callback) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.setResultListener(new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                // Code 0 matches the launch below. resultCode is ignored and GpsUtils decides, so
                // coming back with GPS on counts as granted and coming back with it off counts as
                // closed.
                if (requestCode == 0) {
                    if (!GpsUtils.isGpsEnabled(activity)) {
                        callback.onClose();
                    } else {
                        callback.onGranted();
                    }
                }
            }
        });
        activity.startActivityForResult(intent, 0);
    }

    public static boolean openNotificationListenerSettings(BaseActivity activity) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void openAppNotificationSettings(BaseActivity activity) {
        final Intent intent = new Intent();
        // The action is given as a raw string, with app_package and app_uid extras naming this
        // app.
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("app_package", activity.getPackageName());
        intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // The settings screen may be unavailable; nothing else to do.
        }
    }

    public static void openWifiSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Uses request code 100, while the Fragment overload uses 0.
        activity.startActivityForResult(intent, 100);
    }

    public static void openWifiSettings(Fragment fragment) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        fragment.startActivityForResult(intent, 0);
    }
}
