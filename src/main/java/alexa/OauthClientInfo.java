package alexa;

/**
 * The OAuth client the service answered with: its id and the redirect address.
 */
public class OauthClientInfo {
    private String clientId;
    private String redirectUri;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }
}
