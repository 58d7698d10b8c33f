package com.pelrelio.activity.addDevice;

import static com.pelrelio.AppSession.first;
import static com.pelrelio.AppSession.await;
import static com.pelrelio.AppSession.nextStarted;
import static com.pelrelio.AppSession.open;
import static com.pelrelio.AppSession.tapInLatestDialog;
import static com.pelrelio.AppSession.visibleTexts;
import static com.pelrelio.activity.addDevice.AddDeviceJobsTest.awaitRenameDialog;
import static com.pelrelio.activity.addDevice.AddDeviceJobsTest.phoneOnWifi;
import static com.pelrelio.activity.addDevice.AddDeviceJobsTest.shownFragment;
import static com.pelrelio.activity.addDevice.AddDeviceJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.bind_manual.BindManualActivity;
import com.pelrelio.activity.addDevice.bind_manual.BindManualDetailActivity;
import com.pelrelio.activity.addDevice.ipc4g_bind.IPC4GBindStartActivity;
import com.pelrelio.activity.addDevice.iot_bind.BindProcessActivity;
import com.pelrelio.activity.addDevice.iot_bind.BindSmartConfigStartFragment;
import com.pelrelio.activity.addDevice.scan_bind.ScanFailedActivity;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.main.DeviceListJobsTest;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.widget.qrcode.core.QRCodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.DevParaParser;
import util.RegionResolver;

/**
 * The add-device jobs around the scanner, in a region where the 4G camera type and so the scanner
 * is offered: scanning a device's code, binding a lamp by its smart config, a 4G camera, and the
 * manual bind's step-by-step page.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceScanJobsTest {

    @Before
    public void setUp() {
        AppSession.setUp();
        inScannerRegion();
    }

    /** The region the scanner is offered in, served by its own server code; the camera allowed. */
    static void inScannerRegion() {
        RegionResolver.setCountryCode("CN");
        DevParaParser.getPrefs(AppSession.app()).edit()
                .putString("__XM_SDK_SERVER_SP__CN", "cn")
                .putString("__XM_SDK_IP_SP", "{\"cn\":\"127.0.0.1\",\"us\":\"127.0.0.1\",\"webcn\":\"127.0.0.1\",\"weben\":\"127.0.0.1\"}")
                .commit();
        shadowOf(AppSession.app()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        SdkRegistry.getInstance().xmGetBinderManager().exitAllWork();
        AppSession.tearDown();
        SdkHost.reset();
    }

    /** Job 6: a camera's code routes to the bind way it names first. */
    @Test
    public void scannedCameraCodeOpensItsBindWay() throws Exception {
        ScanningQRCodeActivity2 scanner = openScanner();
        showCode(scanner, "p:Tv;Ab;Aa;X1");
        tapInLatestDialog(R.string.next);
        BindManualActivity manual = (BindManualActivity) open(nextStarted(BindManualActivity.class));
        RequestBindBase request = new RequestBindBase(manual.getIntent().getExtras());
        assertEquals(0, request.deviceType);
        assertEquals(6, request.bindWay);
        assertEquals(java.util.Arrays.asList("Ab", "Aa"), ScanningQRCodeActivity2.addTypeList);
    }

    /** Job 6: a code this app does not know, or a device code with no add type, opens the failure page showing what was read. */
    @Test
    public void unknownCodeShowsScanFailed() throws Exception {
        V2MainActivity main = AppSession.startSignedIn();
        ScanningQRCodeActivity2 scanner = openScanner(main);
        showCode(scanner, "https://example.com/not-a-device");
        Activity failed = open(nextStarted(ScanFailedActivity.class));
        assertTrue(visibleTexts(failed).contains("https://example.com/not-a-device"));

        showCode(openScanner(main), "p:Tv;X1");
        assertTrue(visibleTexts(open(nextStarted(ScanFailedActivity.class))).contains("p:Tv;X1"));
    }

    /** Job 5: a lamp's code, the Wi-Fi step, the airkiss smart config, bind and rename; then a socket on the same router. */
    @Test
    public void bindsLampBySmartConfig() throws Exception {
        V2MainActivity main = AppSession.startSignedIn();
        SdkHost.Camera lamp = SdkHost.get().powerOnCamera("LAMP0001", "IOT-L1");
        SdkHost.get().router("LampWifi", "lamp-pass");
        BindProcessActivity process = bindBySmartConfig(main, "p:Tl;Ao;L1", "Desk lamp");
        assertEquals(1, process.getBindRequest().deviceType);
        assertEquals(4, process.getBindRequest().bindWay);
        assertEquals(1, shadowOf(process).getResultCode());
        assertTrue(lamp.isOnline());
        assertEquals(Boolean.TRUE, lamp.getSetting("iot"));
        XmDevice bound = SdkRegistry.getInstance().xmFindDevice(lamp.id);
        assertNotNull(bound);
        assertEquals("Desk lamp", lamp.getName());

        SdkHost.Camera socket = SdkHost.get().powerOnCamera("PLUG0001", "IOT-P1");
        bindBySmartConfig(main, "p:Tp;Ao;P1", "Fan plug");
        assertEquals("Desk lamp", lamp.getName());
        assertEquals("Fan plug", socket.getName());
        DeviceListJobsTest.pullToRefresh(main.findViewById(R.id.vRefreshLayout));
        RecyclerView list = main.findViewById(R.id.vDeviceList);
        await("both rows", () -> AddDeviceMoreWaysTest.row(list, "Desk lamp") != null
                && AddDeviceMoreWaysTest.row(list, "Fan plug") != null);
    }

    /** Jobs 6/7: a 4G camera's code gives its id, with which the 4G bind starts. */
    @Test
    public void scanned4GCodeOpensThe4GBind() throws Exception {
        SdkHost.get().powerOnCamera("4GCAM00000000001", "IPC-4G");
        ScanningQRCodeActivity2 scanner = openScanner();
        showCode(scanner, "p:T4;N4GCAM00000000001");
        Activity bind = open(nextStarted(IPC4GBindStartActivity.class));
        assertEquals("4GCAM00000000001", new RequestBindBase(bind.getIntent().getExtras()).commonStrReserve);
    }

    /** Job 7: the manual bind's "having trouble" page lists the steps; its next goes on to the bind. */
    @Test
    public void manualBindDetailGoesOnToTheBind() {
        Activity type = AddDeviceJobsTest.openChoiceType();
        tap(type, R.string.smart_camera);
        Activity way = open(nextStarted(AddDeviceChoiceWayActivity.class));
        tap(way, R.string.bind_way_wifi);
        android.content.Intent toManual = nextStarted(BindManualActivity.class);
        BindManualActivity manual = (BindManualActivity) open(toManual);
        manual.findViewById(R.id.vDetail).performClick();
        android.content.Intent toDetail = nextStarted(BindManualDetailActivity.class);
        Activity detail = open(toDetail);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleTexts(detail).contains(detail.getString(R.string.ipc_manual_detail_step1)));
        androidx.recyclerview.widget.RecyclerView steps = detail.findViewById(R.id.vSteps);
        steps.scrollToPosition(steps.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(detail, R.string.next);
        AppSession.returnResult(detail, manual, toDetail);
        BindProcessActivity process = (BindProcessActivity) open(nextStarted(BindProcessActivity.class));
        assertEquals(0, process.getBindRequest().bindWay);
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Device list → add → 4G camera → the instructions' next → the scanner. */
    static ScanningQRCodeActivity2 openScanner() {
        return openScanner(AppSession.startSignedIn());
    }

    static ScanningQRCodeActivity2 openScanner(V2MainActivity main) {
        Activity type = AddDeviceJobsTest.openChoiceType(main);
        tap(type, R.string.smart_4g_ipc);
        open(nextStarted(BindManualActivity.class)).findViewById(R.id.vNext).performClick();
        return (ScanningQRCodeActivity2) open(nextStarted(ScanningQRCodeActivity2.class));
    }

    /** The scanner reads a lamp's or socket's code; the phone on "LampWifi", its smart config binds the device and names it. */
    static BindProcessActivity bindBySmartConfig(V2MainActivity main, String code, String name) throws Exception {
        ScanningQRCodeActivity2 scanner = openScanner(main);
        showCode(scanner, code);
        tapInLatestDialog(R.string.next);
        BindManualActivity manual = (BindManualActivity) open(nextStarted(BindManualActivity.class));
        manual.findViewById(R.id.vNext).performClick();
        BindProcessActivity process = (BindProcessActivity) open(nextStarted(BindProcessActivity.class));
        phoneOnWifi("LampWifi");
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) process.findViewById(R.id.vPassword)).setText("lamp-pass");
        process.findViewById(R.id.vOk).performClick();
        await("the smart-config step", () -> shownFragment(process) instanceof BindSmartConfigStartFragment);
        awaitRenameDialog().setText(name);
        tapInLatestDialog(R.string.confirm);
        await("the bind step to finish", process::isFinishing);
        return process;
    }

    /** Holds a picture of this QR code before the scanner's camera until the scanner reads it. */
    static void showCode(ScanningQRCodeActivity2 scanner, String text) throws Exception {
        QRCodeView view = first(scanner.getWindow().getDecorView(), QRCodeView.class);
        assertNotNull("no camera view", view);
        java.lang.reflect.Field f = QRCodeView.class.getDeclaredField("camera");
        f.setAccessible(true);
        await("the scanner's camera", () -> {
            try {
                return f.get(view) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        Camera camera = (Camera) f.get(view);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);
        byte[] frame = frameOf(text, 320, 240);
        for (int i = 0; i < 10; i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            // The frame is decoded on the view's own thread: give it real time.
            for (int poll = 0; poll < 40; poll++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                if (shadowOf(AppSession.app()).peekNextStartedActivity() != null
                        || org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                        && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()) {
                    return;
                }
                Thread.sleep(25);
            }
        }
        throw new AssertionError("the scanner did not read the code");
    }

    /** A grey camera frame (NV21) with the QR code of this text in its middle. */
    static byte[] frameOf(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0x80);
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cx = x - left;
                int cy = y - top;
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                frame[y * width + x] = (byte) (dark ? 0x10 : 0xf0);
            }
        }
        return frame;
    }
}
