/*
 * Application object that, on start, sets up logging, an install identifier, storage paths,
 * prefs-gated third-party services and crash reporting, then wires the SDK only in the main
 * process. There it registers SDK listeners, opens two log files, starts a dedicated alarm thread
 * and adds process and activity lifecycle observers. The process observer and onActivityStarted
 * share backgroundTime to decide whether a return to the app after more than a minute away
 * relaunches the splash ad screen. SDK alarms reach onAlarm through AppEventListener and are
 * stored and broadcast on the alarm thread. A default uncaught-exception handler, set in
 * attachBaseContext, logs crashes and ends the process.
 */
package com.pelrelio.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StrictMode;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ads.AdInitializer;

import app.puwell.util.log.LogUtil;


import util.ActivityUtils;
import util.RegionResolver;
import util.ToastUtil;

import bus.EventBus;

import caid.CaidGenerator;
import caid.CaidStore;

import com.pelrelio.R;
import com.pelrelio.activity.OpenSelectActivity;
import com.pelrelio.activity.ad.SplashAdActivity;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.login.V2GuideActivity;
import com.pelrelio.activity.login.V2SpalshActivity;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.push.ActivityPushHelper;
import com.pelrelio.biz.stastistic.PwEventStatistic;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmNewAlarm;
import com.pelrelio.service.XmPersistentMsgDealService;
import com.un.componentax.utils.DeviceBrandUtils;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmSystem;

import support.CrashReporter;

import app.crashreport.CrashReportSwitch;

import dao.DeviceDaoProvider;

import env.AppEnv;
import env.ThirdPartyServices;

import event.AlarmEvent2;
import event.MgrConnectEvent;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import listener.AlarmListener;
import listener.InitedListener;
import listener.LoginedListener;
import listener.LogoutedListener;
import listener.MgrConnectTimeoutListener;
import listener.PswModifyListener;

import logfile.LogFileManager;

import logging.LogConfig;
import logging.Logger;

import prefs.PrefsStore;

import registry.ServiceRegistry;

import report.BigDataEventReporter;

import ad.AdSettings;
import prefs.AlarmTipPrefs;

import startup.AppInitializer;

import app.files.StoragePaths;

import sync.StartupSync;

import syslog.SysLogListener;

public class PelrelioApplication extends Application {

    /**
     * Assigned at the start of onCreate. Before that, getInstance returns null and getAppContext
     * throws NullPointerException.
     */
    private static PelrelioApplication instance;

    private Context appContext;

    private boolean splashAdEnabled;

    private String processName;

    /**
     * Wall-clock time of the last process stop, or 0 when the app is not returning from
     * background. Cleared by the process onResume and by every onActivityStarted.
     */
    private long backgroundTime = 0;

    /**
     * Holds the camera id of the latest type-40 alarm, written from the alarm thread.
     */
    private int backgroundState;

    /** Set before the reset screen starts: a camera reset is under way, and for which uuid. */
    private boolean resetting;

    private String resetUuid;

    public void setResetting(boolean resetting) {
        this.resetting = resetting;
    }

    public void setResetUuid(String resetUuid) {
        this.resetUuid = resetUuid;
    }

    /** Read by the bind screens: re-adding the camera that is being reset. */
    public boolean isReconnecting() {
        return resetting;
    }

    public String getReconnectUuid() {
        return resetUuid;
    }

    public static Context getAppContext() {
        return instance.appContext;
    }

    public static String getLogTag() {
        return "PwLog";
    }

    public static PelrelioApplication getInstance() {
        return instance;
    }

    private NativeCrashListener nativeCrashListener = new NativeCrashListener();

    private AppEventListener appEventListener = new AppEventListener();

    private Semaphore startupSemaphore = new Semaphore(1);

    private String appKey;
    private String appSecret;

    /**
     * Created only in initMainProcess. onAlarm posts to alarmHandler straight away, so the handler
     * must exist before any alarm is delivered.
     */
    HandlerThread alarmThread;
    Handler alarmHandler;

    /**
     * Registered with the SDK in initMainProcess; each native crash message goes to both the debug
     * log and the log file.
     */
    public class NativeCrashListener implements listener.NativeCrashListener {
        @Override
        public void onNativeCrash(String s) {
            Logger.debugWithTag("Crash", "----" + s);
            Logger.write("--native crash catch-- " + s);
        }
    }

    /**
     * Must run after CaidStore.init. A value is generated only when the store is empty, from the
     * current time and a 32-bit nonce taken from a random UUID's hash, and it is saved so later
     * launches reuse it.
     */
    private void initCaid() {
        String caid = CaidStore.get();

        if (TextUtils.isEmpty(caid)) {
            int nonce = UUID.randomUUID().hashCode();
            caid = CaidGenerator.create(System.currentTimeMillis(), nonce);
            CaidStore.put(caid);
        }

        LogUtil.i("[PelrelioApplication]initCaid: caid=" + caid);
    }

    private void initEventStatistic2(Application application) {
        LogUtil.i("[PelrelioApplication]initEventStatistic(), application=[" + application + "].");
        AppInitializer.initialize(application);

        // The reporter is registered under the key BigDataEventReporter only after AppInitializer
        // has run.
        BigDataEventReporter reporter2 = new BigDataEventReporter();
        PwEventStatistic.getInstance().registerReporter("BigDataEventReporter", reporter2);
    }

    /**
     * One instance is registered for login, logout, password, init, alarm and connect-timeout
     * events. onAlarm defers to the outer method, where the thread hop and storage happen, and
     * onLogined keeps its second argument as userName.
     */
    private class AppEventListener implements
            PswModifyListener,
            LogoutedListener,
            LoginedListener,
            InitedListener,
            AlarmListener,
            MgrConnectTimeoutListener {
        @Override
        public void onLogouted(String s, String s1) {
            Logger.infoWithTag("ActivityLife", "--------relocate---onLogouted---1------" + s1);
        }

        @Override
        public void onInited() {

        }

        @Override
        public void onPswModified(String s) {
            Logger.info("onPswModified: " + s);
        }

        @Override
        public void onMgrConnectTimeout() {
            // Subscribers to MgrConnectEvent on the bus learn of the timeout here rather than from
            // the SDK directly.
            EventBus.getInstance().post(new MgrConnectEvent());
        }

        @Override
        public void onAlarm(XmAlarm xmAlarm) {
            PelrelioApplication.this.onAlarm(xmAlarm);
        }

        @Override
        public void onLogined(String s, String s1) {
            userName = s1;
        }
    }

    private AutoLoginFlagListener autoLoginListener;
    private AccountEventListener accountListener;

    public boolean isSplashAdEnabled() {
        return splashAdEnabled;
    }

    public String getCurrentProcessName() {
        return processName;
    }

    public long getBackgroundTime() {
        return backgroundTime;
    }

    public int getBackgroundState() {
        return backgroundState;
    }


    /**
     * Everything here is skipped outside the main process, so secondary processes get no SDK
     * listeners, log files or alarm thread.
     */
    public void initMainProcess(String countryPolitical) {
        if (ActivityUtils.isMainProcess(appContext, getPackageName())) {
            setupAppLifecycleObserver2();
            registerActivityLifecycleCallbacks(new ActivityLifecycleListener());

            // Both paths depend on StoragePaths.init, which onCreate runs before calling this
            // method.
            String accLogPath = StoragePaths.getFilesDir() + File.separator + "applog.log";
            String mainLogPath = StoragePaths.getFilesDir() + File.separator + "nordaren.log";

            // App日志文件
            LogFileManager.setup(accLogPath);

            // SDK日志文件
            LogFileManager.setup(mainLogPath);

            // SDK日志回调：将SDK内部日志转发到App日志
            final IXmSystem system = SdkRegistry.getInstance();
            system.xmGetLoggerConfiger().setLogListener(new SysLogListener() {
                @Override
                public void onLog(String s) {
                    LogUtil.i("[SYSLOG]" + s);
                }
            });

            // 三星设备上不启用GL3
            boolean isSamsung = DeviceBrandUtils.isSamsung();
            // GL3 is enabled on every device except those matched by the brand check in
            // DeviceBrandUtils.
            boolean gl3Enabled = !isSamsung;
            Logger.info("initMainProcess setGl3Enabled=[" + gl3Enabled + "], market=[googleplay], samsung=[" + isSamsung + "].");
            system.setGl3Enabled(gl3Enabled);
            system.xmGetSysEventDistributor().registerOnAlarmListener(appEventListener);

            alarmThread = new HandlerThread("AlarmHandleThread");
            alarmThread.start();
            alarmHandler = new Handler(alarmThread.getLooper());

            // This separate listener starts XmPersistentMsgDealService once the SDK reports that
            // it is initialised. appEventListener, registered for the same event further down,
            // does nothing on it.
            system.xmGetSysEventDistributor().registerOnInitedListener(new InitedListener() {
                @Override
                public void onInited() {
                    appContext.startService(new Intent(appContext, XmPersistentMsgDealService.class));
                }
            });

            /*
            SDK登录状态事件
             */
            system.xmGetSysEventDistributor().registerOnLoginedListener(appEventListener);

            /*
            SDK更新密码事件
             */
            system.xmGetSysEventDistributor().registerOnPswModifyListener(appEventListener);

            /*
            SDK登出状态事件
             */
            system.xmGetSysEventDistributor().registerOnLogoutedListener(appEventListener);

            autoLoginListener = new AutoLoginFlagListener(appContext);
            accountListener = new AccountEventListener(appContext);

            autoLoginListener.registerListeners();
            accountListener.registerListeners();

            /*
            SDK初始化事件
             */
            system.xmGetSysEventDistributor().registerOnInitedListener(appEventListener);

            system.xmGetSysEventDistributor().registerOnMgrConnectTimeoutListener(appEventListener);

            system.xmGetSysEventDistributor().registerOnNativeCrashListener(nativeCrashListener);

            ServiceRegistry.prepare();
            ServiceRegistry.register(this);
        }
    }

    /**
     * Uses process-wide lifecycle events, which fire for the app as a whole rather than per
     * activity. onStop stamps backgroundTime when the last activity stops, and onResume clears it.
     */
    private void setupAppLifecycleObserver2() {
        LogUtil.i("[PelrelioApplication]setupAppLifecycleObserver() called.");
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onPause(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onPause(owner);
                LogUtil.i("[PelrelioApplication][Lifecycle]Application:onPause(): owner=[" + owner + "].");
            }

            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onResume(owner);
                LogUtil.i("[PelrelioApplication][Lifecycle]Application:onResume(): owner=[" + owner + "].");
                backgroundTime = 0;
            }

            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onStart(owner);
                LogUtil.i("[PelrelioApplication][Lifecycle]onStart(): owner=[" + owner + "].");
            }

            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onStop(owner);
                backgroundTime = System.currentTimeMillis();
                LogUtil.i("[PelrelioApplication][Lifecycle]Application:onStop(): owner=[" + owner + "], time=[" + backgroundTime + "].");

            }
        });
    }

    /**
     * canOpenScreenAd turns on when V2MainActivity is created with ads enabled and turns off when
     * LoginActivity is created; other activities leave it unchanged.
     */
    private class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
        boolean canOpenScreenAd = false;

        @Override
        public void onActivityCreated(@NonNull Activity activity,
                                      @Nullable Bundle savedInstanceState) {
            if (activity instanceof LoginActivity) {
                canOpenScreenAd = false;
            } else if (activity instanceof V2MainActivity) {
                // The result is kept until the next LoginActivity or V2MainActivity is created.
                canOpenScreenAd = AdInitializer.isAdEnabled(activity);
            }
            Logger.write("[Lifecycle]" + activity.getClass().getSimpleName() + ":onActivityCreated(). canOpenScreenAd=[" + canOpenScreenAd + "].");
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            Logger.write("[Lifecycle]" + activity.getClass().getSimpleName() + ":onActivityDestroyed().");

        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            Logger.write("[Lifecycle]" + activity.getClass().getSimpleName() + ":onActivityPaused().");
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            Logger.write("[Lifecycle]" + activity.getClass().getSimpleName() + ":onActivityResumed().");
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity,
                                                @NonNull Bundle outState) {
            Logger.write("[Lifecycle]" + activity.getClass().getSimpleName() + ":onActivitySaveInstanceState().");
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            Logger.write("[Lifecycle]" + activity.getClass().getSimpleName() + ":onActivityStarted(), canOpenScreenAd=[" + canOpenScreenAd + "].");
            // Reading and clearing in one step means only the first activity started after a
            // return sees the background time. Later starts in the foreground see 0 and are turned
            // away at step 1. Only BaseActivity subclasses reach the check.
            long tempBgTime = backgroundTime;
            backgroundTime = 0;

            if (canOpenScreenAd && activity instanceof BaseActivity) {
                handleOpenSplashAd(activity, tempBgTime);
            }
        }

        /**
         * Checks run in order, and any failure returns early: a nonzero background time, ad
         * loading enabled, more than 60,000 ms in the background, and more than 60,000 ms since
         * the last ad. For example, leaving at 1,000,000 ms and returning at 1,090,000 gives
         * 90,000, which passes. A last ad at 1,050,000 then gives 40,000, which cancels.
         */
        private void handleOpenSplashAd(@NonNull Activity activity, long tempBgTime) {
            if (tempBgTime == 0) {
                //1.非后台 -> 前台
                LogUtil.d("[PelrelioApplication]handleOpenSplashAd() cancel, not from background. activity=[" + activity + "].");
                return;
            }

            Context appCtx = getApplicationContext();
            if (!AdInitializer.isLoadAdEnabled(appCtx)) {
                // 2.未启用广告加载，不展开开屏页面
                LogUtil.i("[PelrelioApplication]handleOpenSplashAd() cancel, isLoadAdEnabled=false. activity=[" + activity + "].");
                return;
            }

            long now = System.currentTimeMillis();
            // Math.abs makes a clock that moved backwards count by the size of the gap instead of
            // giving a negative value.
            long ago = Math.abs(now - tempBgTime);
            long minGap = 1 * 60 * 1000;
            // A gap of exactly one minute still cancels, since the check is less than or equal.
            if (ago <= minGap) {
                // 3.后台时间太短，没有到阈值
                LogUtil.i("[PelrelioApplication]handleOpenSplashAd() cancel, in background time too short. activity=[" + activity + "], diff=[" + ago + "ms].");
                return;
            }

            long lastDisplayAdTime = AdSettings.getLastDisplayAdTime(appCtx);
            long agoAd = Math.abs(now - lastDisplayAdTime);
            long minGapAd = 1 * 60 * 1000;
            if (agoAd <= minGapAd) {
                // 4.两次广告之间的时间不够
                LogUtil.i("[PelrelioApplication]handleOpenSplashAd() cancel, last display ad time too short. activity=[" + activity + "], diff=[" + agoAd + "ms], lastDisplayTime=[" + lastDisplayAdTime + "].");
                return;
            }

            // 5.满足条件，打开启屏页面
            boolean toSplashAd = false;
            // Splash, guide, selection and push-helper screens, and the splash ad screen itself,
            // never trigger the launch. NEW_TASK is required when starting from the application
            // context, and CLEAR_TASK leaves the splash ad screen as the only activity in the new
            // task.
            if (!(activity instanceof OpenSelectActivity)
                    && !(activity instanceof V2SpalshActivity)
                    && !(activity instanceof SplashAdActivity)
                    && !(activity instanceof V2GuideActivity)) {
                if (!(activity instanceof ActivityPushHelper)) {
                    Intent splashAdIntent = new Intent(activity, SplashAdActivity.class);
                    splashAdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(splashAdIntent);
                    toSplashAd = true;
                }
            }
            LogUtil.i("[PelrelioApplication]handleOpenSplashAd()" +
                    " toSplashAd=[" + toSplashAd + "], activity=[" + activity + "], diff=[" + agoAd + "ms], lastDisplayTime=[" + lastDisplayAdTime + "], backgroundTime=[" + tempBgTime + "].");
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            Logger.write("[Lifecycle]" + activity.getClass().getSimpleName() + ":onActivityStopped().");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Order matters here. instance is set first so that anything below can use getInstance,
        // CaidStore.init precedes initCaid, and StoragePaths.init precedes initMainProcess, whose
        // log paths need it. An empty saved countryPolitical skips both the third-party service
        // init and the crash-collection switch.
        instance = this;

        appContext = this.getApplicationContext();
        RegionResolver.init(appContext);
        LogConfig.init("PwLog", false, AppEnv.getLogParam(this));
        CaidStore.init(this);

        //caid
        initCaid();

        String countryPolitical = PrefsStore.getString(appContext, "curkeyCountryPolitical");

        StartupSync.run(getApplicationContext());

        ToastUtil.setLayout(R.layout.toast_default);

        StoragePaths.init(appContext);

        if (!TextUtils.isEmpty(countryPolitical)) {
            ThirdPartyServices.getInstance().init(this);
        }

        CrashReporter.init(this);

        // From API 28 a WebView data directory cannot be shared between processes. Each non-main
        // process therefore gets its process name as a suffix, and this must happen before that
        // process creates any WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        initMainProcess(countryPolitical);

        // The builder has no detections added, so this installs a VM policy that checks nothing.
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy
                .Builder()
                .build();
        StrictMode.setVmPolicy(vmPolicy);

        if (!TextUtils.isEmpty(countryPolitical)) {
            CrashReportSwitch.setCrashCollectionEnabled(true);
        }

        initEventStatistic2(this);
    }

    /**
     * 报警内容回调，在报警处理线程中入库并分发
     *
     * @param xmAlarm 报警信息
     */
    public void onAlarm(final XmAlarm xmAlarm) {

        // Posting puts all alarm work on the single alarm thread, where alarms are handled one at
        // a time in arrival order. Type 44 is not stored, but it is still recorded in
        // AlarmTipPrefs and posted on the bus. Type 40 also updates backgroundState and goes into
        // the new-alarm table unless a row with its record id already exists. Two type-40 alarms
        // with the same record id therefore add two alarm rows but only one new-alarm row.
        alarmHandler.post(new Runnable() {
            @Override
            public void run() {
                if (xmAlarm.getmAlarmType() == 40) {
                    PelrelioApplication.getInstance().setBackgroundState(xmAlarm.getmCameraId());
                    Logger.write("service onAlarm:" + xmAlarm.getmCameraId());
                }

                DbXmAlarm dbXmAlarm = new DbXmAlarm();
                dbXmAlarm.setAlarmCode(xmAlarm.getmAlarmCode());
                dbXmAlarm.setAlarmMode(xmAlarm.getmAlarmMode());
                dbXmAlarm.setAlarmType(xmAlarm.getmAlarmType());
                dbXmAlarm.setBeginTime(xmAlarm.getmBeginTime());
                dbXmAlarm.setEndTime(xmAlarm.getmEndTime());
                dbXmAlarm.setCameraId(xmAlarm.getmCameraId());
                dbXmAlarm.setCcid(xmAlarm.getmCcid());
                dbXmAlarm.setClientId(xmAlarm.getmClientId());
                dbXmAlarm.setDeviceId(xmAlarm.getmDeviceId());
                dbXmAlarm.setRecordId(xmAlarm.getmRecordId());
                dbXmAlarm.setTfState(xmAlarm.getmTfState());

                DbXmNewAlarm dbXmNewAlarm = new DbXmNewAlarm();
                // The new-alarm row takes its user id from the alarm's client id.
                dbXmNewAlarm.setUserId(dbXmAlarm.getClientId());
                dbXmNewAlarm.setCameraId(dbXmAlarm.getCameraId());
                dbXmNewAlarm.setBeginTime(dbXmAlarm.getBeginTime());
                dbXmNewAlarm.setEndTime(dbXmAlarm.getEndTime());
                dbXmNewAlarm.setRecordId(dbXmAlarm.getRecordId());

                IAlarmDao alarmDao = DeviceDaoProvider.getAlarmDao(appContext);
                INewAlarmDao newAlarmDao = DeviceDaoProvider.getNewAlarmDao(appContext);

                if (xmAlarm.getmAlarmType() != 44) {
                    alarmDao.insert(dbXmAlarm);
                    if (xmAlarm.getmAlarmType() == 40) {
                        List<DbXmNewAlarm> records = newAlarmDao.queryByRecord(dbXmNewAlarm.getRecordId());
                        if (records == null || records.isEmpty()) {
                            newAlarmDao.insert(dbXmNewAlarm);
                        }
                    }
                }

                AlarmTipPrefs.recordAlarm(appContext, xmAlarm.getmCameraId());
                AlarmEvent2 alarmEvent = new AlarmEvent2();
                // The event carries the DbXmAlarm built above, including for type 44, where no row
                // was inserted.
                alarmEvent.setAlarm(dbXmAlarm);
                EventBus.getInstance().post(alarmEvent);
            }
        });

    }


    /**
     * 运行某任务在新线程
     *
     * @param task 要执行的任务
     */
    public void runInNewThread(Runnable task) {
        // Each call starts a fresh thread that is not pooled.
        new Thread(task).start();
    }

    private String userName;

    /**
     * Installed by attachBaseContext as the default handler. It builds a report of the API level,
     * the device model and the stack trace, writes it to the log file, then calls exitApp, so the
     * process ends with status 0. The previous default handler is never called.
     */
    public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            StringWriter stackTrace = new StringWriter();
            ex.printStackTrace(new PrintWriter(stackTrace));
            StringBuilder errorReport = new StringBuilder();
            errorReport.append("version code is " + Build.VERSION.SDK_INT + "\n");
            errorReport.append("Model is " + Build.MODEL + "\n");
            errorReport.append(stackTrace.toString());
            Logger.write("---exception---{} " + "user is:" + errorReport.toString());

            // 退出程序
            ex.printStackTrace();
            exitApp();
        }
    }

    public void exitApp() {
        System.exit(0);
    }

    private void setupCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new PelrelioApplication.UncaughtExceptionHandler());
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ActivityUtils.isMainProcess(base, getPackageName());
        // attachBaseContext runs before onCreate, so exceptions thrown early in onCreate already
        // reach this handler.
        setupCrashHandler();
    }

    public void setSplashAdEnabled(boolean splashAdEnabled) {
        this.splashAdEnabled = splashAdEnabled;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }


    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Called from the alarm thread for type-40 alarms.
     */
    public void setBackgroundState(int backgroundState) {
        this.backgroundState = backgroundState;
    }
}
