package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsScreens.leave;
import static com.pelrelio.activity.device.SettingsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.device.setting_store_location.DeviceStorageLocationSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 18, job 4: the storage location from the device settings: the cloud only with a bought
 * plan; the choice is kept by the camera and shown by the settings and the page opened again. The
 * recording schedule is refused without a TF card.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageSettingsTest {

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

    /** The storage location row that shows this text. */
    private static View option(DeviceStorageLocationSettingActivity page, String label) {
        RecyclerView list = page.findViewById(R.id.vList);
        AppSession.await("option " + label, () -> list.getChildCount() > 0 && AppSession.findText(list, label) != null);
        View row = AppSession.findText(list, label);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the storage location row that shows this text; true when it is then the marked one. */
    private static boolean tapOption(DeviceStorageLocationSettingActivity page, String label) {
        option(page, label).findViewById(R.id.vAll).performClick();
        AppSession.passSeconds(1);
        return marked(page, label);
    }

    private static boolean marked(DeviceStorageLocationSettingActivity page, String label) {
        return option(page, label).findViewById(R.id.vImg).getVisibility() == View.VISIBLE;
    }

    @Test
    public void job4StorageLocationAndNoCardRefusals() {
        SettingsScreens s = new SettingsScreens("STORCAM1", DEV_PARA, "V6.0.12", 0);
        DeviceSettingActivity hub2 = s.openSettings();

        // Recording schedule: needs a TF card.
        hub2.findViewById(R.id.lay_record_time).performClick();
        AppSession.awaitToast(R.string.start_record_time_failed);

        // Storage location: the cloud needs a bought plan.
        String cloud = hub2.getString(R.string.dev_record_storagelocation_cloud);
        DeviceStorageLocationSettingActivity loc = s.tapAndOpen(hub2, R.id.lay_record_storagelocation,
                DeviceStorageLocationSettingActivity.class);
        AppSession.passSeconds(1);
        assertTrue(!tapOption(loc, cloud));
        AppSession.awaitToast(R.string.dev_not_buy_cloud);
        leave(loc);

        SdkHost.get().buyCloudPlan(s.camera.id, 30);
        DeviceStorageLocationSettingActivity loc2 = s.tapAndOpen(hub2, R.id.lay_record_storagelocation,
                DeviceStorageLocationSettingActivity.class);
        // Chosen once the page has read the order.
        AppSession.await("cloud chosen", () -> tapOption(loc2, cloud));
        loc2.findViewById(R.id.vRight).performClick();
        s.returnTo(hub2, loc2);
        assertEquals(1, ((XmRecordStorageLocation) s.camera.getSetting("storageLocation")).getMode());
        AppSession.await("cloud shown", () -> AppSession.findText(hub2.findViewById(R.id.frm_lay_set_record_storage_location), cloud) != null);

        // Opened again, from the settings opened again: the camera's mode is the marked one.
        DeviceStorageLocationSettingActivity loc3 = s.tapAndOpen(hub2, R.id.lay_record_storagelocation,
                DeviceStorageLocationSettingActivity.class);
        assertTrue(marked(loc3, cloud));
        leave(loc3);
        leave(hub2);
        DeviceSettingActivity hub3 = s.openSettings();
        AppSession.await("cloud shown again", () -> AppSession.findText(hub3.findViewById(R.id.frm_lay_set_record_storage_location), cloud) != null);
        DeviceStorageLocationSettingActivity loc4 = s.tapAndOpen(hub3, R.id.lay_record_storagelocation,
                DeviceStorageLocationSettingActivity.class);
        AppSession.await("cloud marked", () -> marked(loc4, cloud));
    }
}
