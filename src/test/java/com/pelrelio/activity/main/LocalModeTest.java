package com.pelrelio.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.bind_manual.BindManualDetailActivity;
import com.pelrelio.activity.device.DeviceApSettingActivity;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Issue 31: "Use without an account" with the phone on a camera's own hotspot, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class}, qualifiers = "w400dp-h4000dp")
public class LocalModeTest {

    @Before
    public void setUp() {
        SdkHost.reset();
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
        // No camera of this test stays in pairing mode for the next test to bind.
        SdkHost.reset();
    }

    @Test
    public void theCameraAtTheHotspotIsListedOpenedAndKeepsItsHotspotPassword() {
        SdkHost.Camera porch = SdkHost.get().powerOnCamera("APLOCAL1", "IPC-C1");
        SdkHost.Camera yard = SdkHost.get().powerOnCamera("APLOCAL2", "IPC-C1");
        onHotspot(porch);
        // The user allows location, which local mode asks for to read the Wi-Fi's name.
        shadowOf(AppSession.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginActivity login = AppSession.start();
        login.findViewById(R.id.btn_local_login).performClick();
        AppSession.tapInLatestDialog(R.string.confirm);
        V2MainActivity main = (V2MainActivity) AppSession.open(AppSession.nextStarted(V2MainActivity.class));
        RecyclerView list = main.findViewById(R.id.vDeviceList);
        MainWindowJobsTest.awaitRows(list, "APLOCAL1 Online");

        // The hotspot is open: the prompt's "App settings" sets a password, which the camera keeps.
        AppSession.tapInLatestDialog(R.string.app_setting);
        Activity hotspot = AppSession.open(AppSession.nextStarted(DeviceApSettingActivity.class));
        ((EditText) hotspot.findViewById(R.id.et_reset_psw)).setText("hotspot99");
        ((EditText) hotspot.findViewById(R.id.et_reset_psw_re)).setText("hotspot99");
        hotspot.findViewById(R.id.btn_makesure).performClick();
        AppSession.await("the camera keeps the password", () -> "hotspot99".equals(porch.getSetting("apPassword")));

        AppSession.awaitSdkTasks();
        DeviceListJobsTest.row(list, "APLOCAL1").findViewById(R.id.dev_play).performClick();
        V2DevicePlayActivity play = (V2DevicePlayActivity) AppSession.open(AppSession.nextStarted(V2DevicePlayActivity.class));
        TextView rate = play.findViewById(R.id.tv_main_streamrate);
        AppSession.await("the camera's frames", () -> rate.getText().toString().matches("[1-9][0-9]*kB/s"));
        play.onBackPressed();
        DeviceListJobsTest.row(list, "APLOCAL1").findViewById(R.id.vLayoutSetting).performClick();
        DeviceSettingActivity settings = (DeviceSettingActivity) AppSession.open(AppSession.nextStarted(DeviceSettingActivity.class));
        AppSession.await("the install angle read from the camera",
                () -> AppSession.visibleTexts(settings).contains(settings.getString(R.string.wall)));
        settings.finish();

        // The list's last row: a line for a camera not listed and its link to setting one up by hand.
        AppSession.await("the set-up-by-hand row", () -> AppSession.visibleTexts(main).contains(main.getString(R.string.camera_not_listed)));
        AppSession.findText(list, main.getString(R.string.set_up_by_hand)).performClick();
        AppSession.nextStarted(BindManualDetailActivity.class);

        // Reconnect: the phone joins the second camera's hotspot; the list marks the first camera
        // offline and searches there. A pull searches again once that search has ended (the list
        // may also mark all offline after a quick answer).
        onHotspot(yard);
        AppSession.await("the first camera offline", () -> MainWindowJobsTest.rows(list).contains("APLOCAL1 Offline"));
        AppSession.awaitSdkTasks();
        AppSession.await("the LAN search ended", () -> !SdkRegistry.getInstance().xmGetExtraBinderManager().xmIsLanSearching());
        DeviceListJobsTest.pullToRefresh(main.findViewById(R.id.vRefreshLayout));
        MainWindowJobsTest.awaitRows(list, "APLOCAL2 Online", "APLOCAL1 Offline");

        // The title bar's Log out, confirmed, signs out.
        View quit = AppSession.findText(main.getWindow().getDecorView(), main.getString(R.string.quit));
        while (!quit.hasOnClickListeners()) {
            quit = (View) quit.getParent();
        }
        quit.performClick();
        AppSession.tapInLatestDialog(R.string.confirm);
        AppSession.await("signed out", () -> SdkRegistry.getInstance().xmGetCurAccount() == null);
    }

    /** The phone joins the open hotspot of this camera (its own BSSID and gateway). */
    private static void onHotspot(SdkHost.Camera camera) {
        Context app = AppSession.app();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration open = new WifiConfiguration();
        open.SSID = "\"IPC365_AP-" + camera.uuid + "\"";
        open.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("IPC365_AP-" + camera.uuid);
        shadowOf(info).setBSSID(String.format("02:00:00:00:00:%02x", camera.id));
        shadowOf(info).setNetworkId(wm.addNetwork(open));
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = SdkHost.get().hotspotGateway(camera.uuid);
        dhcp.ipAddress = dhcp.gateway + (1 << 24);
        dhcp.netmask = 0x00ffffff;
        shadowOf(wm).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
