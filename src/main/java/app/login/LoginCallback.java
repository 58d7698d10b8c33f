package app.login;

public interface LoginCallback {
    /**
     * Gets a short failure text in place of onLoginSuccess when a step fails.
     */
    void onError(String errMsg);

    /**
     * Called with the third-party account's identity and profile once login succeeds.
     *
     * @param openId
     * @param token
     * @param thirdHeadImageUrl
     * @param thirdNickName
     */
    void onLoginSuccess(String openId, String token, String thirdHeadImageUrl, String thirdNickName);

}
