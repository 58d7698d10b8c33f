// Stand-in for the IoT Wi-Fi configuration SDK's configurator (the SDK is not served here).
package iotconfig;

import android.content.Context;

/**
 * Sends a Wi-Fi network and its password to the lamps and sockets in pairing mode.
 */
public interface DeviceActionListener {
    /** Where the results go; null stops them. */
    void setListener(DeviceItem listener);

    void start(Context context, String password, String ssid);

    void stop();
}
