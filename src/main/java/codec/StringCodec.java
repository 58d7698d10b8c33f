package codec;

import android.content.Context;
import android.os.LocaleList;
import android.text.TextUtils;

import config.AppConfig;

import java.util.Locale;

/**
 * Account names between the app and the cloud: there every account carries the app type prefix
 * (AppConfig.appTypePrefix) before the name the user typed, so apps of different types keep
 * separate accounts. Also holds the app-wide switch for hardware video decoding.
 */
public class StringCodec {
    private static final String SEPARATOR = "_";
    private static volatile boolean hardDecodeDisabled;

    /**
     * The cloud form of a user name. Null, an empty prefix or a name already in cloud form give
     * the name unchanged.
     */
    public static String encode(String name) {
        String prefix = AppConfig.appTypePrefix;
        if (name == null || TextUtils.isEmpty(prefix) || name.startsWith(prefix + SEPARATOR)) {
            return name;
        }
        return prefix + SEPARATOR + name;
    }

    /**
     * The user name of a cloud account name, the inverse of encode; other names come back
     * unchanged.
     */
    public static String decode(String name) {
        String prefix = AppConfig.appTypePrefix;
        if (name == null || TextUtils.isEmpty(prefix) || !name.startsWith(prefix + SEPARATOR)) {
            return name;
        }
        return name.substring(prefix.length() + SEPARATOR.length());
    }

    /**
     * The account name of a third-party sign-in: the sign-in service's number before the id that
     * service gave, so equal ids from two services stay apart.
     */
    public static String encodeAccount(int loginWay, String account) {
        return loginWay + SEPARATOR + account;
    }

    /**
     * The language of the app's current locale with its country, e.g. "en-US".
     */
    public static String getLocaleLang(Context context) {
        Locale locale = null;
        if (context != null) {
            LocaleList locales = context.getResources().getConfiguration().getLocales();
            if (!locales.isEmpty()) {
                locale = locales.get(0);
            }
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.toLanguageTag();
    }

    /** True when CodecInit found this phone's model in the soft decoder list. */
    public static boolean isHardDecodeDisabled() {
        return hardDecodeDisabled;
    }

    static void setHardDecodeDisabled(boolean disabled) {
        hardDecodeDisabled = disabled;
    }
}
