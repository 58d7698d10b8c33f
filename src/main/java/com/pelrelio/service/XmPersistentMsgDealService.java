/*
 * Cleans up local data when the SDK reports a deleted device. onCreate registers a listener on the
 * SDK's event distributor, and onDestroy unregisters it. For the current non-demo account, the
 * listener removes the device row and its thumbnail file. It then removes the device's alarm rows
 * and their files, and finally its new-alarm rows. Each delete helper fetches its DAO from
 * DeviceDaoProvider again and returns quietly if the DAO is null.
 */
package com.pelrelio.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelrelio.base.BaseService;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmDevice;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;

import bus.EventBus;

import event.AlarmDeleteEvent;

import dao.DeviceDaoProvider;


import logging.Logger;

import java.io.File;
import java.util.List;

public class XmPersistentMsgDealService extends BaseService {

    private IXmSystem xmSystem;
    private IAlarmDao alarmDao;
    private INewAlarmDao newAlarmDao;
    private IDeviceDao deviceDao;
    private Handler handler;
    private IXmSysEventDistributor eventDistributor;
    /**
     * Holding one listener instance means unregistering in onDestroy removes the same object that
     * onCreate registered.
     */
    private DevDeleteListener devDeleteListener = new DevDeleteListener();

    private void deleteAlarms(int userId, int cameraId) {
        IAlarmDao alarmDao = DeviceDaoProvider.getAlarmDao(this);
        if (alarmDao == null)
            return;
        List<DbXmAlarm> alarms = alarmDao.queryAllByUserIdAndCameraId(userId, cameraId);
        // When there are no alarms, no files are touched and no AlarmDeleteEvent is posted.
        if (alarms == null || alarms.size() == 0) {
            return;
        }
        // Files are deleted before the rows, because the paths live only in those rows.
        for (DbXmAlarm record : alarms) {
            if (!TextUtils.isEmpty(record.getPath())) {
                deleteLocalFile(record.getPath());
            }
        }
        alarmDao.remove(alarms);
        // Subscribers learn that alarms changed only after the rows are gone.
        EventBus.getInstance().post(new AlarmDeleteEvent());
    }

    private void deleteDevice(int userId, int cameraId) {
        IDeviceDao deviceDao = DeviceDaoProvider.getDeviceDao(this);
        if (deviceDao != null) {
            DbXmDevice device = deviceDao.queryByKey(userId, cameraId);
            if (device != null) {
                if (!TextUtils.isEmpty(device.getTinyImgFilePath()))
                    deleteLocalFile(device.getTinyImgFilePath());
                // The row is removed only when a device was found for this user and camera.
                deviceDao.RemoveBykey(userId, cameraId);
            }
        }
    }

    private void deleteNewAlarms(int userId, int cameraId) {
        INewAlarmDao newAlarmDao = DeviceDaoProvider.getNewAlarmDao(this);
        if (newAlarmDao == null) {
            return;
        }
        newAlarmDao.deleteByCameraId(userId, cameraId);
    }

    private void deleteLocalFile(String path) {
        File file = new File(path);
        // Directories and missing paths are skipped. A failed delete is logged and a thrown
        // exception is printed, so neither reaches the callers.
        if (file.exists() && !file.isDirectory()) {
            try {
                if (!file.delete()) {
                    Logger.error("DeleteFile", "delete file:" + path + " err !");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        alarmDao = DeviceDaoProvider.getAlarmDao(this);
        newAlarmDao = DeviceDaoProvider.getNewAlarmDao(this);
        deviceDao = DeviceDaoProvider.getDeviceDao(this);
        xmSystem = SdkRegistry.getInstance();
        eventDistributor = xmSystem.xmGetSysEventDistributor();
        eventDistributor.registerOnDevDeleteListener(devDeleteListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventDistributor.unregisterOnDevDeleteListener(devDeleteListener);
        if (handler != null) {
            handler.getLooper().quit();
            handler = null;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private class DevDeleteListener implements listener.DevDeleteListener {

        @Override
        public void onDevDelete(int cameraId) {
            XmAccount account = xmSystem.xmGetCurAccount();
            // Without a real account there is no user id to key the deletes by, so demo sessions
            // leave local data untouched.
            if (account == null || account.isDemo())
                return;
            // All three deletes use the same user id and camera id, in this order: device, alarms,
            // then new alarms.
            deleteDevice(account.getmUserId(), cameraId);
            deleteAlarms(account.getmUserId(), cameraId);
            deleteNewAlarms(account.getmUserId(), cameraId);
        }
    }
}
