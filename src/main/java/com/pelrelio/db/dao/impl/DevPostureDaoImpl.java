/*
 * Keeps DbXmDevPosture rows through ORMLite's BaseDaoImpl: insert creates a row, queryAllByDevId
 * lists the rows whose deviceId column matches, and remove deletes one row by its id. Each method
 * catches any exception, prints its stack trace and returns a default. A failed insert or remove
 * therefore reads the same as one that touched no rows, and a failed query returns null.
 */
package com.pelrelio.db.dao.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.IDevPostureDao;
import com.pelrelio.db.model.DbXmDevPosture;

import java.sql.SQLException;
import java.util.List;

public class DevPostureDaoImpl extends BaseDaoImpl<DbXmDevPosture, Integer> implements IDevPostureDao {
    public DevPostureDaoImpl(Class<DbXmDevPosture> dataClass) throws SQLException {
        super(dataClass);
    }

    public DevPostureDaoImpl(ConnectionSource connectionSource, Class<DbXmDevPosture> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public DevPostureDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<DbXmDevPosture> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    @Override
    public int insert(DbXmDevPosture devPosture) {
        int status = 0;
        try {
            status = create(devPosture);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    @Override
    public List<DbXmDevPosture> queryAllByDevId(int devId) {
        List<DbXmDevPosture> acs = null;
        try {
            // Zero matches give an empty list, which callers can tell apart from the null returned
            // on failure.
            acs = queryForEq("deviceId", devId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return acs;
    }

    @Override
    public int remove(DbXmDevPosture dbXmDevPosture) {
        int status = 0;
        try {
            status = delete(dbXmDevPosture);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }
}
