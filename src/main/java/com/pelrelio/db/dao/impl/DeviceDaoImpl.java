/*
 * ORMLite data-access object for stored device rows with integer ids. It adds lookups by owner
 * type, by user and by camera, plus change listeners. Each insert, update and delete method here
 * calls notifyChange when a row was affected, which passes the device to each registered
 * listener's matching callback. Failures are caught and printed and become null, zero or false, so
 * callers must check results. insertOrUpdate looks a row up by user and camera, then either
 * updates it in place or inserts it.
 */
package com.pelrelio.db.dao.impl;

import android.util.SparseArray;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;

import java.sql.SQLException;
import java.util.List;

import logging.Logger;

public class DeviceDaoImpl extends BaseDaoImpl<DbXmDevice,Integer> implements IDeviceDao
{

    /**
     * Keyed by listener hashCode, so two listeners with equal hash codes share one slot and the
     * later registration replaces the earlier one.
     */
    private SparseArray<OnDevDbChangeListener> mDevChangeLiss = new SparseArray<>();
    /**
     * Change kinds passed to notifyChange to choose the callback; any other value notifies no one.
     */
    private final static int InsertChange = 1;
    private final static int UpdateChange = 2;
    private final static int DeleteChange = 3;


    public DeviceDaoImpl(ConnectionSource connectionSource,
                         Class<DbXmDevice> dataClass)
            throws SQLException
    {
        super(connectionSource, dataClass);
    }

    /**
     * This ORMLite constructor leaves the connection source unset, so one must be supplied before
     * queries run.
     */
    public DeviceDaoImpl(Class<DbXmDevice> dataClass) throws SQLException {
        super(dataClass);
    }

    public DeviceDaoImpl(
             ConnectionSource connectionSource,
             DatabaseTableConfig<DbXmDevice> tableConfig)
            throws SQLException
    {
        super(connectionSource, tableConfig);
    }

    /**
     * Listeners run synchronously on the thread doing the write, after the database call has
     * returned.
     */
    private void notifyChange(DbXmDevice oldDevice,int changeType){
        for(int index = 0;index < mDevChangeLiss.size();index++){
            int hashCode = mDevChangeLiss.keyAt(index);
            OnDevDbChangeListener lis = mDevChangeLiss.get(hashCode);
            switch (changeType){
                case InsertChange:
                    lis.onDbInsert(oldDevice);
                    break;
                case UpdateChange:
                    lis.onDbUpdate(oldDevice);
                    break;
                case DeleteChange:
                    lis.onDbDelete(oldDevice);
                    break;
            }
        }

    }

    /**
     * Returns every row whose ownerType column matches, an empty list when none do, and null when
     * the query throws.
     */
    @Override
    public List<DbXmDevice> queryByOwnerType(int devType) {

        List<DbXmDevice> devList = null;

        try {
            QueryBuilder<DbXmDevice, Integer> mQ = queryBuilder();
            Where<DbXmDevice, Integer> mW = mQ.where();
            mW.eq("ownerType", devType);
            devList = mQ.query();
        } catch (Exception e) {
            e.printStackTrace();
            devList = null;
        }

        return devList;
    }

    @Override
    public DbXmDevice queryByOwnerTypeAndUuid(int devType, String uuid) {

        List<DbXmDevice> devList = null;

        try {
            QueryBuilder<DbXmDevice, Integer> mQ = queryBuilder();
            Where<DbXmDevice, Integer> mW = mQ.where();
            mW.eq("ownerType", devType).and().eq("uuid", uuid);
            devList = mQ.query();
        } catch (Exception e) {
            e.printStackTrace();
            devList = null;
        }
        // Only the first match is returned when several rows share the owner type and uuid; no
        // match or a failed query gives null.
        if (devList != null && devList.size() >= 1) {
            return devList.get(0);
        } else {
            return null;
        }

    }

    @Override
    public DbXmDevice queryByKey(int userId, int devId) {

        List<DbXmDevice> devList = null;

        try {
            QueryBuilder<DbXmDevice, Integer> mQ = queryBuilder();
            Where<DbXmDevice, Integer> mW = mQ.where();
            // userId and cameraId together identify a device here; this lookup also drives
            // RemoveBykey and insertOrUpdate.
            mW.eq("userId", userId).and().eq("cameraId", devId);
            devList = mQ.query();
        } catch (Exception e) {
            e.printStackTrace();
            devList = null;
        }
        if (devList != null && devList.size() >= 1) {
            return devList.get(0);
        } else {
            return null;
        }

    }

    @Override
    public int insert(DbXmDevice otDev) {
        if (otDev == null) {
            return 0;
        }
        int ret;
        try {
            ret = create(otDev);

            // create returns the number of rows written, so zero means nothing was stored and
            // listeners are not told.
            if (ret != 0) {
                notifyChange(otDev,InsertChange);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ret = 0;
        }
        return ret;
    }

    @Override
    public int insert(List<DbXmDevice> otDev) {
        if (otDev == null) {
            return 0;
        }

        int ret;
        int devNum = 0;
        try {
            // A SQLException stops the loop, and the count then covers only rows created before
            // it; those rows stay stored and notified. For example, three devices where the third
            // fails give 2.
            for (int i = 0; i < otDev.size(); i++) {
                ret = create(otDev.get(i));
                if (ret > 0) {
                    notifyChange(otDev.get(i),InsertChange);
                    devNum++;
                }
            }

            ret = devNum;
        } catch (SQLException e) {
            e.printStackTrace();
            ret = devNum;
        }
        return ret;
    }

    @Override
    public boolean RemoveBykey(int userId, int devId) {
        DbXmDevice dbDevice = null;

        boolean ret = false;
        try {
            dbDevice = queryByKey(userId,devId);

            if (dbDevice == null) {
                return ret;
            }
            // Deletion goes by the id of the row found by the lookup; if nothing was deleted,
            // listeners are skipped and false is returned.
            if (delete(dbDevice) > 0) {
                ret = true;
            }

            if (ret) {
                notifyChange(dbDevice,DeleteChange);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean Remove(List<DbXmDevice> otDev) {
        if (otDev == null) {
            return false;
        }

        DbXmDevice dbDevice = null;

        boolean ret = false;
        try {

            for (int i = 0; i < otDev.size(); i++) {
                dbDevice = otDev.get(i);
                if (delete(dbDevice) > 0) {

                    notifyChange(dbDevice,DeleteChange);
                }
            }

            // Reached once every element was tried, so true holds even if some or all deletes
            // removed nothing. False means a null list or an exception part way through, with
            // earlier deletions kept.
            ret = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public List<DbXmDevice> queryByUserId(int userId) {

        List<DbXmDevice> devList = null;

        try {
            QueryBuilder<DbXmDevice, Integer> mQ = queryBuilder();
            Where<DbXmDevice, Integer> mW = mQ.where();
            mW.eq("userId", userId);
            devList = mQ.query();
        } catch (Exception e) {
            e.printStackTrace();
            devList = null;
        }

        return devList;
    }


    @Override
    public void registerOnDbChangeListener(OnDevDbChangeListener lis) {
        // Registering the same listener twice keeps a single entry, and unregistering relies on
        // its hashCode being unchanged since registration.
        mDevChangeLiss.put(lis.hashCode(), lis);
    }

    @Override
    public void unregisterOnDbChangeListener(OnDevDbChangeListener lis) {
        mDevChangeLiss.remove(lis.hashCode());
    }

    @Override
    public int updateDevice(DbXmDevice oldDevice) {
        int ret;
        try {
            Logger.debug("LanMonitor", "=========updateDevice before" + Logger.getCallerInfo());
            // Updates by id, so oldDevice must carry the row id; a count of zero leaves listeners
            // uninformed.
            ret = update(oldDevice);
            if (ret > 0) {
                Logger.debug("LanMonitor", "=========updateDevice " + oldDevice.getCameraId() + " iret " + ret + " getId " + oldDevice.getId() + oldDevice.getTinyImgFilePath());
                notifyChange(oldDevice,UpdateChange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = 0;
        }

        return ret;
    }

    @Override
    public int insertOrUpdate(DbXmDevice xmDevice) {
        if(xmDevice == null) {
            return 0;
        }
        // Existence is decided by userId and cameraId; the update path writes xmDevice over the found row.
        DbXmDevice devTemp =  queryByKey(xmDevice.getUserId(), xmDevice.getCameraId()) ;
        if(devTemp != null) {
            // update() matches rows by id, so without the copied id it would not target the row
            // found by userId and cameraId.
            xmDevice.setId(devTemp.getId());
            return updateDevice(xmDevice);
        } else {
            return insert(xmDevice);
        }
    }
}
