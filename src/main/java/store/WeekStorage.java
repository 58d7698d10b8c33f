package store;

import android.content.Context;
import android.text.TextUtils;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.SdkRegistry;
import com.pelrelio.myutil.AppContextHolder;

import prefs.PrefsStore;
import timeutil.TimeFormatter;

/**
 * The time the signed-in account last started a new week of cloud-info requests, kept as text
 * in the app preferences under {@value #KEY_PREFIX} plus the user id (the key the cloud store
 * clears to force a new week).
 */
public final class WeekStorage {
    static final String KEY_PREFIX = "SP_KEY_LAST_MONDAY";

    private WeekStorage() {
    }

    /** Stores the time for the signed-in account; without one nothing is stored. */
    public static void saveTime(long time) {
        String key = key();
        if (key != null) {
            PrefsStore.putString(context(), key, String.valueOf(time));
        }
    }

    /** The stored time, 0 when none is stored, it was cleared or nobody is signed in. */
    public static long getTime() {
        String key = key();
        if (key == null) {
            return 0L;
        }
        String value = PrefsStore.getString(context(), key);
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** A time as "yyyy-MM-dd HH:mm:ss" for logs. */
    public static String format(long time) {
        return TimeFormatter.format(time);
    }

    /** Same as {@link #format}. */
    public static String formatTime(long time) {
        return format(time);
    }

    private static Context context() {
        return AppContextHolder.getInstance().getContext();
    }

    private static String key() {
        XmAccount account = SdkRegistry.getInstance().xmGetCurAccount();
        return account == null ? null : KEY_PREFIX + account.getmUserId();
    }
}
