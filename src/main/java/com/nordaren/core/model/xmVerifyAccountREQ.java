package com.nordaren.core.model;

/**
 * Verify account request: the user and the password hash.
 */
public class xmVerifyAccountREQ {
    private String user_name;
    private String pass;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
