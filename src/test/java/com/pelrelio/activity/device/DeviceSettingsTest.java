package com.pelrelio.activity.device;

import static com.pelrelio.AppSession.first;
import static com.pelrelio.AppSession.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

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
    /** The intent the device list opened the settings screen with (its result goes back to it). */
    private Intent settingsIntent;
    /** The intent tapAndOpen opened its screen with. */
    private static Intent opened;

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
        camera = SdkHost.get().powerOnCamera(uuid, DEV_PARA);
        camera.setFirmware(firmware);
        main = AppSession.startSignedIn(uuid);
        try {
            AppSession.await("device list", () -> AppSession.visibleTexts(main).contains(uuid));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " showing:\n" + AppSession.visibleTexts(main) + main.isFinishing(), e);
        }
        // The camera restarts once the list is there, so its online report reaches the list.
        SdkHost.get().setOnline(camera.id, false);
        SdkHost.get().setOnline(camera.id, true);
        AppSession.await("camera online", () -> shown(main.getWindow().getDecorView(), R.id.vLayoutSetting) != null);
    }

    /** Taps the camera's settings button in the device list and opens the settings screen. */
    private DeviceSettingActivity openSettings() {
        View button = shown(main.getWindow().getDecorView(), R.id.vLayoutSetting);
        assertTrue("settings button", button != null);
        button.performClick();
        settingsIntent = AppSession.nextStarted(DeviceSettingActivity.class);
        DeviceSettingActivity hub = (DeviceSettingActivity) AppSession.open(settingsIntent);
        AppSession.await("settings loaded", () -> !AppSession.visibleTexts(hub).contains(hub.getString(R.string.obtaining)));
        return hub;
    }

    /** Taps a row of the screen and opens the screen it starts. */
    private static <T extends Activity> T tapAndOpen(Activity from, int rowId, Class<T> type) {
        from.findViewById(rowId).performClick();
        opened = AppSession.nextStarted(type);
        return type.cast(AppSession.open(opened));
    }

    /** Hands the result of a finished screen that tapAndOpen opened back to the screen that started it. */
    private static void returnTo(Activity from, Activity finished) {
        AppSession.await(finished.getClass().getSimpleName() + " done", finished::isFinishing);
        shadowOf(from).receiveResult(opened, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types into the dialog's input line and taps its confirm button (the last button). */
    private static void confirmDialog(String input) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        if (input != null) {
            first(root, EditText.class).setText(input);
        }
        Button confirm = null;
        for (View b = first(root, Button.class); b != null; ) {
            confirm = (Button) b;
            ViewGroup parent = (ViewGroup) b.getParent();
            int next = parent.indexOfChild(b) + 1;
            b = next < parent.getChildCount() ? parent.getChildAt(next) : null;
        }
        confirm.performClick();
    }

    private static boolean breathBit(SdkHost.Camera c) {
        XmVolume v = (XmVolume) c.getSetting("volume");
        return v != null && (v.getValues() & XmVolume.TipVolumeType.BreathLightState.mType) != 0;
    }

    private static boolean trackBit(SdkHost.Camera c) {
        XmVolume v = (XmVolume) c.getSetting("volume");
        return v != null && (v.getValues() & XmVolume.ExtraType.FollowAlarm.mType) != 0;
    }

    private static void leave(Activity a) {
        a.finish();
        AppSession.await("left " + a.getClass().getSimpleName(), a::isFinishing);
    }

    // ---- job 1: the settings hub ----------------------------------------------------------------

    @Test
    public void job1HubLoadsRenamesSwitchesAndShowsCameraInfo() {
        startWithCamera("SETCAM1", "V3.13.5");
        DeviceSettingActivity hub = openSettings();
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
        DeviceSettingActivity again = openSettings();
        assertEquals("Front door with a very l", text(again, R.id.tv_device_name));
        assertEquals(!breathBefore, first(again.findViewById(R.id.frm_lay_breathlight), PwSwitch.class).getState());
        assertEquals(!trackBefore, first(again.findViewById(R.id.frm_lay_shaek_trace_switch), PwSwitch.class).getState());

        // Camera information: model, version, IP, MAC and signal.
        DeviceInfoActivity info = tapAndOpen(again, R.id.lay_camera_info, DeviceInfoActivity.class);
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

        // Reboot: confirmed, the camera restarts and the screen closes.
        again.findViewById(R.id.lay_reboot_dev).performClick();
        confirmDialog(null);
        AppSession.await("rebooted", again::isFinishing);
        assertEquals(1001, shadowOf(again).getResultCode());

        // Unbind: confirmed, the device list unbinds the camera from the account.
        AppSession.await("back on line after reboot", () -> camera.isOnline()
                && !AppSession.visibleTexts(main).contains(main.getString(R.string.offline)));
        DeviceSettingActivity last = openSettings();
        last.findViewById(R.id.lay_delete_dev).performClick();
        confirmDialog(null);
        AppSession.await("unbind chosen", last::isFinishing);
        shadowOf(main).receiveResult(settingsIntent, shadowOf(last).getResultCode(), shadowOf(last).getResultIntent());
        AppSession.await("unbound", () -> camera.getOwnerId() == 0);
        AppSession.await("gone from the list", () -> !AppSession.visibleTexts(main).contains("Front door"));
    }

    // ---- job 2: install angle, LED ---------------------------------------------------------------

    @Test
    public void job2InstallAngleAndLedModeAreKeptByTheCamera() {
        startWithCamera("SETCAM2", "V3.13.5");
        DeviceSettingActivity hub = openSettings();

        DeviceViewSettingActivity view = tapAndOpen(hub, R.id.lay_view, DeviceViewSettingActivity.class);
        AppSession.await("angle shown", () -> view.findViewById(R.id.iv_wall).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.lay_top).performClick();
        view.findViewById(R.id.btn_common_title_next).performClick();
        returnTo(hub, view);
        AppSession.await("top shown", () -> AppSession.visibleTexts(hub).contains(hub.getString(R.string.top)));

        DeviceBrightLightSettingActivity led = tapAndOpen(hub, R.id.lay_led_model, DeviceBrightLightSettingActivity.class);
        AppSession.await("mode shown", () -> led.findViewById(R.id.iv_amnul).getVisibility() == View.VISIBLE);
        led.findViewById(R.id.lay_timer).performClick();
        led.findViewById(R.id.btn_common_title_next).performClick();
        returnTo(hub, led);
        AppSession.await("timer shown", () -> AppSession.visibleTexts(hub).contains(hub.getString(R.string.timer)));

        leave(hub);
        DeviceSettingActivity again = openSettings();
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
            DeviceSettingActivity hub = openSettings();

            DeviceSoundControlActivity sound = tapAndOpen(hub, R.id.lay_remind_voice, DeviceSoundControlActivity.class);
            PwSwitch net = sound.findViewById(R.id.device_connect_net_volume_switch);
            AppSession.await("sounds loaded", () -> camera.getSetting("volume") != null);
            boolean netBefore = net.getState();
            ((SeekBar) sound.findViewById(R.id.ctrl_talk_seekBar)).setProgress(70);
            net.performClick();
            sound.findViewById(R.id.btn_common_title_next).performClick();
            AppSession.await("volume stored", () -> ((XmVolume) camera.getSetting("volume")).getIntercomvolume() == 70);
            DeviceSoundControlActivity soundAgain = tapAndOpen(hub, R.id.lay_remind_voice, DeviceSoundControlActivity.class);
            AppSession.await("volume shown", () -> ((SeekBar) soundAgain.findViewById(R.id.ctrl_talk_seekBar)).getProgress() == 70);
            assertEquals(!netBefore, ((PwSwitch) soundAgain.findViewById(R.id.device_connect_net_volume_switch)).getState());
            leave(soundAgain);

            // Sync to the phone's zone: asked, set; a second sync finds the same zone.
            DeviceTimeZoneWithLnaguageActivity zone = tapAndOpen(hub, R.id.lay_language_timezone, DeviceTimeZoneWithLnaguageActivity.class);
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
            DeviceTimeZoneWithLnaguageActivity zoneAgain = tapAndOpen(hub, R.id.lay_language_timezone, DeviceTimeZoneWithLnaguageActivity.class);
            AppSession.await("zone kept", () -> text(zoneAgain, R.id.tv_dev_time_zone).equals(synced));
        } finally {
            TimeZone.setDefault(phoneZone);
        }
    }
}
