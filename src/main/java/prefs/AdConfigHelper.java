package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelrelio.model.AppAdConfig;

/**
 * Keeps the ad configuration text and the per-slot record of when an ad was last shown in
 * SharedPreferences.
 */
public final class AdConfigHelper {
    static final String PREFS_NAME = "app_ad_config";
    static final String KEY_CONFIG = "ad_config_json";
    static final String KEY_SHOW_RECORD_PREFIX = "ad_show_record_";

    private static final Gson GSON = new Gson();

    private AdConfigHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored configuration JSON, or "" when none was saved. */
    public static String readAdConfig(Context context) {
        return prefs(context).getString(KEY_CONFIG, "");
    }

    /** Parses the stored JSON; empty or unreadable text gives the fallback. */
    public static AppAdConfig parseAdConfig(String json, AppAdConfig fallback) {
        if (TextUtils.isEmpty(json)) {
            return fallback;
        }
        try {
            AppAdConfig config = GSON.fromJson(json, AppAdConfig.class);
            return config != null ? config : fallback;
        } catch (JsonSyntaxException e) {
            return fallback;
        }
    }

    /** Time in ms an ad was last shown in the given slot, 0 if never. */
    public static long getShowRecord(Context context, int slot) {
        return prefs(context).getLong(KEY_SHOW_RECORD_PREFIX + slot, 0L);
    }
}
