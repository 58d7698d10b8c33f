package com.pelrelio.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.ResetDeviceActivity;
import com.pelrelio.activity.device.DeviceSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 15, jobs 4 and 5: a camera's settings or reset, unbinding and leaving a shared camera,
 * each from a row of the device list, from the program's start on the SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class}, qualifiers = "w400dp-h4000dp")
public class DeviceRowActionsTest {

    @Before
    public void setUp() {
        SdkHost.reset();
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    /**
     * Job 4: an online camera's settings open from its row, and their unbind (result 1) takes it
     * off the list and the account; an offline camera's row offers the reset screen instead.
     */
    @Test
    public void job04SettingsOrResetFromARow() {
        V2MainActivity main = AppSession.startSignedIn("CAM-DEN", "CAM-LOFT");
        RecyclerView list = main.findViewById(R.id.vDeviceList);
        MainWindowJobsTest.awaitRows(list, "CAM-DEN Online", "CAM-LOFT Online");
        SdkHost.Camera den = SdkHost.get().cameraByUuid("CAM-DEN");

        tap(list, "CAM-DEN", R.id.vLayoutSetting);
        Intent settingsIntent = AppSession.nextStarted(DeviceSettingActivity.class);
        assertEquals(den.id, settingsIntent.getIntExtra("device_camera_id", 0));
        DeviceSettingActivity settings = (DeviceSettingActivity) AppSession.open(settingsIntent);
        settings.findViewById(R.id.lay_delete_dev).performClick();
        AppSession.tapInLatestDialog(android.R.string.ok);
        AppSession.await("settings closed", settings::isFinishing);
        assertEquals(1, shadowOf(settings).getResultCode());
        AppSession.returnResult(settings, main, settingsIntent);
        MainWindowJobsTest.awaitRows(list, "CAM-LOFT Online");
        AppSession.await("unbound on the service", () -> den.getOwnerId() == 0);

        SdkHost.Camera loft = SdkHost.get().cameraByUuid("CAM-LOFT");
        SdkHost.get().setOnline(loft.id, false);
        MainWindowJobsTest.awaitRows(list, "CAM-LOFT Offline");
        assertEquals(main.getString(R.string.str_reset_camera),
                ((TextView) DeviceListJobsTest.row(list, "CAM-LOFT").findViewById(R.id.vSettingText)).getText().toString());
        tap(list, "CAM-LOFT", R.id.vLayoutSetting);
        AppSession.nextStarted(ResetDeviceActivity.class);
    }

    /**
     * Job 5: an offline camera is unbound from its row and stays gone after a refresh; a camera a
     * friend shares is left the same way; a camera paired meanwhile to another account can't be
     * unbound and says so.
     */
    @Test
    public void job05UnbindAndLeaveASharedCamera() {
        V2MainActivity main = AppSession.startSignedIn("CAM-SHED", "CAM-BARN");
        RecyclerView list = main.findViewById(R.id.vDeviceList);
        MainWindowJobsTest.awaitRows(list, "CAM-BARN Online", "CAM-SHED Online");
        SdkHost.Camera shed = SdkHost.get().cameraByUuid("CAM-SHED");
        SdkHost.Camera barn = SdkHost.get().cameraByUuid("CAM-BARN");
        long listedAt = System.currentTimeMillis() / 1000;
        AppSession.await("a new second on the server", () -> System.currentTimeMillis() / 1000 > listedAt);
        SdkHost.get().sharedWithSession("CAM-POOL", "friend@example.com");
        DeviceListJobsTest.pullToRefresh(main.findViewById(R.id.vRefreshLayout));
        AppSession.await("the friend's camera listed (shown: " + MainWindowJobsTest.rows(list) + ")",
                () -> MainWindowJobsTest.rows(list).contains("CAM-POOL Online"));
        SdkHost.get().setOnline(shed.id, false);
        SdkHost.get().setOnline(barn.id, false);
        AppSession.await("both offline (shown: " + MainWindowJobsTest.rows(list) + ")",
                () -> MainWindowJobsTest.rows(list).contains("CAM-SHED Offline")
                        && MainWindowJobsTest.rows(list).contains("CAM-BARN Offline"));

        // Unbind the owner's offline camera.
        tap(list, "CAM-SHED", R.id.vLayoutDeleteOffline);
        assertDialogSays(main.getString(R.string.continue_to_unbind_the_camera));
        AppSession.tapInLatestDialog(android.R.string.ok);
        AppSession.await("unbound (shown: " + MainWindowJobsTest.rows(list) + ")",
                () -> !MainWindowJobsTest.rows(list).contains("CAM-SHED Offline"));
        assertEquals(0, shed.getOwnerId());

        // Leave the friend's camera.
        tap(list, "CAM-POOL", R.id.vLayoutDelete);
        assertDialogSays(main.getString(R.string.present_camera_will_be_relieve_share));
        AppSession.tapInLatestDialog(android.R.string.ok);
        AppSession.await("left (shown: " + MainWindowJobsTest.rows(list) + ")",
                () -> !MainWindowJobsTest.rows(list).contains("CAM-POOL Online"));

        // Meanwhile paired to another account: the unbind fails and the row stays.
        SdkHost.get().boundElsewhere("CAM-BARN", "neighbour@example.com");
        tap(list, "CAM-BARN", R.id.vLayoutDeleteOffline);
        AppSession.tapInLatestDialog(android.R.string.ok);
        AppSession.awaitToast(R.string.delete_camera_failed);
        assertTrue(MainWindowJobsTest.rows(list).contains("CAM-BARN Offline"));

        // A refresh brings back neither camera that was unbound or left.
        DeviceListJobsTest.pullToRefresh(main.findViewById(R.id.vRefreshLayout));
        AppSession.passSeconds(3);
        assertFalse(MainWindowJobsTest.rows(list).toString(), MainWindowJobsTest.rows(list).contains("CAM-SHED Offline")
                || MainWindowJobsTest.rows(list).contains("CAM-SHED Online")
                || MainWindowJobsTest.rows(list).contains("CAM-POOL Online"));
    }

    // ---- helpers

    /** Taps the view with this id in the row of this camera. */
    static void tap(RecyclerView list, String name, int id) {
        View view = DeviceListJobsTest.row(list, name).findViewById(id);
        assertNotNull(view);
        assertTrue(name + ": " + list.getResources().getResourceEntryName(id) + " not shown", view.isShown());
        view.performClick();
    }

    static void assertDialogSays(String text) {
        AppSession.await("a dialog saying \"" + text + "\"", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && AppSession.findText(dialog.getWindow().getDecorView(), text) != null;
        });
    }
}
