package common;

import android.content.SharedPreferences;

import app.config.DevParaParser;
import config.AppConfig;

/**
 * Small values the SDK keeps between runs (camera versions, cloud orders, IPs), in the SDK's
 * preferences. Readable once the SDK has been initialised (AppConfig holds the context). Missing
 * keys read as "", 0 or false.
 */
public class SpStore {

    private static SharedPreferences prefs() {
        return DevParaParser.getPrefs(AppConfig.getContext());
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
