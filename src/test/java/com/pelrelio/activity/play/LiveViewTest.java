package com.pelrelio.activity.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Live view from the device list: the camera's stream on the stand-in, its rate shown, and an
 * encrypted stream that asks for its password.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    /** The first shown view with this id in the activity's window, or null. */
    public static View shown(Activity activity, int id) {
        return AppSession.shown(activity.getWindow().getDecorView(), id);
    }

    /** The phone is on Wi-Fi (Robolectric starts it on a cellular network). */
    static void onWifi() {
        ConnectivityManager cm = AppSession.app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Taps the camera's picture in the device list and opens the live view it starts. The list
     * shows a camera online once the account hears it come online, so the camera reconnects first.
     */
    public static V2DevicePlayActivity openFromDeviceList(V2MainActivity main, String uuid) {
        onWifi();
        AppSession.await("the camera in the device list", () -> shown(main, R.id.dev_play) != null);
        int cameraId = SdkHost.get().cameraByUuid(uuid).id;
        SdkHost.get().setOnline(cameraId, false);
        SdkHost.get().setOnline(cameraId, true);
        String online = main.getString(R.string.online);
        AppSession.await("the camera online in the device list",
                () -> AppSession.visibleTexts(main).contains(online + "\n"));
        AppSession.awaitSdkTasks();
        shown(main, R.id.dev_play).performClick();
        return (V2DevicePlayActivity) AppSession.open(AppSession.nextStarted(V2DevicePlayActivity.class));
    }

    @Test
    public void liveViewPlaysTheCameraAndShowsItsRate() {
        V2DevicePlayActivity play = openFromDeviceList(AppSession.startSignedIn("LIVECAM1"), "LIVECAM1");

        TextView rate = play.findViewById(R.id.tv_main_streamrate);
        AppSession.await("the stream rate", () -> rate.getText().toString().matches("[1-9][0-9]*kB/s"));
        assertTrue(SdkRegistry.getInstance().xmGetRealplayController().isPlaying());

        play.onBackPressed();
        assertTrue(play.isFinishing());
        assertTrue(!SdkRegistry.getInstance().xmGetRealplayController().isPlaying());
    }

    @Test
    public void encryptedStreamAsksForItsPassword() {
        V2MainActivity main = AppSession.startSignedIn("LIVECAM2");
        int cameraId = SdkHost.get().cameraByUuid("LIVECAM2").id;
        XmEncryption encryption = new XmEncryption();
        encryption.setLevel(2);
        AtomicReference<XmErrInfo> error = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        SdkRegistry.getInstance().xmGetInfoManager(cameraId).xmSetEncryptionInfo(encryption, "", "camPass9",
                new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        done.set(true);
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        error.set(errInfo);
                        done.set(true);
                    }
                });
        AppSession.await("the camera's password set", done::get);
        assertNull(error.get());

        V2DevicePlayActivity play = openFromDeviceList(main, "LIVECAM2");
        AppSession.await("the password prompt", () -> shown(play, R.id.play_security_input_layout) != null);
        EditText input = play.findViewById(R.id.play_security_input);
        assertEquals(play.getString(R.string.device_encryption_enter_psw), input.getHint().toString());

        input.setText("ab");
        play.findViewById(R.id.security_psw_sure).performClick();
        AppSession.awaitToast(R.string.psw_format_error);

        input.setText("wrongPass");
        play.findViewById(R.id.security_psw_sure).performClick();
        AppSession.await("the wrong password refused",
                () -> shown(play, R.id.play_security_input_layout) != null
                        && play.getString(R.string.incorrect_password).equals(String.valueOf(input.getHint())));

        input.setText("camPass9");
        play.findViewById(R.id.security_psw_sure).performClick();
        AppSession.await("the stream unlocked", () -> shown(play, R.id.play_security_input_layout) == null);
        TextView rate = play.findViewById(R.id.tv_main_streamrate);
        AppSession.await("the stream rate", () -> rate.getText().toString().matches("[1-9][0-9]*kB/s"));
    }
}
