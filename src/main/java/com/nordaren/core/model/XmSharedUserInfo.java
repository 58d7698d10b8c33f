package com.nordaren.core.model;

/**
 * A user a device is shared with.
 */
public class XmSharedUserInfo {
    private String username;
    private int userid;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
