package com.pelrelio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.startup.InitializationProvider;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.stub.SdkHost;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.login.V2GuideActivity;
import com.pelrelio.activity.main.V2MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.config.DevParaParser;
import app.task.FetchTask;
import codec.StringCodec;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import prefs.AutoLoginStore;
import util.RegionResolver;

/**
 * The shared test fixture: the program started at its launcher on the SDK stand-in, an account
 * created through the SDK's public calls, sign-in through LoginActivity's own fields and button,
 * and cameras brought online and bound to the signed-in account.
 */
public final class AppSession {

    public static final String REGION = "US";
    public static final String PASSWORD = "secret1";
    /** Model code (first part of the dev para) the camera type table gives the low power camera type. */
    public static final String LOW_POWER_MODEL = "LPC1";
    /** Polls of {@link #await}: 50 ms of the main looper's clock and 25 ms of real time each. */
    private static final int MAX_POLLS = 1200;

    private static int accountCount = 0;
    /** The activities this run opened, for {@link #endRun}. */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    private AppSession() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * For @Before: starts the providers and seeds what the app keeps from its configuration server
     * (the chosen region, its server code, the servers' addresses, all on this machine, the
     * device models and the camera type table).
     */
    public static void setUp() {
        opened.clear();
        Robolectric.setupContentProvider(InitializationProvider.class);
        RegionResolver.init(app());
        RegionResolver.setCountryCode(REGION);
        DevParaParser.getPrefs(app()).edit()
                .putString("__XM_SDK_SERVER_SP__" + REGION, REGION.toLowerCase())
                .putString("__XM_SDK_IP_SP", "{\"us\":\"127.0.0.1\",\"webcn\":\"127.0.0.1\",\"weben\":\"127.0.0.1\"}")
                .putString("__XM_SDK_MODel_SP", "[{\"ar\":\"IPC\",\"ra\":\"C1\"}]")
                .putString("__XM_SDK_CAMERATYPE_SP", "[{\"para\":\"" + LOW_POWER_MODEL + "\",\"type\":" + XmDevice.BASE_STATION_LOW_POWER + "}]")
                .commit();
    }

    /** For @After: signs the SDK out so the next test starts without an account. */
    public static void tearDown() {
        if (SdkRegistry.getInstance().xmGetCurAccount() != null) {
            SdkRegistry.getInstance().xmLogout();
        }
    }

    /**
     * Starts the manifest's launcher and follows the screens it opens (tapping the first-run guide)
     * to the sign-in screen, then waits for the SDK's init the sign-in screen starts (once a region
     * is chosen).
     */
    public static LoginActivity start() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // screens the last run asked for are not part of this start
        }
        Intent launch = launcher();
        for (int i = 0; i < 5 && launch != null; i++) {
            Activity shown = open(launch);
            if (shown instanceof LoginActivity) {
                if (!RegionResolver.getCountryCode().isEmpty()) {
                    await("SDK init", () -> SdkRegistry.getInstance().isInited());
                }
                return (LoginActivity) shown;
            }
            if (shown instanceof V2GuideActivity) {
                shown.findViewById(R.id.img_guide).performClick();
            }
            launch = nextStarted();
        }
        throw new AssertionError("the sign-in screen did not open");
    }

    /**
     * Ends this run of the program as the system ends its process: its activities are gone and the
     * SDK holds no session; what the app stored stays (the auto-login flag the sign-out event
     * would clear is kept as it was).
     */
    public static void endRun() {
        for (ActivityController<? extends Activity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
        boolean autoLogin = AutoLoginStore.isAutoLogin(app());
        tearDown();
        AutoLoginStore.setAutoLogin(app(), autoLogin);
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // nothing of the ended run starts anything
        }
    }

    /** The intent the home screen starts the manifest's launcher with. */
    public static Intent launcher() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        return launch.setClassName(app(), app().getPackageManager().queryIntentActivities(launch, 0)
                .get(0).activityInfo.name);
    }

    /** The phone's active network reaches the internet (Robolectric's default network does not say so). */
    public static void onInternet() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Builds the activity an intent names and takes it to resumed. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app starts, or null when none is started within the polls. */
    public static Intent nextStarted() {
        AtomicReference<Intent> next = new AtomicReference<>();
        poll(() -> {
            next.set(shadowOf(app()).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    /** The next activity the app starts, which must be of this type. */
    public static Intent nextStarted(Class<? extends Activity> type) {
        Intent next = nextStarted();
        assertNotNull(type.getSimpleName() + " was not started (last toast: " + ShadowToast.getTextOfLatestToast() + ")", next);
        assertTrue("started " + next.getComponent() + " instead of " + type.getSimpleName(),
                next.getComponent().getClassName().equals(type.getName()));
        return next;
    }

    /** Lets the app run (main looper, the services it started, the SDK's threads) until the condition holds. */
    public static void await(String what, BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what, poll(condition));
    }

    /** Waits until the SDK's background tasks have ended: it refuses a task of a kind while one of that kind runs. */
    public static void awaitSdkTasks() {
        await("the SDK's background tasks", () -> ((ThreadPoolExecutor) FetchTask.executor).getActiveCount() == 0);
    }

    /** Lets this many seconds pass on the app's clock, a second at a time (timers on other threads tick). */
    public static void passSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean poll(BooleanSupplier condition) {
        for (int i = 0; i < MAX_POLLS; i++) {
            runStartedServices();
            destroyFinished();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Takes the activities that finished through the rest of their life, as the system does soon after. */
    private static void destroyFinished() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(opened)) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Runs the services the app started, as the system would (Robolectric only records them). */
    public static void runStartedServices() {
        Intent started;
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(started.getComponent().getClassName())
                        .asSubclass(Service.class);
                Robolectric.buildService(type, started).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static synchronized String newAccountName() {
        return "user" + (++accountCount) + "@example.com";
    }

    /** Registers a new account through the SDK's public calls with the code the service sent to it. */
    public static String register(String password) {
        String account = newAccountName();
        await("SDK init", () -> SdkRegistry.getInstance().isInited());
        call("verification code", done -> SdkRegistry.getInstance().xmGetAccountManager().xmGetVerifycode(account, done));
        String code = SdkHost.get().issuedCode(StringCodec.encode(account));
        call("register", done -> SdkRegistry.getInstance().xmGetAccountManager().xmRegisterAccount(account, code, password, done));
        return account;
    }

    private interface SimpleCall {
        void run(OnXmSimpleListener done) throws Exception;
    }

    private static void call(String what, SimpleCall call) {
        AtomicReference<XmErrInfo> error = new AtomicReference<>();
        AtomicReference<Boolean> answered = new AtomicReference<>(false);
        try {
            call.run(new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    answered.set(true);
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    error.set(errInfo);
                    answered.set(true);
                }
            });
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        await(what, answered::get);
        assertNull(what + " failed: " + error.get(), error.get());
    }

    /** Types account and password into the sign-in screen and taps its sign-in button. */
    public static void typeAndSignIn(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login_login).performClick();
    }

    /**
     * Signs in through the sign-in screen, binds a camera for each uuid to the account and opens
     * the main window the sign-in started.
     */
    public static V2MainActivity signIn(LoginActivity login, String account, String password, String... cameraUuids) {
        typeAndSignIn(login, account, password);
        Intent main = nextStarted(V2MainActivity.class);
        for (String uuid : cameraUuids) {
            bindCamera(uuid);
        }
        return (V2MainActivity) open(main);
    }

    /** Starts the app, registers a new account and signs in with it; cameras as in {@link #signIn}. */
    public static V2MainActivity startSignedIn(String... cameraUuids) {
        LoginActivity login = start();
        return signIn(login, register(PASSWORD), PASSWORD, cameraUuids);
    }

    /**
     * A camera switched on in pairing mode on the stand-in hears the SDK's Wi-Fi bind broadcast,
     * joins and is bound to the signed-in account.
     */
    public static XmDevice bindCamera(String uuid) {
        // A camera switched on before keeps the card that is in it.
        SdkHost.get().powerOnCamera(uuid, "IPC-C1");
        return bindPowered(uuid);
    }

    /** As above, the camera with a TF card of tfCardMb in it (0: none). */
    public static XmDevice bindCamera(String uuid, int tfCardMb) {
        SdkHost.get().powerOnCamera(uuid, "IPC-C1", tfCardMb);
        return bindPowered(uuid);
    }

    private static XmDevice bindPowered(String uuid) {
        AtomicReference<XmDevice> added = new AtomicReference<>();
        AtomicReference<XmErrInfo> error = new AtomicReference<>();
        SdkRegistry.getInstance().xmGetBinderManager().setOnBindListener(new OnXmBindListener() {
            @Override
            public void addedSuccess(XmDevice device) {
                added.set(device);
            }

            @Override
            public void addedBySelf(String id, String deviceName) {
            }

            @Override
            public void addedByOther(String id, String deviceName) {
            }

            @Override
            public void addErr(String id, XmErrInfo errInfo) {
                error.set(errInfo);
            }

            @Override
            public void onDevConnectMgrErr(String reason) {
            }
        });
        SdkRegistry.getInstance().xmGetBinderManager().beginWork(app(), "HomeWifi", "wifi-pass");
        await("bind " + uuid, () -> added.get() != null || error.get() != null);
        SdkRegistry.getInstance().xmGetBinderManager().exitAllWork();
        assertNull("bind failed: " + error.get(), error.get());
        return added.get();
    }

    /** The texts the activity's window shows, one a line. */
    public static String visibleTexts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collectTexts(View v, StringBuilder out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps the view that shows this text in the dialog shown last. */
    public static void tapInLatestDialog(int textRes) {
        String text = app().getString(textRes);
        AtomicReference<View> view = new AtomicReference<>();
        await("a dialog showing \"" + text + "\"", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            view.set(dialog == null || !dialog.isShowing() ? null : findText(dialog.getWindow().getDecorView(), text));
            return view.get() != null;
        });
        view.get().performClick();
    }

    /** Waits until the dialog shown last shows this text. */
    public static void awaitDialogText(int textRes) {
        String text = app().getString(textRes);
        await("a dialog showing \"" + text + "\"", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
    }

    /** The first shown view with this id under v, or null. */
    public static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of this type under v (v itself included), or null. */
    public static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view with exactly this text, or null. */
    public static View findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a toast with this text has been shown (plain or with the app's toast layout). */
    public static void awaitToast(int textRes) {
        String text = app().getString(textRes);
        await("toast \"" + text + "\"", () -> {
            if (ShadowToast.showedToast(text)) {
                return true;
            }
            for (Toast toast : shadowOf(app()).getShownToasts()) {
                if (toast.getView() != null && findTextAnywhere(toast.getView(), text)) {
                    return true;
                }
            }
            return false;
        });
    }

    private static boolean findTextAnywhere(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (findTextAnywhere(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Hands the result a finished activity set back to the activity that started it with this intent. */
    public static void returnResult(Activity finished, Activity caller, Intent started) {
        assertTrue(finished.getClass().getSimpleName() + " has not finished", finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
