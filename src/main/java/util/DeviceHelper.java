package util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import app.wifi.WifiCredentialStore;
import helpers.IpUtil;

/**
 * The phone's network as the app sees it: whether Wi-Fi or mobile data is on and connected, the
 * joined Wi-Fi network (SSID, BSSID, band) and the phone's addresses on it.
 */
public class DeviceHelper {
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private final Context context;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;

    public DeviceHelper(Context context) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    // ---- connectivity

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /** Whether the user has mobile data switched on. */
    public boolean isMobileEnabled() {
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
    }

    public boolean isWifiConnected() {
        return hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public boolean isMobileConnected() {
        return hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /** Whether the active network can reach the internet. */
    public boolean isHaveAvailableNet() {
        NetworkCapabilities caps = activeCapabilities();
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    private boolean hasTransport(int transport) {
        NetworkCapabilities caps = activeCapabilities();
        return caps != null && caps.hasTransport(transport);
    }

    private NetworkCapabilities activeCapabilities() {
        if (connectivityManager == null) {
            return null;
        }
        Network network = connectivityManager.getActiveNetwork();
        return network == null ? null : connectivityManager.getNetworkCapabilities(network);
    }

    // ---- the joined Wi-Fi network

    private WifiInfo wifiInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /** The SSID as the system reports it, in quotes; null when not on Wi-Fi. */
    public String getOriginSsid() {
        WifiInfo info = wifiInfo();
        return info == null ? null : info.getSSID();
    }

    /** The SSID without quotes; "" when not on Wi-Fi or unknown. */
    public String getSsid() {
        String ssid = getOriginSsid();
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The password the user entered for the joined network when adding a device (Android gives
     * out none itself); "" when none was saved for it.
     */
    public String getPassword() {
        return WifiCredentialStore.getSavedPassword(context, getSsid());
    }

    public String getWifiBSSID() {
        WifiInfo info = wifiInfo();
        return info == null ? null : info.getBSSID();
    }

    /** True when the phone is joined to ssid on the 5 GHz band. */
    public boolean isFiveGhz(String ssid) {
        WifiInfo info = wifiInfo();
        if (info == null || !getSsid().equals(ssid)) {
            return false;
        }
        int freq = info.getFrequency();
        return freq > 4900 && freq < 5900;
    }

    // ---- addresses (ints in DhcpInfo byte order, see IpUtil)

    @SuppressLint("HardwareIds")
    public String getMacAddress() {
        WifiInfo info = wifiInfo();
        return info == null ? null : info.getMacAddress();
    }

    public int getIpAddress() {
        DhcpInfo dhcp = dhcpInfo();
        return dhcp == null ? 0 : dhcp.ipAddress;
    }

    public int getNetMask() {
        DhcpInfo dhcp = dhcpInfo();
        return dhcp == null ? 0 : dhcp.netmask;
    }

    public String getLocalIp() {
        return IpUtil.intToIp(getIpAddress());
    }

    public String getGateway() {
        DhcpInfo dhcp = dhcpInfo();
        return IpUtil.intToIp(dhcp == null ? 0 : dhcp.gateway);
    }

    public String getSubMask() {
        return IpUtil.intToIp(getNetMask());
    }

    private DhcpInfo dhcpInfo() {
        return wifiManager == null ? null : wifiManager.getDhcpInfo();
    }

    /** A dotted address as a number with its first part in the highest byte; 0 when malformed. */
    public long ipToLong(String ip) {
        int value = IpUtil.ipToInt(ip);
        return ((value & 0xFFL) << 24) | ((value & 0xFF00L) << 8) | ((value >> 8) & 0xFF00L) | ((value >> 24) & 0xFFL);
    }

    /**
     * Whether a LAN search may address every host of the phone's /24 one by one: only on a private
     * network (10/8, 172.16/12, 192.168/16). ip is in DhcpInfo byte order.
     */
    public static boolean isForeachSupported(int ip) {
        int a = ip & 0xFF;
        int b = (ip >> 8) & 0xFF;
        return a == 10 || (a == 172 && b >= 16 && b <= 31) || (a == 192 && b == 168);
    }
}
