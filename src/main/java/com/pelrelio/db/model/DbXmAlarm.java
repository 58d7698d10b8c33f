package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.AlarmDaoImpl;

import java.io.Serializable;

/**
 * One alarm record as kept on the phone, keyed by the server's record id. Times are in seconds.
 */
@DatabaseTable(tableName = "tb_alarm", daoClass = AlarmDaoImpl.class)
public class DbXmAlarm implements Serializable {

    @DatabaseField(id = true, columnName = "recordId")
    private int recordId;
    @DatabaseField(columnName = "clientId", index = true)
    private int clientId;
    @DatabaseField(columnName = "cameraId")
    private int cameraId;
    @DatabaseField(columnName = "deviceId")
    private int deviceId;
    @DatabaseField(columnName = "beginTime")
    private int beginTime;
    @DatabaseField(columnName = "endTime")
    private int endTime;
    @DatabaseField(columnName = "alarmType")
    private int alarmType;
    @DatabaseField(columnName = "alarmCode")
    private int alarmCode;
    @DatabaseField(columnName = "alarmMode")
    private int alarmMode;
    @DatabaseField(columnName = "ccid")
    private int ccid;
    @DatabaseField(columnName = "tfState")
    private int tfState;
    /** Local file of the alarm's picture, once downloaded. */
    @DatabaseField(columnName = "path")
    private String path;

    public DbXmAlarm() {
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getAlarmCode() {
        return alarmCode;
    }

    public void setAlarmCode(int alarmCode) {
        this.alarmCode = alarmCode;
    }

    public int getAlarmMode() {
        return alarmMode;
    }

    public void setAlarmMode(int alarmMode) {
        this.alarmMode = alarmMode;
    }

    public int getCcid() {
        return ccid;
    }

    public void setCcid(int ccid) {
        this.ccid = ccid;
    }

    public int getTfState() {
        return tfState;
    }

    public void setTfState(int tfState) {
        this.tfState = tfState;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
