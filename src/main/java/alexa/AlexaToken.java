package alexa;

/**
 * The OAuth token the voice-assistant service issued for account linking.
 */
public class AlexaToken {
    private String accessToken;
    private int expiresIn;
    private String refreshToken;
    private String tokenType;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    @Override
    public String toString() {
        return "AlexaToken{tokenType=" + tokenType + ", expiresIn=" + expiresIn + "}";
    }
}
