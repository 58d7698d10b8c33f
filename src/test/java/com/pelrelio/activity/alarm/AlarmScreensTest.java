package com.pelrelio.activity.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.device.DeviceAlarmTypeSettingActivity2;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.MdXmAlarm;
import com.pelrelio.widget.myScrollView.LevelScrollView;
import com.pelrelio.widget.switchbtn.PwSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dao.DeviceDaoProvider;

/**
 * Alarm screens: the alarm hours and sensitivity reached from the device settings as the program
 * routes them, kept by the camera on the SDK stand-in; the alarm screens nothing starts open.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
        // The next test's cameras and bind start on a fresh server.
        SdkHost.reset();
    }

    private static View shown(Activity activity, int id) {
        return AppSession.shown(activity.getWindow().getDecorView(), id);
    }

    /** A finger put down on the last mark of a level picker and lifted. */
    private static void pickHighest(LevelScrollView picker) {
        long now = SystemClock.uptimeMillis();
        float x = picker.getWidth() - 1;
        picker.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        picker.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** Signed in with the camera online in the device list; its settings screen opened. */
    private static DeviceSettingActivity openSettings(String uuid) {
        SdkHost.Camera camera = SdkHost.get().powerOnCamera(uuid, "IPC-C1");
        camera.setFirmware("V6.0.12");
        V2MainActivity main = AppSession.startSignedIn(uuid);
        AppSession.await("device list", () -> AppSession.visibleTexts(main).contains(uuid));
        SdkHost.get().setOnline(camera.id, false);
        SdkHost.get().setOnline(camera.id, true);
        AppSession.await("camera online", () -> shown(main, R.id.vLayoutSetting) != null);
        shown(main, R.id.vLayoutSetting).performClick();
        DeviceSettingActivity hub = (DeviceSettingActivity) AppSession.open(AppSession.nextStarted(DeviceSettingActivity.class));
        AppSession.await("the alarm row loaded", () -> AppSession.findText(hub.findViewById(R.id.frm_lay_alarmswitch),
                hub.getString(R.string.alarm_close)) != null);
        return hub;
    }

    @Test
    public void alarmHoursAndSensitivityAreKeptByTheCamera() {
        DeviceSettingActivity hub = openSettings("ALARMCAM1");
        SdkHost.Camera camera = SdkHost.get().cameraByUuid("ALARMCAM1");

        hub.findViewById(R.id.lay_alarm_switch).performClick();
        DeviceAlarmTypeSettingActivity2 types = (DeviceAlarmTypeSettingActivity2)
                AppSession.open(AppSession.nextStarted(DeviceAlarmTypeSettingActivity2.class));
        AppSession.await("the motion alarm offered", () -> shown(types, R.id.normal_alarm_switch) != null);
        PwSwitch motionAlarm = types.findViewById(R.id.normal_alarm_switch);
        motionAlarm.performClick();
        AppSession.await("the motion alarm on in the camera", () -> {
            XmAlarmInfo kept = (XmAlarmInfo) camera.getSetting("switchAlarm");
            return kept != null && kept.getMode()[0] != 0;
        });

        AppSession.await("more alarm settings", () -> shown(types, R.id.ll_alarm_more) != null);
        types.findViewById(R.id.ll_alarm_more).performClick();
        AlarmAreaSetDetailActivity detail = (AlarmAreaSetDetailActivity)
                AppSession.open(AppSession.nextStarted(AlarmAreaSetDetailActivity.class));
        AppSession.await("the motion sensitivity", () -> shown(detail, R.id.mLevel_pick) != null);

        detail.findViewById(R.id.btn_night).performClick();
        pickHighest(detail.findViewById(R.id.mLevel_pick));
        detail.findViewById(R.id.btn_common_title_next).performClick();
        AppSession.awaitToast(R.string.reconnect_camera_suc);
        assertTrue(detail.isFinishing());

        XmMotionParam motion = (XmMotionParam) camera.getSetting("motion");
        assertEquals(18, motion.getBeginTime());
        assertEquals(8, motion.getEndTime());
        assertEquals(5, motion.getDetectionSense());
        // The alarm types stay as they were.
        assertTrue(((XmAlarmInfo) camera.getSetting("switchAlarm")).getMode()[0] != 0);
    }

    /** Opens the screen an intent names; it must stay open. */
    private static Activity openAndStay(Intent intent) {
        Activity shown = AppSession.open(intent);
        AppSession.passSeconds(1);
        assertFalse(shown.getClass().getSimpleName() + " closed", shown.isFinishing());
        return shown;
    }

    /**
     * The alarm screens nothing in the program starts (their starter, V2AlarmFragment, is hosted
     * by no screen) open without error with the extras their starters give.
     */
    @Test
    public void alarmScreensNothingStartsOpen() {
        SdkHost.get().powerOnCamera("ALARMCAM2", "IPC-C1");
        V2MainActivity main = AppSession.startSignedIn("ALARMCAM2");
        AppSession.onInternet();
        int cameraId = SdkHost.get().cameraByUuid("ALARMCAM2").id;
        int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
        IAlarmDao alarms = DeviceDaoProvider.getAlarmDao(main);
        long begin = System.currentTimeMillis() / 1000 - 3600;
        long end = begin + 7200;
        assertNotNull(SdkHost.get().triggerAlarm(cameraId, 1, 10));
        AppSession.await("the alarm stored", () -> !alarms.queryByCameraIdAndTime(userId, cameraId, (int) begin, (int) end).isEmpty());
        DbXmAlarm stored = alarms.queryByCameraIdAndTime(userId, cameraId, (int) begin, (int) end).get(0);

        Intent perDevice = new Intent(main, V2DeviceAlarmActivity.class)
                .putExtra("alarm_begin_time", begin).putExtra("alarm_end_time", end);
        openAndStay(perDevice);

        Intent list = new Intent(main, V2AlarmDeviceListActivity.class)
                .putExtra("alarm_begin_time", begin).putExtra("alarm_end_time", end)
                .putExtra("device_camera_id", cameraId);
        Activity listed = openAndStay(list);
        assertEquals(1, ((ListView) listed.findViewById(R.id.lv_alarm_info_device_list)).getAdapter().getCount());

        MdXmAlarm alarm = new MdXmAlarm();
        alarm.setmAlarm(stored);
        Intent picture = new Intent(main, V2DownPicActivity.class)
                .putExtra("cur_alarm", alarm).putExtra("device_camera_id", cameraId)
                .putExtra("alarm_begin_time", begin).putExtra("alarm_end_time", end);
        openAndStay(picture);

        openAndStay(new Intent(main, AlarmAreaSetActivity.class));

        XmMotionParam param = (XmMotionParam) SdkHost.get().camera(cameraId).getSetting("motion");
        Intent region = new Intent(main, AlarmAreaSetShowActivity.class)
                .putExtra("device_camera_id", cameraId).putExtra("param", param);
        openAndStay(region);
    }
}
