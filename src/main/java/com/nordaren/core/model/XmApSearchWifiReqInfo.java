package com.nordaren.core.model;

/**
 * Request for the wifi list of a camera in AP mode.
 */
public class XmApSearchWifiReqInfo {
    private int userId;
    private int bindIpInt;
    private int bindPort;
    private int reqNum;
    private int fromIdx;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getBindIpInt() {
        return bindIpInt;
    }

    public void setBindIpInt(int bindIpInt) {
        this.bindIpInt = bindIpInt;
    }

    public int getBindPort() {
        return bindPort;
    }

    public void setBindPort(int bindPort) {
        this.bindPort = bindPort;
    }

    public int getReqNum() {
        return reqNum;
    }

    public void setReqNum(int reqNum) {
        this.reqNum = reqNum;
    }

    public int getFromIdx() {
        return fromIdx;
    }

    public void setFromIdx(int fromIdx) {
        this.fromIdx = fromIdx;
    }
}
