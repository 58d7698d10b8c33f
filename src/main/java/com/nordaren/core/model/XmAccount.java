package com.nordaren.core.model;

/**
 * The signed-in account as the login returns it.
 */
public class XmAccount implements Cloneable {
    private String mUsername;
    private String mPsw;
    private int mTokenType;
    private int mUserId;
    private int mMgrIp;
    private int m4GMgrIp;
    private boolean demo;
    private boolean local;

    public XmAccount() {
    }

    public XmAccount(String username, String psw, int tokenType, int userId, int mgrIp) {
        this.mUsername = username;
        this.mPsw = psw;
        this.mTokenType = tokenType;
        this.mUserId = userId;
        this.mMgrIp = mgrIp;
    }

    public String getmUsername() {
        return mUsername;
    }

    public void setmUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public String getmPsw() {
        return mPsw;
    }

    public void setmPsw(String mPsw) {
        this.mPsw = mPsw;
    }

    public int getmTokenType() {
        return mTokenType;
    }

    public void setmTokenType(int mTokenType) {
        this.mTokenType = mTokenType;
    }

    public int getmUserId() {
        return mUserId;
    }

    public void setmUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    public int getmMgrIp() {
        return mMgrIp;
    }

    public void setmMgrIp(int mMgrIp) {
        this.mMgrIp = mMgrIp;
    }

    public int getm4GMgrIp() {
        return m4GMgrIp;
    }

    public void setm4GMgrIp(int m4GMgrIp) {
        this.m4GMgrIp = m4GMgrIp;
    }

    /**
     * True when 4G cameras of the account sit on a manager other than the account's own.
     */
    public boolean hasSpecial4GMgrIp() {
        return m4GMgrIp != 0 && m4GMgrIp != mMgrIp;
    }

    public boolean isDemo() {
        return demo;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * A copy; changing it leaves this account as it is.
     */
    @Override
    public XmAccount clone() {
        try {
            return (XmAccount) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
