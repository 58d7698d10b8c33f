/*
 * Contract for the remote app configuration: building a device query string, deciding a store
 * redirect for a device, fetching an announcement and supplying page URLs. Results of the network
 * calls arrive through the two callback interfaces.
 */
package app.locale;

public interface CloudConfig {
    String buildRequestParams(DeviceInfo deviceInfo);

    void checkJump(String mac, JumpCallback jumpCallback);

    void fetchAnnouncement(AnnouncementCallback announcementCallback);

    String introduceUrl(String region);

    String manualUrl();

    String storeIndexUrl(String region);

    String storeUrl();

    public interface AnnouncementCallback
    {
        void onError();

        void onResult(boolean status, String title, String text);
    }


    public interface JumpCallback
    {
        void onError();

        void onResult(boolean enabled, String cnAddress, String enAddress);
    }

}
