package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.DevPostureDaoImpl;

/**
 * A saved camera posture (preset position) of one device.
 */
@DatabaseTable(tableName = "tb_dev_posture", daoClass = DevPostureDaoImpl.class)
public class DbXmDevPosture {

    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "deviceId", index = true)
    private int deviceId;

    public DbXmDevPosture() {
    }

    public int getId() {
        return id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
