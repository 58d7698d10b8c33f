package com.pelrelio.model;

/**
 * What is saved beside the login data: the account's user id.
 */
public class XmLoginExtraInfo {

    private int userId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
