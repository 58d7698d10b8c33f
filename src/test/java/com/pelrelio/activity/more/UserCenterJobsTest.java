package com.pelrelio.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.login.AgreementWebActivity;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.web.PwWebView;
import com.pelrelio.activity.web.WebViewActivity;
import com.nordaren.core.sys.SdkRegistry;
import com.pelrelio.stub.WebServers;
import com.pelrelio.widget.switchbtn.PwSwitch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import app.files.StoragePaths;
import logfile.LogPaths;
import util.ActivityUtils;

/** The user center's jobs, each from the program's start: signed in, the user center tab, then its item. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest {

    private WebServers servers;

    @Before
    public void setUp() throws Exception {
        servers = WebServers.start();
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    /**
     * Signs in and switches to the user center tab (the fourth). The tab host's own switch: the
     * shown tab labels are not in its TabWidget here, so they take no tap.
     */
    private static V2MainActivity userCenter() {
        V2MainActivity main = AppSession.startSignedIn();
        android.widget.TabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(3);
        AppSession.await("user center", () -> main.findViewById(R.id.about) != null);
        return main;
    }

    private static <T extends Activity> T tapAndOpen(Activity on, int item, Class<T> screen) {
        on.findViewById(item).performClick();
        return screen.cast(AppSession.open(AppSession.nextStarted(screen)));
    }

    @Test
    public void job1About() {
        ActivityAbout about = tapAndOpen(userCenter(), R.id.about, ActivityAbout.class);
        String texts = AppSession.visibleTexts(about);
        assertTrue(texts, texts.contains(about.getString(R.string.current_version, "v2.1.0") + "(210)"));
        assertTrue(texts, texts.contains("@support.example"));

        AgreementWebActivity privacy = tapAndOpen(about, R.id.vPrivacyPoliciesLayout, AgreementWebActivity.class);
        String page = shadowOf(findWebView(privacy)).getLastLoadedUrl();
        assertTrue(page, page.contains("/Index/showFile"));
        AgreementWebActivity provision = tapAndOpen(about, R.id.vUserAgreementLayout, AgreementWebActivity.class);
        String page2 = shadowOf(findWebView(provision)).getLastLoadedUrl();
        assertTrue(page2, page2.contains("/Index/showFile") && !page2.equals(page));
    }

    @Test
    public void job2AppSettings() {
        V2MainActivity main = userCenter();
        ActivityAppSetting settings = tapAndOpen(main, R.id.app_setting, ActivityAppSetting.class);
        PwSwitch sound = settings.findViewById(R.id.sound_switch);
        PwSwitch screen = settings.findViewById(R.id.screen_switch);
        assertTrue(sound.getState() && screen.getState());
        sound.performClick();
        screen.performClick();
        settings.finish();

        ActivityAppSetting again = tapAndOpen(main, R.id.app_setting, ActivityAppSetting.class);
        assertFalse(((PwSwitch) again.findViewById(R.id.sound_switch)).getState());
        assertFalse(((PwSwitch) again.findViewById(R.id.screen_switch)).getState());
    }

    @Test
    public void job3Feedback() throws Exception {
        ActivityProblemFeedback feedback = tapAndOpen(userCenter(), R.id.feedback, ActivityProblemFeedback.class);
        feedback.findViewById(R.id.problem_btn_send).performClick();
        assertEquals(feedback.getString(R.string.please_select_qusetion_type), latestToast());

        feedback.findViewById(R.id.rl_qustion_type).performClick();
        ListView types = shadowOf(AppSession.app()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        shadowOf(types).populateItems();
        types.performItemClick(types.getChildAt(1), 1, 1);
        feedback.findViewById(R.id.problem_btn_send).performClick();
        assertEquals(feedback.getString(R.string.problem_or_proposal), latestToast());

        // The mail server not reachable (its setting points at a closed port): the mail can't go.
        ((EditText) feedback.findViewById(R.id.problem_describ)).setText("The camera drops off the network at night");
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(WebServers.MAIL_PROPERTY, "127.0.0.1:" + closed.getLocalPort());
        }
        feedback.findViewById(R.id.problem_btn_send).performClick();
        String failed = feedback.getString(R.string.failed_to_send_message);
        AppSession.await("failure toast", () -> failed.equals(latestToast()));

        // With the mail server back it goes, with the zipped logs attached.
        WebServers.start();
        feedback.findViewById(R.id.problem_btn_send).performClick();
        String thanks = feedback.getString(R.string.thanks_for_your_proposal);
        AppSession.await("thanks toast", () -> thanks.equals(latestToast()));
        assertTrue(feedback.isFinishing());
        MimeMessage mail = null;
        for (MimeMessage m : servers.mails()) {
            if (m.getSubject().startsWith("[bind]")) {
                mail = m;
            }
        }
        assertNotNull(mail);
        assertEquals("devteam@support.example", mail.getAllRecipients()[0].toString());
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        assertTrue(String.valueOf(parts.getBodyPart(0).getContent()).contains("content:The camera drops off the network at night"));
        String zip = new File(LogPaths.getZipFilePath(feedback)).getName();
        boolean zipped = false;
        for (int i = 1; i < parts.getCount(); i++) {
            zipped |= zip.equals(parts.getBodyPart(i).getFileName());
        }
        assertTrue(zipped);
    }

    @Test
    public void job4PagesCacheAndCountry() throws Exception {
        V2MainActivity main = userCenter();
        ActivityManual manual = tapAndOpen(main, R.id.manual, ActivityManual.class);
        assertTrue(AppSession.visibleTexts(manual).contains(manual.getString(R.string.help_manual)));
        manual.finish();

        main.findViewById(R.id.rl_transfer_order).performClick();
        Intent order = AppSession.nextStarted(ActivityWebview.class);
        assertTrue(order.getStringExtra("KEY_CODE_URL").endsWith("/Index/transfer_index"));
        AppSession.open(order).finish();

        main.findViewById(R.id.clear).performClick();
        String none = main.getString(R.string.clear_no_file);
        AppSession.await("nothing to clear", () -> none.equals(latestToast()));
        File cached = new File(StoragePaths.getCloudDir(), "cam1/clip.jpg");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        main.findViewById(R.id.clear).performClick();
        String cleared = main.getString(R.string.clear_suc);
        AppSession.await("cache cleared", () -> cleared.equals(latestToast()));
        assertFalse(cached.exists());

        main.findViewById(R.id.choise_country).performClick();
        android.view.View confirm = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.confirm));
        confirm.performClick();
        AppSession.nextStarted(com.pelrelio.activity.independent.ActivityCountryChoice.class);
    }

    @Test
    public void job4H5Page() throws Exception {
        servers.addAd("5", servers.address() + "/ad/cloud.png", servers.address() + "/h5/cloud-offer");
        V2MainActivity main = AppSession.startSignedIn();
        // The list asks for its ads once it has waited (5 s) for devices that an empty account won't get.
        AppSession.await("the ad (requests: " + servers.requests() + ")", () -> adShown(main));
        main.findViewById(R.id.vImage).performClick();
        WebViewActivity page = (WebViewActivity) AppSession.open(AppSession.nextStarted(WebViewActivity.class));
        WebView web = findWebView(page);
        assertEquals(servers.address() + "/h5/cloud-offer", shadowOf(web).getLastLoadedUrl());

        PwWebView bridge = (PwWebView) shadowOf(web).getJavascriptInterface("PwAndroid");
        JSONObject app = new JSONObject(bridge.jsBridgeWithResult("{\"method\":\"jsGetAppInfo\"}"));
        assertEquals(ActivityUtils.getVersionName(page), app.getString("appVersion"));
        JSONObject account = new JSONObject(bridge.jsBridgeWithResult("{\"method\":\"jsGetAccountInfo\"}"));
        assertEquals(String.valueOf(SdkRegistry.getInstance().xmGetCurAccount().getmUserId()), account.getString("userId"));
        assertEquals("us", account.getString("serverCode"));
    }

    @Test
    public void job5AlexaLinking() {
        V2MainActivity main = userCenter();
        main.findViewById(R.id.vVoiceAccess).performClick();
        ActivityController<ActivityAlexa> screen = Robolectric.buildActivity(ActivityAlexa.class,
                AppSession.nextStarted(ActivityAlexa.class)).setup();
        ActivityAlexa alexa = screen.get();
        TextView content = alexa.findViewById(R.id.vContent);
        assertEquals(alexa.getString(R.string.alexa_query_content), content.getText().toString());

        // Sign in to the linking service (code, token), then the assistant's page opens.
        alexa.findViewById(R.id.vFuncButton).performClick();
        Intent assistant = AppSession.nextStarted();
        assertEquals(Intent.ACTION_VIEW, assistant.getAction());
        // The assistant sends the user back with its code: not bound yet.
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alexa-return://link?code="
                + WebServers.assistantCode(assistant.getDataString()))));
        String canBind = alexa.getString(R.string.alexa_want_bind_content);
        AppSession.await("bind state", () -> canBind.equals(content.getText().toString()));

        alexa.findViewById(R.id.vFuncButton).performClick();
        String bound = alexa.getString(R.string.alexa_have_bind_content);
        AppSession.await("bound", () -> bound.equals(content.getText().toString()));
        assertEquals(bound, latestToast());

        alexa.findViewById(R.id.vFuncButton).performClick();
        String done = alexa.getString(R.string.set_suc);
        AppSession.await("unbound", () -> done.equals(latestToast()) && canBind.equals(content.getText().toString()));

        // The service down: the bind fails.
        servers.setRefusing(true);
        alexa.findViewById(R.id.vFuncButton).performClick();
        String failure = alexa.getString(R.string.connect_failure);
        AppSession.await("failure", () -> failure.equals(latestToast()));
        assertEquals(canBind, content.getText().toString());
    }

    private static boolean adShown(Activity main) {
        return main.findViewById(R.id.h5_ad_layout) != null && main.findViewById(R.id.h5_ad_layout).isShown();
    }

    /** The text of the latest toast, plain or with the app's toast layout. */
    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView text = find(toast.getView(), TextView.class);
            return text == null ? null : text.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static WebView findWebView(Activity activity) {
        AppSession.await("a page", () -> find(activity.getWindow().getDecorView(), WebView.class) != null
                && shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl() != null);
        return find(activity.getWindow().getDecorView(), WebView.class);
    }

    /** The shown text view with this text. */
    private static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && v.isShown() && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <V> V find(android.view.View v, Class<V> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                V found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
