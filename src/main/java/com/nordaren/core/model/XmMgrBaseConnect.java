package com.nordaren.core.model;

/**
 * Where to connect a manager link: the link type (2 a camera on the LAN, 3 the 4G manager), the
 * address and port, and the camera it serves.
 */
public class XmMgrBaseConnect {
    private int type;
    private String ip;
    private int port;
    private int cameraId;
    private int reserve;

    public XmMgrBaseConnect() {
    }

    public XmMgrBaseConnect(int type, String ip, int port, int cameraId) {
        this.type = type;
        this.ip = ip;
        this.port = port;
        this.cameraId = cameraId;
    }

    public XmMgrBaseConnect(int type, String ip, int port, int cameraId, int reserve) {
        this(type, ip, port, cameraId);
        this.reserve = reserve;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getCameraId() {
        return cameraId;
    }
}
