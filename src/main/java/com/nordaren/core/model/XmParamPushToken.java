package com.nordaren.core.model;

/**
 * Push token of the account for one push service.
 */
public class XmParamPushToken {
    private String account;
    private int tokenType;
    private String token;

    public XmParamPushToken(String account, int tokenType, String token) {
        this.account = account;
        this.tokenType = tokenType;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getTokenType() {
        return tokenType;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XmParamPushToken{account='" + account + "', tokenType=" + tokenType + ", token='" + token + "'}";
    }
}
