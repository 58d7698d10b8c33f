// Stand-in for the IoT Wi-Fi configuration SDK's callback interface (the SDK is not served here).
package iotconfig;

/**
 * What the configuration reports to the screen that started it.
 */
public interface DeviceItem {
    /** No device joined the network with the ssid and password sent. */
    void onBindFailed();

    /** The network has been sent and the devices that joined are ready for the bind message. */
    void onSendReady();

    /** The bind the devices that joined are waiting for. */
    void onBindInfo(BindInfo info);
}
