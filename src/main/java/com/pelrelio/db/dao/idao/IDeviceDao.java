package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmDevice;

import java.util.List;

/**
 * What the phone keeps per camera. Listeners hear about every row written through this DAO.
 */
public interface IDeviceDao {

    List<DbXmDevice> queryByOwnerType(int devType);

    DbXmDevice queryByOwnerTypeAndUuid(int devType, String uuid);

    DbXmDevice queryByKey(int userId, int devId);

    int insert(DbXmDevice otDev);

    int insert(List<DbXmDevice> otDev);

    boolean RemoveBykey(int userId, int devId);

    boolean Remove(List<DbXmDevice> otDev);

    List<DbXmDevice> queryByUserId(int userId);

    void registerOnDbChangeListener(OnDevDbChangeListener lis);

    void unregisterOnDbChangeListener(OnDevDbChangeListener lis);

    int updateDevice(DbXmDevice oldDevice);

    int insertOrUpdate(DbXmDevice xmDevice);

    /**
     * Told, on the writing thread, about each row inserted, updated or deleted.
     */
    interface OnDevDbChangeListener {
        void onDbInsert(DbXmDevice device);

        void onDbUpdate(DbXmDevice device);

        void onDbDelete(DbXmDevice device);
    }
}
