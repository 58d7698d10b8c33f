package com.pelrelio.entity.web;

import java.util.ArrayList;

/**
 * The body the device list posts to the web server for its ad configuration: the signed key, the
 * account's base information and the account's devices. Sent as JSON (Gson field names).
 */
public class BizPostRequest {

    private final String webKey;
    private final BaseInfo baseInfo;
    private final ArrayList<Device> deviceList;

    public BizPostRequest(String webKey, BaseInfo baseInfo, ArrayList<Device> deviceList) {
        this.webKey = webKey;
        this.baseInfo = baseInfo;
        this.deviceList = deviceList;
    }

    /** Who asks: account, language, region, time-zone offset (s) and app. */
    public static class BaseInfo {
        private String account;
        private int accountId;
        private String nickname;
        private String lan;
        private String region;
        private int zone;
        private int appId;
        private int appVersion;

        public void setAccount(String account) {
            this.account = account;
        }

        public void setAccountId(int accountId) {
            this.accountId = accountId;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setLan(String lan) {
            this.lan = lan;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setZone(int zone) {
            this.zone = zone;
        }

        public void setAppId(int appId) {
            this.appId = appId;
        }

        public void setAppVersion(int appVersion) {
            this.appVersion = appVersion;
        }

        @Override
        public String toString() {
            return "BaseInfo{account=" + account + ", accountId=" + accountId + ", nickname=" + nickname + ", lan=" + lan + ", region=" + region + ", zone=" + zone + ", appId=" + appId + ", appVersion=" + appVersion + "}";
        }
    }

    /** One device of the account, with its state and, for 4G cameras, its SIM data. */
    public static class Device {
        private String uuid;
        private int deviceId;
        private String deviceName;
        private String deviceType;
        private String firmwareVersion;
        private String server;
        private String deviceState;
        private String deviceAttribute;
        private String imsi;
        private String iccid;
        private String msn;

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setDeviceId(int deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public void setDeviceState(String deviceState) {
            this.deviceState = deviceState;
        }

        public void setDeviceAttribute(String deviceAttribute) {
            this.deviceAttribute = deviceAttribute;
        }

        public void setImsi(String imsi) {
            this.imsi = imsi;
        }

        public void setIccid(String iccid) {
            this.iccid = iccid;
        }

        public void setMsn(String msn) {
            this.msn = msn;
        }

        @Override
        public String toString() {
            return "Device{uuid=" + uuid + ", deviceId=" + deviceId + ", deviceName=" + deviceName + ", deviceType=" + deviceType + ", firmwareVersion=" + firmwareVersion + ", server=" + server + ", deviceState=" + deviceState + ", deviceAttribute=" + deviceAttribute + ", imsi=" + imsi + ", iccid=" + iccid + ", msn=" + msn + "}";
        }
    }
}
