package com.pelrelio.model.push;

/**
 * The payload of a notification push, carried as JSON in the "android_msg" extra: the same
 * title, message and type that also come as separate extras.
 */
public class AndroidPushMsg {

    private String title;
    private String message;
    private String messageType;

    @Override
    public String toString() {
        return "AndroidPushMsg{title=" + title + ", message=" + message + ", messageType=" + messageType + "}";
    }
}
