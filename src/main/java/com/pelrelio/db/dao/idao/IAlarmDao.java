package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmAlarm;

import java.util.List;

/**
 * Stored alarm records; userId and clientId both name the account the alarm belongs to.
 */
public interface IAlarmDao {

    int insert(DbXmAlarm ac);

    List<DbXmAlarm> queryAllByUserId(int userId);

    List<DbXmAlarm> queryAllByUserIdAndCameraId(int userId, int cameraId);

    List<DbXmAlarm> queryByCameraIdAndTime(int userId, int cameraId, long start, long end);

    DbXmAlarm queryByRecordId(int recordId);

    List<DbXmAlarm> queryByTime(int userId, long beginTime, long endTime);

    List<DbXmAlarm> queryByTimeAndType(int userId, long beginTime, long endTime, int alarmType);

    int queryCountByCameraIdAndTime(int userId, int cameraId, long beginTime, long endTime);

    int queryCountByTime(int userId, long beginTime, long endTime);

    List<DbXmAlarm> queryLastestItems(int userId, int cnt);

    List<DbXmAlarm> queryLastestItems(int clientId, long beginTime, int cnt);

    int queryLatestTime(int clientId, long beginTime, long endTime);

    int queryLatestTimeByCameraId(int clientId, int cameraId, long beginTime, long endTime);

    List<DbXmAlarm> queryLimitByTime(int userId, long beginTime, long endTime, int cnt);

    int remove(List<DbXmAlarm> alarmList);

    int removeByDeviceId(int clientId, int deviceId);

    int removeByRecordId(int recordId);

    int updateInfo(DbXmAlarm ac);
}
