package com.pelrelio.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Issue 15, jobs 2 and 3: the device list as the signed-in account's cameras make it, and live
 * view opened from a row; each from the program's start on the SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class}, qualifiers = "w400dp-h4000dp")
public class DeviceListJobsTest {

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
     * Job 2: online cameras first, then by name; a camera going offline shows so and moves down;
     * a camera another account shares appears on pull to refresh; without a network the list
     * says so.
     */
    @Test
    public void job02DeviceListOrderOfflineRefreshAndNoNetwork() {
        V2MainActivity main = AppSession.startSignedIn("CAM-C", "CAM-B");
        RecyclerView list = main.findViewById(R.id.vDeviceList);
        MainWindowJobsTest.awaitRows(list, "CAM-B Online", "CAM-C Online");

        SdkHost.get().setOnline(SdkHost.get().cameraByUuid("CAM-B").id, false);
        MainWindowJobsTest.awaitRows(list, "CAM-C Online", "CAM-B Offline");

        // A friend's camera shared with this account: no event tells the phone, a pull does.
        long listedAt = System.currentTimeMillis() / 1000;
        AppSession.await("a new second on the server", () -> System.currentTimeMillis() / 1000 > listedAt);
        SdkHost.get().sharedWithSession("CAM-A", "friend@example.com");
        pullToRefresh(main.findViewById(R.id.vRefreshLayout));
        AppSession.await("the friend's camera listed (shown: " + MainWindowJobsTest.rows(list) + ")",
                () -> MainWindowJobsTest.rows(list).contains("CAM-A Online"));

        // The phone loses its network: tapping a camera says so.
        noNetwork(main);
        row(list, "CAM-C").findViewById(R.id.dev_play).performClick();
        AppSession.await("no-network dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && AppSession.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                        main.getString(R.string.your_phone_have_no_net)) != null);
    }

    /** Job 3: a tap on an online camera opens its live view; on an offline one it says so. */
    @Test
    public void job03OpenLiveViewFromARow() {
        V2MainActivity main = AppSession.startSignedIn("CAM-HALL", "CAM-YARD");
        MainWindowJobsTest.onWifi(main);
        RecyclerView list = main.findViewById(R.id.vDeviceList);
        MainWindowJobsTest.awaitRows(list, "CAM-HALL Online", "CAM-YARD Online");

        row(list, "CAM-YARD").findViewById(R.id.dev_play).performClick();
        Intent play = AppSession.nextStarted(V2DevicePlayActivity.class);
        assertEquals(SdkHost.get().cameraByUuid("CAM-YARD").id, play.getIntExtra("ID", 0));

        // A firmware upgrade is offered for the hall camera: play asks first; continuing opens live view once.
        SdkHost.get().offerFirmware(SdkHost.get().cameraByUuid("CAM-HALL").id, "V3.14.0");
        AppSession.passSeconds(1);
        row(list, "CAM-HALL").findViewById(R.id.dev_play).performClick();
        DeviceRowActionsTest.assertDialogSays(main.getString(R.string.resume_play));
        assertNull("live view opened under the upgrade prompt", shadowOf(AppSession.app()).peekNextStartedActivity());
        AppSession.tapInLatestDialog(R.string.resume_play);
        Intent hall = AppSession.nextStarted(V2DevicePlayActivity.class);
        assertEquals(SdkHost.get().cameraByUuid("CAM-HALL").id, hall.getIntExtra("ID", 0));
        assertNull("live view opened twice", shadowOf(AppSession.app()).getNextStartedActivity());

        SdkHost.get().setOnline(SdkHost.get().cameraByUuid("CAM-HALL").id, false);
        MainWindowJobsTest.awaitRows(list, "CAM-YARD Online", "CAM-HALL Offline");
        row(list, "CAM-HALL").findViewById(R.id.dev_play).performClick();
        AppSession.awaitToast(R.string.camera_is_not_online);

        // With a cloud plan (bought on another phone) the offline camera's recordings open instead.
        SdkHost.get().buyCloudPlan(SdkHost.get().cameraByUuid("CAM-HALL").id, 30);
        pullToRefresh(main.findViewById(R.id.vRefreshLayout));
        AppSession.awaitSdkTasks();
        AppSession.await("the plan is seen", () -> {
            row(list, "CAM-HALL").findViewById(R.id.dev_play).performClick();
            Intent next = shadowOf(AppSession.app()).peekNextStartedActivity();
            return next != null && DevCloudActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent cloud = AppSession.nextStarted(DevCloudActivity.class);
        assertEquals(SdkHost.get().cameraByUuid("CAM-HALL").id, cloud.getIntExtra("device_camera_id", 0));
    }

    /** Job 2: cameras shown offline while the manager server was lost show online once the 4G manager connects again. */
    @Test
    public void job02FourGManagerBackShowsCamerasOnline() {
        V2MainActivity main = AppSession.startSignedIn("CAM-D");
        RecyclerView list = main.findViewById(R.id.vDeviceList);
        MainWindowJobsTest.awaitRows(list, "CAM-D Online");

        // The manager server stays out of reach past the SDK's 10 s of reconnect attempts.
        long lostAt = System.currentTimeMillis();
        SdkHost.get().loseManager();
        MainWindowJobsTest.awaitRows(list, "CAM-D Offline");
        AppSession.await("the reconnect attempts over", () -> System.currentTimeMillis() - lostAt > 12000);
        SdkHost.get().restoreManager();
        MgrConnectLostTest.connect4gManager();
        MainWindowJobsTest.awaitRows(list, "CAM-D Online");
    }

    // ---- helpers

    /** The row that shows this camera name. */
    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.dev_name);
            if (shown != null && name.contentEquals(shown.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + MainWindowJobsTest.rows(list));
    }

    /** A finger pulls the list down well past the trigger distance and lets go. */
    public static void pullToRefresh(SuperSwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = 50;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y + step * 80, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, y + 800, 0));
        assertTrue("the pull did not start a refresh", layout.isRefreshing());
    }

    /** The phone has no network: no transport on the active network. */
    static void noNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }
}
