/*
 * Groups the account info, phone info and a free-form tracking map that belong to a log event. The
 * copy constructor creates new account and phone objects and a filtered new map. After copying,
 * setter calls or map insertions on one instance do not affect the other.
 */
package com.pelrelio.entity.web;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class LogEventInfo {
    private EventAccountInfo accountInfo;    //账号信息
    private EventPhoneInfo phoneInfo;        //手机信息
    private Map<String, Object> trackingInfo;    //额外补充的Log信息, Key为String类型, Value为任意类型

    public LogEventInfo() {
    }

    public EventAccountInfo getAccountInfo() {
        return accountInfo;
    }

    public EventPhoneInfo getPhoneInfo() {
        return phoneInfo;
    }

    public Map<String, Object> getTrackingInfo() {
        return trackingInfo;
    }

    public void setAccountInfo(EventAccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setPhoneInfo(EventPhoneInfo phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    public void setTrackingInfo(Map<String, Object> trackingInfo) {
        this.trackingInfo = trackingInfo;
    }

    @Override
    @NonNull
    public String toString() {
        return "LogEventInfo{" +
                "accountInfo=" + accountInfo +
                ", phoneInfo=" + phoneInfo +
                ", trackingInfo=" + trackingInfo +
                '}';
    }


    public LogEventInfo(@NonNull LogEventInfo src) {
        Objects.requireNonNull(src);
        // Null parts stay null. Non-null ones are copied through their own copy constructors.
        if (src.accountInfo == null) {
            this.accountInfo = null;
        } else {
            this.accountInfo = new EventAccountInfo(src.accountInfo);
        }
        if (src.phoneInfo == null) {
            this.phoneInfo = null;
        } else {
            this.phoneInfo = new EventPhoneInfo(src.phoneInfo);
        }
        if (src.trackingInfo == null) {
            this.trackingInfo = null;
        } else {
            // A new HashMap, so adding or removing entries on either map leaves the other
            // unchanged. Entries with a null key or null value are dropped; for example, {a=1,
            // b=null} becomes {a=1}. The values themselves are the same objects, not copies.
            this.trackingInfo = new HashMap<>();
            for (Map.Entry<String, Object> entry : src.trackingInfo.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    this.trackingInfo.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }
}
