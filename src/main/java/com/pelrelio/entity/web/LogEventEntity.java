/*
 * Models one log event record: event type code, OS type, event version, app build code and
 * version, event time, index category, and a nested LogEventInfo carrying account, phone and extra
 * tracking details. Every field is filled through setters with no validation. toString prints the
 * whole record, including the nested info.
 */
package com.pelrelio.entity.web;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LogEventEntity {

    /**
     * 日志索引类别
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface IndexCategory {
        String QA = "qa";       //测试Log
        String BO = "bo";       //生产环境Log
    }

    private String eventType;    //消息事件枚举码
    private String osType;   //手机的操作系统类型
    /**
     * The int and long fields default to 0 until set, unlike the String and object fields, which
     * stay null.
     */
    private int eventVersion;   //客户端该类消息版本号
    private int appCode;   //app 构建类型码
    private String appVersion;   //app版本号
    private long eventDateTime;   //消息Log发生时的日期时间
    /**
     * Stored as a plain String. setIndexCategory accepts any value; IndexCategory.QA and
     * IndexCategory.BO are the two values defined here.
     */
    private String indexCategory;   //索引类别：(qa测试;bo真实使用)
    private LogEventInfo eventInfo;    //Log发生时其它信息

    public int getAppCode() {
        return appCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public long getEventDateTime() {
        return eventDateTime;
    }

    public LogEventInfo getEventInfo() {
        return eventInfo;
    }

    public String getEventType() {
        return eventType;
    }

    public int getEventVersion() {
        return eventVersion;
    }

    public String getIndexCategory() {
        return indexCategory;
    }

    public String getOsType() {
        return osType;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setEventDateTime(long eventDateTime) {
        this.eventDateTime = eventDateTime;
    }

    public void setEventInfo(LogEventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventVersion(int eventVersion) {
        this.eventVersion = eventVersion;
    }

    public void setIndexCategory(String indexCategory) {
        this.indexCategory = indexCategory;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    @NonNull
    @Override
    public String toString() {
        // eventInfo is appended through its own toString, so nested account, phone and tracking
        // data appear inline, or "null" when unset.
        return "LogEventES{" +
                "eventType='" + eventType + '\'' +
                ", osType='" + osType + '\'' +
                ", eventVersion=" + eventVersion +
                ", appCode=" + appCode +
                ", appVersion='" + appVersion + '\'' +
                ", eventDateTime=" + eventDateTime +
                ", indexCategory='" + indexCategory + '\'' +
                ", eventInfo=" + eventInfo +
                '}';
    }
}
