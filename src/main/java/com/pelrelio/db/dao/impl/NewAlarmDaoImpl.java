package com.pelrelio.db.dao.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmNewAlarm;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The not-yet-opened alarms. Like the other DAOs, failures are printed and swallowed: lists come
 * back null and counts 0. Listeners hear about deletes that removed rows.
 */
public class NewAlarmDaoImpl extends BaseDaoImpl<DbXmNewAlarm, Integer> implements INewAlarmDao {

    private final List<OnDataDeletedListener> deleteListeners = new CopyOnWriteArrayList<>();

    public NewAlarmDaoImpl(ConnectionSource connectionSource, Class<DbXmNewAlarm> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    @Override
    public int insert(DbXmNewAlarm alarm) {
        if (alarm == null) return 0;
        try {
            return create(alarm);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public List<DbXmNewAlarm> queryByRecord(int recordId) {
        try {
            return queryForEq("recordId", recordId);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<DbXmNewAlarm> queryAllByTime(int userId, int beginTime, int endTime) {
        try {
            QueryBuilder<DbXmNewAlarm, Integer> qb = queryBuilder();
            qb.where().eq("userId", userId)
                    .and().ge("beginTime", beginTime).and().le("endTime", endTime);
            return qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int queryAllCountByCameraIdAndTime(int userId, int cameraId, int beginTime, int endTime) {
        try {
            QueryBuilder<DbXmNewAlarm, Integer> qb = queryBuilder();
            qb.setCountOf(true);
            qb.where().eq("userId", userId).and().eq("cameraId", cameraId)
                    .and().ge("beginTime", beginTime).and().le("endTime", endTime);
            return (int) countOf(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int deleteByRecord(int recordId) {
        try {
            DeleteBuilder<DbXmNewAlarm, Integer> db = deleteBuilder();
            db.where().eq("recordId", recordId);
            return notifyDeleted(db.delete());
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int deleteByTime(int userId, int beginTime, int endTime) {
        try {
            DeleteBuilder<DbXmNewAlarm, Integer> db = deleteBuilder();
            db.where().eq("userId", userId)
                    .and().ge("beginTime", beginTime).and().le("endTime", endTime);
            return notifyDeleted(db.delete());
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int deleteByCameraId(int userId, int cameraId) {
        try {
            DeleteBuilder<DbXmNewAlarm, Integer> db = deleteBuilder();
            db.where().eq("userId", userId).and().eq("cameraId", cameraId);
            return notifyDeleted(db.delete());
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int deleteByCameraIdAndTime(int userId, int cameraId, int beginTime, int endTime) {
        try {
            DeleteBuilder<DbXmNewAlarm, Integer> db = deleteBuilder();
            db.where().eq("userId", userId).and().eq("cameraId", cameraId)
                    .and().ge("beginTime", beginTime).and().le("endTime", endTime);
            return notifyDeleted(db.delete());
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void registerOnDataDeleteListener(OnDataDeletedListener listener) {
        if (listener != null && !deleteListeners.contains(listener)) {
            deleteListeners.add(listener);
        }
    }

    @Override
    public void unregisterOnDataDeleteListener(OnDataDeletedListener listener) {
        deleteListeners.remove(listener);
    }

    private int notifyDeleted(int num) {
        if (num > 0) {
            for (OnDataDeletedListener listener : deleteListeners) {
                listener.onNewAlarmDbDeleted(num);
            }
        }
        return num;
    }
}
