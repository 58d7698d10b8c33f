/*
 * Reads and writes DbXmAlarm rows in the tb_alarm table through ORMLite. Most queries are scoped
 * by the clientId column. The time-filtered ones keep only alarms lying wholly inside the window,
 * with beginTime at or after its start and endTime at or before its end, and list them newest
 * first by endTime. Each method catches its exception and prints it, returning null, 0 or -1
 * instead.
 */
package com.pelrelio.db.dao.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;

import java.sql.SQLException;
import java.util.List;

public class AlarmDaoImpl extends BaseDaoImpl<DbXmAlarm, Integer> implements IAlarmDao {

    public AlarmDaoImpl(Class<DbXmAlarm> dataClass) throws SQLException {
        super(dataClass);
    }

    public AlarmDaoImpl(ConnectionSource connectionSource, Class<DbXmAlarm> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    public AlarmDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<DbXmAlarm> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);
    }

    @Override
    public int insert(DbXmAlarm ac) {
        if (null == ac) return 0;
        int status = 0;
        try {
            status = create(ac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    @Override
    public List<DbXmAlarm> queryAllByUserId(int userId) {
        List<DbXmAlarm> acs = null;
        try {
            acs = queryForEq("clientId", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return acs;
    }

    @Override
    public List<DbXmAlarm> queryAllByUserIdAndCameraId(int userId, int cameraId) {
        // Both conditions must hold, so the list holds one camera's alarms for one user, in
        // database order since no orderBy is set.
        List<DbXmAlarm> acs = null;
        try {
            QueryBuilder<DbXmAlarm, Integer> qb = queryBuilder();
            qb.where().eq("clientId", userId).and().eq("cameraId", cameraId);
            acs = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return acs;
    }

    @Override
    public List<DbXmAlarm> queryByCameraIdAndTime(int userId, int cameraId, long start, long end) {
        List<DbXmAlarm> list = null;
        try {
            QueryBuilder<DbXmAlarm, Integer> qb = queryBuilder();
            qb.where().eq("clientId", userId).and().eq("cameraId", cameraId)
                    .and().ge("beginTime", start).and().le("endTime", end);
            // false sorts descending, putting the alarm that ended last at index 0.
            qb.orderBy("endTime", false);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public DbXmAlarm queryByRecordId(int recordId) {
        DbXmAlarm dbXmAlarm = null;
        try {
            dbXmAlarm = queryForId(recordId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbXmAlarm;
    }

    @Override
    public List<DbXmAlarm> queryByTime(int userId, long beginTime, long endTime) {
        List<DbXmAlarm> list = null;
        try {
            QueryBuilder<DbXmAlarm, Integer> qb = queryBuilder();
            qb.where().eq("clientId", userId)
                    .and().ge("beginTime", beginTime).and().le("endTime", endTime);
            qb.orderBy("endTime", false);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<DbXmAlarm> queryByTimeAndType(int userId, long beginTime, long endTime, int alarmType) {
        List<DbXmAlarm> list = null;
        try {
            QueryBuilder<DbXmAlarm, Integer> qb = queryBuilder();
            qb.where().eq("clientId", userId).and().ge("beginTime", beginTime)
                    .and().le("endTime", endTime).and().eq("alarmType", alarmType);
            qb.orderBy("endTime", false);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int queryCountByCameraIdAndTime(int userId, int cameraId, long beginTime, long endTime) {
        long count = 0;
        try {
            QueryBuilder<DbXmAlarm, Integer> qb = queryBuilder();
            // setCountOf turns the built statement into a COUNT query, which countOf then runs;
            // the long result is cast to int on return.
            qb.setCountOf(true);
            qb.where().eq("clientId", userId).and()
                    .eq("cameraId", cameraId)
                    .and()
                    .ge("beginTime", beginTime)
                    .and()
                    .le("endTime", endTime);
            count = countOf(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) count;
    }

    @Override
    public int queryCountByTime(int userId, long beginTime, long endTime) {
        long count = 0;
        try {
            QueryBuilder<DbXmAlarm, Integer> qb = queryBuilder();
            qb.setCountOf(true);

            qb.where().eq("clientId", userId).and()
                    .ge("beginTime", beginTime).and().le("endTime", endTime);
            count = countOf(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return (int) count;
    }

    @Override
    public List<DbXmAlarm> queryLastestItems(int userId, int cnt) {
        List<DbXmAlarm> acs = null;
        try {

            QueryBuilder<DbXmAlarm, Integer> qb = queryBuilder();
            qb.where().eq("clientId", userId);
            qb.orderBy("endTime", false);
            qb.limit((long) cnt);
            acs = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return acs;
    }

    @Override
    public List<DbXmAlarm> queryLastestItems(int clientId, long beginTime, int cnt) {
        List<DbXmAlarm> list = null;
        try {
            QueryBuilder<DbXmAlarm, Integer> qb = queryBuilder();
            qb.where().eq("clientId", clientId).and().lt("beginTime", beginTime);
            qb.orderBy("endTime", false);
            qb.limit((long) cnt);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int queryLatestTime(int clientId, long beginTime, long endTime) {
        // The query is concatenated from numeric parameters and yields one row whose
        // MAX(beginTime) column is aliased lastest_time, the name the row mapper below looks for.
        String sql = "SELECT MAX(" + "beginTime) AS lastest_time " +
                "FROM " + "tb_alarm" + " " +
                "WHERE ";
        sql += "clientId = " + clientId + " ";
        sql += "AND beginTime >= " + beginTime + " ";
        sql += "AND endTime <= " + endTime;

        int ret = -1;
        try {
            GenericRawResults<Integer> rawResults = queryRaw(sql, new RawRowMapper<Integer>() {
                @Override
                public Integer mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    for (int i = 0; i < columnNames.length; i++) {
                        if (columnNames[i].equals("lastest_time")) {
                            int r = -1;
                            try {
                                r = Integer.valueOf(resultColumns[i]);
                            } catch (Exception e) {
                                r = -1;
                            }
                            return r;
                        }
                    }
                    return -1;
                }
            });
            // getFirstResult takes the mapped value of the first row; -1 stays when anything in
            // the query throws.
            if (null != rawResults) {
                ret = rawResults.getFirstResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int queryLatestTimeByCameraId(int clientId, int cameraId, long beginTime, long endTime) {
        String sql = "SELECT MAX(" + "beginTime) AS lastest_time " +
                "FROM " + "tb_alarm" + " " +
                "WHERE ";
        sql += "clientId = " + clientId + " ";
        sql += "AND cameraId =" + cameraId + " ";
        sql += "AND beginTime >= " + beginTime + " ";
        sql += "AND endTime <= " + endTime;

        int ret = -1;
        try {
            GenericRawResults<Integer> rawResults = queryRaw(sql, new RawRowMapper<Integer>() {
                @Override
                public Integer mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    for (int i = 0; i < columnNames.length; i++) {
                        if (columnNames[i].equals("lastest_time")) {
                            int r = -1;
                            try {
                                r = Integer.valueOf(resultColumns[i]);
                            } catch (Exception e) {
                                r = -1;
                            }
                            return r;
                        }
                    }
                    return -1;
                }
            });
            if (null != rawResults) {
                ret = rawResults.getFirstResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public List<DbXmAlarm> queryLimitByTime(int userId, long beginTime, long endTime, int cnt) {
        List<DbXmAlarm> list = null;
        try {
            QueryBuilder<DbXmAlarm, Integer> qb = queryBuilder();
            qb.where().eq("clientId", userId)
                    .and().ge("beginTime", beginTime).and().le("endTime", endTime);
            qb.orderBy("endTime", false);
            qb.limit((long)cnt);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int remove(List<DbXmAlarm> alarmList) {
        int status = 0;
        try {
            status = delete(alarmList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    @Override
    public int removeByDeviceId(int clientId, int deviceId) {
        int status = 0;
        try {
            DeleteBuilder<DbXmAlarm, Integer> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("clientId", clientId).and().eq("deviceId", deviceId);
            status = deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    @Override
    public int removeByRecordId(int recordId) {
        int status = 0;
        try {
            status = deleteById(recordId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    @Override
    public int updateInfo(DbXmAlarm ac) {
        if (null == ac)
            return 0;
        int cnt = 0;
        try {
            cnt = update(ac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cnt;
    }
}
