package com.pelrelio.activity.iot;

import static com.pelrelio.AppSession.first;
import static com.pelrelio.AppSession.await;
import static com.pelrelio.AppSession.awaitToast;
import static com.pelrelio.AppSession.findText;
import static com.pelrelio.AppSession.nextStarted;
import static com.pelrelio.AppSession.open;
import static com.pelrelio.AppSession.tapInLatestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmIotControlModel;
import com.nordaren.core.model.XmIotTimerSchedule;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import params.LampInfo;

/**
 * The IoT lamp and socket screens on the stand-in's devices: switching, white light, the socket,
 * timers, settings and the wake-up light. The screens are opened as ActivityNavigator's
 * REQUEST_IOT_CONTROL / REQUEST_SMART_SOCKET entries open them, with the device's LampInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class IotControlJobsTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
        SdkHost.reset();
    }

    /** Job 8: the lamp is switched on from its switch page, then its white light is set. */
    @Test
    public void switchesLampAndSetsWhiteLight() {
        AppSession.startSignedIn("LAMP0101");
        XmDevice lamp = SdkRegistry.getInstance().xmFindDevice(SdkHost.get().cameraByUuid("LAMP0101").id);
        Activity control = open(controlIntent(IotControlActivity.class, lamp));
        await("the switch page", () -> control.findViewById(R.id.vLamp) != null && control.findViewById(R.id.vLamp).isShown());
        control.findViewById(R.id.vLamp).performClick();
        await("the lamp to be on", () -> lampState(lamp).getOpenState() == 1);
        // On again, the lamp's page for its mode (white light) sends its values.
        awaitToast(R.string.iot_set_success);
        SeekBar bright = control.findViewById(R.id.vSeekBright);
        assertNotNull(bright);
        shadowOf(bright).getOnSeekBarChangeListener().onProgressChanged(bright, 70, true);
        shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
        await("the brightness on the lamp", () -> lampState(lamp).getTempBrightness() == 70);
        assertEquals(0, lampState(lamp).getMode());
    }

    /** Job 8: the socket is switched, and its timers refuse a timer without times. */
    @Test
    public void switchesSocketAndChecksTimers() {
        AppSession.startSignedIn("SOCKET0101");
        XmDevice socket = SdkRegistry.getInstance().xmFindDevice(SdkHost.get().cameraByUuid("SOCKET0101").id);
        SdkHost.Camera device = SdkHost.get().camera(socket.getmCameraId());
        Activity control = open(controlIntent(IotSmartSocketControl.class, socket));
        await("the socket's state", () -> findText(control.getWindow().getDecorView(), control.getString(R.string.alarm_switch_off)) != null);
        // On from the switch, then the icon turns it off again.
        View screen = control.getWindow().getDecorView();
        await("the state read", () -> !ShadowDialog.getLatestDialog().isShowing());
        control.findViewById(R.id.btn_switch).performClick();
        await("the switch's On", () -> Integer.valueOf(1).equals(device.getSetting("socket.open"))
                && findText(screen, control.getString(R.string.alarm_switch_on)) != null);
        control.findViewById(R.id.img_switch).performClick();
        await("the icon's Off", () -> Integer.valueOf(0).equals(device.getSetting("socket.open"))
                && !ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(findText(screen, control.getString(R.string.alarm_switch_off)));
        control.findViewById(R.id.img_switch).performClick();
        await("the socket to be on", () -> Integer.valueOf(1).equals(device.getSetting("socket.open")));
        assertNotNull(findText(control.getWindow().getDecorView(), control.getString(R.string.alarm_switch_on)));

        control.findViewById(R.id.img_set_time).performClick();
        Activity timers = open(nextStarted(IotSchedulersActivity.class));
        await("the add button", () -> timers.findViewById(R.id.tvAdd).hasOnClickListeners());
        timers.findViewById(R.id.tvAdd).performClick();
        Activity one = open(nextStarted(IotOneSchedulerActivity.class));
        await("the save button", () -> one.findViewById(R.id.vMore).hasOnClickListeners());
        one.findViewById(R.id.vMore).performClick();
        awaitToast(R.string.iot_schedule_no_time_setting);
        // On and off at the same time: the screen says so and keeps the timer.
        pickTime(one, R.id.vOn);
        pickTime(one, R.id.vOff);
        one.findViewById(R.id.vMore).performClick();
        String same = one.getString(R.string.iot_schedule_open_close_same);
        await("the same-time notice", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), same) != null;
        });
        assertTrue(!one.isFinishing());
    }

    /** Job 8: the socket's settings rename it; an empty name falls back to its original name. */
    @Test
    public void renamesSocketInSettings() {
        AppSession.startSignedIn("SOCKET0202");
        XmDevice socket = SdkRegistry.getInstance().xmFindDevice(SdkHost.get().cameraByUuid("SOCKET0202").id);
        SdkHost.Camera device = SdkHost.get().camera(socket.getmCameraId());
        Activity control = open(controlIntent(IotSmartSocketControl.class, socket));
        await("the socket's state", () -> findText(control.getWindow().getDecorView(), control.getString(R.string.alarm_switch_off)) != null);
        control.findViewById(R.id.vMore).performClick();
        Activity settings = open(nextStarted(IotSettingActivity.class));
        await("the rename row", () -> settings.findViewById(R.id.vRename).hasOnClickListeners());
        rename(settings, "Kitchen");
        assertEquals("Kitchen", device.getName());
        rename(settings, "");
        assertEquals("SOCKET0202", device.getName());
        assertNotNull(findText(settings.getWindow().getDecorView(), "SOCKET0202"));
    }

    /**
     * Job 8: the lamp's wake-up light is set from its settings; its timers stop at eight.
     */
    @Test
    public void setsLampWakeupAndLimitsTimers() {
        AppSession.startSignedIn("LAMP0303");
        XmDevice lamp = SdkRegistry.getInstance().xmFindDevice(SdkHost.get().cameraByUuid("LAMP0303").id);
        Activity control = open(controlIntent(IotControlActivity.class, lamp));
        await("the switch page", () -> control.findViewById(R.id.vLamp) != null && control.findViewById(R.id.vLamp).isShown());
        control.findViewById(R.id.vMore).performClick();
        Intent toSettings = nextStarted(IotSettingActivity.class);
        Activity settings = open(toSettings);
        await("the wake-up row", () -> settings.findViewById(R.id.vWakeup).hasOnClickListeners());
        settings.findViewById(R.id.vWakeup).performClick();
        Intent toWakeup = nextStarted(IotWakeupActivity.class);
        Activity wakeup = open(toWakeup);
        await("the save button", () -> wakeup.findViewById(R.id.vMore).hasOnClickListeners());
        pickTime(wakeup, R.id.vOn);
        wakeup.findViewById(R.id.vMore).performClick();
        await("the wake-up saved", wakeup::isFinishing);
        com.nordaren.core.model.XmIotWakeupSchedule saved = (com.nordaren.core.model.XmIotWakeupSchedule)
                SdkHost.get().camera(lamp.getmCameraId()).getSetting("iot.wakeup");
        assertNotNull(saved);
        assertTrue(saved.isValid());
        AppSession.returnResult(wakeup, settings, toWakeup);

        // Eight timers are already on the lamp (set from another phone): no ninth.
        for (int i = 0; i < 8; i++) {
            XmIotTimerSchedule s = new XmIotTimerSchedule();
            s.cameraId = lamp.getmCameraId();
            s.iotType = 3;
            s.scheduleId = i;
            s.weekDayOpts = 128;
            s.openEnable = true;
            s.openTimeInterval = 3600 * (i + 1);
            assertTrue(SdkRegistry.getInstance().xmIotSetTimeSchedule(s));
        }
        settings.findViewById(R.id.vSchedulers).performClick();
        Activity timers = open(nextStarted(IotSchedulersActivity.class));
        await("the add button", () -> timers.findViewById(R.id.tvAdd).hasOnClickListeners());
        await("the timers", () -> ((androidx.recyclerview.widget.RecyclerView) timers.findViewById(R.id.vRecyclerView))
                .getAdapter().getItemCount() == 8);
        timers.findViewById(R.id.tvAdd).performClick();
        awaitToast(R.string.iot_prompt_schedules_max);
        assertEquals(null, shadowOf(AppSession.app()).getNextStartedActivity());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Taps the rename row, types the name and confirms. */
    static void rename(Activity settings, String name) {
        settings.findViewById(R.id.vRename).performClick();
        String title = settings.getString(R.string.name_your_camera);
        await("the rename dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), title) != null;
        });
        EditText field = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        field.setText(name);
        tapInLatestDialog(R.string.confirm);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The intent ActivityNavigator's entry opens the screen with: the device's LampInfo. */
    static Intent controlIntent(Class<? extends Activity> screen, XmDevice device) {
        LampInfo info = new LampInfo();
        info.cameraId = device.getmCameraId();
        info.name = device.getmName();
        info.uuid = device.getmUuid();
        info.originalName = device.getmName();
        return new Intent(AppSession.app(), screen).putExtras(info.toBundle());
    }

    static XmIotControlModel lampState(XmDevice lamp) {
        Object state = SdkHost.get().camera(lamp.getmCameraId()).getSetting("iot.control");
        return state == null ? new XmIotControlModel() : (XmIotControlModel) state;
    }

    /** Opens the time picker of this row and takes the time it shows. */
    static void pickTime(Activity screen, int row) {
        screen.findViewById(row).performClick();
        await("the time picker", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.vOk) != null;
        });
        // 07:30, not the clock's time the picker starts at, which can pass a minute between two picks.
        TimePicker time = ShadowDialog.getLatestDialog().findViewById(R.id.vTimePicker);
        time.setHour(7);
        time.setMinute(30);
        ShadowDialog.getLatestDialog().findViewById(R.id.vOk).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
