/*
 * Remembers one SSID and password pair in PrefsStore. The password is returned only for the saved
 * SSID.
 */
package app.wifi;

import android.content.Context;

import prefs.PrefsStore;

public class WifiCredentialStore {

    public static String getSavedPassword(Context context, String ssid) {
        String lastSsid = PrefsStore.getString(context, "last_ssid");
        if (lastSsid != null && lastSsid.equals(ssid)) {
            return PrefsStore.getString(context, "last_password");
        }
        // Any other SSID, or no saved one, gives an empty string.
        return "";
    }

    /**
     * Overwrites the previous pair, so only the latest network is remembered.
     */
    public static void saveCredentials(Context context, String ssid, String password) {
        PrefsStore.putString(context, "last_ssid", ssid);
        PrefsStore.putString(context, "last_password", password);
    }
}
