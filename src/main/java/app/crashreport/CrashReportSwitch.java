/*
 * Turns Firebase Crashlytics crash collection on or off at run time through one static call.
 */
package app.crashreport;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashReportSwitch {
    public static void setCrashCollectionEnabled(boolean enabled) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled);
    }
}
