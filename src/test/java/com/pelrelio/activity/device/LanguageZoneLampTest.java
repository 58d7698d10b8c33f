package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsScreens.leave;
import static com.pelrelio.activity.device.SettingsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.base.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 18: the camera's language and time zone pickers (from the language and time zone screen
 * of the settings) and the floodlight settings (from the device list's row): a value picked is
 * kept by the stand-in camera and shown after leaving and coming back.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageZoneLampTest {

    /** The settings hub loads its tracking row only for a camera that reports tracking. */
    private static final String DEV_PARA = "IPC-C1-Feature_PTZTrack";

    private SettingsScreens screens;

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
        SdkHost.reset();
    }

    /** Job 3: a language picked in the list is kept by the camera and shown by the row and the list. */
    @Test
    public void job3LanguageIsKeptByTheCamera() {
        screens = new SettingsScreens("LANGCAM", DEV_PARA, "V3.13.5", 0);
        DeviceSettingActivity hub = screens.openSettings();
        DeviceTimeZoneWithLnaguageActivity zone = openLanguageAndZone(hub);
        AppSession.await("language shown", () -> text(zone, R.id.tv_dev_language).equals(zone.getString(R.string.english)));

        DeviceLanSettingActivity lan = screens.tapAndOpen(zone, R.id.lay_language, DeviceLanSettingActivity.class);
        ListView list = awaitList(lan);
        assertEquals(XmLanguage.SupportLangType2.length, list.getCount());
        pick(list, 4);
        lan.findViewById(R.id.btn_common_title_next).performClick();
        screens.returnTo(zone, lan);
        AppSession.await("French shown", () -> text(zone, R.id.tv_dev_language).equals(zone.getString(R.string.french)));
        assertEquals(XmLanguage.LANG_FRENCH, ((XmLanguage) screens.camera.getSetting("language")).getLangType());

        leave(zone);
        DeviceTimeZoneWithLnaguageActivity again = openLanguageAndZone(hub);
        AppSession.await("French kept", () -> text(again, R.id.tv_dev_language).equals(again.getString(R.string.french)));
        DeviceLanSettingActivity lanAgain = screens.tapAndOpen(again, R.id.lay_language, DeviceLanSettingActivity.class);
        assertEquals(4, checked(awaitList(lanAgain)));
    }

    /** Job 3: a zone picked in the list is kept by the camera and shown by the row and the list. */
    @Test
    public void job3TimeZoneFromTheListIsKeptByTheCamera() {
        screens = new SettingsScreens("ZONECAM", DEV_PARA, "V3.13.5", 0);
        DeviceSettingActivity hub = screens.openSettings();
        DeviceTimeZoneWithLnaguageActivity zone = openLanguageAndZone(hub);
        AppSession.await("zone shown", () -> text(zone, R.id.tv_dev_time_zone).equals(AppConstants.TIME_ZONE_NAMES[0]));

        DeviceTimeZoneSettingActivity zones = screens.tapAndOpen(zone, R.id.lay_timez_zone, DeviceTimeZoneSettingActivity.class);
        ListView list = awaitList(zones);
        assertEquals(0, checked(list));
        pick(list, 9);
        zones.findViewById(R.id.btn_common_title_next).performClick();
        screens.returnTo(zone, zones);
        String picked = AppConstants.TIME_ZONE_NAMES[9];
        AppSession.await("zone picked shown", () -> text(zone, R.id.tv_dev_time_zone).equals(picked));
        assertEquals(9, ((XmTimezone) screens.camera.getSetting("timezone")).getZoneType());

        leave(zone);
        DeviceTimeZoneWithLnaguageActivity again = openLanguageAndZone(hub);
        AppSession.await("zone kept", () -> text(again, R.id.tv_dev_time_zone).equals(picked));
        DeviceTimeZoneSettingActivity zonesAgain = screens.tapAndOpen(again, R.id.lay_timez_zone, DeviceTimeZoneSettingActivity.class);
        assertEquals(9, checked(awaitList(zonesAgain)));
    }

    /**
     * Job 2: the floodlight settings button of a camera with a floodlight opens its settings; the
     * timer mode chosen is kept by the camera, the row marks it and the settings show it again.
     */
    @Test
    public void job2FloodlightModeFromTheDeviceListIsKeptByTheCamera() {
        screens = new SettingsScreens("LAMPCAM", "IPC-C1-Feature_Lamp_D", "V3.13.5", 0);
        DeviceLampSettingActivity lamp = openLamp();
        AppSession.await("sensor mode shown", () -> lamp.findViewById(R.id.ll_threshold_lux).isShown());
        lamp.findViewById(R.id.tvbtn_timer).performClick();
        // The timer's start: picked in the time dialog, in seconds after midnight.
        lamp.findViewById(R.id.tv_begin).performClick();
        AppSession.await("time dialog", SettingsScreens::dialogShowing);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TimePicker picker = AppSession.first(dialog, TimePicker.class);
        picker.setHour(19);
        picker.setMinute(30);
        dialog.findViewById(R.id.vOk).performClick();
        assertEquals("19:30", text(lamp, R.id.tv_begin));
        lamp.findViewById(R.id.btn_common_title_next).performClick();
        AppSession.awaitToast(R.string.set_suc);
        screens.returnTo(screens.main, lamp);
        XmLampControl kept = (XmLampControl) screens.camera.getSetting("lamp");
        assertEquals(1, kept.getValue(1));
        assertEquals(19 * 3600 + 30 * 60, kept.getValue(6));
        int marked = screens.main.getResources().getColor(R.color.color_icon_primary);
        AppSession.await("timer marked in the row", () -> new PorterDuffColorFilter(marked, PorterDuff.Mode.SRC_ATOP)
                .equals(((ImageView) row().findViewById(R.id.img_led_ctrl_timer)).getColorFilter()));

        DeviceLampSettingActivity again = openLamp();
        AppSession.await("timer mode shown", () -> again.findViewById(R.id.ll_lamp_light_time).isShown());
        assertEquals(again.getResources().getColor(R.color.color_blue),
                ((ColorDrawable) again.findViewById(R.id.tvbtn_timer).getBackground()).getColor());
        assertEquals("19:30", text(again, R.id.tv_begin));
    }

    private DeviceTimeZoneWithLnaguageActivity openLanguageAndZone(DeviceSettingActivity hub) {
        return screens.tapAndOpen(hub, R.id.lay_language_timezone, DeviceTimeZoneWithLnaguageActivity.class);
    }

    /** The picker's list once the camera's value has built it. */
    private static ListView awaitList(Activity picker) {
        ListView list = picker.findViewById(R.id.lv_setting);
        AppSession.await("list built", () -> list.getAdapter() != null);
        return list;
    }

    private static void pick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The position whose row shows the check mark (-1: none). */
    private static int checked(ListView list) {
        int found = -1;
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.iv_language_check).getVisibility() == View.VISIBLE) {
                assertEquals("one checked", -1, found);
                found = i;
            }
        }
        return found;
    }

    /** The camera's row in the device list. */
    private View row() {
        View v = AppSession.findText(screens.main.getWindow().getDecorView(), screens.camera.uuid);
        while (v != null && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        assertTrue("row of " + screens.camera.uuid, v != null);
        return v;
    }

    /** Taps the row's floodlight settings button (once the camera's lamp mode is read) and opens the screen. */
    private DeviceLampSettingActivity openLamp() {
        AppSession.await("floodlight settings enabled",
                () -> Boolean.TRUE.equals(row().findViewById(R.id.img_led_ctrl_setting).getTag()));
        View button = row().findViewById(R.id.img_led_ctrl_setting);
        assertTrue("floodlight settings shown", button.isShown());
        button.performClick();
        DeviceLampSettingActivity lamp = screens.openNext(DeviceLampSettingActivity.class);
        assertEquals(screens.camera.id, screens.opened.getIntExtra("device_camera_id", 0));
        SettingsScreens.awaitLoaded(lamp);
        return lamp;
    }
}
