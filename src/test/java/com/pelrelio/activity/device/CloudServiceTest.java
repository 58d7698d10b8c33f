package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsScreens.confirmDialog;
import static com.pelrelio.activity.device.SettingsScreens.leave;
import static com.pelrelio.activity.device.SettingsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.activity.play.CloudPlayBackActivity;
import com.pelrelio.widget.switchbtn.PwSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 18, job 8: the cloud service page of a camera: no plan, buying, the plan's validity, the
 * cloud switch kept by the camera, playback, and deleting cloud alarms of a day.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
        SdkHost.reset();
    }

    /** Picks a time in the delete page's time dialog the row opens. */
    private static void pickTime(CloudAlarmDeleteActivity page, int rowId, int hour, int minute) {
        page.findViewById(rowId).performClick();
        AppSession.await("time dialog", () -> page.getSupportFragmentManager().findFragmentByTag("start") != null);
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("start");
        TimePicker picker = dialog.getDialog().findViewById(R.id.vTimePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getDialog().findViewById(R.id.vOk).performClick();
        AppSession.await("time dialog closed", () -> page.getSupportFragmentManager().findFragmentByTag("start") == null);
    }

    @Test
    public void job8CloudPlanSwitchPlaybackAndAlarmDelete() {
        SettingsScreens s = new SettingsScreens("CLOUDCAM1", "IPC-C1-Feature_PTZTrack", "V6.0.12", 0);
        DeviceSettingActivity hub = s.openSettings();

        // No plan: nothing to switch; buying opens the purchase screen for this camera.
        DevCloudActivity cloud = s.tapAndOpen(hub, R.id.lay_cloud, DevCloudActivity.class);
        AppSession.await("no plan shown", () -> text(cloud, R.id.tv_content).equals(cloud.getString(R.string.cloud_tip_not_have)));
        assertEquals(cloud.getString(R.string.cloud_zone_unusing), text(cloud, R.id.cloud_zone_state));
        assertTrue(!cloud.findViewById(R.id.cloud_switch).isEnabled());
        cloud.findViewById(R.id.rev_buy).performClick();
        Intent purchase = AppSession.nextStarted(ActivityCloudStoragePurchase.class);
        assertEquals(s.camera.id, purchase.getIntExtra("device_camera_id", -1));
        leave(cloud);

        // A plan of 30 days bought: its validity; the cloud switch is kept by the camera.
        SdkHost.get().buyCloudPlan(s.camera.id, 30);
        DevCloudActivity withPlan = s.tapAndOpen(hub, R.id.lay_cloud, DevCloudActivity.class);
        // 30 days 0 hours while the page reads the time within the second of the purchase.
        String validity = String.format(withPlan.getString(R.string.cloud_limit_time), 29L, 23L);
        String whole = String.format(withPlan.getString(R.string.cloud_limit_time), 30L, 0L);
        AppSession.await("validity shown", () -> text(withPlan, R.id.tv_content).equals(validity)
                || text(withPlan, R.id.tv_content).equals(whole));
        assertEquals(withPlan.getString(R.string.cloud_zone_using), text(withPlan, R.id.cloud_zone_state));
        PwSwitch cloudSwitch = withPlan.findViewById(R.id.cloud_switch);
        assertTrue(cloudSwitch.isEnabled() && !cloudSwitch.getState());
        AppSession.awaitSdkTasks();
        cloudSwitch.performClick();
        AppSession.await("cloud recording on", () -> Integer.valueOf(1).equals(cloudState(s.camera)));
        leave(withPlan);
        DevCloudActivity again = s.tapAndOpen(hub, R.id.lay_cloud, DevCloudActivity.class);
        AppSession.await("switch on again", () -> ((PwSwitch) again.findViewById(R.id.cloud_switch)).getState());

        // Playback of the cloud recordings (with the storage permission).
        shadowOf(AppSession.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        again.findViewById(R.id.rev_gotoPlayback).performClick();
        Intent playback = AppSession.nextStarted(CloudPlayBackActivity.class);
        assertEquals(s.camera.id, playback.getIntExtra("ID", -1));
        assertTrue(playback.getBooleanExtra("NeedPlayCloud", false));

        // Deleting the alarms of a day: an end before the start is refused; today's are not deleted.
        CloudAlarmDeleteActivity delete = s.tapAndOpen(again, R.id.vDeleteAlarm, CloudAlarmDeleteActivity.class);
        pickTime(delete, R.id.vSelectStartTime, 12, 0);
        pickTime(delete, R.id.vSelectEndTime, 10, 0);
        assertEquals("12:00", text(delete, R.id.vStartTime).substring(0, 5));
        delete.findViewById(R.id.vDeleteDevice).performClick();
        AppSession.awaitToast(R.string.cloud_delete_end_less_than_start);
        pickTime(delete, R.id.vSelectEndTime, 13, 0);
        delete.findViewById(R.id.vDeleteDevice).performClick();
        confirmDialog(null);
        AppSession.awaitToast(R.string.cloud_no_index_find);
    }

    /** The cloud recording state the camera reports in its order (1: on). */
    private static Integer cloudState(SdkHost.Camera camera) {
        return camera.getSetting("cloud.since") == null ? 0 : 1;
    }
}
