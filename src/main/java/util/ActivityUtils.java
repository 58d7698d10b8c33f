package util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.SdkRegistry;

import java.util.List;

import permission.DeviceConnector;

/**
 * App and process facts the screens need: version, name, manifest meta-data, process, foreground
 * state, intents that can be handled, and whether a permission must now be granted in the app
 * settings.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** versionName of the manifest, "" if unknown. */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /** versionCode of the manifest, 0 if unknown. */
    public static long getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return 0;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(info.loadLabel(context.getPackageManager()));
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Name of the process this code runs in, e.g. "com.example" or "com.example:push".
     */
    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static boolean isMainProcess(Context context, String packageName) {
        String processName = getProcessName(context);
        return processName == null || processName.equals(packageName);
    }

    /**
     * Suffix of per-process preference files: "" in the main process, "_" plus the process
     * suffix elsewhere (":push" gives "_push").
     */
    public static String getPrefsSuffix(Context context) {
        String processName = getProcessName(context);
        if (processName == null) {
            return "";
        }
        int colon = processName.indexOf(':');
        return colon < 0 ? "" : "_" + processName.substring(colon + 1);
    }

    public static String getSpNameSuffix(Context context) {
        return getPrefsSuffix(context);
    }

    /**
     * The application's manifest meta-data value under key, as text; null if absent.
     */
    public static String getMetaString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            Object value = metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getConfigValue(Context context, String key) {
        return getMetaString(context, key);
    }

    public static String getConfigString(Context context, String key) {
        return getMetaString(context, key);
    }

    /** User id of the signed-in account as text, "" when nobody is signed in. */
    public static String getCurrentAccountId(Context context) {
        XmAccount account = SdkRegistry.getInstance().xmGetCurAccount();
        return account == null ? "" : String.valueOf(account.getmUserId());
    }

    /** True when some activity can handle intent. */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return context != null && intent != null && intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean canHandle(Context context, Intent intent) {
        return canHandleIntent(context, intent);
    }

    /** Opens this app's page in the system settings. */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * True when no activity of the app is started. Follows ProcessLifecycleOwner once it tracks the
     * app; before that, the importance the system gives this process.
     */
    public static boolean isAppInBackground(Context context) {
        Lifecycle.State state = ProcessLifecycleOwner.get().getLifecycle().getCurrentState();
        if (state != Lifecycle.State.INITIALIZED) {
            return !state.isAtLeast(Lifecycle.State.STARTED);
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.pid == pid) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * True when context is a resumed screen of class cls, or, for any other context, when the
     * app's top activity is of class cls.
     */
    public static boolean isForegroundActivity(Context context, Class<?> cls) {
        if (context instanceof LifecycleOwner) {
            return context.getClass() == cls
                    && ((LifecycleOwner) context).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        }
        Activity top = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        return top != null && top.getClass() == cls;
    }

    /**
     * True when the permission group last requested can no longer be asked for with the system
     * dialog, so the user must grant it in the app settings.
     */
    public static boolean isPermanentlyDenied() {
        DeviceConnector.PermissionType type = DeviceConnector.getLastRequested();
        return type != null
                && DeviceConnector.isDeniedForever(com.blankj.utilcode.util.ActivityUtils.getTopActivity(), type);
    }

    /**
     * True when storage can no longer be asked for with the system dialog (see isPermanentlyDenied).
     */
    public static boolean shouldOpenSettings() {
        return DeviceConnector.isDeniedForever(com.blankj.utilcode.util.ActivityUtils.getTopActivity(),
                DeviceConnector.PermissionType.Storage);
    }

    public static boolean hasStoragePermission() {
        return shouldOpenSettings();
    }
}
