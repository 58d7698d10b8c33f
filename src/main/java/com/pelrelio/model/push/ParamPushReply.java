package com.pelrelio.model.push;

/**
 * Body of a push reply request (sent as JSON); messageInfo is a ReplyMsgInfo as JSON.
 */
public class ParamPushReply {

    private int appCode;
    private String messageInfo;
    private String token;
    private String userAccount;
    private int userId;

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public void setMessageInfo(String messageInfo) {
        this.messageInfo = messageInfo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "ParamPushReply{appCode=" + appCode + ", messageInfo=" + messageInfo + ", token=" + token
                + ", userAccount=" + userAccount + ", userId=" + userId + "}";
    }
}
