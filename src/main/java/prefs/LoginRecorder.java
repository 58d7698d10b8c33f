package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps a record of the accounts that signed in on this phone: each account's name with the time
 * of its last successful sign-in.
 */
public final class LoginRecorder {
    static final String PREFS_NAME = "login_record";
    static final String KEY_LAST_ACCOUNT = "last_account";
    static final String KEY_TIME_PREFIX = "login_time_";

    private LoginRecorder() {
    }

    /** Records a successful sign-in of account now; an empty name is ignored. */
    public static void recordAccount(Context context, String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit()
                .putString(KEY_LAST_ACCOUNT, account)
                .putLong(KEY_TIME_PREFIX + account, System.currentTimeMillis())
                .apply();
    }
}
