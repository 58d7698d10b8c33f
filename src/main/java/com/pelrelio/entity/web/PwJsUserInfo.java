package com.pelrelio.entity.web;

/**
 * The signed-in user as handed to a web page through the JS bridge (serialized to JSON): ids
 * and names, app code, login country and server code.
 */
public class PwJsUserInfo {
    private String userId;
    private String userName;
    private String nickName;
    private int appCode;
    private String countryCode;
    private String serverCode;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }
}
