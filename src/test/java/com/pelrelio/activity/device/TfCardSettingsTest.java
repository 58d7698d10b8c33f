package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsScreens.leave;
import static com.pelrelio.activity.device.SettingsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.device.setting_alarm.DeviceCombineAlarmSettingActivity;
import com.pelrelio.widget.switchbtn.PwSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 18, jobs 4 and 5: the TF card page from the device settings with a card in the camera
 * (partitions shown, format), the recording schedule, and the alarm type page the alarm row opens.
 */
@RunWith(RobolectricTestRunner.class)
public class TfCardSettingsTest {

    /** Features the test camera reports (PTZ tracking, so every row of the settings loads). */
    private static final String DEV_PARA = "IPC-C1-Feature_PTZTrack";

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
        SdkHost.reset();
    }

    @Test
    public void job4TfCardInfoAndFormat() throws InterruptedException {
        SettingsScreens s = new SettingsScreens("TFCARD01", DEV_PARA, "V6.0.12", 8192);
        DeviceSettingActivity hub = s.openSettings();

        DeviceTfInfoActivity tf = s.tapAndOpen(hub, R.id.lay_tf_info, DeviceTfInfoActivity.class);
        AppSession.await("card shown", () -> "8192M".equals(text(tf, R.id.tv_video_all_zone)));

        // Format, confirmed in the dialog: the page closes with its result and the settings with it.
        tf.findViewById(R.id.tf_formate).performClick();
        SettingsScreens.confirmDialog(null);
        s.returnTo(hub, tf);
        assertEquals(4, shadowOf(tf).getResultCode());
        AppSession.await("settings closed", hub::isFinishing);
        assertEquals(1002, shadowOf(hub).getResultCode());

        // The camera restarts; the list shows it off line until it is back (after the two minutes
        // the app allows it), then on line.
        String online = s.main.getString(R.string.online) + "\n";
        AppSession.await("off line while it restarts", () -> !AppSession.visibleTexts(s.main).contains(online));
        long until = System.currentTimeMillis() + 180_000L;
        while (!AppSession.visibleTexts(s.main).contains(online) && System.currentTimeMillis() < until) {
            AppSession.passSeconds(1);
            Thread.sleep(500);
        }
        assertTrue("back on line", AppSession.visibleTexts(s.main).contains(online));
    }

    /** True when the page shows this schedule button as the chosen one. */
    private static boolean chosen(DeviceRecordTimeSettingActivity page, int buttonId) {
        Drawable bg = page.findViewById(buttonId).getBackground();
        return bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor() == page.getColor(R.color.color_btn_normal);
    }

    @Test
    public void job4RecordSchedule() {
        SettingsScreens s = new SettingsScreens("TFCARD03", DEV_PARA, "V6.0.12", 8192);
        DeviceSettingActivity hub = s.openSettings();

        // The camera records all day until a schedule is set; night chosen and saved.
        DeviceRecordTimeSettingActivity rec = s.tapAndOpen(hub, R.id.lay_record_time, DeviceRecordTimeSettingActivity.class);
        AppSession.await("all day shown", () -> chosen(rec, R.id.btn_all_day));
        rec.findViewById(R.id.btn_night).performClick();
        rec.findViewById(R.id.btn_common_title_next).performClick();
        AppSession.awaitToast(R.string.set_success);
        AppSession.await("page closed", rec::isFinishing);

        // Opened again: the camera's schedule is the one shown.
        DeviceRecordTimeSettingActivity again = s.tapAndOpen(hub, R.id.lay_record_time, DeviceRecordTimeSettingActivity.class);
        AppSession.await("night shown", () -> chosen(again, R.id.btn_night));
        assertTrue(!chosen(again, R.id.btn_all_day));
    }

    /** Job 5: a PIR camera on a firmware with the combined (motion and PIR) alarm: its page, kept by the camera. */
    @Test
    public void job5CombinedAlarmPage() {
        SettingsScreens s = new SettingsScreens("TFCARD04", DEV_PARA + "-Feature_PIR", "V3.11.2", 8192);
        DeviceSettingActivity hub = s.openSettings();
        DeviceCombineAlarmSettingActivity combined = s.tapAndOpen(hub, R.id.lay_alarm_switch, DeviceCombineAlarmSettingActivity.class);
        SettingsScreens.awaitLoaded(combined);
        assertFalse("the page closed", combined.isFinishing());
        PwSwitch push = combined.findViewById(R.id.vSwitchAlarmPush);
        boolean before = push.getState();
        push.performClick();
        SettingsScreens.awaitLoaded(combined);
        leave(combined);
        DeviceCombineAlarmSettingActivity again = s.tapAndOpen(hub, R.id.lay_alarm_switch, DeviceCombineAlarmSettingActivity.class);
        SettingsScreens.awaitLoaded(again);
        assertEquals(!before, ((PwSwitch) again.findViewById(R.id.vSwitchAlarmPush)).getState());
    }

    @Test
    public void job5AlarmTypePage() {
        SettingsScreens s = new SettingsScreens("TFCARD02", DEV_PARA, "V6.0.12", 8192);
        DeviceSettingActivity hub = s.openSettings();

        DeviceAlarmTypeSettingActivity2 alarm = s.tapAndOpen(hub, R.id.lay_alarm_switch, DeviceAlarmTypeSettingActivity2.class);
        SettingsScreens.awaitLoaded(alarm);
        PwSwitch normal = alarm.findViewById(R.id.normal_alarm_switch);
        boolean before = normal.getState();

        // The normal alarm switched over and saved: the camera keeps it for the page opened again.
        normal.performClick();
        alarm.findViewById(R.id.btn_common_title_next).performClick();
        AppSession.await("saved", () -> shadowOf(alarm).getResultCode() == 3);
        leave(alarm);
        DeviceAlarmTypeSettingActivity2 again = s.tapAndOpen(hub, R.id.lay_alarm_switch, DeviceAlarmTypeSettingActivity2.class);
        SettingsScreens.awaitLoaded(again);
        assertEquals(!before, ((PwSwitch) again.findViewById(R.id.normal_alarm_switch)).getState());
    }

    /**
     * Job 5: the camera goes off line as the alarm type page opens, its alarm types no longer
     * cached: the page says it failed and closes, so no switch saves its defaults to the camera.
     */
    @Test
    public void job5AlarmTypesUnreadPageCloses() {
        SettingsScreens s = new SettingsScreens("TFCARD05", DEV_PARA, "V6.0.12", 8192);
        DeviceSettingActivity hub = s.openSettings();
        AppSession.awaitSdkTasks();
        hub.findViewById(R.id.lay_alarm_switch).performClick();
        Intent page = AppSession.nextStarted(DeviceAlarmTypeSettingActivity2.class);
        SdkRegistry.getInstance().xmGetInfoManager(s.camera.id).xmResetCacheState(XmInfoCacheState.AlarmSwitch);
        SdkHost.get().setOnline(s.camera.id, false);
        Activity alarm = AppSession.open(page);
        AppSession.awaitToast(R.string.operate_err);
        AppSession.await("page closed", alarm::isFinishing);
    }
}
