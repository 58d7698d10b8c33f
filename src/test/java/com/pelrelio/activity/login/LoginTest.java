package com.pelrelio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nordaren.core.sys.SdkRegistry;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.independent.ActivityCountryChoice;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prefs.AutoLoginStore;
import util.RegionResolver;

/** Job 2: sign-in on LoginActivity, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    @Test
    public void withoutRegionTheCountryIsChosenFirstThenSignInOpensTheMainWindowWithItsCamera() {
        AppSession.start();
        String account = AppSession.register(AppSession.PASSWORD);
        RegionResolver.setCountryCode("");

        LoginActivity login = AppSession.start();
        AppSession.typeAndSignIn(login, account, AppSession.PASSWORD);
        AppSession.tapInLatestDialog(R.string.confirm);
        Intent choice = AppSession.nextStarted(ActivityCountryChoice.class);
        Activity countries = AppSession.open(choice);
        ((EditText) countries.findViewById(R.id.filter_edit)).setText("United States");
        ListView list = countries.findViewById(R.id.country_lvcountry);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppSession.tapInLatestDialog(R.string.confirm);
        assertTrue(countries.isFinishing());
        assertEquals("US", RegionResolver.getCountryCode());
        shadowOf(login).receiveResult(choice, Activity.RESULT_CANCELED, null);

        V2MainActivity main = AppSession.signIn(login, account, AppSession.PASSWORD, "LOGINCAM1");
        AppSession.await("the camera in the device list", () -> AppSession.visibleTexts(main).contains("LOGINCAM1"));
    }

    @Test
    public void unknownAccountAndWrongPasswordAreToldApart() {
        LoginActivity login = AppSession.start();
        String account = AppSession.register(AppSession.PASSWORD);
        AppSession.typeAndSignIn(login, AppSession.newAccountName(), AppSession.PASSWORD);
        AppSession.awaitToast(R.string.the_account_is_not_exist);
        AppSession.typeAndSignIn(login, account, "wrong-password");
        AppSession.awaitToast(R.string.incorrect_password);
        assertNull(SdkRegistry.getInstance().xmGetCurAccount());
        assertNull(AppSession.nextStarted());
    }

    @Test
    public void sixCharactersEnableTheSignInButton() {
        LoginActivity login = AppSession.start();
        EditText password = login.findViewById(R.id.et_login_password);
        password.setText("12345");
        assertFalse(login.findViewById(R.id.btn_login_login).isClickable());
        password.setText("123456");
        assertTrue(login.findViewById(R.id.btn_login_login).isClickable());
    }

    @Test
    public void savedAccountIsOfferedInTheDropDownAndCanBeDeleted() {
        LoginActivity login = AppSession.start();
        String account = AppSession.register(AppSession.PASSWORD);
        AppSession.signIn(login, account, AppSession.PASSWORD);
        AppSession.endRun();
        AutoLoginStore.setAutoLogin(login, false);

        LoginActivity next = AppSession.start();
        AutoCompleteTextView list = next.findViewById(R.id.et_login_account);
        AppSession.await("account drop-down", () -> list.getAdapter() != null);
        int count = list.getAdapter().getCount();
        int row = -1;
        for (int i = 0; i < count; i++) {
            if (account.equals(list.getAdapter().getItem(i))) {
                row = i;
            }
        }
        assertTrue("saved account not offered", row >= 0);
        list.getAdapter().getView(row, null, new FrameLayout(next)).findViewById(R.id.btn_delete).performClick();
        assertEquals(count - 1, list.getAdapter().getCount());
        assertEquals("", list.getText().toString());
    }
}
