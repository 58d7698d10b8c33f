package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsScreens.awaitLoaded;
import static com.pelrelio.activity.device.SettingsScreens.confirmDialog;
import static com.pelrelio.activity.device.SettingsScreens.leave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import codec.StringCodec;

/**
 * Issue 18, job 7: sharing a camera with other accounts from its settings: the list, adding by
 * account name with the service's refusals, and removing; the list is what the service keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDeviceTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
        SdkHost.reset();
    }

    /** An account someone else registered with the service. */
    private static String otherAccount(int n) {
        String name = "friend" + n + "@example.com";
        SdkHost.get().createAccount(StringCodec.encode(name), "friend1");
        return name;
    }

    private static void add(ShareDeviceActivity share, String name) {
        share.findViewById(R.id.imgbtn_common_title).performClick();
        confirmDialog(name);
    }

    /** The list shows a row for the account (rows scrolled out of view included). */
    private static boolean listed(ShareDeviceActivity share, String name) {
        ListView list = share.findViewById(R.id.listview_share_dev);
        for (int i = 0; list.isShown() && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((XmSharedUserInfo) list.getAdapter().getItem(i)).getUsername())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void job7ShareAddRefusalsAndRemove() {
        SettingsScreens s = new SettingsScreens("SHARECAM1", "IPC-C1-Feature_PTZTrack", "V3.13.5", 0);
        DeviceSettingActivity hub = s.openSettings();
        ShareDeviceActivity share = s.tapAndOpen(hub, R.id.lay_share, ShareDeviceActivity.class);
        awaitLoaded(share);
        assertTrue(share.findViewById(R.id.ll_no_share_user).isShown());

        // Refused by the service: an unknown account and the owner's own.
        add(share, "nobody@example.com");
        AppSession.awaitToast(R.string.shared_device_failed_no_user);
        awaitLoaded(share);
        add(share, SdkRegistry.getInstance().xmGetCurAccount().getmUsername());
        AppSession.awaitToast(R.string.not_share_for_yourself);
        awaitLoaded(share);

        // Added: the list shows the account; the same name again is refused by the screen.
        String friend = otherAccount(1);
        add(share, friend);
        AppSession.awaitToast(R.string.reconnect_camera_suc);
        AppSession.await("friend listed", () -> listed(share, friend));
        awaitLoaded(share);
        add(share, friend);
        AppSession.awaitToast(R.string.safe_name_already_exist);
        awaitLoaded(share);

        // The service allows so many shares of a camera.
        for (int i = 2; i <= 10; i++) {
            String other = otherAccount(i);
            add(share, other);
            AppSession.await("shared with " + other, () -> listed(share, other));
            awaitLoaded(share);
        }
        add(share, otherAccount(11));
        AppSession.awaitToast(R.string.share_to_limit);
        awaitLoaded(share);

        // Removed: confirmed, gone from the list.
        ListView list = share.findViewById(R.id.listview_share_dev);
        int row = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppSession.findText(list.getChildAt(i), friend) != null) {
                row = list.getFirstVisiblePosition() + i;
            }
        }
        assertTrue("friend's row", row >= 0);
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        confirmDialog(null);
        AppSession.await("friend removed", () -> !listed(share, friend));
        leave(share);

        // Opened again: the list the service keeps.
        ShareDeviceActivity again = s.tapAndOpen(hub, R.id.lay_share, ShareDeviceActivity.class);
        awaitLoaded(again);
        AppSession.await("list again", () -> listed(again, "friend2@example.com"));
        assertTrue(!listed(again, friend));
        assertEquals(View.GONE, again.findViewById(R.id.ll_no_share_user).getVisibility());
    }
}
