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
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.stub.SdkHost;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.ResetDeviceActivity;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.device.ShareDeviceActivity;
import com.pelrelio.activity.main.device.FragmentDeviceListV3;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.pelrelio.widget.tabfragment.PwFragmentTabHost;

import dao.DeviceDaoProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
 * The jobs of the main window, each from the program's start through its own screens on the SDK
 * stand-in, in job order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class}, qualifiers = "w400dp-h2000dp")
public class MainWindowJobsTest {

    @Before
    public void setUp() {
        SdkHost.reset();
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    /** Job 1: the four tabs, and the device list the main window loads from the account. */
    @Test
    public void job01MainWindowShowsFourTabsAndTheAccountsCameras() {
        V2MainActivity main = AppSession.startSignedIn("CAM-KITCHEN", "CAM-ATTIC");
        RecyclerView list = main.findViewById(R.id.vDeviceList);
        awaitRows(list, "CAM-ATTIC Online", "CAM-KITCHEN Online");

        PwFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        TabWidget bar = tabs.getTabWidget();
        assertEquals(4, bar.getTabCount());
        Class<?>[] pages = {FragmentDeviceListV3.class, V3PhotoFragment.class, FragmentAlarmV3.class, V3UserCenterFragment.class};
        for (int i = 3; i >= 0; i--) {
            assertEquals(View.VISIBLE, bar.getChildTabViewAt(i).getVisibility());
            bar.getChildTabViewAt(i).performClick();
            int tab = i;
            AppSession.await("tab " + i, () -> {
                Fragment shown = tabs.getFragment(String.valueOf(tab));
                return pages[tab].isInstance(shown) && shown.isResumed();
            });
        }
    }

    /** The phone is on Wi-Fi. */
    static void onWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    // ---- the device list as shown

    /** Waits until the list shows exactly these rows ("name state"), top to bottom. */
    static void awaitRows(RecyclerView list, String... rows) {
        List<String> want = Arrays.asList(rows);
        AppSession.await("rows " + want + " (shown: " + rows(list) + ")", () -> rows(list).equals(want));
    }

    static List<String> rows(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.dev_name);
            TextView state = row.findViewById(R.id.dev_online_text);
            if (name != null) {
                shown.add(name.getText() + " " + state.getText());
            }
        }
        return shown;
    }

}
