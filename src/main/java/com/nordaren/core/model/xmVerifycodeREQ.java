package com.nordaren.core.model;

/**
 * Verify code request.
 */
public class xmVerifycodeREQ {
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
