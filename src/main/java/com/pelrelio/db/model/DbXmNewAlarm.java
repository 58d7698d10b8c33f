package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.NewAlarmDaoImpl;

/**
 * An alarm the user has not opened yet (one row per record id). Times are in seconds.
 */
@DatabaseTable(tableName = "tb_new_alarm", daoClass = NewAlarmDaoImpl.class)
public class DbXmNewAlarm {

    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "userId", index = true)
    private int userId;
    @DatabaseField(columnName = "cameraId")
    private int cameraId;
    @DatabaseField(columnName = "recordId")
    private int recordId;
    @DatabaseField(columnName = "beginTime")
    private int beginTime;
    @DatabaseField(columnName = "endTime")
    private int endTime;

    public DbXmNewAlarm() {
    }

    public int getId() {
        return id;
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

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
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
}
