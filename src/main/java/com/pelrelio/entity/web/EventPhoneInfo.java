/*
 * Holds the phone's brand, model, operating system type and operating system version for a logged
 * event. It is filled through setters or copied from another instance. toString lists all four
 * values and prints null for unset ones.
 */
package com.pelrelio.entity.web;

import androidx.annotation.NonNull;

import java.util.Objects;

public class EventPhoneInfo {
    private String phoneBrandType;    //手机品牌
    private String phoneModel;    //手机型号
    private String phoneOsType;    //手机操作系统 type
    private String phoneOsVersion;    //手机操作系统 版本

    public EventPhoneInfo() {
    }

    public String getPhoneBrandType() {
        return phoneBrandType;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getPhoneOsType() {
        return phoneOsType;
    }

    public String getPhoneOsVersion() {
        return phoneOsVersion;
    }

    public void setPhoneBrandType(String phoneBrandType) {
        this.phoneBrandType = phoneBrandType;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setPhoneOsType(String phoneOsType) {
        this.phoneOsType = phoneOsType;
    }

    public void setPhoneOsVersion(String phoneOsVersion) {
        this.phoneOsVersion = phoneOsVersion;
    }

    @Override
    @NonNull
    public String toString() {
        return "EventPhoneInfo{" +
                "phoneBrandType='" + phoneBrandType + '\'' +
                ", phoneModel='" + phoneModel + '\'' +
                ", phoneOsType='" + phoneOsType + '\'' +
                ", phoneOsVersion='" + phoneOsVersion + '\'' +
                '}';
    }

    /**
     * Copies the four strings field by field. Because strings are immutable, the copy stays
     * independent of src after later setter calls.
     */
    public EventPhoneInfo(@NonNull EventPhoneInfo src) {
        // Rejects a null src with NullPointerException before anything is read.
        Objects.requireNonNull(src);
        this.phoneBrandType = src.phoneBrandType;
        this.phoneModel = src.phoneModel;
        this.phoneOsType = src.phoneOsType;
        this.phoneOsVersion = src.phoneOsVersion;
    }

}
