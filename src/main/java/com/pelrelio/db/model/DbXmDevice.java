package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.DeviceDaoImpl;

/**
 * What the phone keeps about one camera of one user (userId + cameraId); LAN devices are found by
 * ownerType + uuid.
 */
@DatabaseTable(tableName = "tb_device", daoClass = DeviceDaoImpl.class)
public class DbXmDevice {

    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "userId", index = true)
    private int userId;
    @DatabaseField(columnName = "cameraId")
    private int cameraId;
    @DatabaseField(columnName = "ownerType")
    private int ownerType;
    @DatabaseField(columnName = "uuid")
    private String uuid;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "devType")
    private int devType;
    @DatabaseField(columnName = "devPara")
    private String mDevPara;
    @DatabaseField(columnName = "ipcIp")
    private String ipcIp;
    @DatabaseField(columnName = "ipcGateWay")
    private String ipcGateWay;
    @DatabaseField(columnName = "ipcSubMask")
    private String ipcSubMask;
    @DatabaseField(columnName = "ipcTcpPort")
    private int ipcTcpPort;
    @DatabaseField(columnName = "deviceVersion")
    private String deviceVersion;
    @DatabaseField(columnName = "tinyImgFilePath")
    private String tinyImgFilePath;
    @DatabaseField(columnName = "useFreq")
    private long useFreq;
    @DatabaseField(columnName = "screenBand")
    private boolean screenBand;
    @DatabaseField(columnName = "playMode")
    private int playMode;

    public DbXmDevice() {
    }

    public DbXmDevice(int userId, int cameraId, String tinyImgFilePath, long useFreq) {
        this.userId = userId;
        this.cameraId = cameraId;
        this.tinyImgFilePath = tinyImgFilePath;
        this.useFreq = useFreq;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public String getmDevPara() {
        return mDevPara;
    }

    public void setmDevPara(String mDevPara) {
        this.mDevPara = mDevPara;
    }

    public String getIpcIp() {
        return ipcIp;
    }

    public void setIpcIp(String ipcIp) {
        this.ipcIp = ipcIp;
    }

    public String getIpcGateWay() {
        return ipcGateWay;
    }

    public void setIpcGateWay(String ipcGateWay) {
        this.ipcGateWay = ipcGateWay;
    }

    public String getIpcSubMask() {
        return ipcSubMask;
    }

    public void setIpcSubMask(String ipcSubMask) {
        this.ipcSubMask = ipcSubMask;
    }

    public int getIpcTcpPort() {
        return ipcTcpPort;
    }

    public void setIpcTcpPort(int ipcTcpPort) {
        this.ipcTcpPort = ipcTcpPort;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getTinyImgFilePath() {
        return tinyImgFilePath;
    }

    public void setTinyImgFilePath(String tinyImgFilePath) {
        this.tinyImgFilePath = tinyImgFilePath;
    }

    public long getUseFreq() {
        return useFreq;
    }

    public void setUseFreq(long useFreq) {
        this.useFreq = useFreq;
    }

    public boolean isScreenBand() {
        return screenBand;
    }

    public void setScreenBand(boolean screenBand) {
        this.screenBand = screenBand;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }
}
