/*
 * Returns true when the SSID starts with one of four fixed prefixes, and false for null or empty
 * input.
 */
package app.wifi;

public class SsidMatcher {

    public static final boolean isKnownDevicePrefix(String ssid) {
        if (ssid == null || ssid.isEmpty()) {
            return false;
        }
        if (ssid.startsWith("PWIOT-")
                || ssid.startsWith("IPC365_AP-")
                || ssid.startsWith("PW_MT7682-")
                || ssid.startsWith("QQ")) {
            return true;
        }
        return false;
    }
}
