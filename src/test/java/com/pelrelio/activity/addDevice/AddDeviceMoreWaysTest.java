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
     * Wired, twice: device list → add → smart camera → wired → next: the LAN search lists the
     * cable-plugged cameras; tapping one and Connect binds it, and it is named and listed.
     */
    @Test
    public void wiredBindsTwoCamerasOneAfterTheOtherEachNamed() {
        AddDeviceJobsTest.phoneOnWifi("HomeWifi");
        SdkHost.Camera hall = SdkHost.get().plugInCable("WIRED1", "IPC-C1-Feature_PTZTrack");
        SdkHost.Camera yard = SdkHost.get().plugInCable("WIRED2", "IPC-C1-Feature_PTZTrack");
        V2MainActivity main = AppSession.startSignedIn();
        RecyclerView list = main.findViewById(R.id.vDeviceList);
        AppSession.await("the add button", () -> main.findViewById(R.id.v2_tv_addlayout).isShown());
        bindWired(main, hall, "Hall");
        bindWired(main, yard, "Yard");
        AppSession.await("both named rows (list: " + AppSession.visibleTexts(main) + ")",
                () -> row(list, "Hall") != null && row(list, "Yard") != null);
    }

    private static void bindWired(V2MainActivity main, SdkHost.Camera camera, String name) {
        main.findViewById(R.id.v2_tv_addlayout).performClick();
        AppSession.tapInLatestDialog(R.string.confirm);
        Intent toType = AppSession.nextStarted(AddDevice_ChoiceTypeActivity.class);
        Activity type = AppSession.open(toType);
        AddDeviceJobsTest.tap(type, R.string.smart_camera);
        Intent toWay = AppSession.nextStarted(AddDeviceChoiceWayActivity.class);
        Activity way = AppSession.open(toWay);
        AddDeviceJobsTest.tap(way, R.string.bind_way_wired);
        Intent toManual = AppSession.nextStarted(BindManualActivity.class);
        Activity manual = AppSession.open(toManual);
        manual.findViewById(R.id.vNext).performClick();
        Intent toSearch = AppSession.nextStarted(AddDeviceByWiredTipActivity.class);
        Activity search = AppSession.open(toSearch);
        android.widget.ListView found = search.findViewById(R.id.list_devices);
        AppSession.await("the camera in the LAN list (shown: " + AppSession.visibleTexts(search) + ")",
                () -> position(found, camera.uuid) >= 0);
        int at = position(found, camera.uuid);
        found.performItemClick(found.getAdapter().getView(at, null, found), at, 0);
        Intent toConnect = AppSession.nextStarted(AddDeviceByWiredConnectActivity.class);
        assertEquals(camera.id, ((XmDevice) toConnect.getSerializableExtra("device")).getmCameraId());
        Activity connect = AppSession.open(toConnect);
        connect.findViewById(R.id.btn_connect).performClick();
        AddDeviceJobsTest.awaitRenameDialog().setText(name);
        AppSession.tapInLatestDialog(R.string.confirm);
        AppSession.await("the connect screen to finish", connect::isFinishing);
        assertEquals(name, camera.getName());
        // Each screen hands the outcome back to the one that opened it, down to the device list.
        AppSession.returnResult(connect, search, toConnect);
        AppSession.returnResult(search, manual, toSearch);
        AppSession.returnResult(manual, way, toManual);
        AppSession.returnResult(way, type, toWay);
        AppSession.returnResult(type, main, toType);
    }

    private static int position(android.widget.ListView found, String uuid) {
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            View item = found.getAdapter().getView(i, null, found);
            if (uuid.contentEquals(((TextView) item.findViewById(R.id.tv_mac)).getText())) {
                return i;
            }
        }
        return -1;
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
