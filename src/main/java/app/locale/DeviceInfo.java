/*
 * Mutable holder for one device's fields, filled through setters and read by
 * NotifyConfigClient.buildRequestParams to build a request query string. The fields are
 * package-private, so code in the same package can also read or write them directly.
 */
package app.locale;

public class DeviceInfo {
    int appId;
    String deviceName;
    String deviceType;
    /**
     * Can be set, but this class offers no getter for it.
     */
    String extraInfo;
    int id;
    String mac;
    String name;
    /**
     * online and pageSign are sent to the server as plain integers in the query string.
     */
    int online;
    int pageSign;
    String region;

    public int getAppId() {
        return this.appId;
    }

    public int getId() {
        return this.id;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public String getMac() {
        return this.mac;
    }

    public String getName() {
        return this.name;
    }

    public int getOnline() {
        return this.online;
    }

    public int getPageSign() {
        return this.pageSign;
    }

    public String getRegion() {
        return this.region;
    }

    public void setAppId(int value) {
        this.appId = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setDeviceName(String value) {
        this.deviceName = value;
    }

    public void setDeviceType(String value) {
        this.deviceType = value;
    }

    public void setExtraInfo(String value) {
        this.extraInfo = value;
    }

    public void setMac(String value) {
        this.mac = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setOnline(int value) {
        this.online = value;
    }

    public void setPageSign(int value) {
        this.pageSign = value;
    }

    public void setRegion(String value) {
        this.region = value;
    }
}
