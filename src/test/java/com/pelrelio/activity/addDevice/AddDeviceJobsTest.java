package com.pelrelio.activity.addDevice;

import static com.pelrelio.AppSession.first;
import static com.pelrelio.AppSession.await;
import static com.pelrelio.AppSession.findText;
import static com.pelrelio.AppSession.nextStarted;
import static com.pelrelio.AppSession.open;
import static com.pelrelio.AppSession.tapInLatestDialog;
import static com.pelrelio.AppSession.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceConfigFailuredActivity;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceUserTipClose;
import com.pelrelio.activity.addDevice.bind_manual.BindManualActivity;
import com.pelrelio.activity.addDevice.iot_bind.BindApSearchWifiFragment;
import com.pelrelio.activity.addDevice.iot_bind.BindIpcApStartFragment;
import com.pelrelio.activity.addDevice.iot_bind.BindIpcSmartConfigStartFragment;
import com.pelrelio.activity.addDevice.iot_bind.BindProcessActivity;
import com.pelrelio.activity.addDevice.iot_bind.BindWifiSelectFragment;
import com.pelrelio.activity.addDevice.scan_bind.AddDeviceByScanQRStepTipActivity;
import com.pelrelio.activity.addDevice.scan_bind.QRCodeCreateFragment;
import com.pelrelio.activity.independent.ActivityCountryChoice;
import com.pelrelio.activity.main.V2MainActivity;

import app.config.DevParaParser;
import util.RegionResolver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The add-device jobs from the device list: choosing type and way, and binding the stand-in's
 * cameras in pairing mode.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        // The bind screens are left open: end their binder work as closing them would.
        SdkRegistry.getInstance().xmGetBinderManager().exitAllWork();
        AppSession.tearDown();
        // No camera of these tests stays in pairing mode for the next test to bind.
        SdkHost.reset();
    }

    /** Job 1: device list → add → type → way → the way's instructions → the bind steps. */
    @Test
    public void choosesTypeAndWay() {
        Activity type = openChoiceType();
        assertTrue(visibleTexts(type).contains(type.getString(R.string.smart_camera)));
        tap(type, R.string.smart_camera);
        Activity way = open(nextStarted(AddDeviceChoiceWayActivity.class));
        String ways = visibleTexts(way);
        for (int name : new int[]{R.string.bind_way_wifi, R.string.bind_way_ap, R.string.bind_way_ap_search,
                R.string.bind_way_wired, R.string.bind_way_qr}) {
            assertTrue(ways, ways.contains(way.getString(name)));
        }
        tap(way, R.string.bind_way_wifi);
        Activity manual = open(nextStarted(BindManualActivity.class));
        manual.findViewById(R.id.vNext).performClick();
        BindProcessActivity process = (BindProcessActivity) open(nextStarted(BindProcessActivity.class));
        assertEquals(0, process.getBindRequest().deviceType);
        assertEquals(0, process.getBindRequest().bindWay);
        assertTrue(shownFragment(process) instanceof BindWifiSelectFragment);
    }

    /** Job 2: Wi-Fi smart-config binds the camera in pairing mode under the name given. */
    @Test
    public void bindsCameraBySmartConfig() {
        BindProcessActivity process = openWifiBind();
        SdkHost.get().router("HomeWifi", "wifi-pass");
        phoneOnWifi("HomeWifi");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("HomeWifi", ((android.widget.TextView) process.findViewById(R.id.vWifiName)).getText().toString());
        SdkHost.Camera camera = SdkHost.get().powerOnCamera("SMARTCFG1", "IPC-C1");
        ((EditText) process.findViewById(R.id.vPassword)).setText("wifi-pass");
        process.findViewById(R.id.vOk).performClick();
        await("the config step", () -> shownFragment(process) instanceof BindIpcSmartConfigStartFragment);
        EditText name = awaitRenameDialog();
        name.setText("Porch");
        tapInLatestDialog(R.string.confirm);
        await("the bind step to finish", process::isFinishing);
        assertEquals(1, shadowOf(process).getResultCode());
        assertTrue(camera.isOnline());
        XmDevice bound = SdkRegistry.getInstance().xmFindDevice(camera.id);
        assertNotNull(bound);
        assertEquals("Porch", bound.getmName());
        assertEquals("Porch", camera.getName());
    }

    /** Job 3: the Wi-Fi as a QR code on the phone's screen, then smart-config in QR mode. */
    @Test
    public void bindsCameraByQrOnScreen() throws Exception {
        Activity type = openChoiceType();
        tap(type, R.string.smart_camera);
        Activity way = open(nextStarted(AddDeviceChoiceWayActivity.class));
        tap(way, R.string.bind_way_qr);
        Activity tip = open(nextStarted(AddDeviceByScanQRStepTipActivity.class));
        tip.findViewById(R.id.vNext).performClick();
        BindProcessActivity process = (BindProcessActivity) open(nextStarted(BindProcessActivity.class));
        phoneOnWifi("QrWifi");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) process.findViewById(R.id.vPassword)).setText("qr-pass");
        process.findViewById(R.id.vOk).performClick();
        await("the QR step", () -> shownFragment(process) instanceof QRCodeCreateFragment);
        android.widget.ImageView image = process.findViewById(R.id.img_qr);
        String shown = decodeQr(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap());
        assertTrue(shown, shown.startsWith("V=1&S=" + java.util.Base64.getEncoder().encodeToString("QrWifi".getBytes())));
        SdkHost.Camera camera = SdkHost.get().powerOnCamera("QRSCREEN1", "IPC-C1");
        assertEquals(1, SdkHost.get().readQrCode(shown));
        process.findViewById(R.id.vNext).performClick();
        await("the config step", () -> shownFragment(process) instanceof BindIpcSmartConfigStartFragment);
        awaitRenameDialog().setText("Hall");
        tapInLatestDialog(R.string.confirm);
        await("the bind step to finish", process::isFinishing);
        assertEquals(1, shadowOf(process).getResultCode());
        assertEquals("Hall", SdkRegistry.getInstance().xmFindDevice(camera.id).getmName());
    }

    /**
     * Job 4: the phone joins the camera's hotspot, the camera lists the networks it sees, the user
     * picks the router and its password, the camera joins it and is bound.
     */
    @Test
    public void bindsCameraThroughItsHotspot() {
        SdkHost.Camera camera = SdkHost.get().powerOnCamera("APCAM1", "IPC-C1");
        BindProcessActivity process = openHotspotBind(camera, "router-pass");
        phoneOnWifi("RouterWifi", 0x0101a8c0);
        awaitRenameDialog().setText("Garden");
        tapInLatestDialog(R.string.confirm);
        assertEquals(V2MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Garden", SdkRegistry.getInstance().xmFindDevice(camera.id).getmName());
        assertTrue(camera.isOnline());
    }

    // ---- rules the jobs rest on ----------------------------------------------------------------

    /** A router password the camera cannot join with: it reports so on its hotspot. */
    @Test
    public void hotspotBindReportsAWrongWifiPassword() {
        SdkHost.Camera camera = SdkHost.get().powerOnCamera("APCAM2", "IPC-C1");
        BindProcessActivity process = openHotspotBind(camera, "not-the-password");
        String wrong = process.getString(R.string.wifi_password_error);
        await("the wrong-password notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wrong) != null);
        assertEquals(0, camera.getOwnerId());
        assertTrue(!camera.isOnline());
    }

    /** The camera's own hotspot is no network to give it: the Wi-Fi step asks for a router's. */
    @Test
    public void wifiStepRefusesTheCamerasHotspot() {
        BindProcessActivity process = openWifiBind();
        phoneOnWifi("IPC365_AP-0001");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) process.findViewById(R.id.vPassword)).setText("wifi-pass");
        process.findViewById(R.id.vOk).performClick();
        String switchWifi = process.getString(R.string.switch_to_the_wifi_on_an_internet_router);
        await("the switch-Wi-Fi notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), switchWifi) != null);
        tapInLatestDialog(R.string.confirm);
        assertTrue(shownFragment(process) instanceof BindWifiSelectFragment);
    }

    /** A region on another server, picked on the Wi-Fi step, asks to sign in again; cancel keeps the region. */
    @Test
    public void wifiStepAsksToSignInAgainForARegionOnAnotherServer() {
        BindProcessActivity process = openWifiBind();
        picksGermanyOnItsOwnServerThenCancels(process, R.id.vChangeRegion);
    }

    /** The same on the Wi-Fi tip before the device search. */
    @Test
    public void wifiTipAsksToSignInAgainForARegionOnAnotherServer() {
        AppSession.startSignedIn();
        Activity tip = open(new Intent(AppSession.app(), AddDeviceUserTipClose.class)
                .putExtra("ssid", "HomeWifi").putExtra("psw", "wifi-pass").putExtra("keyType", "WPA"));
        picksGermanyOnItsOwnServerThenCancels(tip, R.id.tv_countryname);
    }

    private static void picksGermanyOnItsOwnServerThenCancels(Activity screen, int regionView) {
        AppSession.awaitSdkTasks();
        // What the configuration server gave for Germany: a server of its own.
        DevParaParser.getPrefs(AppSession.app()).edit().putString("__XM_SDK_SERVER_SP__DE", "de").commit();
        pickCountry(screen, regionView, "Germany");
        AppSession.awaitDialogText(R.string.add_relocate_tip);
        tapInLatestDialog(R.string.cancel);
        assertEquals(AppSession.REGION, RegionResolver.getCountryCode());
    }

    /**
     * A wrong Wi-Fi password: the camera stays off the network; after the send and wait phases the
     * failure page opens. The right password, tried again from the same device list, binds it.
     */
    @Test
    public void smartConfigWithAWrongPasswordFailsThenTheRightOneBinds() throws Exception {
        V2MainActivity main = AppSession.startSignedIn();
        BindProcessActivity process = openWifiBind(main);
        SdkHost.get().router("HomeWifi", "wifi-pass");
        phoneOnWifi("HomeWifi");
        SdkHost.Camera camera = SdkHost.get().powerOnCamera("SMARTCFG2", "IPC-C1");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) process.findViewById(R.id.vPassword)).setText("wrong-pass");
        process.findViewById(R.id.vOk).performClick();
        await("the config step", () -> shownFragment(process) instanceof BindIpcSmartConfigStartFragment);
        Intent failed = null;
        for (int s = 0; s < 200 && failed == null; s++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(5);
            failed = shadowOf(AppSession.app()).getNextStartedActivity();
        }
        assertNotNull("no failure page", failed);
        assertEquals(AddDeviceConfigFailuredActivity.class.getName(), failed.getComponent().getClassName());
        assertTrue(process.isFinishing());
        assertEquals(2, shadowOf(process).getResultCode());
        assertFalse(camera.isOnline());

        await("the failed bind step to stop", process::isDestroyed);
        main.findViewById(R.id.v2_tv_addlayout).performClick();
        tapInLatestDialog(R.string.confirm);
        Intent toType = nextStarted(AddDevice_ChoiceTypeActivity.class);
        Activity type = open(toType);
        tap(type, R.string.smart_camera);
        Intent toWay = nextStarted(AddDeviceChoiceWayActivity.class);
        Activity way = open(toWay);
        tap(way, R.string.bind_way_wifi);
        Intent toManual = nextStarted(BindManualActivity.class);
        Activity manual = open(toManual);
        manual.findViewById(R.id.vNext).performClick();
        Intent toRetry = nextStarted(BindProcessActivity.class);
        BindProcessActivity retry = (BindProcessActivity) open(toRetry);
        phoneOnWifi("HomeWifi");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) retry.findViewById(R.id.vPassword)).setText("wifi-pass");
        retry.findViewById(R.id.vOk).performClick();
        awaitRenameDialog().setText("Porch");
        tapInLatestDialog(R.string.confirm);
        await("the bind step to finish", retry::isFinishing);
        // Each screen hands the outcome back to the one that opened it, down to the device list.
        AppSession.returnResult(retry, manual, toRetry);
        AppSession.returnResult(manual, way, toManual);
        AppSession.returnResult(way, type, toWay);
        AppSession.returnResult(type, main, toType);
        RecyclerView list = main.findViewById(R.id.vDeviceList);
        await("the named row", () -> AddDeviceMoreWaysTest.row(list, "Porch") != null);
        assertTrue(camera.isOnline());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Signs in and taps the device list's add button, confirming the region. */
    static Activity openChoiceType() {
        return openChoiceType(AppSession.startSignedIn());
    }

    /** Taps this device list's add button, confirming the region. */
    static Activity openChoiceType(V2MainActivity main) {
        await("the device list's add button", () -> main.findViewById(R.id.v2_tv_addlayout) != null
                && main.findViewById(R.id.v2_tv_addlayout).isShown());
        main.findViewById(R.id.v2_tv_addlayout).performClick();
        tapInLatestDialog(R.string.confirm);
        return open(nextStarted(AddDevice_ChoiceTypeActivity.class));
    }

    /** Device list → add → smart camera → Wi-Fi → next: the Wi-Fi step. */
    static BindProcessActivity openWifiBind() {
        return openWifiBind(AppSession.startSignedIn());
    }

    static BindProcessActivity openWifiBind(V2MainActivity main) {
        Activity type = openChoiceType(main);
        tap(type, R.string.smart_camera);
        Activity way = open(nextStarted(AddDeviceChoiceWayActivity.class));
        tap(way, R.string.bind_way_wifi);
        open(nextStarted(BindManualActivity.class)).findViewById(R.id.vNext).performClick();
        return (BindProcessActivity) open(nextStarted(BindProcessActivity.class));
    }

    /**
     * With the phone on the camera's hotspot: device list → add → smart camera → hotspot with
     * Wi-Fi search → next; the camera's list of networks → the router and this password → the
     * bind step.
     */
    static BindProcessActivity openHotspotBind(SdkHost.Camera camera, String routerPassword) {
        Activity type = openChoiceType();
        camera.setFirmware("V5.2.0");
        SdkHost.get().router("RouterWifi", "router-pass");
        phoneOnWifi("IPC365_AP-" + camera.uuid, SdkHost.get().hotspotGateway(camera.uuid));
        tap(type, R.string.smart_camera);
        Activity way = open(nextStarted(AddDeviceChoiceWayActivity.class));
        tap(way, R.string.bind_way_ap_search);
        open(nextStarted(BindManualActivity.class)).findViewById(R.id.vNext).performClick();
        BindProcessActivity process = (BindProcessActivity) open(nextStarted(BindProcessActivity.class));
        await("the camera's Wi-Fi list", () -> shownFragment(process) instanceof BindApSearchWifiFragment
                && findText(process.getWindow().getDecorView(), "RouterWifi") != null);
        tap(process, "RouterWifi");
        awaitDialogEditText().setText(routerPassword);
        tapInLatestDialog(R.string.confirm);
        await("the bind step", () -> shownFragment(process) instanceof BindIpcApStartFragment);
        return process;
    }

    /** Taps the region button, picks this country from the list and hands the choice back. */
    static void pickCountry(Activity caller, int regionButton, String country) {
        caller.findViewById(regionButton).performClick();
        Intent toChoice = nextStarted(ActivityCountryChoice.class);
        Activity countries = open(toChoice);
        ((EditText) countries.findViewById(R.id.filter_edit)).setText(country);
        ListView list = countries.findViewById(R.id.country_lvcountry);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        await("the country chosen", countries::isFinishing);
        AppSession.returnResult(countries, caller, toChoice);
    }

    /** Taps the row or button that shows this text. */
    static void tap(Activity activity, int textRes) {
        tap(activity, activity.getString(textRes));
    }

    static void tap(Activity activity, String text) {
        View v = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on " + activity.getClass().getSimpleName(), v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static Fragment shownFragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.vFragContainer);
    }

    /** The name field of the rename dialog the bind step shows once the device is bound. */
    static EditText awaitRenameDialog() {
        String title = AppSession.app().getString(R.string.name_your_camera);
        await("the rename dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), title) != null;
        });
        return first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
    }

    /** The input field of the dialog shown last, once one shows. */
    static EditText awaitDialogEditText() {
        await("a dialog with an input field", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && first(d.getWindow().getDecorView(), EditText.class) != null;
        });
        return first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
    }

    /** The text of the QR code in the picture (zxing). */
    static String decodeQr(android.graphics.Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        com.google.zxing.BinaryBitmap binary = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(w, h, pixels)));
        return new com.google.zxing.qrcode.QRCodeReader().decode(binary).getText();
    }

    /** The phone is joined to this Wi-Fi network (what the system would report). */
    static void phoneOnWifi(String ssid) {
        phoneOnWifi(ssid, 0x0101a8c0);
    }

    /** As above, with the gateway address the network gives the phone (an int as in DhcpInfo). */
    static void phoneOnWifi(String ssid, int gateway) {
        Context app = AppSession.app();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:11:22:33:44:55");
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0501a8c0;
        dhcp.gateway = gateway;
        dhcp.netmask = 0x00ffffff;
        shadowOf(wm).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
