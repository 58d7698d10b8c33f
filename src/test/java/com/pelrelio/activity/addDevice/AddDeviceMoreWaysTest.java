package com.pelrelio.activity.addDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.nordaren.core.model.XmDevice;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredConnectActivity;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.activity.addDevice.bind_manual.BindManualActivity;
import com.pelrelio.activity.addDevice.ipc4g_bind.IPC4GBindStartActivity;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.main.RealTabHost;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** Issue 16, job 7: the add-device ways not covered elsewhere (reset tips, wired, 4G). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class}, qualifiers = "w400dp-h4000dp")
public class AddDeviceMoreWaysTest {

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
     * Reset tips: an offline camera's row → reset → next opens the way screen for a camera; a way
     * leads on to its instructions, and a bound camera (result 1) closes the reset screen with 1.
     */
    @Test
    public void resetTipsLeadToAddingTheCameraAgain() {
        V2MainActivity main = AppSession.startSignedIn("CAM-ATTIC");
        RecyclerView list = main.findViewById(R.id.vDeviceList);
        SdkHost.Camera attic = SdkHost.get().cameraByUuid("CAM-ATTIC");
        AppSession.await("the camera's row", () -> row(list, "CAM-ATTIC") != null);
        SdkHost.get().setOnline(attic.id, false);
        String reset = main.getString(R.string.str_reset_camera);
        AppSession.await("the reset action on the row", () -> row(list, "CAM-ATTIC") != null
                && reset.contentEquals(((TextView) row(list, "CAM-ATTIC").findViewById(R.id.vSettingText)).getText()));
        row(list, "CAM-ATTIC").findViewById(R.id.vLayoutSetting).performClick();
        Activity tips = AppSession.open(AppSession.nextStarted(ResetDeviceActivity.class));

        tips.findViewById(R.id.btn_next).performClick();
        Intent wayIntent = AppSession.nextStarted(AddDeviceChoiceWayActivity.class);
        assertEquals(0, wayIntent.getExtras().getInt("deviceType", -1));
        Activity way = AppSession.open(wayIntent);
        AddDeviceJobsTest.tap(way, R.string.bind_way_wifi);
        AppSession.nextStarted(BindManualActivity.class);

        way.setResult(1);
        way.finish();
        AppSession.returnResult(way, tips, wayIntent);
        assertTrue(tips.isFinishing());
        assertEquals(1, shadowOf(tips).getResultCode());
    }

    /**
     * Wired: device list → add → smart camera → wired → next: the LAN search lists the cable-plugged
     * camera, and tapping it opens the connect screen for that camera.
     */
    @Test
    public void wiredSearchFindsTheCameraOnTheLan() {
        Activity type = AddDeviceJobsTest.openChoiceType();
        AddDeviceJobsTest.phoneOnWifi("HomeWifi");
        SdkHost.Camera wired = SdkHost.get().plugInCable("WIRED1", "IPC-C1");
        AddDeviceJobsTest.tap(type, R.string.smart_camera);
        Activity way = AppSession.open(AppSession.nextStarted(AddDeviceChoiceWayActivity.class));
        AddDeviceJobsTest.tap(way, R.string.bind_way_wired);
        AppSession.open(AppSession.nextStarted(BindManualActivity.class)).findViewById(R.id.vNext).performClick();
        Activity search = AppSession.open(AppSession.nextStarted(AddDeviceByWiredTipActivity.class));
        android.widget.ListView found = search.findViewById(R.id.list_devices);
        AppSession.await("the camera in the LAN list (shown: " + AppSession.visibleTexts(search) + ")",
                () -> found.getAdapter().getCount() == 1);
        View item = found.getAdapter().getView(0, null, found);
        assertEquals(wired.uuid, ((TextView) item.findViewById(R.id.tv_mac)).getText().toString());
        found.performItemClick(item, 0, 0);
        Intent connect = AppSession.nextStarted(AddDeviceByWiredConnectActivity.class);
        assertEquals(wired.id, ((XmDevice) connect.getSerializableExtra("device")).getmCameraId());
    }

    /**
     * 4G: in a region that offers 4G cameras, device list → add → 4G camera → next → the scanner
     * reads the code on the camera; the bind screen searches by the key made from its id, the
     * camera online over its SIM answers, is bound, named and listed.
     */
    @Test
    public void fourGCameraIsBoundByItsCode() throws Exception {
        AddDeviceScanJobsTest.inScannerRegion();
        SdkHost.Camera field = SdkHost.get().powerOn4GCamera("4GCAM00000000007", "IPC-C1-FEATURE_4G_Camera");
        V2MainActivity main = AppSession.startSignedIn();
        RecyclerView list = main.findViewById(R.id.vDeviceList);
        AppSession.await("the add button", () -> main.findViewById(R.id.v2_tv_addlayout).isShown());
        main.findViewById(R.id.v2_tv_addlayout).performClick();
        AppSession.tapInLatestDialog(R.string.confirm);
        Intent toType = AppSession.nextStarted(AddDevice_ChoiceTypeActivity.class);
        Activity type = AppSession.open(toType);
        AddDeviceJobsTest.tap(type, R.string.smart_4g_ipc);
        Intent toManual = AppSession.nextStarted(BindManualActivity.class);
        Activity manual = AppSession.open(toManual);
        manual.findViewById(R.id.vNext).performClick();
        Intent toScanner = AppSession.nextStarted(ScanningQRCodeActivity2.class);
        ScanningQRCodeActivity2 scanner = (ScanningQRCodeActivity2) AppSession.open(toScanner);
        AddDeviceScanJobsTest.showCode(scanner, "p:T4;N" + field.uuid);
        Intent toBind = AppSession.nextStarted(IPC4GBindStartActivity.class);
        Activity bind = AppSession.open(toBind);

        AddDeviceJobsTest.awaitRenameDialog().setText("Field camera");
        AppSession.tapInLatestDialog(R.string.confirm);
        AppSession.await("the bind screen to finish", bind::isFinishing);
        assertEquals(1, shadowOf(bind).getResultCode());
        assertNotNull(com.nordaren.core.sys.SdkRegistry.getInstance().xmFindDevice(field.id));
        assertEquals("Field camera", field.getName());
        // Each screen hands the outcome back to the one that opened it, down to the device list.
        AppSession.returnResult(bind, scanner, toBind);
        AppSession.returnResult(scanner, manual, toScanner);
        AppSession.returnResult(manual, type, toManual);
        AppSession.returnResult(type, main, toType);
        AppSession.await("the camera's row (list: " + AppSession.visibleTexts(main) + ")", () -> row(list, "Field camera") != null);
    }

    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.dev_name);
            if (shown != null && name.contentEquals(shown.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
