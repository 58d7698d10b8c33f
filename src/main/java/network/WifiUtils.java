/*
 * Static helpers over the Android connectivity and Wi-Fi services. They classify the active
 * network, map a saved Wi-Fi configuration to a numeric security code, find that code for the
 * currently connected network, and register a receiver for network changes.
 */
package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtils {

    /**
     * Returns 0 with no active network, 1 for ConnectivityManager.TYPE_WIFI, and 2 for any other
     * type.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return 0;
        }
        int type = activeNetworkInfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return 2;
    }

    /**
     * Returns 2 for WPA_PSK, 3 for WPA_EAP or IEEE8021X, 1
     * when a first WEP key is set, else 0. The WPA checks come first, so an entry with both is
     * never reported as WEP.
     */
    public static int getWifiSecurityType(WifiConfiguration wifiConfiguration) {
        if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return 2;
        }
        if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return 3;
        }
        if (wifiConfiguration.wepKeys[0] != null) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns -1 when no saved network matches. Double quotes are stripped from both SSIDs, since
     * Android reports UTF-8 names wrapped in quotes, so a quoted Home equals Home. The network id
     * must match as well, which tells apart saved entries with the same name.
     */
    public static int getCurrentWifiSecurity(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        // no configured networks are reported while wifi is off
        if (configuredNetworks == null) {
            return -1;
        }
        String str = connectionInfo.getSSID().replace("\"", "");
        for (WifiConfiguration wifiConfiguration : configuredNetworks) {
            if (str.equals(wifiConfiguration.SSID.replace("\"", ""))) {
                if (connectionInfo.getNetworkId() == wifiConfiguration.networkId) {
                    return getWifiSecurityType(wifiConfiguration);
                }
            }
        }
        return -1;
    }

    /**
     * The filter covers connectivity changes, Wi-Fi network state changes and Wi-Fi being switched
     * on or off; the receiver stays registered until the caller unregisters it.
     */
    public static final void registerWifiReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(broadcastReceiver, filter);
    }
}
