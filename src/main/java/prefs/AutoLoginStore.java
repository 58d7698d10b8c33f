package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelrelio.model.XmDataLogin;
import com.pelrelio.model.XmLoginExtraInfo;

/**
 * What the login screen keeps for the next start, in SharedPreferences: the auto-login switch, the
 * last successful login (as JSON), its extra info, the time of the first login, and the feedback
 * subject.
 */
public final class AutoLoginStore {

    static final String PREFS_NAME = "auto_login";
    static final String KEY_AUTO_LOGIN = "auto_login";
    static final String KEY_LOGIN_DATA = "login_data";
    static final String KEY_LOGIN_EXTRA_INFO = "login_extra_info";
    static final String KEY_FIRST_LOGIN_TIME = "first_login_time";
    static final String KEY_SUBJECT = "feedback_subject";

    private static final Gson GSON = new Gson();
    private static volatile SharedPreferences preferences;
    private static volatile Context preferencesOwner;

    private AutoLoginStore() {
    }

    /** Opens the store once with the application context. */
    public static void init(Context context) {
        prefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences p = preferences;
        if (p == null || preferencesOwner != app) {
            p = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            preferences = p;
            preferencesOwner = app;
        }
        return p;
    }

    public static boolean isAutoLogin(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_LOGIN, false);
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        prefs(context).edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
    }

    /** The last saved login, or null if none. */
    public static XmDataLogin getLoginData(Context context) {
        String json = prefs(context).getString(KEY_LOGIN_DATA, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, XmDataLogin.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void saveLoginData(Context context, XmDataLogin data) {
        prefs(context).edit().putString(KEY_LOGIN_DATA, data == null ? null : GSON.toJson(data)).apply();
    }

    /** Account name of the saved login, "" if none. */
    public static String getSavedAccount(Context context) {
        XmDataLogin data = getLoginData(context);
        return data == null || data.account == null ? "" : data.account;
    }

    public static XmLoginExtraInfo getLoginExtraInfo(Context context) {
        String json = prefs(context).getString(KEY_LOGIN_EXTRA_INFO, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, XmLoginExtraInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void saveLoginExtraInfo(Context context, XmLoginExtraInfo info) {
        prefs(context).edit().putString(KEY_LOGIN_EXTRA_INFO, info == null ? null : GSON.toJson(info)).apply();
    }

    /** Time in ms of the first successful login on this install, 0 before it. */
    public static long getFirstLoginTime(Context context) {
        return prefs(context).getLong(KEY_FIRST_LOGIN_TIME, 0L);
    }

    public static void saveFirstLoginTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_FIRST_LOGIN_TIME, time).apply();
    }

    public static String getSubject(Context context) {
        return prefs(context).getString(KEY_SUBJECT, "");
    }

    public static void saveSubject(Context context, String subject) {
        prefs(context).edit().putString(KEY_SUBJECT, subject).apply();
    }
}
