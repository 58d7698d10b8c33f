package com.nordaren.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAppType;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.stub.SdkHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.config.DevParaParser;
import codec.StringCodec;
import config.AppConfig;
import listener.AlarmListener;
import listener.LoginedListener;
import util.RegionResolver;

/**
 * The SDK's public calls as the app makes them, against the stand-in of its native library:
 * init, register and login, a wrong password, binding a camera and the device list, a setting
 * set and read back, and events reaching registered listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkAccountDeviceTest {

    private static final long WAIT_SECONDS = 120;
    private static int accountCount = 0;

    private Application app;
    private SdkRegistry sdk;

    /** The outcome of one asynchronous SDK call. */
    private static final class Result<T> {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<T> value = new AtomicReference<>();
        final AtomicReference<XmErrInfo> error = new AtomicReference<>();

        OnXmListener<T> listener() {
            return new OnXmListener<T>() {
                @Override
                public void onSuc(T t) {
                    value.set(t);
                    done.countDown();
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    error.set(errInfo);
                    done.countDown();
                }
            };
        }

        OnXmSimpleListener simple() {
            return new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    done.countDown();
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    error.set(errInfo);
                    done.countDown();
                }
            };
        }

        Result<T> await() throws InterruptedException {
            assertTrue("no answer in time", done.await(WAIT_SECONDS, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The application node's meta-data the SDK checks at init (see AppConfig).
        Bundle meta = new Bundle();
        meta.putInt(AppConfig.META_TYPE_ID, XmAppType.PELRELIO.value);
        meta.putString(AppConfig.META_TYPE_PREFIX, "TEST");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // The server configuration the app keeps from its configuration server: the server code
        // of the chosen country, the servers' addresses (with the configuration servers' own
        // hosts) and the device models.
        RegionResolver.init(app);
        RegionResolver.setCountryCode("US");
        DevParaParser.getPrefs(app).edit()
                .putString("__XM_SDK_SERVER_SP__US", "us")
                .putString("__XM_SDK_IP_SP", "{\"us\":\"10.20.30.40\",\"webcn\":\"config-cn.example\",\"weben\":\"config-en.example\"}")
                .putString("__XM_SDK_MODel_SP", "[{\"ar\":\"IPC\",\"ra\":\"C1\"}]")
                .commit();
        sdk = SdkRegistry.getInstance();
        Result<Void> init = new Result<>();
        sdk.xmInitWithCountryCode(app, init.simple());
        init.await();
        assertNull("init failed: " + init.error.get(), init.error.get());
    }

    @After
    public void tearDown() {
        if (sdk.xmGetCurAccount() != null) {
            sdk.xmLogout();
        }
    }

    private static synchronized String newAccountName() {
        return "user" + (++accountCount) + "@example.com";
    }

    /** Registers the account with the verification code the service sent to it. */
    private void register(String account, String password) throws Exception {
        Result<Void> code = new Result<>();
        sdk.xmGetAccountManager().xmGetVerifycode(account, code.simple());
        code.await();
        assertNull("verification code not sent: " + code.error.get(), code.error.get());
        String sent = SdkHost.get().issuedCode(StringCodec.encode(account));
        assertNotNull(sent);

        Result<Void> reg = new Result<>();
        sdk.xmGetAccountManager().xmRegisterAccount(account, sent, password, reg.simple());
        reg.await();
        assertNull("register failed: " + reg.error.get(), reg.error.get());
    }

    private Result<XmAccount> login(String account, String password) throws Exception {
        Result<XmAccount> login = new Result<>();
        sdk.xmLogin(account, password, login.listener());
        return login.await();
    }

    @Test
    public void registeredAccountLogsIn() throws Exception {
        String account = newAccountName();
        register(account, "secret1");

        Result<Boolean> exists = new Result<>();
        sdk.xmGetAccountManager().xmCheckAccountExist(account, exists.listener());
        assertEquals(Boolean.TRUE, exists.await().value.get());

        Result<XmAccount> login = login(account, "secret1");
        assertNull("login failed: " + login.error.get(), login.error.get());
        assertEquals(account, login.value.get().getmUsername());
        assertEquals(account, sdk.xmGetCurAccount().getmUsername());
    }

    @Test
    public void wrongPasswordAndUnknownAccountFail() throws Exception {
        String account = newAccountName();
        register(account, "secret1");

        Result<XmAccount> wrong = login(account, "not-the-password");
        assertNull(wrong.value.get());
        assertEquals(104L, wrong.error.get().errCode);
        assertNull(sdk.xmGetCurAccount());

        Result<XmAccount> unknown = login(newAccountName(), "secret1");
        assertNull(unknown.value.get());
        assertEquals(102L, unknown.error.get().errCode);
    }

    @Test
    public void wrongVerificationCodeDoesNotRegister() throws Exception {
        String account = newAccountName();
        Result<Void> code = new Result<>();
        sdk.xmGetAccountManager().xmGetVerifycode(account, code.simple());
        code.await();
        String sent = SdkHost.get().issuedCode(StringCodec.encode(account));
        String other = sent.equals("000000") ? "111111" : "000000";

        Result<Void> reg = new Result<>();
        sdk.xmGetAccountManager().xmRegisterAccount(account, other, "secret1", reg.simple());
        assertEquals(802L, reg.await().error.get().errCode);

        Result<Boolean> exists = new Result<>();
        sdk.xmGetAccountManager().xmCheckAccountExist(account, exists.listener());
        assertEquals(Boolean.FALSE, exists.await().value.get());
    }

    /** A camera in pairing mode hears the Wi-Fi bind broadcast, joins and is bound. */
    private XmDevice bindCamera(String uuid) throws Exception {
        SdkHost.get().powerOnCamera(uuid, "IPC-C1");
        final Result<XmDevice> added = new Result<>();
        sdk.xmGetBinderManager().setOnBindListener(new OnXmBindListener() {
            @Override
            public void addedSuccess(XmDevice device) {
                added.value.set(device);
                added.done.countDown();
            }

            @Override
            public void addedBySelf(String id, String deviceName) {
            }

            @Override
            public void addedByOther(String id, String deviceName) {
            }

            @Override
            public void addErr(String id, XmErrInfo errInfo) {
                added.error.set(errInfo);
                added.done.countDown();
            }

            @Override
            public void onDevConnectMgrErr(String reason) {
            }
        });
        sdk.xmGetBinderManager().beginWork(app, "HomeWifi", "wifi-pass");
        added.await();
        sdk.xmGetBinderManager().exitAllWork();
        assertNull("bind failed: " + added.error.get(), added.error.get());
        return added.value.get();
    }

    @Test
    public void boundCameraIsInTheDeviceList() throws Exception {
        String account = newAccountName();
        register(account, "secret1");
        assertNull(login(account, "secret1").error.get());

        XmDevice bound = bindCamera("TESTCAM" + accountCount);
        assertEquals("TESTCAM" + accountCount, bound.getmUuid());

        Result<List<XmDevice>> list = new Result<>();
        sdk.xmGetDeviceListFromServer(account, list.listener());
        List<XmDevice> devices = list.await().value.get();
        assertNotNull("device list failed: " + list.error.get(), devices);
        assertEquals(1, devices.size());
        assertEquals(bound.getmCameraId(), devices.get(0).getmCameraId());
        assertEquals("TESTCAM" + accountCount, devices.get(0).getmUuid());
        assertTrue(devices.get(0).isOwner());
    }

    @Test
    public void recordTimeSetIsWhatTheNextGetReturns() throws Exception {
        String account = newAccountName();
        register(account, "secret1");
        assertNull(login(account, "secret1").error.get());
        XmDevice bound = bindCamera("TESTCAM" + accountCount);
        Result<List<XmDevice>> list = new Result<>();
        sdk.xmGetDeviceListFromServer(account, list.listener());
        list.await();

        IXmInfoManager info = sdk.xmGetInfoManager(bound.getmCameraId());
        XmRecordTime time = new XmRecordTime();
        time.setBegin_time(8 * 3600);
        time.setEnd_time(20 * 3600);
        Result<Void> set = new Result<>();
        info.xmSetRecordTime(time, set.simple());
        assertNull("set failed: " + set.await().error.get(), set.error.get());

        Result<XmRecordTime> got = new Result<>();
        info.xmGetRecordTime(got.listener());
        XmRecordTime read = got.await().value.get();
        assertNotNull("get failed: " + got.error.get(), read);
        assertEquals(8 * 3600, read.getBegin_time());
        assertEquals(20 * 3600, read.getEnd_time());
    }

    @Test
    public void eventsReachRegisteredListeners() throws Exception {
        String account = newAccountName();
        register(account, "secret1");

        final AtomicReference<String> loggedIn = new AtomicReference<>();
        LoginedListener onLogin = new LoginedListener() {
            @Override
            public void onLogined(String username, String rawUsername) {
                loggedIn.set(username);
            }
        };
        sdk.xmGetSysEventDistributor().registerOnLoginedListener(onLogin);
        try {
            assertNull(login(account, "secret1").error.get());
            com.pelrelio.AppSession.await("the sign-in event", () -> account.equals(loggedIn.get()));
        } finally {
            sdk.xmGetSysEventDistributor().unregisterOnLoginedListener(onLogin);
        }

        XmDevice bound = bindCamera("TESTCAM" + accountCount);
        final AtomicReference<XmAlarm> alarmed = new AtomicReference<>();
        AlarmListener onAlarm = new AlarmListener() {
            @Override
            public void onAlarm(XmAlarm alarm) {
                alarmed.set(alarm);
            }
        };
        sdk.xmGetSysEventDistributor().registerOnAlarmListener(onAlarm);
        try {
            SdkHost.get().triggerAlarm(bound.getmCameraId(), 1, 10);
            assertNotNull(alarmed.get());
            assertEquals(bound.getmCameraId(), alarmed.get().getmCameraId());
            assertEquals(1, alarmed.get().getmAlarmType());
        } finally {
            sdk.xmGetSysEventDistributor().unregisterOnAlarmListener(onAlarm);
        }
    }
}
