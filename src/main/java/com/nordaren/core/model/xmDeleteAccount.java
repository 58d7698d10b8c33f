package com.nordaren.core.model;

/**
 * Delete account request: the user and the proof built from password and verify code.
 */
public class xmDeleteAccount {
    private String userName;
    private String code;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
