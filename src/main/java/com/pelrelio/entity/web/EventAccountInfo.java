/*
 * Holds per-user account details (user id, account, country code, time zone, server code, mgrIp)
 * that are attached to logged events. Fields are filled one by one through setters after the
 * no-argument constructor, or copied in full from another instance. toString renders every field
 * and prints null for any field that was never set.
 */
package com.pelrelio.entity.web;

import androidx.annotation.NonNull;

import java.util.Objects;

public class EventAccountInfo {
    /**
     * Boxed Long, so an id that was never set stays null instead of defaulting to 0.
     */
    private Long userId;
    private String userAccount;     //(用户专属)账号
    private String countryCode;     //(用户专属)用户国家代码
    private String timeZone;    //(用户专属)用户时区信息
    private String serverCode;      //(用户专属)用户服务器码
    private String mgrIp;       //(用户专属)用户分配的管理IP

    public EventAccountInfo() {
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMgrIp() {
        return mgrIp;
    }

    public String getServerCode() {
        return serverCode;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public Long getUserId() {
        return userId;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setMgrIp(String mgrIp) {
        this.mgrIp = mgrIp;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    @NonNull
    public String toString() {
        return "EventAccountInfo{" +
                "userId=" + userId +
                ", userAccount='" + userAccount + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", serverCode='" + serverCode + '\'' +
                ", mgrIp='" + mgrIp + '\'' +
                '}';
    }


    /**
     * Copies all six fields. String and Long are immutable, so the new instance shares no mutable
     * state with src, and later setter calls on either one do not affect the other.
     */
    public EventAccountInfo(@NonNull EventAccountInfo src) {
        // Throws NullPointerException before any field is read, even when the NonNull annotation
        // is not checked at build time.
        Objects.requireNonNull(src);
        this.userId = src.userId;
        this.userAccount = src.userAccount;
        this.countryCode = src.countryCode;
        this.timeZone = src.timeZone;
        this.serverCode = src.serverCode;
        this.mgrIp = src.mgrIp;
    }
}
