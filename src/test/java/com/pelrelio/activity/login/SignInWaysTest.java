package com.pelrelio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.nordaren.core.sys.SdkRegistry;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.OpenSelectActivity;
import com.pelrelio.activity.main.RealTabHost;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.push.ActivityPushHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 3 and 4 (sign-in on the LAN; no third-party sign-in in this build) and job 10's push entry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class SignInWaysTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    @Test
    public void localSignInOpensTheMainWindowInLanMode() {
        AppSession.onInternet();
        LoginActivity login = AppSession.start();
        login.findViewById(R.id.btn_local_login).performClick();
        AppSession.tapInLatestDialog(R.string.confirm);
        V2MainActivity main = (V2MainActivity) AppSession.open(AppSession.nextStarted(V2MainActivity.class));
        assertTrue(SdkRegistry.getInstance().xmGetCurAccount().isLocal());
        TabWidget tabs = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        assertEquals(View.VISIBLE, tabs.getChildTabViewAt(0).getVisibility());
        assertEquals(View.GONE, tabs.getChildTabViewAt(2).getVisibility());
        assertEquals(View.GONE, tabs.getChildTabViewAt(3).getVisibility());
        // This build's sign-in screen offers no third-party sign-in: only the QQ-family layout has it.
        assertNull(login.findViewById(R.id.vThirdQQ));
        assertNull(login.findViewById(R.id.vThirdWx));
    }

    private static Intent push() {
        return new Intent(AppSession.app(), ActivityPushHelper.class)
                .putExtra("title", "Motion").putExtra("message", "Motion at the door").putExtra("messageType", "7")
                .putExtra("android_msg", "{}");
    }

    @Test
    public void aPushWithoutAnAccountStartsTheLauncherWithTheMessageAndWithOneItIsDropped() {
        AppSession.start();
        Activity helper = AppSession.open(push());
        Intent launcher = AppSession.nextStarted(OpenSelectActivity.class);
        assertEquals("Motion at the door", launcher.getStringExtra("message"));
        assertEquals(7, launcher.getIntExtra("messageType", -1));
        assertTrue(helper.isFinishing());

        AppSession.startSignedIn();
        Activity dropped = AppSession.open(push());
        assertTrue(dropped.isFinishing());
        Intent next;
        while ((next = shadowOf(AppSession.app()).getNextStartedActivity()) != null) {
            assertNotEquals(OpenSelectActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
