package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsScreens.leave;
import static com.pelrelio.activity.device.SettingsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.basestation.ActivitySettingBaseStation;
import com.pelrelio.activity.basestation.ActivitySettingLowpower;
import com.pelrelio.activity.device.setting_alarm.DeviceLowpowerAlarmSettingActivity;
import com.pelrelio.widget.switchbtn.PwSwitch;

import app.device.DeviceController;
import app.device.MonitorRegistry;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 18, job 9: the low power, base-station, value-added, Echo Show and 4G mall screens. No
 * screen of the program starts them; each is declared and opens without error when its host starts
 * it with the extras it reads, here for an owned camera online on the SDK stand-in. Job 5: the
 * low-power alarm page from the settings of a low power camera.
 */
@RunWith(RobolectricTestRunner.class)
public class LowPowerScreensTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
        SdkHost.reset();
    }

    private static <T extends Activity> T start(Class<T> type, String extra, int cameraId) {
        Intent intent = new Intent(AppSession.app(), type).putExtra(extra, cameraId);
        T screen = type.cast(AppSession.open(intent));
        assertTrue(type.getSimpleName() + " is open", !screen.isFinishing());
        return screen;
    }

    /**
     * Job 5: the low-power alarm page from the settings of a low power camera (its dev para gives
     * that type in the camera type table). The device list leaves such cameras out, so the
     * settings are started as the list starts them; the push switch set is kept by the camera.
     */
    @Test
    public void job5LowpowerAlarmFromSettings() {
        SdkHost.Camera cam = SettingsScreens.camera("LOWCAM2", AppSession.LOW_POWER_MODEL + "-Feature_PIR", "V6.0.12", 0);
        AppSession.startSignedIn(cam.uuid);
        DeviceController monitor = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        AppSession.await("low power camera online", () -> monitor.getDeviceByCameraId(cam.id) != null
                && monitor.getDeviceByCameraId(cam.id).isOnline());
        assertTrue(monitor.getDeviceByCameraId(cam.id).getDevInfo().isLowPowerDevice());
        DeviceSettingActivity hub = start(DeviceSettingActivity.class, "device_camera_id", cam.id);
        SettingsScreens.awaitLoaded(hub);

        hub.findViewById(R.id.lay_alarm_switch).performClick();
        Intent started = AppSession.nextStarted(DeviceLowpowerAlarmSettingActivity.class);
        DeviceLowpowerAlarmSettingActivity alarm = (DeviceLowpowerAlarmSettingActivity) AppSession.open(started);
        SettingsScreens.awaitLoaded(alarm);
        PwSwitch push = alarm.findViewById(R.id.vSwitchAlarmPush);
        assertTrue(!push.getState());
        push.performClick();
        AppSession.await("push kept by the camera", () -> ((XmAlarmInfo) cam.getSetting("switchAlarm")).getMode()[1] == 2);
        SettingsScreens.awaitLoaded(alarm);
        alarm.findViewById(R.id.vLeft).performClick();
        AppSession.await("alarm page closed", alarm::isFinishing);
        AppSession.returnResult(alarm, hub, started);
        AppSession.await("PIR alarm shown", () -> AppSession.findText(hub.findViewById(R.id.frm_lay_alarmswitch),
                hub.getString(R.string.alarm_type_pir)) != null);

        hub.findViewById(R.id.lay_alarm_switch).performClick();
        DeviceLowpowerAlarmSettingActivity again = (DeviceLowpowerAlarmSettingActivity)
                AppSession.open(AppSession.nextStarted(DeviceLowpowerAlarmSettingActivity.class));
        SettingsScreens.awaitLoaded(again);
        assertTrue(((PwSwitch) again.findViewById(R.id.vSwitchAlarmPush)).getState());
    }

    @Test
    public void job9ScreensNothingStartsOpenForACamera() throws Exception {
        SettingsScreens s = new SettingsScreens("LOWCAM1", "IPC-C1-Feature_PTZTrack", "V6.0.12", 0);
        int id = s.camera.id;

        // Low power: the deep sleep state is read from the camera; switching it is kept there.
        DeviceSettingLowPowerActivity low = start(DeviceSettingLowPowerActivity.class, "device_camera_id", id);
        assertEquals(low.getString(R.string.low_power), text(low, R.id.tv_bar_title));
        PwSwitch deepSleep = low.findViewById(R.id.vDeepSleepSwitch);
        AppSession.await("state shown", () -> deepSleep.getVisibility() == View.VISIBLE);
        assertTrue(!deepSleep.getState());
        AppSession.await("battery shown", () -> text(low, R.id.vBatteryVol).endsWith("%"));
        deepSleep.performClick();
        AppSession.awaitToast(R.string.enter_deep_sleep);
        assertEquals(Boolean.TRUE, s.camera.getSetting("deepSleep"));
        leave(low);
        DeviceSettingLowPowerActivity lowAgain = start(DeviceSettingLowPowerActivity.class, "device_camera_id", id);
        AppSession.await("deep sleep shown", () -> ((PwSwitch) lowAgain.findViewById(R.id.vDeepSleepSwitch)).getState());
        leave(lowAgain);

        // Base-station settings: the list shows its one (rename) row. Then its low power settings.
        ActivitySettingBaseStation station = start(ActivitySettingBaseStation.class, "device_camera_id", id);
        androidx.recyclerview.widget.RecyclerView stationList = station.findViewById(R.id.vList);
        AppSession.await("the settings row laid out", () -> stationList.getChildCount() > 0);
        assertEquals(1, stationList.getChildCount());
        leave(station);
        leave(start(ActivitySettingLowpower.class, "device_camera_id", id));

        // Value-added services: its Echo Show row leads to the purchase screen in Echo Show mode.
        DeviceValuedActivity valued = start(DeviceValuedActivity.class, "device_camera_id", id);
        assertEquals(valued.getString(R.string.value_added_service), text(valued, R.id.tv_bar_title));
        valued.findViewById(R.id.ll_echo_show).performClick();
        Intent echo = AppSession.nextStarted(com.pelrelio.activity.more.ActivityCloudStoragePurchase.class);
        assertTrue(echo.getBooleanExtra("echoshow", false));
        assertEquals(id, echo.getIntExtra("device_camera_id", -1));
        leave(valued);

        leave(start(EchoShowPurchaseActivity.class, "device_camera_id", id));

        // Its owner has named the camera with an "&".
        SdkRegistry.getInstance().xmGetInfoManager(id).xmModifyDeviceName("Porch & Garden", new OnXmSimpleListener() { });
        AppSession.await("the new name", () -> "Porch & Garden".equals(SdkRegistry.getInstance().xmFindDevice(id).getmName()));
        // 4G mall: needs the camera's 4G parameters from its host; without them it closes.
        Intent noParams = new Intent(AppSession.app(), Device4GMallActivity.class).putExtra("cameraid", id);
        assertTrue(AppSession.open(noParams).isFinishing());
        Device4GMallActivity.deviceParam = new Xm4GDeviceParam();
        Device4GMallActivity mall = start(Device4GMallActivity.class, "cameraid", id);
        assertEquals(mall.getString(R.string.macket_4g), text(mall, R.id.tv_bar_title));
        // The form it posts to the store keeps a camera name with "&" as one field.
        Method form = Device4GMallActivity.class.getDeclaredMethod("buildPostParams");
        form.setAccessible(true);
        assertEquals("Porch & Garden", Uri.parse("?" + form.invoke(mall)).getQueryParameter("devicename"));
        leave(mall);
    }
}
