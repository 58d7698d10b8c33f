package com.pelrelio.activity.device;

import static com.pelrelio.AppSession.first;
import static com.pelrelio.activity.device.SettingsScreens.confirmDialog;
import static com.pelrelio.activity.device.SettingsScreens.leave;
import static com.pelrelio.activity.device.SettingsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.nordaren.core.model.XmVolume;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.widget.switchbtn.PwSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

/**
 * Issue 18, device settings: each job from the program's start (signed in, an owned camera online
 * on the SDK stand-in, device list, settings); a setting changed is what the screen shows after
 * leaving and coming back.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceSettingsTest {

    /** Features the test camera reports in its parameter string (LED, PTZ tracking, views). */
    private static final String DEV_PARA = "IPC-C1-Feature_brightness-Feature_PTZTrack"
            + "-Feature_perspectLookup-Feature_perspectOverlooking-Feature_perspectSidelook";

    private V2MainActivity main;
    private SdkHost.Camera camera;
    private SettingsScreens screens;

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
        // A camera unbound here waits in pairing mode; the next test's bind must not find it.
        SdkHost.reset();
    }

    /** Starts signed in with an owned camera online that runs this firmware; the device list shows it. */
    private void startWithCamera(String uuid, String firmware) {
        screens = new SettingsScreens(uuid, DEV_PARA, firmware, 0);
        main = screens.main;
        camera = screens.camera;
    }

    private static boolean breathBit(SdkHost.Camera c) {
        XmVolume v = (XmVolume) c.getSetting("volume");
        return v != null && (v.getValues() & XmVolume.TipVolumeType.BreathLightState.mType) != 0;
    }

    private static boolean trackBit(SdkHost.Camera c) {
        XmVolume v = (XmVolume) c.getSetting("volume");
        return v != null && (v.getValues() & XmVolume.ExtraType.FollowAlarm.mType) != 0;
    }

    // ---- job 1: the settings hub ----------------------------------------------------------------

    @Test
    public void job1HubLoadsRenamesSwitchesAndShowsCameraInfo() {
        startWithCamera("SETCAM1", "V3.13.5");
        DeviceSettingActivity hub = screens.openSettings();
        String texts = AppSession.visibleTexts(hub);
        assertTrue(texts, texts.contains(hub.getString(R.string.manual)));
        assertTrue(texts, texts.contains(hub.getString(R.string.alarm_close)));

        // Rename: special characters are refused, 24 characters at most, the camera keeps the name.
        hub.findViewById(R.id.lay_rename).performClick();
        confirmDialog("Front#door");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        confirmDialog("Front door with a very long name");
        AppSession.await("renamed", () -> "Front door with a very l".equals(camera.getName()));
        AppSession.await("name shown", () -> text(hub, R.id.tv_device_name).equals("Front door with a very l"));

        // Breath light and tracking switches reach the camera.
        PwSwitch breath = first(hub.findViewById(R.id.frm_lay_breathlight), PwSwitch.class);
        boolean breathBefore = breath.getState();
        breath.performClick();
        AppSession.await("breath light stored", () -> breathBit(camera) != breathBefore);
        PwSwitch track = first(hub.findViewById(R.id.frm_lay_shaek_trace_switch), PwSwitch.class);
        boolean trackBefore = track.getState();
        track.performClick();
        AppSession.await("tracking stored", () -> trackBit(camera) != trackBefore);

        // Leave and come back: the screen shows what the camera keeps.
        leave(hub);
        DeviceSettingActivity again = screens.openSettings();
        assertEquals("Front door with a very l", text(again, R.id.tv_device_name));
        assertEquals(!breathBefore, first(again.findViewById(R.id.frm_lay_breathlight), PwSwitch.class).getState());
        assertEquals(!trackBefore, first(again.findViewById(R.id.frm_lay_shaek_trace_switch), PwSwitch.class).getState());

        // Camera information: model, version, IP, MAC and signal.
        DeviceInfoActivity info = screens.tapAndOpen(again, R.id.lay_camera_info, DeviceInfoActivity.class);
        AppSession.await("camera info", () -> text(info, R.id.tv_system_version).equals("V3.13.5"));
        assertTrue(text(info, R.id.tv_ip_address).startsWith("192.168.1."));
        assertTrue(text(info, R.id.tv_mac_address).matches("02:00:00:00:[0-9a-f]{2}:[0-9a-f]{2}"));
        // The network the camera joined and its signal in bars (the icon, no placeholder text).
        assertTrue(!text(info, R.id.tv_dev_connection_wifi).equals("-"));
        assertEquals("", text(info, R.id.tv_wifi_intension));
        leave(info);

        // "Update info" loads every row again from the camera.
        again.findViewById(R.id.lay_update_dev_info).performClick();
        AppSession.await("rows loaded again", () -> AppSession.visibleTexts(again).contains(again.getString(R.string.manual)));

        // A newer firmware is offered; while the camera is off line the upgrade is refused.
        SdkHost.get().offerFirmware(camera.id, "V3.14.0");
        ViewGroup version = again.findViewById(R.id.lay_dev_version);
        AppSession.await("upgrade offered", () -> version.getChildAt(0) instanceof android.widget.ImageView);
        SdkHost.get().setOnline(camera.id, false);
        AppSession.await("shown off line", () -> AppSession.visibleTexts(main).contains(main.getString(R.string.offline)));
        version.getChildAt(0).performClick();
        AppSession.awaitToast(R.string.camera_is_not_online);
        SdkHost.get().setOnline(camera.id, true);
        AppSession.await("back on line", () -> !AppSession.visibleTexts(main).contains(main.getString(R.string.offline)));
        // On line, the upgrade runs: the camera takes the offered firmware, restarts and reports it.
        AppSession.await("upgrade offered again", () -> version.getChildAt(0) instanceof android.widget.ImageView);
        version.getChildAt(0).performClick();
        assertTrue(AppSession.visibleTexts(again).contains(again.getString(R.string.device_upgrading_tip1)));
        AppSession.await("upgraded", () -> AppSession.visibleTexts(again).contains(again.getString(R.string.newest_firmware)));
        DeviceInfoActivity upgraded = screens.tapAndOpen(again, R.id.lay_camera_info, DeviceInfoActivity.class);
        AppSession.await("new version", () -> text(upgraded, R.id.tv_system_version).equals("V3.14.0"));
        leave(upgraded);

        // Reboot: confirmed, the camera restarts and the screen closes.
        again.findViewById(R.id.lay_reboot_dev).performClick();
        confirmDialog(null);
        AppSession.await("rebooted", again::isFinishing);
        assertEquals(1001, shadowOf(again).getResultCode());

        // Unbind: confirmed, the device list unbinds the camera from the account.
        AppSession.await("back on line after reboot", () -> camera.isOnline()
                && !AppSession.visibleTexts(main).contains(main.getString(R.string.offline)));
        DeviceSettingActivity last = screens.openSettings();
        last.findViewById(R.id.lay_delete_dev).performClick();
        confirmDialog(null);
        AppSession.await("unbind chosen", last::isFinishing);
        shadowOf(main).receiveResult(screens.settingsIntent, shadowOf(last).getResultCode(), shadowOf(last).getResultIntent());
        AppSession.await("unbound", () -> camera.getOwnerId() == 0);
        AppSession.await("gone from the list", () -> !AppSession.visibleTexts(main).contains("Front door"));
    }

    // ---- job 2: install angle, LED ---------------------------------------------------------------

    @Test
    public void job2InstallAngleAndLedModeAreKeptByTheCamera() {
        startWithCamera("SETCAM2", "V3.13.5");
        DeviceSettingActivity hub = screens.openSettings();

        DeviceViewSettingActivity view = screens.tapAndOpen(hub, R.id.lay_view, DeviceViewSettingActivity.class);
        AppSession.await("angle shown", () -> view.findViewById(R.id.iv_wall).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.lay_top).performClick();
        view.findViewById(R.id.btn_common_title_next).performClick();
        screens.returnTo(hub, view);
        AppSession.await("top shown", () -> AppSession.visibleTexts(hub).contains(hub.getString(R.string.top)));

        DeviceBrightLightSettingActivity led = screens.tapAndOpen(hub, R.id.lay_led_model, DeviceBrightLightSettingActivity.class);
        AppSession.await("mode shown", () -> led.findViewById(R.id.iv_amnul).getVisibility() == View.VISIBLE);
        led.findViewById(R.id.lay_timer).performClick();
        led.findViewById(R.id.btn_common_title_next).performClick();
        screens.returnTo(hub, led);
        AppSession.await("timer shown", () -> AppSession.visibleTexts(hub).contains(hub.getString(R.string.timer)));

        leave(hub);
        DeviceSettingActivity again = screens.openSettings();
        String texts = AppSession.visibleTexts(again);
        assertTrue(texts, texts.contains(again.getString(R.string.top)));
        assertTrue(texts, texts.contains(again.getString(R.string.timer)));
    }

    // ---- job 3: sounds and volumes, time zone -----------------------------------------------------

    @Test
    public void job3SoundsAndTimeZoneAreKeptByTheCamera() {
        TimeZone phoneZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            startWithCamera("SETCAM3", "V3.13.5");
            DeviceSettingActivity hub = screens.openSettings();

            DeviceSoundControlActivity sound = screens.tapAndOpen(hub, R.id.lay_remind_voice, DeviceSoundControlActivity.class);
            PwSwitch net = sound.findViewById(R.id.device_connect_net_volume_switch);
            AppSession.await("sounds loaded", () -> camera.getSetting("volume") != null);
            boolean netBefore = net.getState();
            ((SeekBar) sound.findViewById(R.id.ctrl_talk_seekBar)).setProgress(70);
            net.performClick();
            sound.findViewById(R.id.btn_common_title_next).performClick();
            AppSession.await("volume stored", () -> ((XmVolume) camera.getSetting("volume")).getIntercomvolume() == 70);
            DeviceSoundControlActivity soundAgain = screens.tapAndOpen(hub, R.id.lay_remind_voice, DeviceSoundControlActivity.class);
            AppSession.await("volume shown", () -> ((SeekBar) soundAgain.findViewById(R.id.ctrl_talk_seekBar)).getProgress() == 70);
            assertEquals(!netBefore, ((PwSwitch) soundAgain.findViewById(R.id.device_connect_net_volume_switch)).getState());
            leave(soundAgain);

            // Sync to the phone's zone: asked, set; a second sync finds the same zone.
            DeviceTimeZoneWithLnaguageActivity zone = screens.tapAndOpen(hub, R.id.lay_language_timezone, DeviceTimeZoneWithLnaguageActivity.class);
            AppSession.await("zone loaded", () -> text(zone, R.id.tv_dev_time_zone).length() > 0);
            String before = text(zone, R.id.tv_dev_time_zone);
            zone.findViewById(R.id.lay_time_sync).performClick();
            AppSession.await("sync asked", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            confirmDialog(null);
            AppSession.awaitToast(R.string.set_suc);
            AppSession.await("zone changed", () -> !text(zone, R.id.tv_dev_time_zone).equals(before));
            String synced = text(zone, R.id.tv_dev_time_zone);
            zone.findViewById(R.id.lay_time_sync).performClick();
            AppSession.awaitToast(R.string.current_timezone_is_same_with_local_timezone);
            leave(zone);
            DeviceTimeZoneWithLnaguageActivity zoneAgain = screens.tapAndOpen(hub, R.id.lay_language_timezone, DeviceTimeZoneWithLnaguageActivity.class);
            AppSession.await("zone kept", () -> text(zoneAgain, R.id.tv_dev_time_zone).equals(synced));
        } finally {
            TimeZone.setDefault(phoneZone);
        }
    }
}
