package com.pelrelio.activity.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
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

/** Job 5's username registration: CustomRegisterActivity with the image code the service issues. */
@RunWith(RobolectricTestRunner.class)
public class CustomRegisterTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void userNameRegistrationTakesTheImageCode() {
        LoginActivity login = AppSession.start();
        login.findViewById(R.id.btn_login_register).performClick();
        Activity reg = AppSession.open(AppSession.nextStarted(RegResetPswActivity.class));
        reg.findViewById(R.id.tv_custom_register).performClick();
        Activity custom = AppSession.open(AppSession.nextStarted(CustomRegisterActivity.class));

        String name = "user" + System.nanoTime();
        String key = StringCodec.encode(name);
        type(custom, R.id.et_account, name);
        type(custom, R.id.et_password1, "newpass1");
        type(custom, R.id.et_password2, "newpass1");
        custom.findViewById(R.id.btn_get_verifycode).performClick();
        AppSession.await("image code issued", () -> SdkHost.get().issuedCode(key) != null);
        AppSession.passSeconds(1);
        String code = SdkHost.get().issuedCode(key);

        type(custom, R.id.et_verifycode, code + "9");
        custom.findViewById(R.id.btn_custom_register).performClick();
        AppSession.awaitToast(R.string.verifycode_null);

        type(custom, R.id.et_verifycode, code);
        ((android.widget.CheckBox) custom.findViewById(R.id.cb_agree)).setChecked(true);
        custom.findViewById(R.id.btn_custom_register).performClick();
        AppSession.awaitToast(R.string.successful_registration);
        AppSession.await("screen closed", custom::isFinishing);
        assertNotNull(SdkHost.get().account(key));
        assertNull(SdkHost.get().issuedCode(key));
        AppSession.signIn(login, name, "newpass1");
    }
}
