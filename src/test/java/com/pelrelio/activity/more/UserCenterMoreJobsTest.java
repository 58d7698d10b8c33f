package com.pelrelio.activity.more;

import static com.pelrelio.AppSession.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.stub.WebServers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** More of the user center's jobs: the app settings' notification rows and the cloud storage purchase. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterMoreJobsTest {

    private WebServers servers;

    @Before
    public void setUp() throws Exception {
        servers = WebServers.start();
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    /**
     * The purchase screen, from the cloud button of the camera's row in the device list: a camera
     * whose firmware has cloud storage and that has no cloud order yet opens it.
     */
    private static ActivityCloudStoragePurchase openPurchase(V2MainActivity main) {
        AppSession.await("the camera's cloud button", () -> shown(main.getWindow().getDecorView(), R.id.rl_dev_cloud) != null);
        AppSession.awaitSdkTasks();
        shown(main.getWindow().getDecorView(), R.id.rl_dev_cloud).performClick();
        return (ActivityCloudStoragePurchase) AppSession.open(AppSession.nextStarted(ActivityCloudStoragePurchase.class));
    }

    private static WebViewClient page(ActivityCloudStoragePurchase purchase) {
        return shadowOf((WebView) purchase.findViewById(R.id.vWebView)).getWebViewClient();
    }

    @Test
    public void job2NotificationSettings() {
        shadowOf(AppSession.app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        V2MainActivity main = AppSession.startSignedIn();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppSession.await("user center", () -> main.findViewById(R.id.app_setting) != null);
        main.findViewById(R.id.app_setting).performClick();
        ActivityAppSetting settings = (ActivityAppSetting) AppSession.open(AppSession.nextStarted(ActivityAppSetting.class));
        assertEquals("false", ((TextView) settings.findViewById(R.id.vSysNotifiState)).getText().toString());

        settings.findViewById(R.id.vSysNotification).performClick();
        Intent system = AppSession.nextStarted();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", system.getAction());
        assertEquals(settings.getPackageName(), system.getStringExtra("app_package"));
        settings.findViewById(R.id.vNotificationListener).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, AppSession.nextStarted().getAction());
    }

    @Test
    public void job6CloudStoragePurchase() throws Exception {
        BillingClient.setPrice("cloud_30days_yearly", 19990000L, "USD");
        // A camera whose firmware has cloud storage, online in the account's device list.
        SdkHost.get().powerOnCamera("CLOUDCAM1", "IPC-C1").setFirmware("V6.0.12");
        V2MainActivity main = AppSession.startSignedIn("CLOUDCAM1");
        int cameraId = SdkHost.get().cameraByUuid("CLOUDCAM1").id;
        SdkHost.get().setOnline(cameraId, false);
        SdkHost.get().setOnline(cameraId, true);
        ActivityCloudStoragePurchase purchase = openPurchase(main);
        WebView web = purchase.findViewById(R.id.vWebView);

        // The store page's buy link for a listed product: the payment ends unpaid.
        AppSession.await("the store's products", () -> purchase.productDetailsList != null);
        page(purchase).shouldOverrideUrlLoading(web,
                "https://store.example/pay?sku=cloud_30days_yearly&currency=USD&price=19.99&para=ORDER-7");
        AppSession.passSeconds(1);

        // Later the store reports the account's purchase (the first screen is left open); its
        // verification answers unpaid.
        String account = String.valueOf(SdkRegistry.getInstance().xmGetCurAccount().getmUserId());
        BillingClient.setOwnedPurchases(Collections.singletonList(new Purchase(new JSONObject()
                .put("productId", "cloud_30days_yearly").put("purchaseToken", "token-7")
                .put("purchaseState", 0).put("obfuscatedAccountId", account).toString(), "signature-7")));
        ActivityCloudStoragePurchase again = openPurchase(main);
        String retry = again.getString(R.string.google_order_error_please_retry);
        AppSession.await("the order error", () -> latestDialogShows(retry));
        JSONObject verified = new JSONObject(servers.lastBody("/Googlepay/returnurl"));
        assertEquals("ORDER-7", verified.getString("para"));
        assertEquals("19.99", verified.getString("price"));
        assertEquals("USD", verified.getString("currency"));

        // The page's close link leaves the screen.
        page(again).shouldOverrideUrlLoading((WebView) again.findViewById(R.id.vWebView),
                "https://checkout.example/event?type=window_close");
        assertTrue(again.isFinishing());
    }

    private static boolean latestDialogShows(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && AppSession.findText(dialog.getWindow().getDecorView(), text) != null;
    }
}
