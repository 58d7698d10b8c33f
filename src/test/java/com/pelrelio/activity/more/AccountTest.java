package com.pelrelio.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import codec.StringCodec;

/** Job 9: sign out and delete the account from the user center. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    /** The user center tab (the fourth) of the main window, shown. */
    public static void openUserCenter(V2MainActivity main) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppSession.await("user center", () -> main.findViewById(R.id.btn_log_out) != null);
    }

    @Test
    public void signOutClearsThePushTokenAndReturnsToSignIn() {
        LoginActivity login = AppSession.start();
        String account = AppSession.register(AppSession.PASSWORD);
        V2MainActivity main = AppSession.signIn(login, account, AppSession.PASSWORD);
        openUserCenter(main);
        main.findViewById(R.id.btn_log_out).performClick();
        AppSession.nextStarted(LoginActivity.class);
        assertNull(SdkRegistry.getInstance().xmGetCurAccount());
        assertEquals("", SdkHost.get().account(StringCodec.encode(account)).getPushToken());
    }

    @Test
    public void deleteAccountChecksPasswordAndCodeThenTheAccountIsGone() {
        LoginActivity login = AppSession.start();
        String account = AppSession.register(AppSession.PASSWORD);
        V2MainActivity main = AppSession.signIn(login, account, AppSession.PASSWORD);
        openUserCenter(main);
        main.findViewById(R.id.rl_delete_account).performClick();
        Intent explainIntent = AppSession.nextStarted(DeleteAccountExplainActivity.class);
        Activity explain = AppSession.open(explainIntent);
        explain.findViewById(R.id.btn_agree).performClick();
        explain.findViewById(R.id.btn_agree).performClick();
        Intent deleteIntent = AppSession.nextStarted(DeleteAccountActivity.class);
        Activity delete = AppSession.open(deleteIntent);

        delete.findViewById(R.id.btn_delete_account).performClick();
        AppSession.awaitToast(R.string.pwd_null);
        ((EditText) delete.findViewById(R.id.et_password)).setText(AppSession.PASSWORD);
        delete.findViewById(R.id.btn_delete_account).performClick();
        AppSession.await("code shown", () -> delete.findViewById(R.id.btn_get_verifycode).getVisibility() == View.GONE);
        delete.findViewById(R.id.btn_delete_account).performClick();
        AppSession.awaitToast(R.string.enter_verification_code);
        ((EditText) delete.findViewById(R.id.et_verifycode)).setText(SdkHost.get().issuedCode(StringCodec.encode(account)));
        delete.findViewById(R.id.btn_delete_account).performClick();
        AppSession.tapInLatestDialog(R.string.confirm);
        AppSession.awaitToast(R.string.delete_account_suc);
        AppSession.await("delete screen closed", delete::isFinishing);

        AppSession.returnResult(delete, explain, deleteIntent);
        assertEquals(1001, shadowOf(explain).getResultCode());
        assertNull(SdkHost.get().account(StringCodec.encode(account)));

        // The user center signs out on result 1001: the sign-in screen, where the account is refused.
        AppSession.returnResult(explain, main, explainIntent);
        LoginActivity again = (LoginActivity) AppSession.open(AppSession.nextStarted(LoginActivity.class));
        assertNull(SdkRegistry.getInstance().xmGetCurAccount());
        AppSession.onInternet();
        AppSession.typeAndSignIn(again, account, AppSession.PASSWORD);
        AppSession.awaitToast(R.string.the_account_is_not_exist);
    }
}
