package com.pelrelio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.db.model.DbXmNewAlarm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaoRulesTest {

    private DatabaseHelper helper;

    @Before
    public void open() {
        helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        helper.close();
    }

    private static DbXmAlarm alarm(int recordId, int userId, int cameraId, int begin, int end, int type) {
        DbXmAlarm a = new DbXmAlarm();
        a.setRecordId(recordId);
        a.setClientId(userId);
        a.setCameraId(cameraId);
        a.setBeginTime(begin);
        a.setEndTime(end);
        a.setAlarmType(type);
        return a;
    }

    @Test
    public void alarmsAreFoundAndCountedPerUserCameraAndWindow() throws Exception {
        IAlarmDao dao = helper.getAlarmDao();
        dao.insert(alarm(1, 7, 100, 1000, 1010, 40));
        dao.insert(alarm(2, 7, 100, 2000, 2010, 41));
        dao.insert(alarm(3, 7, 200, 1500, 1510, 40));
        dao.insert(alarm(4, 8, 100, 1500, 1510, 40));

        List<DbXmAlarm> inWindow = dao.queryByCameraIdAndTime(7, 100, 0, 3000);
        assertEquals(2, inWindow.size());
        assertEquals(2, inWindow.get(0).getRecordId()); // newest end time first
        assertEquals(1, dao.queryCountByCameraIdAndTime(7, 100, 0, 1500));
        assertEquals(3, dao.queryCountByTime(7, 0, 3000));
        assertEquals(1, dao.queryByTimeAndType(7, 0, 3000, 41).size());
        assertEquals(2000, dao.queryLatestTimeByCameraId(7, 100, 0, 3000));
        assertEquals(-1, dao.queryLatestTime(9, 0, 3000));

        dao.removeByRecordId(2);
        assertNull(dao.queryByRecordId(2));
        dao.remove(dao.queryAllByUserIdAndCameraId(7, 200));
        assertEquals(1, dao.queryAllByUserId(7).size());
    }

    @Test
    public void newAlarmsAreDeletedByRecordAndWindowAndTellListeners() throws Exception {
        INewAlarmDao dao = helper.getNewAlarmDao();
        final List<Integer> told = new ArrayList<>();
        dao.registerOnDataDeleteListener(told::add);
        for (int i = 1; i <= 3; i++) {
            DbXmNewAlarm a = new DbXmNewAlarm();
            a.setUserId(7);
            a.setCameraId(100);
            a.setRecordId(i);
            a.setBeginTime(i * 1000);
            a.setEndTime(i * 1000 + 10);
            dao.insert(a);
        }
        assertEquals(1, dao.queryByRecord(2).size());
        assertEquals(2, dao.queryAllCountByCameraIdAndTime(7, 100, 1000, 2010));

        dao.deleteByRecord(2);
        assertTrue(dao.queryByRecord(2).isEmpty());
        dao.deleteByCameraIdAndTime(7, 100, 0, 1500);
        assertEquals(1, dao.queryAllByTime(7, 0, 5000).size());
        dao.deleteByCameraId(8, 100); // another user's camera: nothing removed, nobody told
        assertEquals(2, told.size());
    }

    @Test
    public void deviceRowIsKeyedByUserAndCameraAndAnnouncesChanges() throws Exception {
        IDeviceDao dao = helper.getDeviceDao();
        final List<String> told = new ArrayList<>();
        dao.registerOnDbChangeListener(new IDeviceDao.OnDevDbChangeListener() {
            @Override
            public void onDbInsert(DbXmDevice device) {
                told.add("insert " + device.getCameraId());
            }

            @Override
            public void onDbUpdate(DbXmDevice device) {
                told.add("update " + device.getCameraId());
            }

            @Override
            public void onDbDelete(DbXmDevice device) {
                told.add("delete " + device.getCameraId());
            }
        });

        dao.insertOrUpdate(new DbXmDevice(7, 100, "", 0));
        DbXmDevice stored = dao.queryByKey(7, 100);
        stored.setTinyImgFilePath("/thumb.jpg");
        dao.insertOrUpdate(stored);
        assertEquals("/thumb.jpg", dao.queryByKey(7, 100).getTinyImgFilePath());
        assertNull(dao.queryByKey(8, 100));

        assertTrue(dao.RemoveBykey(7, 100));
        assertFalse(dao.RemoveBykey(7, 100));
        assertEquals("[insert 100, update 100, delete 100]", told.toString());
    }
}
