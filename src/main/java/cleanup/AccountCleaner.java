package cleanup;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordaren.core.sys.SdkRegistry;
import com.pelrelio.base.PelrelioApplication;

import dao.DeviceDaoProvider;

/**
 * Clears what the app keeps locally for one camera of one user before the camera is unbound:
 * its time zone flag ("TimeZone" + user + "_" + camera), the manual brightness, its info manager
 * and its stored alarms.
 */
public final class AccountCleaner {

    private AccountCleaner() {
    }

    public static void clearDevice(int userId, int cameraId) {
        Context context = PelrelioApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("SHAREDPERENCES_NAME", 0);
        prefs.edit()
                .remove("TimeZone" + userId + "_" + cameraId)
                .remove("ManualModeBrightness")
                .commit();
        SdkRegistry.getInstance().reMoveInfoManager(cameraId);
        DeviceDaoProvider.getAlarmDao(context).removeByDeviceId(userId, cameraId);
    }
}
