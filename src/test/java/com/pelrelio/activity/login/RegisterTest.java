package com.pelrelio.activity.login;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import codec.StringCodec;

/** Jobs 5 and 6: register (the way in: FirstStartRegisterTest) and forgot password (RegResetPswActivity → VerificationCodeActivity). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the new password twice on the verification screen and confirms. */
    static void confirmPasswords(Activity verify, String password, String again) {
        type(verify, R.id.et_register_psw, password);
        type(verify, R.id.et_register_psw_re, again);
        verify.findViewById(R.id.btn_veri_comfirm).performClick();
    }

    /** Asks for a code for the account on the given screen and types the one the service sent. */
    static void getAndTypeCode(Activity screen, String account) {
        type(screen, R.id.et_account, account);
        screen.findViewById(R.id.btn_get_verifycode).performClick();
        AppSession.await("code sent", () -> SdkHost.get().issuedCode(StringCodec.encode(account)) != null);
        type(screen, R.id.et_verifycode, SdkHost.get().issuedCode(StringCodec.encode(account)));
        AppSession.passSeconds(2);
    }

    @Test
    public void badAccountWrongCodeAndUnequalPasswordsAreRefused() {
        LoginActivity login = AppSession.start();
        login.findViewById(R.id.btn_login_register).performClick();
        Activity reg = AppSession.open(AppSession.nextStarted(RegResetPswActivity.class));
        type(reg, R.id.et_account, "not-an-account");
        reg.findViewById(R.id.btn_get_verifycode).performClick();
        AppSession.awaitToast(R.string.account_format_error);

        String account = AppSession.newAccountName();
        getAndTypeCode(reg, account);
        String sent = SdkHost.get().issuedCode(StringCodec.encode(account));
        type(reg, R.id.et_verifycode, sent.equals("000000") ? "111111" : "000000");
        reg.findViewById(R.id.cb_agree).performClick();
        reg.findViewById(R.id.btn_check_verifycode).performClick();
        AppSession.awaitToast(R.string.incorrect_code);
        assertNull(AppSession.nextStarted());

        type(reg, R.id.et_verifycode, sent);
        reg.findViewById(R.id.btn_check_verifycode).performClick();
        Activity verify = AppSession.open(AppSession.nextStarted(VerificationCodeActivity.class));
        confirmPasswords(verify, "newpass1", "newpass2");
        AppSession.awaitToast(R.string.the_password_does_not_match);
        assertNull(SdkHost.get().account(StringCodec.encode(account)));
    }

    @Test
    public void forgotPasswordSetsANewOneAndTheOldNoLongerSignsIn() {
        LoginActivity login = AppSession.start();
        String account = AppSession.newAccountName();
        SdkHost.get().createAccount(StringCodec.encode(account), AppSession.PASSWORD);
        login.findViewById(R.id.btn_login_forget_psw).performClick();
        Intent regIntent = AppSession.nextStarted(RegResetPswActivity.class);
        Activity reset = AppSession.open(regIntent);
        getAndTypeCode(reset, account);
        reset.findViewById(R.id.btn_check_verifycode).performClick();
        Intent verifyIntent = AppSession.nextStarted(VerificationCodeActivity.class);
        Activity verify = AppSession.open(verifyIntent);
        confirmPasswords(verify, "changed1", "changed1");
        AppSession.awaitToast(R.string.reset_psw_success);
        AppSession.await("verification screen closed", verify::isFinishing);
        AppSession.returnResult(verify, reset, verifyIntent);

        AppSession.typeAndSignIn(login, account, AppSession.PASSWORD);
        AppSession.awaitToast(R.string.incorrect_password);
        AppSession.signIn(login, account, "changed1");
    }
}
