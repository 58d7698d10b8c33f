package com.pelrelio.model;

/**
 * The last successful login, saved (as JSON) for the automatic login: the way (0 = own account,
 * others = third-party), the account and password or token, and what that way brings along.
 */
public class XmDataLogin {

    public int loginWay;
    public String account;
    public String password;
    public int mgrIp;
    public String headerUrl;
    public String nickName;
    public String mediaInfo;

    public XmDataLogin(int loginWay, String account, String password, int mgrIp) {
        this.loginWay = loginWay;
        this.account = account;
        this.password = password;
        this.mgrIp = mgrIp;
    }

    public XmDataLogin(int loginWay, String account, String password, String headerUrl, String nickName,
                       String mediaInfo) {
        this.loginWay = loginWay;
        this.account = account;
        this.password = password;
        this.headerUrl = headerUrl;
        this.nickName = nickName;
        this.mediaInfo = mediaInfo;
    }
}
