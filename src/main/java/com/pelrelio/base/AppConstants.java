package com.pelrelio.base;

import com.nordaren.core.model.XmTimezone;

/**
 * App-wide keys and settings.
 */
public final class AppConstants {

    private AppConstants() {
    }

    /** 2 runs the login screen in test-service mode (no automatic login); the app runs in 0. */
    public static final int RUN_MODE = 0;

    /** Key, in the "SHAREDPERENCES_NAME" preferences, of the account that logged in last. */
    public static final String SP_KEY_USERNAME = "username";
    public static final String KEY_USERNAME = SP_KEY_USERNAME;
    /** Key of the last account that logged in successfully (third-party logins included). */
    public static final String LAST_ACCOUNT_KEY = "last_account";

    /** Intent extra telling the login screen the user has just logged out. */
    public static final String KEY_LOGOUT = "logout";

    /** Names of the camera zone types, indexed by zone type. */
    public static final String[] TIME_ZONE_NAMES = XmTimezone.TimeZoneArrays;
    public static final String[] TIMEZONE_NAMES = TIME_ZONE_NAMES;
}
