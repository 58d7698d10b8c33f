package com.pelrelio.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Job 10: the main window hears that the manager connection timed out, offers to sign in again,
 * and the confirm signs the account out and back in.
 */
@RunWith(RobolectricTestRunner.class)
public class MgrConnectLostTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    /** The phone is on a Wi-Fi network with internet access. */
    private static void onlineOnWifi() {
        ConnectivityManager cm = (ConnectivityManager) AppSession.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The SDK connects to the 4G manager server, as it does for a 4G camera. */
    static void connect4gManager() {
        SdkRegistry.getInstance().xmSet4GMgrConnect(new XmMgrBaseConnect(3, SdkRegistry.getInstance().get4GMgrIp(), 19001, 0, 0),
                new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                    }
                });
    }

    @Test
    public void timeoutOffersReloginAndConfirmSignsOutAndBackIn() {
        onlineOnWifi();
        V2MainActivity main = AppSession.startSignedIn();
        String account = SdkRegistry.getInstance().xmGetCurAccount().getmUsername();
        AppSession.await("the manager connection", () -> SdkRegistry.getInstance().isXmMgrConnected());

        SdkHost.get().loseManager();
        AppSession.tapInLatestDialog(R.string.login_again);
        SdkHost.get().restoreManager();

        LoginActivity login = (LoginActivity) AppSession.open(AppSession.nextStarted(LoginActivity.class));
        assertTrue(main.isFinishing());
        AppSession.open(AppSession.nextStarted(V2MainActivity.class));
        assertEquals(account, SdkRegistry.getInstance().xmGetCurAccount().getmUsername());
        assertTrue(login.isFinishing());
    }

    /** The offer to sign in again still signs in again after the phone was turned. */
    @Test
    public void reloginOfferWorksAfterTurning() {
        onlineOnWifi();
        V2MainActivity main = AppSession.startSignedIn();
        AppSession.await("the manager connection", () -> SdkRegistry.getInstance().isXmMgrConnected());

        SdkHost.get().loseManager();
        AppSession.awaitDialogText(R.string.login_again);
        main.recreate();
        AppSession.tapInLatestDialog(R.string.login_again);
        SdkHost.get().restoreManager();

        AppSession.open(AppSession.nextStarted(LoginActivity.class));
    }

    /** The 4G manager connecting again closes the offer to sign in again. */
    @Test
    public void fourGManagerBackClosesReloginOffer() {
        onlineOnWifi();
        AppSession.startSignedIn();
        AppSession.await("the manager connection", () -> SdkRegistry.getInstance().isXmMgrConnected());

        SdkHost.get().loseManager();
        AppSession.awaitDialogText(R.string.login_again);
        Dialog offer = ShadowDialog.getLatestDialog();
        connect4gManager();
        AppSession.await("the offer closed", () -> !offer.isShowing());
    }
}
