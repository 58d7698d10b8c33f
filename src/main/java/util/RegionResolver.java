package util;

import android.content.Context;

import prefs.PrefsStore;

/**
 * The country the user's account and devices are served in, kept in the app preferences under
 * {@value #KEY_COUNTRY} (the key the country screen writes), and the server code cached for it
 * under {@value #KEY_SERVER_CODE_PREFIX} plus the country. {@link #init} must run first.
 */
public final class RegionResolver {
    static final String KEY_COUNTRY = "curkeyCountryPolitical";
    static final String KEY_SERVER_CODE_PREFIX = "keycountry2servecode";

    private static Context appContext;

    private RegionResolver() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The stored country code, "" when none was chosen yet. */
    public static String getCountryCode() {
        return PrefsStore.getString(appContext, KEY_COUNTRY);
    }

    /** Same as {@link #getCountryCode}. */
    public static String resolve() {
        return getCountryCode();
    }

    /** The server code cached for the stored country, "" when none is cached. */
    public static String getServerCode() {
        return PrefsStore.getString(appContext, KEY_SERVER_CODE_PREFIX + getCountryCode());
    }

    /** Stores the country code; "" forgets the choice. */
    public static void setCountryCode(String countryCode) {
        PrefsStore.putString(appContext, KEY_COUNTRY, countryCode);
    }

    /** Same as {@link #setCountryCode}. */
    public static void setCountry(String countryCode) {
        setCountryCode(countryCode);
    }

    /** Same as {@link #setCountryCode}. */
    public static void setCurrentCountry(String countryCode) {
        setCountryCode(countryCode);
    }

    /** Same as {@link #setCountryCode}. */
    public static void saveCountryCode(String countryCode) {
        setCountryCode(countryCode);
    }

    /** Same as {@link #setCountryCode}. */
    public static void update(String countryCode) {
        setCountryCode(countryCode);
    }
}
