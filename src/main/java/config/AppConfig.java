package config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app's identity towards the SDK and the servers, read from the application node's meta-data
 * in the manifest: the app type id (XM_OS_TYPE_ID_KEY), the app type prefix
 * (PW_CONFIG_SDK_IDENTIFIER_STRING, which the app reads too) and the server app id (XM_APP_ID_KEY).
 */
public class AppConfig {
    public static final String META_TYPE_ID = "XM_OS_TYPE_ID_KEY";
    public static final String META_TYPE_PREFIX = "PW_CONFIG_SDK_IDENTIFIER_STRING";
    public static final String META_APP_ID = "XM_APP_ID_KEY";

    private static Context appContext;
    /** -1 until load has read a type id. */
    public static int appTypeId = -1;
    public static String appTypePrefix;
    /** -1 until loadAppId has read it. */
    public static int appId = -1;
    /** Language sent with verify code requests. */
    public static String language = Locale.getDefault().getLanguage();

    public static Context getContext() {
        return appContext;
    }

    /**
     * Reads the type id and prefix from the meta-data and keeps the application context.
     */
    public static void load(Context context) {
        appContext = context.getApplicationContext();
        language = Locale.getDefault().getLanguage();
        Bundle meta = readMetaData(context);
        appTypeId = readInt(meta, META_TYPE_ID);
        Object prefix = meta == null ? null : meta.get(META_TYPE_PREFIX);
        appTypePrefix = prefix == null ? null : String.valueOf(prefix);
    }

    /**
     * True when the manifest gives both the app type id and a non-empty prefix.
     */
    public static boolean isValid(Context context) {
        if (appTypeId == -1 || appTypePrefix == null) {
            load(context);
        }
        return appTypeId >= 0 && !TextUtils.isEmpty(appTypePrefix);
    }

    public static void loadAppId(Context context) {
        appId = readInt(readMetaData(context), META_APP_ID);
    }

    private static Bundle readMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** An integer meta-data value, also when written as text; -1 when absent or not a number. */
    private static int readInt(Bundle meta, String key) {
        if (meta == null || !meta.containsKey(key)) {
            return -1;
        }
        Object value = meta.get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
