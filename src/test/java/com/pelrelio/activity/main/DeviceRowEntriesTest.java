package com.pelrelio.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.activity.device.DeviceAlarmTypeSettingActivity2;
import com.pelrelio.activity.device.ShareDeviceActivity;
import com.pelrelio.stub.WebServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Issue 15, job 6: the other entries of a camera's row (share, alarm, floodlight modes, cloud),
 * from the program's start on the SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class}, qualifiers = "w400dp-h4000dp")
public class DeviceRowEntriesTest {

    @Before
    public void setUp() throws Exception {
        // The store's servers are up (the 4G entry asks them for the camera's SIM card).
        WebServers.start();
        SdkHost.reset();
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    /**
     * Job 6: share opens the share screen; the alarm switch of a camera whose alarm is off opens
     * its alarm settings; a floodlight mode tapped is set on the camera, and "off" disables the
     * floodlight settings; the cloud entry of a camera without a plan opens the purchase guide.
     */
    @Test
    public void job06ShareAlarmFloodlightAndCloudEntries() {
        SdkHost.Camera porch = SdkHost.get().powerOnCamera("CAM-PORCH", "IPC-C1-Feature_Lamp_D");
        porch.setFirmware("V6.1.0");
        V2MainActivity main = AppSession.startSignedIn("CAM-PORCH");
        MainWindowJobsTest.onWifi(main);
        RecyclerView list = main.findViewById(R.id.vDeviceList);
        AppSession.await("porch listed (shown: " + MainWindowJobsTest.rows(list) + ")",
                () -> MainWindowJobsTest.rows(list).contains("CAM-PORCH Online"));

        DeviceRowActionsTest.tap(list, "CAM-PORCH", R.id.vLayoutShare);
        Intent share = AppSession.nextStarted(ShareDeviceActivity.class);
        assertEquals(porch.id, share.getIntExtra("cameraid", 0));
        assertEquals("CAM-PORCH", share.getStringExtra("uuid"));

        AppSession.await("alarm shown off", () -> shadowOf(((ImageView) DeviceListJobsTest.row(list, "CAM-PORCH")
                .findViewById(R.id.dev_alarm_switch)).getDrawable()).getCreatedFromResId() == R.drawable.alarm_switch_off);
        DeviceRowActionsTest.tap(list, "CAM-PORCH", R.id.vLayoutAlarm);
        Intent alarm = AppSession.nextStarted(DeviceAlarmTypeSettingActivity2.class);
        assertEquals(porch.id, alarm.getIntExtra("device_camera_id", 0));

        DeviceRowActionsTest.tap(list, "CAM-PORCH", R.id.img_led_ctrl_open);
        AppSession.awaitToast(R.string.set_suc);
        assertNotNull(porch.getSetting("lamp"));
        AppSession.passSeconds(1);
        DeviceRowActionsTest.tap(list, "CAM-PORCH", R.id.img_led_ctrl_close);
        AppSession.await("floodlight settings disabled", () -> Boolean.FALSE.equals(
                DeviceListJobsTest.row(list, "CAM-PORCH").findViewById(R.id.img_led_ctrl_setting).getTag()));
        DeviceRowActionsTest.tap(list, "CAM-PORCH", R.id.img_led_ctrl_setting);
        AppSession.awaitToast(R.string.can_not_set_led);

        DeviceRowActionsTest.tap(list, "CAM-PORCH", R.id.rl_dev_cloud);
        Intent cloud = AppSession.nextStarted(ActivityCloudStoragePurchase.class);
        assertEquals(porch.id, cloud.getIntExtra("device_camera_id", 0));
        assertTrue(cloud.getBooleanExtra("needGuide", false));
    }

    /** Job 6: the 4G entry of an owned 4G camera opens the purchase screen for its SIM card. */
    @Test
    public void job06FourGEntryOpensPurchase() {
        SdkHost.Camera field = SdkHost.get().powerOnCamera("CAM-FIELD", "IPC-C1-FEATURE_4G_Camera");
        V2MainActivity main = AppSession.startSignedIn("CAM-FIELD");
        MainWindowJobsTest.onWifi(main);
        RecyclerView list = main.findViewById(R.id.vDeviceList);
        AppSession.await("field camera listed (shown: " + MainWindowJobsTest.rows(list) + ")",
                () -> MainWindowJobsTest.rows(list).contains("CAM-FIELD Online"));

        DeviceRowActionsTest.tap(list, "CAM-FIELD", R.id.vLayout4G);
        Intent buy = AppSession.nextStarted(ActivityCloudStoragePurchase.class);
        assertEquals(field.id, buy.getIntExtra("device_camera_id", 0));
        assertTrue(buy.getBooleanExtra("Mall_4G", false));
        assertEquals(field.imsi(), buy.getStringExtra("IMSI"));
    }
}
