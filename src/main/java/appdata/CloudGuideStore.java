package appdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelrelio.model.CloudGuideLocalDataBean;
import com.pelrelio.myutil.AppContextHolder;

/**
 * The cloud storage guide record of each user (CloudGuideLocalDataBean), kept as JSON in
 * SharedPreferences under the user id. A save replaces the user's whole record.
 */
public final class CloudGuideStore {
    static final String PREFS_NAME = "cloud_guide";
    static final String KEY_PREFIX = "cloud_guide_";

    private static final Gson GSON = new Gson();

    private CloudGuideStore() {
    }

    private static SharedPreferences prefs() {
        Context context = AppContextHolder.getInstance().getContext();
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored record of the user, or null when there is none (or it cannot be read). */
    public static CloudGuideLocalDataBean get(int userId) {
        String json = prefs().getString(KEY_PREFIX + userId, null);
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, CloudGuideLocalDataBean.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static void save(int userId, CloudGuideLocalDataBean bean) {
        prefs().edit().putString(KEY_PREFIX + userId, GSON.toJson(bean)).apply();
    }
}
