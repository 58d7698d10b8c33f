package com.nordaren.core.model;

/**
 * Encryption event of a stream.
 */
public class XmSecurityEvent {
    private int mEventType;
    private int mSecurityVersion;

    public int getmEventType() {
        return mEventType;
    }

    public void setmEventType(int mEventType) {
        this.mEventType = mEventType;
    }

    public int getmSecurityVersion() {
        return mSecurityVersion;
    }

    public void setmSecurityVersion(int mSecurityVersion) {
        this.mSecurityVersion = mSecurityVersion;
    }
}
