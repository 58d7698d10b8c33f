package alexa;

/**
 * Where account linking continues: the Alexa app's link, or the Login-with-Amazon page when the
 * app is not installed.
 */
public class AlexaUrls {
    private String alexaUrl;
    private String lwaUrl;

    public String getAlexaUrl() {
        return alexaUrl;
    }

    public void setAlexaUrl(String alexaUrl) {
        this.alexaUrl = alexaUrl;
    }

    public String getLwaUrl() {
        return lwaUrl;
    }

    public void setLwaUrl(String lwaUrl) {
        this.lwaUrl = lwaUrl;
    }
}
