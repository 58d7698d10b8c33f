package com.pelrelio.entity.web;

/**
 * App facts handed to a web page through the JS bridge (serialized with Gson): language,
 * region, app code and version, market and the time-zone offset in seconds.
 */
public class PwJsAppInfo {
    private String lang;
    private String region;
    private String appCode;
    private String appVersion;
    private String market;
    private long zone;

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setZone(long zone) {
        this.zone = zone;
    }
}
