package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmNewAlarm;

import java.util.List;

/**
 * Alarms not opened yet. Times are in seconds; a range takes rows with beginTime >= begin and
 * endTime <= end.
 */
public interface INewAlarmDao {

    int insert(DbXmNewAlarm alarm);

    List<DbXmNewAlarm> queryByRecord(int recordId);

    List<DbXmNewAlarm> queryAllByTime(int userId, int beginTime, int endTime);

    int queryAllCountByCameraIdAndTime(int userId, int cameraId, int beginTime, int endTime);

    int deleteByRecord(int recordId);

    int deleteByTime(int userId, int beginTime, int endTime);

    int deleteByCameraId(int userId, int cameraId);

    int deleteByCameraIdAndTime(int userId, int cameraId, int beginTime, int endTime);

    void registerOnDataDeleteListener(OnDataDeletedListener listener);

    void unregisterOnDataDeleteListener(OnDataDeletedListener listener);

    /**
     * Told after a delete removed rows, with the number removed.
     */
    interface OnDataDeletedListener {
        void onNewAlarmDbDeleted(int num);
    }
}
