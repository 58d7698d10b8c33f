package alexa;

/**
 * Reply to the authorization-code request: its result code and the OAuth client to continue with.
 */
public class AlexaAuthInfo {
    private int code;
    private OauthClientInfo clientInfo;

    public void setCode(int code) {
        this.code = code;
    }

    public OauthClientInfo getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(OauthClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }
}
