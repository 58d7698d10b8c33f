// Stand-in for the IoT Wi-Fi configuration SDK's bind info (the SDK is not served here).
package iotconfig;

/**
 * One configuration round: its id, the secret the devices were given and the message they answer
 * when the phone sends it to them.
 */
public class BindInfo {
    private final String bindId;
    private final String udpMessage;
    private final String bindSecret;

    public BindInfo(String bindId, String udpMessage, String bindSecret) {
        this.bindId = bindId;
        this.udpMessage = udpMessage;
        this.bindSecret = bindSecret;
    }

    public String getBindId() {
        return bindId;
    }

    public String getUdpMessage() {
        return udpMessage;
    }

    public String getBindSecret() {
        return bindSecret;
    }
}
