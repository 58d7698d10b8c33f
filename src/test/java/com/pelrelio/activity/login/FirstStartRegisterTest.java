package com.pelrelio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import util.RegionResolver;

/**
 * Job 5: register on a first start (no region chosen, the SDK not started yet), right after the
 * region is chosen; its own class, so that the SDK is as fresh as on a phone's first start.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartRegisterTest {

    @Before
    public void setUp() {
        AppSession.setUp();
        RegionResolver.setCountryCode("");
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    @Test
    public void registerRightAfterChoosingTheRegionThenSignInWithTheNewAccount() {
        LoginActivity login = AppSession.start();
        login.findViewById(R.id.btn_login_register).performClick();
        AppSession.tapInLatestDialog(R.string.confirm);
        Intent choice = AppSession.nextStarted(ActivityCountryChoice.class);
        Activity countries = AppSession.open(choice);
        ListView list = countries.findViewById(R.id.country_lvcountry);
        RegisterTest.type(countries, R.id.filter_edit, "United States");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppSession.tapInLatestDialog(R.string.confirm);
        shadowOf(login).receiveResult(choice, Activity.RESULT_CANCELED, null);

        // Register at once: the SDK's start that this tap begins is still under way.
        login.findViewById(R.id.btn_login_register).performClick();
        Intent regIntent = AppSession.nextStarted(RegResetPswActivity.class);
        Activity reg = AppSession.open(regIntent);
        String account = AppSession.newAccountName();
        RegisterTest.getAndTypeCode(reg, account);
        AppSession.awaitToast(R.string.we_have_send_email);
        reg.findViewById(R.id.cb_agree).performClick();
        reg.findViewById(R.id.btn_check_verifycode).performClick();

        Intent verifyIntent = AppSession.nextStarted(VerificationCodeActivity.class);
        Activity verify = AppSession.open(verifyIntent);
        RegisterTest.confirmPasswords(verify, "newpass1", "newpass1");
        AppSession.awaitToast(R.string.successful_registration);
        AppSession.await("verification screen closed", verify::isFinishing);

        AppSession.returnResult(verify, reg, verifyIntent);
        AppSession.returnResult(reg, login, regIntent);
        AppSession.nextStarted(V2MainActivity.class);
        assertEquals(account, SdkRegistry.getInstance().xmGetCurAccount().getmUsername());
    }
}
