package com.pelrelio.model.push;

/**
 * Which push message a reply is about, and the state it reports.
 */
public class ReplyMsgInfo {

    private String messageId;
    private String state;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setState(String state) {
        this.state = state;
    }
}
