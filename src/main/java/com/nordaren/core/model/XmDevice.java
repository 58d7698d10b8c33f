package com.nordaren.core.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A camera or other device of the account, as native code and the device list keep it.
 */
public class XmDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Owner type of a device the account owns. */
    public static final int OWNER_TYPE_OWNER = 0;
    /** Owner type of a device shared with the account. */
    public static final int OWNER_TYPE_SHARED = 1;
    /** Device type of a base station. */
    public static final int BASE_STATION = 10;
    /** Device type of a low power camera of a base station. */
    public static final int BASE_STATION_LOW_POWER = 11;

    private int mCameraId;
    private String mUuid;
    private String mName;
    private String mDevPara;
    private int mDevType;
    private int mOwnerType;
    private String mServerCode;
    private long mMgrIp;
    private String mIpcIp;
    private int mIpcTcpPort;
    private String mIpcGateWay;
    private String mIpcSubMask;
    private int parentId;
    private int supportHDLevel;
    private boolean iotDevice;
    private XmSchedule schedule;

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public String getmUuid() {
        return mUuid;
    }

    public void setmUuid(String mUuid) {
        this.mUuid = mUuid;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmDevPara() {
        return mDevPara;
    }

    public void setmDevPara(String mDevPara) {
        this.mDevPara = mDevPara;
    }

    public int getmDevType() {
        return mDevType;
    }

    public void setmDevType(int mDevType) {
        this.mDevType = mDevType;
    }

    public int getmOwnerType() {
        return mOwnerType;
    }

    public void setmOwnerType(int mOwnerType) {
        this.mOwnerType = mOwnerType;
    }

    public String getmServerCode() {
        return mServerCode;
    }

    public void setmServerCode(String mServerCode) {
        this.mServerCode = mServerCode;
    }

    public long getmMgrIp() {
        return mMgrIp;
    }

    public void setmMgrIp(long mMgrIp) {
        this.mMgrIp = mMgrIp;
    }

    public String getmIpcIp() {
        return mIpcIp;
    }

    public void setmIpcIp(String mIpcIp) {
        this.mIpcIp = mIpcIp;
    }

    public int getmIpcTcpPort() {
        return mIpcTcpPort;
    }

    public void setmIpcTcpPort(int mIpcTcpPort) {
        this.mIpcTcpPort = mIpcTcpPort;
    }

    public String getmIpcGateWay() {
        return mIpcGateWay;
    }

    public void setmIpcGateWay(String mIpcGateWay) {
        this.mIpcGateWay = mIpcGateWay;
    }

    public String getmIpcSubMask() {
        return mIpcSubMask;
    }

    public void setmIpcSubMask(String mIpcSubMask) {
        this.mIpcSubMask = mIpcSubMask;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getSupportHDLevel() {
        return supportHDLevel;
    }

    public void setSupportHDLevel(int supportHDLevel) {
        this.supportHDLevel = supportHDLevel;
    }

    public boolean isIotDevice() {
        return iotDevice;
    }

    public void setIotDevice(boolean iotDevice) {
        this.iotDevice = iotDevice;
    }

    public XmSchedule getSchedule() {
        return schedule;
    }

    public void setSchedule(XmSchedule schedule) {
        this.schedule = schedule;
    }

    public boolean isOwner() {
        return mOwnerType == OWNER_TYPE_OWNER;
    }

    public boolean isShared() {
        return mOwnerType == OWNER_TYPE_SHARED;
    }

    public boolean isBaseStationDevice() {
        return mDevType == BASE_STATION;
    }

    public boolean isLowPowerDevice() {
        return mDevType == BASE_STATION_LOW_POWER;
    }

    /**
     * A copy that shares no state with this device.
     */
    public XmDevice deepClone() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            oos.flush();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return (XmDevice) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
