package com.pelrelio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.nordaren.core.sys.SdkRegistry;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.more.AccountTest;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.more.ActivityAbout;
import com.pelrelio.activity.test.CheckIpTestActivity;
import com.pelrelio.stub.WebServers;

import app.config.DevParaParser;
import util.RegionResolver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Jobs 6 (change password), 8 (agreement pages) and 10 (diagnostics). */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    static {
        // The host names the diagnostics screen resolves point at this machine.
        try {
            Path hosts = Files.createTempFile("hosts", "");
            StringBuilder names = new StringBuilder("127.0.0.1");
            for (String prefix : new String[] {"sh", "ca", "fr", "sg", "sp", "ru"}) {
                names.append(' ').append(prefix).append(".camhost.example");
            }
            Files.write(hosts, (names + "\n").getBytes(StandardCharsets.US_ASCII));
            System.setProperty("jdk.net.hosts.file", hosts.toString());
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    private static void type(Activity page, String oldPsw, String newPsw, String again) {
        ((EditText) page.findViewById(R.id.et_reset_input_old_psw)).setText(oldPsw);
        ((EditText) page.findViewById(R.id.et_reset_psw)).setText(newPsw);
        ((EditText) page.findViewById(R.id.et_reset_psw_re)).setText(again);
        page.findViewById(R.id.btn_reset_mod).performClick();
    }

    @Test
    public void changePasswordChecksTheFieldsThenSignsOutWithTheNewPasswordSet() {
        LoginActivity login = AppSession.start();
        String account = AppSession.register(AppSession.PASSWORD);
        V2MainActivity main = AppSession.signIn(login, account, AppSession.PASSWORD);
        AccountTest.openUserCenter(main);
        main.findViewById(R.id.modify_psw).performClick();
        Activity page = AppSession.open(AppSession.nextStarted(ResetPswHaveLoginActivity.class));

        type(page, AppSession.PASSWORD, "newpass1", "newpass2");
        AppSession.awaitToast(R.string.the_password_does_not_match);
        type(page, AppSession.PASSWORD, AppSession.PASSWORD, AppSession.PASSWORD);
        AppSession.awaitToast(R.string.modify_psw_old_not_eq_new);
        type(page, AppSession.PASSWORD, "newpass1", "newpass1");
        AppSession.awaitToast(R.string.modify_psw_success);
        AppSession.await("signed out", () -> SdkRegistry.getInstance().xmGetCurAccount() == null);
        assertTrue(page.isFinishing());

        AppSession.endRun();
        AppSession.signIn(AppSession.start(), account, "newpass1");
    }

    @Test
    public void privacyPageLoadsTheUrlForItsTypeRegionAndLanguage() {
        V2MainActivity main = AppSession.startSignedIn();
        AccountTest.openUserCenter(main);
        main.findViewById(R.id.about).performClick();
        Activity about = AppSession.open(AppSession.nextStarted(ActivityAbout.class));
        about.findViewById(R.id.vPrivacyPoliciesLayout).performClick();
        Activity page = AppSession.open(AppSession.nextStarted(AgreementWebActivity.class));
        WebView web = findWebView(page.getWindow().getDecorView());
        AppSession.await("the page load", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://127.0.0.1/Index/showFile?filetype=pravicy&nation="
                        + SdkRegistry.getInstance().xmGetUserLoginCountry() + "&lan=en&appid=153",
                shadowOf(web).getLastLoadedUrl());
    }

    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void diagnosticsPrintsItsLogAgainstTheServersOnThisMachine() throws Exception {
        WebServers.start();
        LoginActivity login = AppSession.start();
        login.findViewById(R.id.check_ip).performClick();
        Activity page = AppSession.open(AppSession.nextStarted(CheckIpTestActivity.class));
        TextView title = page.findViewById(R.id.tv_title);
        TextView log = page.findViewById(R.id.tv_content);
        AppSession.await("the host lookups", () -> log.getText().toString().contains("ru:127.0.0.1"));
        for (int checked = 1; checked <= 6; checked++) {
            int count = checked;
            AppSession.await("server check " + checked, () -> log.getText().toString().split("\u63a5\u53e3").length > count);
        }
        AppSession.await("the test sign-in", () -> "ip\u68c0\u6d4b\u5b8c\u6210".contentEquals(title.getText()));
        String text = log.getText().toString();
        for (String prefix : new String[] {"sh", "ca", "fr", "sg", "sp", "ru"}) {
            assertTrue(text, text.contains(prefix + ":127.0.0.1\n"));
        }
        assertNull(SdkRegistry.getInstance().xmGetCurAccount());
        // Each server was checked from its own country (whose server code the app got on the way),
        // then the app is back in the user's region.
        for (String country : new String[] {"CN", "US", "LI", "AM", "AR", "RU"}) {
            assertEquals(country.toLowerCase(), DevParaParser.toServerCode(country));
        }
        assertEquals(AppSession.REGION, RegionResolver.getCountryCode());
        AppSession.await("the user's server", () -> "us".equals(SdkRegistry.getInstance().xmGetServerCode()));
    }
}
