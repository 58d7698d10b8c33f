package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsScreens.awaitLoaded;
import static com.pelrelio.activity.device.SettingsScreens.confirmDialog;
import static com.pelrelio.activity.device.SettingsScreens.leave;
import static com.pelrelio.activity.device.SettingsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import com.nordaren.core.model.XmDeviceNetworkConfig;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.widget.switchbtn.PwSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import helpers.IpUtil;

/**
 * Issue 18, job 6: stream encryption, RTSP with a static address, the ONVIF password and the
 * camera's AP password; what is changed is what the screens show when opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
        SdkHost.reset();
    }

    private static boolean shows(Activity a, int containerId, int textRes) {
        return AppSession.findText(a.findViewById(containerId), a.getString(textRes)) != null;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types the password twice and confirms, on the stream-encryption or AP password page. */
    private static void submit(Activity a, String password, String again) {
        type(a, R.id.et_reset_psw, password);
        type(a, R.id.et_reset_psw_re, again);
        a.findViewById(R.id.btn_makesure).performClick();
    }

    @Test
    public void job6StreamEncryptionRtspOnvifAndApPasswords() {
        SettingsScreens s = new SettingsScreens("SECCAM1", "IPC-C1-Feature_PTZTrack", "V3.13.5", 0);
        DeviceSettingActivity hub = s.openSettings();
        AppSession.await("encryption shown", () -> shows(hub, R.id.frm_lay_set_psw, R.string.default_encryption));

        // Stream encryption: a custom password, typed twice alike and valid.
        hub.findViewById(R.id.lay_stream_psw).performClick();
        DeviceSettindPswActivity psw = s.openNext(DeviceSettindPswActivity.class);
        // Loaded: the camera's level is chosen, so there is nothing to confirm.
        AppSession.await("encryption loaded", () -> psw.findViewById(R.id.btn_makesure).getVisibility() == View.GONE);
        psw.findViewById(R.id.rev_custome_encryption).performClick();
        assertEquals(psw.getString(R.string.modify), text(psw, R.id.btn_makesure));
        psw.findViewById(R.id.btn_makesure).performClick();
        confirmDialog(null);
        assertEquals(View.VISIBLE, psw.findViewById(R.id.lev_set_psw).getVisibility());
        submit(psw, "secret12", "secret13");
        AppSession.awaitToast(R.string.the_password_does_not_match);
        submit(psw, "abc", "abc");
        AppSession.awaitToast(R.string.psw_format_error);
        submit(psw, "secret12", "secret12");
        AppSession.awaitToast(R.string.reconnect_camera_suc);
        s.returnTo(hub, psw);
        AppSession.await("custom shown", () -> shows(hub, R.id.frm_lay_set_psw, R.string.custome_encryption));
        leave(hub);
        DeviceSettingActivity hub2 = s.openSettings();
        AppSession.await("custom shown again", () -> shows(hub2, R.id.frm_lay_set_psw, R.string.custome_encryption));

        // RTSP on: the camera keeps a static address; bad and outside addresses are refused.
        AppSession.await("RTSP row", () -> hub2.findViewById(R.id.vLayoutRtsp).isShown());
        ActivitySettingRtsp rtsp = s.tapAndOpen(hub2, R.id.vLayoutRtsp, ActivitySettingRtsp.class);
        awaitLoaded(rtsp);
        rtsp.findViewById(R.id.vSwitch).performClick();
        AppSession.await("RTSP on", () -> ((XmRtspSetting) s.camera.getSetting("rtsp")).state == 1);
        AppSession.await("address shown", () -> text(rtsp, R.id.vIpAddress).startsWith("192.168.1."));
        awaitLoaded(rtsp);
        type(rtsp, R.id.vIpAddress, "192.168.1.300");
        rtsp.findViewById(R.id.vChangeOrGet).performClick();
        AppSession.awaitToast(R.string.psw_format_error);
        AppSession.passSeconds(1);
        type(rtsp, R.id.vIpAddress, "10.0.0.7");
        rtsp.findViewById(R.id.vChangeOrGet).performClick();
        AppSession.awaitToast(R.string.not_valid_ip);
        AppSession.passSeconds(1);
        type(rtsp, R.id.vIpAddress, "192.168.1.200");
        rtsp.findViewById(R.id.vChangeOrGet).performClick();
        AppSession.awaitToast(R.string.set_suc);
        XmDeviceNetworkConfig net = (XmDeviceNetworkConfig) s.camera.getSetting("netConfig");
        assertEquals("192.168.1.200", IpUtil.intToIp(net.getIp()));
        assertTrue(!net.getDhcpEnable());

        // ONVIF password: at least 6 characters, typed twice alike.
        assertTrue(rtsp.findViewById(R.id.vChangeOnvifPwd).isShown());
        ActivitySettingOnvifChangePwd onvif = s.tapAndOpen(rtsp, R.id.vChangeOnvifPwd, ActivitySettingOnvifChangePwd.class);
        type(onvif, R.id.vPwd0, "abc");
        type(onvif, R.id.vPwd1, "abc");
        onvif.findViewById(R.id.vConfirm).performClick();
        AppSession.awaitToast(R.string.pwd_null);
        AppSession.passSeconds(1);
        type(onvif, R.id.vPwd0, "onvif123");
        type(onvif, R.id.vPwd1, "onvif124");
        onvif.findViewById(R.id.vConfirm).performClick();
        AppSession.awaitToast(R.string.the_password_does_not_match);
        AppSession.passSeconds(1);
        type(onvif, R.id.vPwd1, "onvif123");
        onvif.findViewById(R.id.vConfirm).performClick();
        AppSession.awaitToast(R.string.reset_psw_success);
        AppSession.await("ONVIF page closed", onvif::isFinishing);
        assertEquals("onvif123", s.camera.getSetting("onvifPassword"));
        leave(rtsp);

        ActivitySettingRtsp rtspAgain = s.tapAndOpen(hub2, R.id.vLayoutRtsp, ActivitySettingRtsp.class);
        awaitLoaded(rtspAgain);
        AppSession.await("RTSP on again", () -> ((PwSwitch) rtspAgain.findViewById(R.id.vSwitch)).getState());
        AppSession.await("address kept", () -> text(rtspAgain, R.id.vIpAddress).equals("192.168.1.200"));
        leave(rtspAgain);

        // While RTSP is on the stream password is refused.
        hub2.findViewById(R.id.lay_stream_psw).performClick();
        AppSession.awaitToast(R.string.you_have_open_rtsp_can_not_set);
        leave(hub2);

        // AP password, offered while the phone is on the camera's own network.
        WifiManager wm = (WifiManager) AppSession.app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("IPC365_AP-" + s.camera.uuid);
        shadowOf(wm).setConnectionInfo(info);
        DeviceSettingActivity hub3 = s.openSettings();
        AppSession.await("AP row", () -> hub3.findViewById(R.id.lay_device_setApPsw).isShown());
        DeviceApSettingActivity ap = s.tapAndOpen(hub3, R.id.lay_device_setApPsw, DeviceApSettingActivity.class);
        submit(ap, "apsecret1", "apsecret2");
        AppSession.awaitToast(R.string.the_password_does_not_match);
        submit(ap, "ap 1", "ap 1");
        AppSession.awaitToast(R.string.psw_format_error);
        submit(ap, "apsecret1", "apsecret1");
        AppSession.await("AP page closed", ap::isFinishing);
        assertEquals("apsecret1", s.camera.getSetting("apPassword"));
    }
}
