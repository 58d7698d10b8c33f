/*
 * Keeps one process-wide instance that loads the native library, starts it through initSdk, logs
 * accounts in and out, caches the account's devices and tracks the connections to the manager
 * servers. initSdk must run first. It resolves a server code to a login IP on a background task
 * and holds initSemaphore until that task ends, and the login methods wait on that semaphore
 * before they start. A successful native login continues in getDeviceAfterLoginSucceed, which
 * fills cacheDevices and may connect the 4G manager for devices that have the 4G feature. Login,
 * demo login, relocation and server switching each take relocateSemaphore, so only one of them
 * runs at a time. Most asynchronous methods run on FetchTask, keep one task field to refuse a
 * second concurrent call, and answer through listener callbacks. Manager connection state is held
 * in two flags, and changes to it are passed to registered listeners under dedicated locks.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.puwell.util.log.LogUtil;

import config.AppConfig;

import com.google.gson.Gson;
import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.PwSysDynamoDBConfig;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmApSearchWifiRecvInfo;
import com.nordaren.core.model.XmApSearchWifiReqInfo;
import com.nordaren.core.model.XmAppType;
import com.nordaren.core.model.XmBaseStationLowPowerState;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.NordaRenInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudResultCode;
import com.nordaren.core.model.XmDevParamsFromAp;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.model.XmDeviceLowPowerState;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.core.model.XmIotControlModel;
import com.nordaren.core.model.XmIotDevice;
import com.nordaren.core.model.XmIotTimerSchedule;
import com.nordaren.core.model.XmIotTimerScheduleList;
import com.nordaren.core.model.XmIotUpgrade;
import com.nordaren.core.model.XmIotWakeupSchedule;
import com.nordaren.core.model.XmIpcIpParamRQ;
import com.nordaren.core.model.XmIpcIpParamRT;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmNetTfIndexFileInfo;
import com.nordaren.core.model.XmNetTypeInfo;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmSchedule;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.model.xmAddUserREQ;
import com.nordaren.core.model.xmCode;
import com.nordaren.core.model.xmDeleteAccount;
import com.nordaren.core.model.xmDeviceSocketState;
import com.nordaren.core.model.xmIotTimeSchedule;
import com.nordaren.core.model.xmVerifyAccountREQ;
import com.nordaren.core.model.xmVerifycodeREQ;
import com.nordaren.core.play.ErrorTextTable;
import com.nordaren.core.play.XmPTZPlayController;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnXm4gMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.view.decoderView.DecoderViewProvider;
import com.nordaren.core.view.decoderView.data.PlayStreamDecoder;

import app.config.DevParaParser;

import listener.DevAddListener;
import listener.DevDeleteListener;
import listener.DevRenameListener;
import listener.FourGDisconnectListener;
import listener.MgrDisconnectListener;
import listener.NetTfIndexFileInfoListener;

import exceptions.LoggedInException;
import exceptions.NotInitException;
import exceptions.WaitTimeoutException;

import feature.FeatureChecker;

import codec.CodecInit;
import helpers.IpUtil;
import helpers.ParseUtil;
import codec.StringCodec;

import logging.Logger;
import logging.ThreadInfo;

import logsetup.LogConfig;
import logsetup.LoggerConfiger;
import logsetup.LoggerFactory;

import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;

import permission.PermissionChecker;
import permission.PermissionManager;
import permission.PermissionRequest;
import permission.PermissionRule;

import server.ServerIpResolver;

import app.task.FetchTask;

import util.ActivityUtils;
import common.CacheUtil;
import crypto.CryptoUtil;
import utils.RegionMapper;
import util.RegionResolver;
import util.StringUtils;
import trace.TraceLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The static accessors getDecoderViewInstance and getSystemInterface return this same singleton
 * under the narrower interfaces. Callers therefore share one state whichever interface they use.
 */
public class SdkRegistry implements IXmSystem, DecoderViewProvider, LoggerProvider, PanoProvider {

    /**
     * Volatile so the double-checked locking in getInstance never exposes a half-built instance to
     * another thread.
     */
    private static volatile SdkRegistry instance;
    /**
     * loadLibraryIfNeed skips a library only when this map holds false for its name. A missing
     * entry or true still loads it, so with the map empty every library is loaded.
     */
    public static HashMap<String, Boolean> libLoadStates;
    /**
     * Guards the lazy load of panoExs in getPanoExs, so the native pano init runs once even when
     * several threads ask at the same moment.
     */
    public static final Object panoExLock;
    /**
     * Makes the is-running check and the submit of remoteFileTask in xmGetRemoteDeviceListFromNet
     * one atomic step.
     */
    public static final Object remoteFileLock;
    /**
     * Serializes queryRemoteIndexFile across xmSearchRemoteIndexFile and xmSearchTfIndexFile. Only
     * one completion listener and one native index search are active at a time, so a completion
     * packet is never credited to the wrong wait.
     */
    private static final Object indexFileLock;
    /**
     * Guards onlineStateTask while xmGetOnlineState decides whether to chain onto the running task
     * or submit a new one.
     */
    public static final Object onlineStateLock;
    /**
     * Non-null and not done while an init task runs. checkInitTaskRunning uses it to reject a
     * parallel initSdk with error 500001, and the task sets it back to null when it ends.
     */
    private FetchTask.ChainedFuture xmInitTask;
    private FetchTask.ChainedFuture reLocateCountryTask;
    private FetchTask.ChainedFuture connectDevServerTask;
    private HandlerThread indexHandlerThread;
    private Handler indexHandler;
    /**
     * Null before the first device-list fetch and again after xmLogout. The list methods treat
     * null as "fetch from the server" and any non-null list, even an empty one, as a cache hit.
     * Readers lock on the list object itself.
     */
    private List<XmDevice> cacheDevices;
    /**
     * Wall-clock time of the last manager-timeout event posted by the synchronous
     * xmGetOnlineState. It is used to post at most one such event every 3 seconds.
     */
    private long lastMgrTimeoutMillis;
    private XmAccount loginAccount;
    /**
     * Set by xmLogout and cleared by a successful native login. While it is true, xmMgrSigninOld
     * returns without starting a connection.
     */
    private boolean hasLoggedOut;
    private Context appContext;
    private Handler mainHandler;
    private AccountManager accountManager;
    private DeviceSetupManager binderManagerImpl;
    private DeviceBinder binderManager;
    /**
     * Held weakly, so this field alone does not keep the decoder reachable after its owner drops
     * it.
     */
    private WeakReference<PlayStreamDecoder> streamCallbackRef;
    private MgrMonitor infoManagerHelper;
    private IotMgrMonitor iotManagerHelper;
    /**
     * Held while xmMgrSigninOld decides whether to start a sign-in task and while the synchronous
     * online check posts a timeout. This keeps the two from running their state changes at once.
     */
    private final Object mgrConnectLock;
    private boolean gl3Enabled;
    /**
     * Volatile because the init task writes it on a FetchTask thread while callers on other
     * threads read it.
     */
    private volatile boolean isInitialized;
    private volatile boolean initializing;
    /**
     * One permit. initSdk takes it on the caller's thread and the init task returns it on every
     * exit path. waitForInit and isInited take it and give it straight back, which makes them wait
     * for a running init to finish.
     */
    private Semaphore initSemaphore;
    /**
     * One permit shared by xmAmazonLogin, xmLoginThird, xmLoginDemo, xmReLocateCountry and
     * xmConnectToDevServer. For a successful native login it is released by
     * getDeviceAfterLoginSucceed, which keeps a relocation from starting in the middle of a login.
     */
    private Semaphore relocateSemaphore;
    private String countryCode;
    private String mgrIp;
    /**
     * Server code of the current region. The init task sets it and xmReLocateCountry replaces it,
     * and it is stamped onto devices added by native events.
     */
    private String serverCode;
    /**
     * 0 until init, 1 after a successful init resolves the login IP, and 3 after xmReLocateCountry
     * changes region.
     */
    private int serverCodeConfigType;
    /**
     * Port used for every 4G manager connection built here, in both xmMgrSigninOld and login4GMgr.
     */
    private int port4GMgr;
    private int ip4GMgr;
    private int sysPlaceholder;
    private DevParaParser configHelper;
    /**
     * Polled by xmIotLogin, which waits for it to become true. Nothing in this class sets it to
     * true.
     */
    public volatile boolean iotInited;
    /**
     * One permit, used by waitForPermit.
     */
    public Semaphore permitSemaphore;
    /**
     * Set by xmIotResetNetMgrIp: true when it receives a non-empty IoT manager IP, false
     * otherwise. It decides whether the IoT list, sign-out and logout calls do anything.
     */
    public volatile boolean iotEnabled;
    /**
     * Null until getPanoExs loads it, and it stays null while loading fails, so the next call
     * tries again.
     */
    private XmPanoEx[] panoExs;
    FetchTask.ChainedFuture remoteFileTask;
    private FetchTask.ChainedFuture searchIndexTask;
    private FetchTask.ChainedFuture allIndexParseTask;
    /**
     * Devices found by the LAN search listener. findDeviceInternal searches it after cacheDevices,
     * so a LAN-only device still resolves by camera id.
     */
    private List<XmDevice> lanDevices;
    private IXmOnLanSearchDevListener lanSearchListener;
    /**
     * Rebuilt by loginFourGMgrForDevices from the cached devices that have the 4G feature.
     * login4GMgr connects only when it is non-empty.
     */
    private List<XmDevice> fourGDevices;
    private FetchTask.ChainedFuture briefRefreshTask;
    private FetchTask.ChainedFuture cameraInfoTask;
    private FetchTask.ChainedFuture deviceListTask;
    private DevEventListener devEventListener;
    private FetchTask.ChainedFuture onlineStateTask;
    private FetchTask.ChainedFuture loginTask;
    private FetchTask.ChainedFuture demoLoginTask;
    /**
     * Connection state of the 4G manager; the logs print it as 4gMgrState. It only counts toward
     * isBothMgrConnected when the account has a special 4G manager IP.
     */
    private boolean mgrConnectedFlag;
    /**
     * Connection state of the common manager. A successful login sets it without a separate
     * connect call, and every disconnect path clears it.
     */
    private boolean commonMgrConnected;
    /**
     * Notified with true or false on common-manager changes. Each add, remove and iteration holds
     * mgrListenerLock.
     */
    private List<OnXmMgrConnectStateChangeListener> mgrConnectListeners;
    /**
     * Notified on 4G-manager changes from xmSet4GMgrConnect and xmLogout, under fourGListenerLock.
     */
    private List<OnXm4gMgrConnectStateChangeListener> fourGMgrConnectListeners;
    private final Object mgrListenerLock;
    private final Object fourGListenerLock;
    private FetchTask.ChainedFuture mgrDisconnectTask;
    private FetchTask.ChainedFuture set4GConnectTask;
    /**
     * Volatile because xmMgrSigninOld and the synchronous xmGetOnlineState read it outside
     * mgrConnectLock as a quick check before locking.
     */
    private volatile FetchTask.ChainedFuture tempMgrSigninTask;
    /**
     * Set back to 0 after each successful xmMgrSigninOld.
     */
    private int signinRetryCount;
    private FetchTask.ChainedFuture shareTask;
    private FetchTask.ChainedFuture deleteShareTask;
    private FetchTask.ChainedFuture sharedUsersTask;
    private FetchTask.ChainedFuture deleteDeviceTask;
    private FetchTask.ChainedFuture unusedTask0;
    private FetchTask.ChainedFuture localNetTypeTask;
    /**
     * Per-camera talk controllers, created lazily by xmGetTalkManager. Device deletion removes an
     * entry, and xmLogout clears the whole map.
     */
    private HashMap<Integer, IXmTalkManager> talkManagers;
    /**
     * Per-camera info managers, created lazily by xmGetInfoManager, with the same removal rules as
     * talkManagers.
     */
    private HashMap<Integer, IXmInfoManager> infoManagers;
    private FetchTask.ChainedFuture downloadTask;
    private FetchTask.ChainedFuture uploadTask;
    private FetchTask.ChainedFuture unusedTask1;
    private FetchTask.ChainedFuture unusedTask2;
    private FetchTask.ChainedFuture unusedTask3;
    private IXmExtraBinderManager extraBinderManager;
    /**
     * Defaults to true. It is read and written only through isNeedPlayBySanWangTong and
     * setIsNeedPlayBySanWangTong.
     */
    private boolean needPlayBySanWangTong;
    private LogConfig loggerConfig;
    private LoggerConfiger loggerConfiger;
    private XmSysEventDistributor sysEventDistributor;
    XmSysApi sysApi;
    private PermissionChecker permissionChecker;
    private FeatureChecker featureChecker;

    /**
     * Keeps cacheDevices and lanDevices in step with the device add, rename and delete events from
     * the native side. The init task registers one instance for all three events.
     */
    private class DevEventListener implements DevRenameListener, DevAddListener, DevDeleteListener {
        private DevEventListener() {
        }

        @Override
        public void onDevRename(XmRenameDev event) {
            // Renames the cached object in place, not a clone. Copies handed out earlier by
            // xmFindDevice or deepCopyDevices keep the old name.
            XmDevice dev = SdkRegistry.this.findDeviceInternal(event.getCameraId());
            if (dev != null) {
                dev.setmName(event.getNewName());
            }
        }

        @Override
        public void onDevAdd(final XmDevice dev) {
            // Stamps the current serverCode onto the new device before caching it, so
            // xmCheckDevIsCommonServer treats it as a device on the current server.
            Logger.tagInfo("TAG", "onAdd_serverCode: " + SdkRegistry.this.serverCode);
            dev.setmServerCode(SdkRegistry.this.serverCode);
            synchronized (SdkRegistry.this.cacheDevices) {
                Logger.debug("[XmSystem]xmFindDevice: 9");
                // Used only as a test for whether the device is known. The result can come from
                // lanDevices, which is why the loop below still has to append when no cached entry
                // matches.
                XmDevice cacheDev = SdkRegistry.this.xmFindDevice(dev.getmCameraId());
                if (cacheDev != null && !SdkRegistry.this.cacheDevices.isEmpty()) {
                    // Replace-or-append by camera id. With cached ids [5, 7], an event for 7
                    // replaces index 1. An event for 9 matches nothing, reaches i == 1, the last
                    // index, and is appended.
                    for (int i = 0; i < SdkRegistry.this.cacheDevices.size(); ++i) {
                        if (SdkRegistry.this.cacheDevices.get(i).getmCameraId() == dev.getmCameraId()) {
                            SdkRegistry.this.cacheDevices.set(i, dev);
                            break;
                        }

                        if (i == SdkRegistry.this.cacheDevices.size() - 1) {
                            SdkRegistry.this.cacheDevices.add(dev);
                            break;
                        }
                    }
                } else {
                    Logger.tagInfo("serverCode", "onAdd_mCacheDevs_dev.getmServerCode(): " + dev.getmServerCode());
                    SdkRegistry.this.cacheDevices.add(dev);
                }

                // Resets the camera's info manager so it does not serve state cached for the
                // earlier device entry. xmGetInfoManager creates that manager if it is missing.
                SdkRegistry.this.xmGetInfoManager(dev.getmCameraId()).xmResetCacheStates();
            }
        }

        @Override
        public void onDevDelete(int cameraId) {
            // Removes the exact object findDeviceInternal returned. If the id is only in
            // lanDevices, that same object is removed from cacheDevices with no effect and then
            // removed from lanDevices below.
            XmDevice dev = SdkRegistry.this.findDeviceInternal(cameraId);
            if (dev != null) {
                dev.getmServerCode();
                List<XmDevice> devs = SdkRegistry.this.cacheDevices;
                if (devs != null) {
                    devs.remove(dev);
                }
            }

            // Deletes the id from the LAN list as well, so a later lookup cannot fall back to a
            // stale LAN entry.
            XmDevice lanDev = SdkRegistry.this.findLanDeviceInternal(cameraId);
            Objects.toString(lanDev);
            if (lanDev != null) {
                lanDev.getmServerCode();
                SdkRegistry.this.lanDevices.remove(lanDev);
            }
        }
    }

    static {
        // Creates the shared map and locks before the first instance exists, since getInstance and
        // the static lock users may run on any thread.
        libLoadStates = new HashMap<>();
        panoExLock = new Object();
        remoteFileLock = new Object();
        indexFileLock = new Object();
        onlineStateLock = new Object();
    }

    /**
     * Exposes the singleton as a DecoderViewProvider. It builds the instance on first use, like
     * getInstance.
     */
    public static DecoderViewProvider getDecoderViewInstance() {
        return getInstance();
    }

    /**
     * Loads a native library by its short name. A load failure thrown as an Exception is only
     * logged, so construction goes on with the remaining libraries.
     */
    private void loadLibraryIfNeed(String lib) {
        if (libLoadStates.get(lib) != null && !libLoadStates.get(lib)) {
            return;
        }
        try {
            System.loadLibrary(lib);
            Logger.info("@loadlibrary loadLibraryIfNeed:" + lib);
        } catch (Exception e) {
            Logger.info("@loadlibrary exception lib:" + lib + " msg:" + e.getMessage());
        }
    }

    /**
     * A second initSdk after success calls onSuc at once instead of reporting an error. That makes
     * repeated init calls harmless for callers.
     */
    private boolean checkAlreadyInited(final OnXmSimpleListener listener) {
        if (this.isInitialized) {
            LogUtil.i("xmInit has been inited");
            if (listener != null) {
                listener.onSuc();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Rejects initSdk with error 500001 while an earlier init task is still running.
     */
    private boolean checkInitTaskRunning(OnXmSimpleListener listener) {
        if (this.xmInitTask != null && !this.xmInitTask.isDone()) {
            Logger.info("xmInit task is running");
            if (listener != null) {
                listener.onErr(new XmErrInfo(100L, 500001L, "task already running"));
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports error 500005 through the listener when AppConfig finds the manifest metadata
     * invalid. initSdk then returns the permit and stops before any native call.
     */
    private boolean checkConfig(OnXmSimpleListener listener) {
        boolean result = true;
        LogUtil.i("xminit, read config for appcode and app prefix");
        if (!AppConfig.isValid(this.appContext)) {
            result = false;
            if (listener != null) {
                listener.onErr(new XmErrInfo(100L, 500005L, "Please give correct  meta-data[ XM_OS_TYPE_ID_KEY,XM_OS_TYPE_PREFIX_KEY etc. ] in AndroidMenifest.xml at application node!!!"));
            }

            Logger.tagDebug("XmSystem", "Please give correct  meta-data[ XM_OS_TYPE_ID_KEY,XM_OS_TYPE_PREFIX_KEY etc. ] in AndroidMenifest.xml at application node!!!");
        } else {
            Logger.info("@xmInit AppTypePrefixKey:" + "PW_CONFIG_SDK_IDENTIFIER_STRING" + " AppTypeId:" + AppConfig.appTypeId);
        }

        return result;
    }

    /**
     * Second login step, shared by the account, third-party and demo logins. It must run with
     * relocateSemaphore held by the login task. Each of its two callbacks releases that permit
     * once, before the caller's listener hears the result. On failure it undoes the native login,
     * so loginAccount is null again afterwards.
     */
    private void getDeviceAfterLoginSucceed(final OnXmListener<XmAccount> listener, XmAccount account) {
        Logger.info("login workflow step2: getDeviceAfterLoginSucceed begin");
        // The platform user name is the StringCodec-encoded form, the same encoding the login
        // request used.
        String platUserName = StringCodec.encode(this.loginAccount.getmUsername());
        LogUtil.i("getDeviceAfterLoginSucceed platUserName: " + platUserName);
        xmGetDeviceListAfterLoginSucceed(platUserName, new OnXmListener<List<XmDevice>>() {
            @Override
            public void onSuc(List<XmDevice> devices) {
                Logger.info("login workflow step2: getDeviceAfterLoginSucceed success");
                Iterator<XmDevice> itr = devices.iterator();

                while (itr.hasNext()) {
                    XmDevice eachDevice = itr.next();
                    Logger.info("获取到的设备 eachDevice.toString(): " + eachDevice.toString());
                }

                // The network receiver and the IoT monitor start only once the device list is
                // available. xmLogout later unregisters the receiver.
                if (SdkRegistry.this.infoManagerHelper != null) {
                    SdkRegistry.this.infoManagerHelper.registerNetworkReceiver();
                }
                if (SdkRegistry.this.iotManagerHelper != null) {
                    SdkRegistry.this.iotManagerHelper.start();
                }

                // Released before the callback, so a listener that starts another login or a
                // relocation does not block on the permit.
                SdkRegistry.this.relocateSemaphore.release();
                try {
                    // Exceptions thrown by the caller's listener are caught here, so the permit
                    // and the login state stay consistent.
                    listener.onSuc(account);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                Logger.info("login workflow step2: getDeviceAfterLoginSucceed error");
                // Undoes the half-finished login. It logs out natively, disconnects both managers
                // in the background and drops loginAccount, so the next login starts from a clean
                // state.
                if (SdkRegistry.this.loginAccount != null) {
                    SdkRegistry.this.sysApi.native_xmLogout();
                    SdkRegistry.this.xmSetMgrDisConnect(new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                            // isInitialized is cleared as well, so later logins fail checkInited
                            // until initSdk runs again.
                            SdkRegistry.this.mgrConnectedFlag = false;
                            SdkRegistry.this.commonMgrConnected = false;
                            SdkRegistry.this.isInitialized = false;
                        }

                        @Override
                        public void onErr(XmErrInfo errInfo) {
                            SdkRegistry.this.mgrConnectedFlag = false;
                            SdkRegistry.this.commonMgrConnected = false;
                            SdkRegistry.this.isInitialized = false;
                        }
                    });
                    SdkRegistry.this.loginAccount = null;
                }

                // Reads the native last-error record after the logout and disconnect calls were
                // issued, rather than using the error passed to this callback.
                XmErrInfo errInfo1 = SdkRegistry.this.xmGetErrInfo();
                Logger.info("@xmLogin login error getDevice id=" + errInfo1.errId + ", code:" + errInfo1.errCode + ", describe:" + errInfo1.discribe);
                SdkRegistry.this.relocateSemaphore.release();
                try {
                    listener.onErr(errInfo1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Searches a device's index file and blocks until the final packet arrives or 5 seconds pass.
     * Completion comes from NetTfIndexFileInfo events, matched on device id and on the current
     * packet number equalling the total.
     */
    private boolean queryRemoteIndexFile(final int cameraId, final XmShmTime shmTime, final String indexPath) {
        boolean result;
        synchronized (indexFileLock) {
            LogUtil.i("queryRemoteTfIndexFile indexPath:" + indexPath);
            final AtomicBoolean isSuc = new AtomicBoolean();
            final NetTfIndexFileInfoListener listener = new NetTfIndexFileInfoListener() {
                @Override
                public void onNetTfIndexFileInfo(XmNetTfIndexFileInfo info) {
                    // Only the last packet for this camera counts. Packet 3 of 3 for the same
                    // camera ends the wait, while packet 2 of 3, or any packet from another
                    // camera, is ignored.
                    if (info != null && info.getDevice_id() == cameraId && info.getCurrentPacketNum() == info.getTotalPacketNum()) {
                        LogUtil.i("queryRemoteTfIndexFile success.");
                        isSuc.set(true);
                    }
                }
            };
            // Reset before registration, so a completion packet arriving during the native call
            // also ends the wait early.
            isSuc.set(false);
            getInstance().xmGetSysEventDistributor().registerOnNetTfIndexFileInfoListener(listener);
            // The wait below starts only if the native call accepts the search. A rejected call
            // returns false at once.
            result = this.sysApi.native_xmSearchRemoteIndexFile(cameraId, shmTime, indexPath);
            if (result) {
                // Polls every 20 ms against the elapsed-time clock, which does not jump when the
                // wall clock changes. That gives about 250 checks before the 5000 ms limit breaks
                // the loop.
                long start = SystemClock.elapsedRealtime();
                // wait up to 5 s for the last index packet to arrive
                while (!isSuc.get()) {
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    long cost = SystemClock.elapsedRealtime() - start;
                    if (cost > 5000L) {
                        LogUtil.i("queryRemoteTfIndexFile speed:" + cost + "ms");
                        break;
                    }
                }

                // result already holds the native call's success at this point, so a timeout does
                // not turn it into false. The wait only limits how long the method blocks.
                if (isSuc.get()) {
                    result = true;
                }
            }

            // Unregistered before the lock is released, so at most one listener from this method
            // is registered at a time.
            getInstance().xmGetSysEventDistributor().unregisterOnNetTfIndexFileInfoListener(listener);
            LogUtil.i("queryRemoteTfIndexFile returned " + result);
        }
        return result;
    }

    @NonNull
    private List<XmDevice> mergeDevices(List<XmDevice> devs) {
        List<XmDevice> resultDevs = new ArrayList<>();
        if (devs != null) {
            LogUtil.i("AAAAAEEEEE mergeDevice devs.size():" + devs.size());

            for (int i = 0; i < devs.size(); ++i) {
                // The manager IP is stored as a number and logged both raw and converted to dotted
                // form by IpUtil.intToIp.
                Logger.infoFormat("PwLog", "mergeDevice uuid: %s, serverCode:%s, mgrIpInt:%d, mgrIp: %s", devs.get(i).getmUuid(), devs.get(i).getmServerCode(), devs.get(i).getmMgrIp(), IpUtil.intToIp((int) devs.get(i).getmMgrIp()));
                int devType = DevParaParser.resolveDevType(this.configHelper.getConfig(), devs.get(i).getmDevPara());
                devs.get(i).setmDevType(devType);
            }

            resultDevs.addAll(devs);
        }

        return resultDevs;
    }

    /**
     * Throws NotInitException instead of returning false. That exception is how the login methods
     * report a missing init.
     */
    private boolean checkInited() throws NotInitException {
        if (!this.isInitialized) {
            throw new NotInitException("system not init!!!");
        } else {
            return true;
        }
    }

    /**
     * Posts event 1022 with the current wall-clock time. Listeners on the distributor use it to
     * learn that the manager connection has timed out.
     */
    private void sendMgrConnectTimeout2() {
        LogUtil.i("[XmSystem]sendMgrConnectTimeout() called," + ThreadInfo.describe());
        XmSysEventDistributor distributor = (XmSysEventDistributor) getInstance().xmGetSysEventDistributor();
        XmSysEventDistributor.EventInfo info = new XmSysEventDistributor.EventInfo();
        info.eventId = 1022;
        info.eventData = System.currentTimeMillis();
        distributor.postEvent(info);
    }

    /**
     * Takes the init permit and gives it straight back, so it passes only when no init holds it.
     * If an init needs 2 s, waitForInit(10000) returns after about 2 s, and if the init still runs
     * after 10 s it throws WaitTimeoutException. When init was never started it also returns at
     * once, which is why callers follow it with checkInited.
     */
    private boolean waitForInit(long timeout) throws WaitTimeoutException {
        boolean acquired = false;

        try {
            Logger.debugFormat("waitForInit mInitSem.tryAcquire begin, availablePermits: %d", this.initSemaphore.availablePermits());
            acquired = this.initSemaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
            Logger.debugFormat("waitForInit mInitSem.tryAcquire success, availablePermits: %d", this.initSemaphore.availablePermits());
            if (acquired) {
                this.initSemaphore.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!acquired) {
            throw new WaitTimeoutException("XmSysApi init out of wait time:" + timeout + "ms");
        } else {
            return true;
        }
    }

    /**
     * Single-flight disconnect of both managers. It returns false without calling the listener
     * while an earlier disconnect, or a LAN connect sharing the same task field, is still running.
     */
    private boolean setMgrAnd4GMgrDisconnect(final OnXmSimpleListener listener) {
        if (this.mgrDisconnectTask != null && !this.mgrDisconnectTask.isDone()) {
            return false;
        } else {
            this.mgrDisconnectTask = FetchTask.submitDirect(new Runnable() {
                @Override
                public void run() {
                    // Flags and listeners change only when the native disconnect reports success.
                    // On failure the listener gets error code 1 and the flags keep their values.
                    boolean bres = SdkRegistry.this.sysApi.native_SetMgrDisConnect();
                    Logger.debug("[XmSystem]setMgrAnd4GMgrDisconnect bres: " + bres);
                    if (bres) {
                        SdkRegistry.this.mgrConnectedFlag = false;
                        SdkRegistry.this.commonMgrConnected = false;
                        synchronized (SdkRegistry.this.mgrListenerLock) {
                            Iterator<OnXmMgrConnectStateChangeListener> itr = SdkRegistry.this.mgrConnectListeners.iterator();

                            while (itr.hasNext()) {
                                OnXmMgrConnectStateChangeListener l = itr.next();
                                l.onChange(false);
                            }
                        }

                        Logger.debug("[XmSystem]setMgrAnd4GMgrDisconnect onSuc: ");
                        if (listener != null) {
                            listener.onSuc();
                        }

                    } else {
                        if (listener != null) {
                            listener.onErr(new XmErrInfo(0L, 1L, "native_SetMgrDisConnect ERROR!"));
                        }

                    }
                    // Cleared at the end so the next call is accepted at once, without waiting for
                    // FetchTask to mark the task done.
                    SdkRegistry.this.mgrDisconnectTask = null;
                }
            });
            return true;
        }
    }

    /**
     * Sends the native common-manager disconnect event to the shared handler in
     * onBothMgrDisconnect.
     */
    private class MgrDisconnectHandler implements MgrDisconnectListener {
        @Override
        public void onMgrDisconnect() {
            SdkRegistry.this.onBothMgrDisconnect();
        }
    }

    /**
     * Sends the native 4G-manager disconnect event to the same handler, so losing either manager
     * ends with both marked disconnected.
     */
    private class FourGMgrDisconnectHandler implements FourGDisconnectListener {
        @Override
        public void onFourGDisconnect() {
            SdkRegistry.this.onBothMgrDisconnect();
        }
    }

    private void onBothMgrDisconnect() {
        // Both flags are cleared before the native disconnect, so isBothMgrConnected reports false
        // while that call is still running.
        this.commonMgrConnected = false;
        this.mgrConnectedFlag = false;
        boolean bres = this.sysApi.native_SetMgrDisConnect();
        LogUtil.i("[XmSystem][MgrConnect]onBothMgrDisconnect call native_SetMgrDisConnect bres: " + bres);
        synchronized (this.mgrListenerLock) {
            Iterator<OnXmMgrConnectStateChangeListener> itr = this.mgrConnectListeners.iterator();

            while (itr.hasNext()) {
                OnXmMgrConnectStateChangeListener l = itr.next();
                l.onChange(false);
            }

            // MgrMonitor hears the change inside the same lock as the listeners, so it sees the
            // same order of state changes they do.
            if (this.infoManagerHelper != null) {
                this.infoManagerHelper.onMgrStateChanged(false);
            }

        }
    }

    // copies the list by serializing and deserializing it
    private List<XmDevice> deepCopyDevices(List<XmDevice> devs) {
        // Gives the caller a copy that shares no objects with cacheDevices, so edits made by the
        // caller never reach the cache. Every element must be serializable, and any failure
        // returns null, which callers then pass on to their listener.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(devs);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            return (List) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Collects the cached devices that have the 4G feature and copies each one's manager IP onto
     * the login account. With two 4G devices on manager IPs A then B, the account ends with B. The
     * last match wins, and that IP is then used to connect the 4G manager.
     */
    private void loginFourGMgrForDevices() {
        if (this.cacheDevices != null) {
            this.fourGDevices = new ArrayList<>();

            for (int i = 0; i < this.cacheDevices.size(); ++i) {
                this.cacheDevices.get(i).toString();
                XmDevice eachDev = this.cacheDevices.get(i);
                if (this.xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, eachDev.getmCameraId())) {
                    this.fourGDevices.add(eachDev);
                    this.loginAccount.setm4GMgrIp((int) eachDev.getmMgrIp());
                    Logger.infoFormat("XmSystem", "xmGetDeviceListABS 4gDevices======= set 4gMgrIp=%d, 4gMgrIP:%s", this.loginAccount.getm4GMgrIp(), IpUtil.intToIp(this.loginAccount.getm4GMgrIp()));
                }
            }

            // Passes login4GMgr a copy, so its later switch4GMgr loop is not affected if
            // fourGDevices is rebuilt meanwhile.
            if (this.fourGDevices != null && this.fourGDevices.size() > 0) {
                List<XmDevice> temp4GDeviceList = new ArrayList<>();
                temp4GDeviceList.addAll(this.fourGDevices);
                this.login4GMgr(temp4GDeviceList, new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        LogUtil.i("xmGetDeviceListABS.login4GMgr onSuc=============");
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        LogUtil.i("xmGetDeviceListABS.login4GMgr error111=============" + errInfo);
                        LogUtil.i("xmGetDeviceListABS.login4GMgr error222=============" + SdkRegistry.this.xmGetErrInfo());
                    }
                });
            }

        }
    }

    /**
     * Flags and mgrConnectListeners change only when the native disconnect succeeds. The 4G
     * listeners are not notified here.
     */
    boolean disconnectMgr() {
        boolean bres = this.sysApi.native_xmDisconnectMgr();
        Logger.info("@xmMgrDisconnect==bres:" + bres);
        if (!bres) {
            return bres;
        } else {
            this.commonMgrConnected = false;
            this.mgrConnectedFlag = false;
            synchronized (this.mgrListenerLock) {
                Iterator<OnXmMgrConnectStateChangeListener> itr = this.mgrConnectListeners.iterator();

                while (itr.hasNext()) {
                    OnXmMgrConnectStateChangeListener l = itr.next();
                    l.onChange(false);
                }
            }
            return bres;
        }
    }

    /**
     * Replace-or-append by camera id, used after a single device is fetched. With cached ids [3],
     * a device with id 3 replaces index 0, and a device with id 4 reaches the last index and is
     * appended. An empty list simply gains the device.
     */
    private void cacheDevice(XmDevice dev) {
        if (this.cacheDevices.size() == 0) {
            this.cacheDevices.add(dev);
        } else {
            for (int i = 0; i < this.cacheDevices.size(); ++i) {
                XmDevice cache = this.cacheDevices.get(i);
                cache.getmCameraId();
                cache.getmCameraId();
                if (cache.getmCameraId() == dev.getmCameraId()) {
                    this.cacheDevices.set(i, dev);
                    break;
                }

                if (i == this.cacheDevices.size() - 1) {
                    this.cacheDevices.add(dev);
                    break;
                }
            }
        }

    }

    /**
     * Runnable for the asynchronous online check. Instances are chained one after another on
     * onlineStateTask, so checks run in call order.
     */
    private class OnlineStateTask implements Runnable {
        OnXmSimpleListener listener;
        int cameraId;

        OnlineStateTask(OnXmSimpleListener listener, int cameraId) {
            this.listener = listener;
            this.cameraId = cameraId;
        }

        @Override
        public void run() {
            TraceLog.begin("xmGetOnlineState thread");
            // A false result reports the native last error rather than just "offline". The
            // listener can read the reason from errInfo.
            boolean bres = SdkRegistry.this.sysApi.native_xmGetOnlineState(this.cameraId);
            if (!bres) {
                if (this.listener != null) {
                    this.listener.onErr(SdkRegistry.this.xmGetErrInfo());
                }
            } else if (this.listener != null) {
                this.listener.onSuc();
            }

            // Dropped after one run, so a chained task that is somehow run again does not call the
            // listener a second time.
            this.listener = null;
        }
    }

    /**
     * Private so that getInstance is the only way in. It sets defaults, loads the native
     * libraries, then builds the event distributor and XmSysApi, and finally registers the
     * distributor with the native side.
     */
    private SdkRegistry() {
        this.mgrConnectLock = new Object();
        this.gl3Enabled = true;
        this.isInitialized = false;
        this.initializing = false;
        this.initSemaphore = new Semaphore(1);
        this.relocateSemaphore = new Semaphore(1);
        this.countryCode = null;
        this.mgrIp = null;
        this.serverCode = null;
        this.serverCodeConfigType = 0;
        // Default 4G manager port, sent with every 4G connect request built in this class.
        this.port4GMgr = 19001;
        this.ip4GMgr = 0;
        this.sysPlaceholder = 0;
        this.configHelper = null;
        this.iotInited = false;
        this.permitSemaphore = new Semaphore(1);
        this.iotEnabled = false;
        this.panoExs = null;
        this.remoteFileTask = null;
        this.searchIndexTask = null;
        this.allIndexParseTask = null;
        this.lanDevices = new ArrayList<>();
        // A LAN search result whose uuid is already listed updates that entry in place, keeping
        // the object callers may hold. An unknown uuid is appended.
        this.lanSearchListener = new IXmOnLanSearchDevListener() {
            @Override
            public void onSearchedLanDev(XmDevice dev) {
                synchronized (SdkRegistry.this.lanDevices) {
                    Iterator<XmDevice> itr = SdkRegistry.this.lanDevices.iterator();

                    while (itr.hasNext()) {
                        XmDevice eachDev = itr.next();
                        // Assumes a listed device always has a non-null uuid, because equals is
                        // called on the stored entry.
                        if (eachDev.getmUuid().equals(dev.getmUuid())) {
                            eachDev.setmDevType(dev.getmDevType());
                            eachDev.setmIpcTcpPort(dev.getmIpcTcpPort());
                            eachDev.setmIpcGateWay(dev.getmIpcGateWay());
                            eachDev.setmIpcIp(dev.getmIpcIp());
                            eachDev.setmCameraId(dev.getmCameraId());
                            eachDev.setmOwnerType(dev.getmOwnerType());
                            return;
                        }
                    }

                    Logger.tagDebug("onSearchedLanDev", "lan add XmDevice ip:" + dev.getmIpcIp() + " uuid " + dev.getmUuid() + " cameraid:" + dev.getmCameraId());
                    SdkRegistry.this.lanDevices.add(dev);
                }
            }
        };
        this.fourGDevices = new ArrayList<>();
        this.briefRefreshTask = null;
        this.cameraInfoTask = null;
        this.deviceListTask = null;
        this.devEventListener = new DevEventListener();
        this.onlineStateTask = null;
        this.loginTask = null;
        this.demoLoginTask = null;
        this.mgrConnectedFlag = false;
        this.commonMgrConnected = false;
        this.mgrConnectListeners = new ArrayList<>();
        this.fourGMgrConnectListeners = new ArrayList<>();
        this.mgrListenerLock = new Object();
        this.fourGListenerLock = new Object();
        this.mgrDisconnectTask = null;
        this.set4GConnectTask = null;
        this.tempMgrSigninTask = null;
        this.signinRetryCount = 0;
        this.shareTask = null;
        this.deleteShareTask = null;
        this.sharedUsersTask = null;
        this.deleteDeviceTask = null;
        this.unusedTask0 = null;
        this.localNetTypeTask = null;
        this.talkManagers = new HashMap<>();
        this.infoManagers = new HashMap<>();
        this.downloadTask = null;
        this.uploadTask = null;
        this.unusedTask1 = null;
        this.unusedTask2 = null;
        this.unusedTask3 = null;
        this.extraBinderManager = null;
        // Defaults to true until setIsNeedPlayBySanWangTong changes it.
        this.needPlayBySanWangTong = true;
        LoggerFactory.Loggers loggers = LoggerFactory.create();
        this.loggerConfig = loggers.logger;
        this.loggerConfiger = loggers.configer;
        // Libraries are loaded before XmSysApi is created and used, because its native methods can
        // only be called once the libraries holding them are loaded.
        loadLibraryIfNeed("pwnativenetsdk");
        loadLibraryIfNeed("avformat");
        loadLibraryIfNeed("avcodec");
        loadLibraryIfNeed("avdevice");
        loadLibraryIfNeed("avfilter");
        loadLibraryIfNeed("swresample");
        loadLibraryIfNeed("swscale");
        loadLibraryIfNeed("avutil");
        // The distributor is created before XmSysApi and registered with it straight away, so
        // native events raised during init already have a receiver.
        this.sysEventDistributor = new XmSysEventDistributor(this.loggerConfig);
        this.sysApi = new XmSysApi();
        this.sysApi.native_registeEventDistributor(this.sysEventDistributor);
        this.permissionChecker = new PermissionManager();
        this.permissionChecker.addRule(new PermissionRule());
        this.featureChecker = new FeatureChecker();
        this.configHelper = DevParaParser.getInstance();
        this.configHelper.init(this.loggerConfig);
        // FetchTask log lines go through Logger only while loggerConfig exists.
        FetchTask.setLogger(new FetchTask.Logger() {
            @Override
            public void log(String message) {
                if (SdkRegistry.this.loggerConfig != null) {
                    Logger.info(message);
                }

            }
        });
    }

    /**
     * Double-checked locking on the class object. The fast path skips the lock once the instance
     * exists, and volatile publication makes the fully built object visible to all threads.
     */
    public static SdkRegistry getInstance() {
        if (instance == null) {
            synchronized (SdkRegistry.class) {
                if (instance == null) {
                    instance = new SdkRegistry();
                }
            }
        }

        return instance;
    }

    /**
     * Exposes the singleton as a LoggerProvider.
     */
    public static LoggerProvider getSystemInterface() {
        return getInstance();
    }

    /**
     * Looks in cacheDevices under its own lock and falls back to lanDevices when the cache is null
     * or has no match. It returns the live object, unlike xmFindDevice.
     */
    private XmDevice findDeviceInternal(int cameraId) {
        Logger.debug("[XmSystem]innerFindDevice_cameraId: " + cameraId);
        List<XmDevice> devs = this.cacheDevices;
        if (devs == null) {
            return findLanDeviceInternal(cameraId);
        }
        synchronized (devs) {
            // Checked again inside the lock because xmLogout can set cacheDevices to null between
            // the first read and taking the lock.
            if (this.cacheDevices == null) {
                return findLanDeviceInternal(cameraId);
            }
            for (int i = 0; i < this.cacheDevices.size(); i++) {
                XmDevice dev = this.cacheDevices.get(i);
                if (dev.getmCameraId() == cameraId) {
                    return dev;
                }
            }
        }
        return findLanDeviceInternal(cameraId);
    }

    /**
     * Linear search of the LAN list under its lock. It returns null when no id matches.
     */
    private XmDevice findLanDeviceInternal(int cameraId) {
        synchronized (this.lanDevices) {
            for (XmDevice dev : this.lanDevices) {
                if (dev.getmCameraId() == cameraId) {
                    return dev;
                }
            }
            return null;
        }
    }

    /**
     * User names are StringCodec-encoded before each native account call, the same way login does
     * it. This rewrites the field in the caller's request object.
     */
    @Override
    public xmCode getVerificationCode(xmVerifycodeREQ xmverifycodereq) {
        xmverifycodereq.setUserName(StringCodec.encode(xmverifycodereq.getUserName()));
        return this.sysApi.native_getVerificationCode(xmverifycodereq);
    }

    @Override
    public boolean VerifyNetwork(xmVerifyAccountREQ xmverifyaccountreq) {
        xmverifyaccountreq.setUser_name(StringCodec.encode(xmverifyaccountreq.getUser_name()));
        return this.sysApi.native_VerifyNetwork(xmverifyaccountreq);
    }

    /**
     * Like VerifyNetwork, it encodes the user name in place before the native call, but returns
     * the native result code object.
     */
    @Override
    public xmCode VerifyAccount(xmVerifyAccountREQ xmverifyaccountreq) {
        xmverifyaccountreq.setUser_name(StringCodec.encode(xmverifyaccountreq.getUser_name()));
        return this.sysApi.native_VerifyAccount(xmverifyaccountreq);
    }

    @Override
    public boolean xmDeleteAccount(xmDeleteAccount deleteAccount) {
        deleteAccount.setUserName(StringCodec.encode(deleteAccount.getUserName()));
        return this.sysApi.native_deleteAccount(deleteAccount);
    }

    /**
     * Encodes the name in place before registering it. The logged name is therefore the encoded
     * form.
     */
    @Override
    public boolean addUser(xmAddUserREQ user) {
        user.setUserName(StringCodec.encode(user.getUserName()));

        Logger.debug("[XmSystem]addUser xmAddUserREQ.getUserName(): " + user.getUserName());
        Logger.info("[XmSystem]CustomRegister" + " userName: " + user.getUserName());
        return this.sysApi.native_addUser(user);
    }

    /**
     * The IOT socket methods below forward straight to XmSysApi without checking init or login
     * here.
     */
    @Override
    public xmDeviceSocketState xmGetIOTSocketAllState(int cameraId) {
        return this.sysApi.native_GetIOTSocketAllState(cameraId);
    }

    @Override
    public boolean xmSetIOTSocketOpenState(int cameraId, int type) {
        return this.sysApi.native_SetIOTSocketOpenState(cameraId, type);
    }

    @Override
    public boolean xmSetIOTSocketTimeSchedule(int cameraId, xmIotTimeSchedule sche) {
        return this.sysApi.native_SetIOTSocketTimeSchedule(cameraId, sche);
    }

    @Override
    public boolean xmDeleteIOTSocketTimerSchedule(int cameraId, int scheduleId) {
        return this.sysApi.native_DeleteIOTSocketTimerSchedule(cameraId, scheduleId);
    }

    @Override
    public List<xmIotTimeSchedule> xmGetIOTSocketTimerSchedules(int cameraId) {
        return this.sysApi.native_GetIOTSocketTimerSchedules(cameraId);
    }

    /**
     * Fixed version values, also written to the log when init succeeds.
     */
    @Override
    public String xmGetSDKVersion() {
        return "1.10.2";
    }

    @Override
    public int xmGetSDKVersionCode() {
        return 10;
    }

    /**
     * Registers the decoder with the native stream callback and keeps only a weak reference to it
     * here.
     */
    @Override
    public void setStreamCallback(PlayStreamDecoder decoder) {
        this.streamCallbackRef = new WeakReference<>(decoder);
        this.sysApi.native_xmSetStreamCb(decoder);
    }

    /**
     * Lazy, one-time load of pano parameters. The first successful load also initializes them
     * natively, and later calls return the stored array without going back to native code.
     */
    @Override
    public XmPanoEx[] getPanoExs() {
        synchronized (panoExLock) {
            XmPanoEx[] exs = this.panoExs;
            if (exs != null) {
                return exs;
            }
            // On failure panoExs stays null, so the next call repeats the config load and the
            // native init.
            if ((this.panoExs = this.configHelper.loadPanoExs()) != null) {
                Logger.info("---------PanoEx get SUC----------");
                this.sysApi.native_xmPanoExInit(this.panoExs);
                LogUtil.i("");
            } else {
                Logger.info("---------PanoEx get FAI----------");
            }
        }
        return this.panoExs;
    }

    @Override
    public LogConfig getLogger() {
        return this.loggerConfig;
    }

    /**
     * Same path as initSdk. The country code is read inside the init task.
     */
    @Override
    public void xmInitWithCountryCode(Context context, OnXmSimpleListener listener) {
        Logger.info("xmInit using countryCode");
        this.initSdk(context, listener);
    }

    /**
     * Starts the library on a background task and answers through the listener. The caller's
     * thread takes initSemaphore here, and the task returns it on every exit path. The order is:
     * skip if already done or running, take the permit, check again, load config, check the
     * metadata, register the disconnect handlers, then submit the task.
     */
    public void initSdk(final Context context, final OnXmSimpleListener listener) {
        LogUtil.i("xmInit begin");
        if (!this.checkAlreadyInited(listener) && !this.checkInitTaskRunning(listener)) {
            try {
                // Blocks the calling thread if another initSdk took the permit after the checks
                // above.
                this.initSemaphore.acquire();
                LogUtil.i("[XmSystem]xmInit mInitSem.acquire, mInitSem.availablePermits:" + this.initSemaphore.availablePermits());
                // Checked again after taking the permit, because an init that held it may have
                // finished successfully while this call waited.
                if (this.checkAlreadyInited(listener)) {
                    this.initSemaphore.release();
                    return;
                }

                // Only the application context is kept, so no Activity passed in is held beyond
                // the call.
                this.appContext = context.getApplicationContext();
                AppConfig.load(this.appContext);
                CodecInit.init(this.appContext);
                if (!this.checkConfig(listener)) {
                    this.initSemaphore.release();
                    return;
                }

                if (this.mainHandler != null) {
                    this.mainHandler = new Handler(this.appContext.getMainLooper());
                }

                // The disconnect handlers are registered on every init attempt that passes the
                // config check.
                this.sysEventDistributor.registerOnMgrDisconnectListener(new MgrDisconnectHandler());
                this.sysEventDistributor.registerOn4GMgrDisconnectListener(new FourGMgrDisconnectHandler());
                this.xmInitTask = FetchTask.submit(new Runnable() {
                    @Override
                    public void run() {
                        TraceLog.begin("xmInit thread");
                        boolean released = false;
                        try {
                        // The country code is read on the task thread and stored for
                        // xmGetUserLoginCountry.
                        String countryCode = RegionResolver.getCountryCode();
                        String appversion = ActivityUtils.getVersionName(context);
                        Logger.infoFormat("@xmInit,begin appversion:%s appname:%s pkgname:%s processname:%s countrycode:%s", appversion, ActivityUtils.getAppName(context), ActivityUtils.getPackageName(context), ActivityUtils.getProcessName(context), countryCode);
                        LogUtil.i("[XmSystem]updateContext");
                        SdkRegistry.this.configHelper.updateContext(context);
                        String parsedServerCode = SdkRegistry.this.configHelper.getServerCode();
                        SdkRegistry.this.countryCode = countryCode;
                        String parsedIp = null;
                        // A server code maps to a login IP only when it is non-empty. An empty
                        // code leaves parsedIp null and ends in error 30001.
                        if (!TextUtils.isEmpty(parsedServerCode)) {
                            parsedIp = ServerIpResolver.resolveLoginIp(context, parsedServerCode);
                        }

                        LogUtil.i("servercode in xminit:" + parsedServerCode + ",mCountryCode:" + SdkRegistry.this.countryCode + ",loginServerIp:" + parsedIp);
                        if (!TextUtils.isEmpty(parsedIp)) {
                            // serverCode, mgrIp and serverCodeConfigType 1 are stored before the
                            // native init, so they are set even if that init fails.
                            SdkRegistry.this.serverCode = parsedServerCode;
                            SdkRegistry.this.serverCodeConfigType = 1;
                            SdkRegistry.this.mgrIp = parsedIp;
                            XmSysDataDef.XmInitInfo initInfo = new XmSysDataDef.XmInitInfo();
                            initInfo.DevModels = SdkRegistry.this.configHelper.getDevModels();
                            // Logs the first device model, so getDevModels is expected to return
                            // at least one entry.
                            Logger.tagInfo("INit", "----DevModels--- " + initInfo.DevModels[0]);
                            initInfo.MgrIp = parsedIp;
                            initInfo.mAppContext = context;
                            // Screen density of the application context, passed to the native
                            // init.
                            initInfo.ppi = SdkRegistry.this.appContext.getResources().getDisplayMetrics().densityDpi;
                            // Pieces mode is on only for the two PELRELIO app types.
                            initInfo.isPieces = AppConfig.appTypeId == XmAppType.PELRELIO.value ||
                                    AppConfig.appTypeId == XmAppType.PELRELIO_COMPAT.value;
                            initInfo.useIpv6 = false;
                            LogUtil.i("nativeInitBegin");
                            boolean nativeInitResult = SdkRegistry.this.sysApi.native_xmInit(initInfo);
                            LogUtil.i("nativeInitResult: " + nativeInitResult);
                            // The monitors are created only once and survive later init attempts.
                            // getDeviceAfterLoginSucceed starts them and xmLogout stops the
                            // receiver.
                            if (SdkRegistry.this.infoManagerHelper == null) {
                                SdkRegistry.this.infoManagerHelper = new MgrMonitor(SdkRegistry.this.appContext);
                            }

                            if (SdkRegistry.this.iotManagerHelper == null) {
                                SdkRegistry.this.iotManagerHelper = new IotMgrMonitor(SdkRegistry.this.appContext);
                            }

                            SdkRegistry.this.sysEventDistributor.registerOnDevAddListener(SdkRegistry.this.devEventListener);
                            SdkRegistry.this.sysEventDistributor.registerOnDevRenameListener(SdkRegistry.this.devEventListener);
                            SdkRegistry.this.sysEventDistributor.registerOnDevDeleteListener(SdkRegistry.this.devEventListener);
                            // Also builds the extra binder manager if it does not exist yet, so
                            // LAN search results start filling lanDevices.
                            SdkRegistry.this.xmGetExtraBinderManager().xmAddLanSearchListener(SdkRegistry.this.lanSearchListener);
                            if (nativeInitResult) {
                                Logger.infoFormat("xmInit success, loginServerIp:%s sdkversion:%s sdkversioncode:%d apptypeid:%d appprefix:%s", initInfo.MgrIp, "1.10.2", 10, AppConfig.appTypeId, AppConfig.appTypePrefix);
                                Logger.infoFormat("XmSystem", "xmInit before release mInitSem, mInitSem.availablePermits:%d", SdkRegistry.this.initSemaphore.availablePermits());
                                // The flag is set before the permit is released, so any
                                // waitForInit that gets the permit sees isInitialized as true.
                                SdkRegistry.this.isInitialized = true;
                                SdkRegistry.this.initSemaphore.release();
                                released = true;
                                // Cleared before the callback, so a listener that calls initSdk
                                // again is not rejected as "already running".
                                SdkRegistry.this.xmInitTask = null;
                                if (listener != null) {
                                    listener.onSuc();
                                }
                            } else {
                                SdkRegistry.this.isInitialized = false;
                                SdkRegistry.this.initSemaphore.release();
                                released = true;
                                SdkRegistry.this.xmInitTask = null;
                                if (listener != null) {
                                    listener.onErr(SdkRegistry.this.xmGetErrInfo());
                                }
                            }

                        } else {
                            if (listener != null) {
                                listener.onErr(new XmErrInfo(100L, 30001L, "parse login ip err"));
                            }

                            SdkRegistry.this.initSemaphore.release();
                            released = true;
                            SdkRegistry.this.xmInitTask = null;
                        }
                        } finally {
                            // Covers an exception thrown before either branch released the permit.
                            // Without it, every later waitForInit would time out.
                            if (!released) {
                                SdkRegistry.this.initSemaphore.release();
                                SdkRegistry.this.xmInitTask = null;
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // An interrupted acquire reports error 5000011, and no task is submitted.
                Logger.tagDebug("xminit failed, mInitSem.acquire failed, ", e.getMessage());
                listener.onErr(new XmErrInfo(100L, 5000011L, "mInitSem.acquire() failed"));
            }

        }
    }

    /**
     * Kept for the interface; it returns true without disconnecting anything.
     */
    @Override
    @Deprecated
    public boolean xmMgrDisconnect() {
        return true;
    }

    /**
     * Kept for the interface; it calls onSuc at once without connecting.
     */
    @Override
    @Deprecated
    public boolean xmMgrSignin(OnXmSimpleListener listener) {
        listener.onSuc();
        return true;
    }

    /**
     * Connects the common manager and, if the account has a special 4G manager IP, the 4G manager,
     * on one background task. It returns true in all cases: already connected, a task already
     * running, after logout, or task started. The outcome reaches the listener only when a task
     * actually runs.
     */
    @Override
    public boolean xmMgrSigninOld(final OnXmSimpleListener listener) {
        LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld called.");
        if (this.isBothMgrConnected()) {
            LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld retrun isBothMgrConnected = true.");
            return true;
        } else if (this.tempMgrSigninTask != null && !this.tempMgrSigninTask.isDone()) {
            LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld return, tempMgrSigninTask is connecting.");
            return true;
        } else {
            // Checks again under mgrConnectLock, so two callers that both pass the unlocked check
            // cannot start two sign-in tasks.
            synchronized (this.mgrConnectLock) {
                if (this.tempMgrSigninTask != null && !this.tempMgrSigninTask.isDone()) {
                    LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld return, lockedTempMgrSigninTask is connecting.");
                    return true;
                }

                if (this.isBothMgrConnected()) {
                    LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld return, locked isBothMgrConnected = true.");
                    return true;
                }

                // After xmLogout no reconnect is tried until a login clears hasLoggedOut.
                if (this.hasLoggedOut) {
                    LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld return, locked hasLoggedOut = " + this.hasLoggedOut);
                    return true;
                }

                LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld task called.");
                this.tempMgrSigninTask = FetchTask.submitDirect(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld task begin.");
                        boolean bres;
                        // A common manager that is already connected is kept, so only the missing
                        // link is connected.
                        if (!SdkRegistry.this.commonMgrConnected) {
                            LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld native_SetMgrConnect begin.");
                            bres = SdkRegistry.this.sysApi.native_SetMgrConnect(new XmMgrBaseConnect());
                            SdkRegistry.this.commonMgrConnected = bres;
                            if (bres) {
                                LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld native_SetMgrConnect suc.");
                            } else {
                                LogUtil.e("[XmSystem][MgrConnect]xmMgrSigninOld native_SetMgrConnect fail, errorCode:" + SdkRegistry.this.xmGetErrInfo().errCode);
                            }
                        }

                        LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld step1 mgrState=[" + SdkRegistry.this.commonMgrConnected + "], " + "4gMgrState=[" + SdkRegistry.this.mgrConnectedFlag + "]");
                        // The 4G manager is connected only when the common manager is up, the 4G
                        // link is down and the account has a special 4G IP. It uses that IP with
                        // port4GMgr.
                        if (!SdkRegistry.this.mgrConnectedFlag && SdkRegistry.this.commonMgrConnected && SdkRegistry.this.loginAccount != null && SdkRegistry.this.loginAccount.hasSpecial4GMgrIp()) {
                            LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld native_Set4GMgrConnect begin.");
                            bres = SdkRegistry.this.sysApi.native_Set4GMgrConnect(new XmMgrBaseConnect(3, IpUtil.intToIp(SdkRegistry.this.loginAccount.getm4GMgrIp()), SdkRegistry.this.port4GMgr, 0, 0));
                            SdkRegistry.this.mgrConnectedFlag = bres;
                            if (bres) {
                                LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld native_Set4GMgrConnect suc.");
                            } else {
                                LogUtil.e("[XmSystem][MgrConnect]xmMgrSigninOld native_Set4GMgrConnect fail, errorCode:" + SdkRegistry.this.xmGetErrInfo().errCode);
                            }
                        }

                        // Success is judged by isBothMgrConnected. An account without a special 4G
                        // IP only needs the common manager.
                        bres = SdkRegistry.this.isBothMgrConnected();
                        LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld step2 mgrState=[" + SdkRegistry.this.commonMgrConnected + "], " + "4gMgrState=[" + SdkRegistry.this.mgrConnectedFlag + "], " + "bothConnected=[" + bres + "].");
                        if (!bres) {
                            XmErrInfo errInfo = SdkRegistry.this.xmGetErrInfo();
                            long errorCode = errInfo.errCode;
                            // The task field is cleared before the listener is called, so a retry
                            // from inside onErr is not refused as still connecting.
                            synchronized (SdkRegistry.this.mgrListenerLock) {
                                SdkRegistry.this.tempMgrSigninTask = null;
                            }

                            LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld fail, errorCode:" + errorCode);
                            // Error 1203 posts the manager-timeout event instead of calling the
                            // listener. In that case the caller is never called back.
                            if (errorCode == 1203L) {
                                LogUtil.e("[XmSystem][MgrConnect]xmMgrSigninOld sendMgrConnectTimeout, error = CSP_ERROR_MGR_SIGNIN_ERROR_SESSION_ID.");
                                SdkRegistry.this.sendMgrConnectTimeout2();
                                return;
                            }

                            if (listener != null) {
                                listener.onErr(errInfo);
                            }

                            LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld finished connect fail, errorCode:" + errorCode);
                        } else {
                            LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld connect suc call mgrConnectLis.");

                            try {
                                // Listeners hear true only after a sign-in that ends with both
                                // required links up.
                                synchronized (SdkRegistry.this.mgrListenerLock) {
                                    if (SdkRegistry.this.mgrConnectListeners != null) {
                                        Iterator<OnXmMgrConnectStateChangeListener> itr = SdkRegistry.this.mgrConnectListeners.iterator();

                                        while (itr.hasNext()) {
                                            OnXmMgrConnectStateChangeListener l = itr.next();
                                            l.onChange(true);
                                        }
                                    }
                                }
                            } finally {
                                // In a finally block, so the task field and retry count are reset
                                // even if a listener throws.
                                synchronized (SdkRegistry.this.mgrListenerLock) {
                                    SdkRegistry.this.signinRetryCount = 0;
                                    SdkRegistry.this.tempMgrSigninTask = null;
                                }

                                LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld success，mMgrSignInTask reset null.");
                            }

                            if (listener != null) {
                                listener.onSuc();
                            }

                            LogUtil.i("[XmSystem][MgrConnect]xmMgrSigninOld finished, connect success.");
                        }

                    }
                });
                return true;
            }
        }
    }

    /**
     * Starts a manager sign-in with a listener that ignores both results. It is used before a
     * device list refresh.
     */
    @Override
    public void checkAndSignInMgrForRefreshDevice() {
        LogUtil.i("[XmSystem][MgrConnect]checkAndSignInMgrForRefreshDevice => xmMgrSigninOld.");
        this.xmMgrSigninOld(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo errInfo) {
            }

            @Override
            public void onSuc() {
            }
        });
    }

    /**
     * With a special 4G IP on the account, both flags must be true. Without one, only
     * commonMgrConnected counts. For example, common true and 4G false gives false in the first
     * case and true in the second.
     */
    public boolean isBothMgrConnected() {
        XmAccount account = this.loginAccount;
        if (account != null && account.hasSpecial4GMgrIp()) {
            LogUtil.i("[XmSystem]isBothMgrConnected account=[" + account.getmUsername() + "], mCommonMgrConnectState=[" + this.commonMgrConnected + "], " + "m4GMgrConnectState=[" + this.mgrConnectedFlag + "].");
            return this.commonMgrConnected && this.mgrConnectedFlag;
        } else {
            LogUtil.i("[XmSystem]isBothMgrConnected mCommonMgrConnectState=[" + this.commonMgrConnected + "], " + "m4GMgrConnectState=[" + this.mgrConnectedFlag + "].");
            return this.commonMgrConnected;
        }
    }

    /**
     * Re-reads the region config and moves the session to the resulting server. It refuses with
     * 500001 while a relocation is running and with 500002 before init. The work runs on a task
     * while relocateSemaphore is held, so it cannot overlap a login.
     */
    @Override
    public boolean xmReLocateCountry(final OnXmListener<String> listener) {
        if (this.reLocateCountryTask != null && !this.reLocateCountryTask.isDone()) {
            if (listener != null) {
                listener.onErr(new XmErrInfo(-100L, 500001L, "task already running"));
            }

            return false;
        } else if (!this.isInitialized) {
            if (listener != null) {
                listener.onErr(new XmErrInfo(-100L, 500002L, "SYS NOT INIT"));
            }

            return false;
        } else {
            try {
                // Taken on the caller's thread, so this call blocks while a login still holds the
                // permit.
                this.relocateSemaphore.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.reLocateCountryTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.begin("xmReLocateCountry thread");

                    try {
                        SdkRegistry.this.configHelper.updateContext(SdkRegistry.this.appContext);
                        String parsedServerCode = SdkRegistry.this.configHelper.getServerCode();
                        String parsedIp = null;
                        if (!TextUtils.isEmpty(parsedServerCode)) {
                            parsedIp = ServerIpResolver.resolveLoginIp(SdkRegistry.this.appContext, parsedServerCode);
                            Logger.tagInfo("xmsystem", "xmReLocateCountry mgrIp" + parsedIp);
                        }

                        // If either the server code or the login IP cannot be resolved, nothing is
                        // changed, and the caller gets error 30001.
                        if (TextUtils.isEmpty(parsedServerCode) || TextUtils.isEmpty(parsedIp)) {
                            if (listener != null) {
                                listener.onErr(new XmErrInfo(-100L, 30001L, "xmReLocateCountry parse login ip err"));
                            }

                            SdkRegistry.this.relocateSemaphore.release();
                            Logger.info("@xmReLocateCountry parse login ip err");
                            return;
                        }

                        String countryCode = RegionResolver.getCountryCode();
                        Logger.infoFormat("@xmReLocateCountry,the parsed servercode is:%s,contrycode is:%s,mgrip is:%s,first login servercode is:%s", parsedServerCode, countryCode, parsedIp, SdkRegistry.this.serverCode);
                        // The new server code, IP and country are stored and the config type
                        // becomes 3 before logging out, so the logout and reconnect work against
                        // the new region.
                        SdkRegistry.this.serverCode = parsedServerCode;
                        SdkRegistry.this.serverCodeConfigType = 3;
                        SdkRegistry.this.mgrIp = parsedIp;
                        SdkRegistry.this.countryCode = countryCode;
                        Logger.tagDebug("MgrDisconn", "===native_xmReConfigMgrIp------==");
                        Logger.info("@xmReLocateCountry xmMgrDisconnect over");
                        // Only a logged-in session is logged out. That clears the caches and
                        // manager flags before the native manager IP is changed.
                        if (SdkRegistry.this.loginAccount != null) {
                            SdkRegistry.this.xmLogout();
                        }

                        Logger.info("@xmReLocateCountry xmLogout over");
                        // The native manager IP changes only after logout, and the IoT session is
                        // then logged out and pointed at the IoT manager for the new server code.
                        boolean bres = SdkRegistry.this.sysApi.native_xmReConfigMgrIp(parsedIp);
                        SdkRegistry.this.xmIotLogout();
                        String mServerCode = ServerIpResolver.resolveMgrIp(SdkRegistry.this.appContext, SdkRegistry.this.serverCode);
                        SdkRegistry.this.xmIotResetNetMgrIp(mServerCode);
                        Logger.debugFormat("@xmReLocateCountry native_xmReConfigMgrIp over bres:{}", bres);
                        if (!bres) {
                            listener.onErr(SdkRegistry.this.xmGetErrInfo());
                        } else {
                            listener.onSuc(SdkRegistry.this.serverCode);
                            // Prepares the regional client with the new server code after the
                            // caller has heard of success.
                            SdkRegistry.this.globalInitDynamoDBClient(parsedServerCode);
                        }

                        SdkRegistry.this.relocateSemaphore.release();
                        Logger.info("@xmReLocateCountry over");
                    } catch (Exception e) {
                        Logger.info("@xmReLocateCountry Exception " + e.toString());
                        SdkRegistry.this.relocateSemaphore.release();
                        listener.onErr(SdkRegistry.this.xmGetErrInfo());
                    }
                    SdkRegistry.this.reLocateCountryTask = null;
                }
            });
            return true;
        }
    }

    /**
     * Requires a device list and a known camera id. It then points IoT at the current server's
     * manager and logs out both the main and IoT sessions under relocateSemaphore. The listener
     * hears only failures, either from the checks or from an exception in the task.
     */
    @Override
    public boolean xmConnectToDevServer(final int cameraId, final OnXmSimpleListener listener) {
        if (this.cacheDevices == null) {
            listener.onErr(new XmErrInfo(-100L, 500004L, ""));
            return false;
        }

        Logger.info("xmConnectToDevServer by device");
        if (this.xmFindDevice(cameraId) == null) {
            listener.onErr(new XmErrInfo(-100L, 500004L, ""));
            return false;
        }

        // Refuses a second call while one is still running, like the other single-flight
        // operations.
        if (this.connectDevServerTask != null && !this.connectDevServerTask.isDone()) {
            if (listener != null) {
                listener.onErr(new XmErrInfo(-100L, 500001L, "task already running"));
            }

            return false;
        }

        Logger.info("xmConnectToDevServer by device step 2");

        try {
            this.relocateSemaphore.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.info("xmConnectToDevServer by device step 3");
        this.connectDevServerTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.begin("xmConnectToDevServer thread");

                try {
                    String mServerCode = ServerIpResolver.resolveMgrIp(SdkRegistry.this.appContext, SdkRegistry.this.serverCode);
                    SdkRegistry.this.xmIotResetNetMgrIp(mServerCode);
                    if (SdkRegistry.this.loginAccount != null) {
                        Logger.info("xmConnectToDevServer by device step 9");
                        SdkRegistry.this.xmLogout();
                    }
                    SdkRegistry.this.xmIotLogout();

                    Logger.info("xmConnectToDevServer by device step 10");
                    SdkRegistry.this.relocateSemaphore.release();
                } catch (Exception e) {
                    Logger.info("@xmConnectToDevServer Exception " + e.toString());
                    SdkRegistry.this.relocateSemaphore.release();
                    listener.onErr(SdkRegistry.this.xmGetErrInfo());
                }

                SdkRegistry.this.connectDevServerTask = null;
            }
        });
        return true;
    }

    /**
     * Account login, routed through xmAmazonLogin with a fixed token string and token type 1.
     */
    @Override
    public boolean xmLogin(String amozonLoginname, String psw, @NonNull OnXmListener<XmAccount> listener) throws NotInitException, WaitTimeoutException, LoggedInException {
        return this.xmAmazonLogin(amozonLoginname, psw, "nouseamozon", 1, listener);
    }

    /**
     * Logs an account in on a background task and continues to the device list in
     * getDeviceAfterLoginSucceed. If an account is already logged in, the same name returns it
     * through onSuc and any other name throws LoggedInException. It waits up to 10 s for init, and
     * checkInited throws when init did not succeed.
     */
    @Override
    public boolean xmAmazonLogin(final String amozonLoginname, final String psw, final String amazonToken, final int tokenType, @NonNull final OnXmListener<XmAccount> listener) throws NotInitException, WaitTimeoutException, LoggedInException {
        Logger.tagInfo("XmSystem", "xmAmazonLogin tokentype:" + tokenType);
        Logger.debug("[XmSystem]xmAmazonLogin username: " + amozonLoginname);
        if (this.loginAccount != null) {
            Logger.debug("[XmSystem]xmAmazonLogin mLoginedAccount.getmUsername(): " + this.loginAccount.getmUsername());
            if (!this.loginAccount.getmUsername().equals(amozonLoginname)) {
                throw new LoggedInException("xmAmazonLogin please logout curAccount!");
            } else {
                listener.onSuc(this.loginAccount);
                return true;
            }
        } else {
            this.waitForInit(10000L);
            if (this.checkInited()) {
                Logger.debug("[XmSystem]xmAmazonLogin mLoginTask: " + this.loginTask);
                // Only one login task may run. A second call gets error 500001 and false.
                if (this.loginTask != null && !this.loginTask.isDone()) {
                    Logger.debug("[XmSystem]xmAmazonLogin mLoginTask.isDone(): " + this.loginTask.isDone());
                    listener.onErr(new XmErrInfo(103L, 500001L, "task already running"));
                    return false;
                }

                this.loginTask = FetchTask.submit(new Runnable() {
                    @Override
                    public void run() {
                        TraceLog.begin("xmLogin thread");
                        try {
                            Logger.info("@xmAmazonLogin mRelocateSem.acquire");
                            // The permit is taken on the task thread, so the caller is not blocked
                            // while a relocation finishes.
                            SdkRegistry.this.relocateSemaphore.acquire();
                        } catch (Exception e) {
                            Logger.info("@xmAmazonLogin mRelocateSem.acquire exception, retry");
                            Logger.info(e.getMessage());
                            loginTask = null;
                            listener.onErr(new XmErrInfo(103L, 500001L, "xmAmazonLogin mRelocateSem.acquire exception, retry"));
                            return;
                        }

                        Logger.info("@xmLogin mRelocateSem.acquired");
                        try {
                            XmSysDataDef.XmLoginInfo loginInfo = new XmSysDataDef.XmLoginInfo();
                            // The user name is sent encoded, and the returned account's name is
                            // decoded back, so callers always see the plain name.
                            loginInfo.username = StringCodec.encode(amozonLoginname);
                            Logger.tagDebug("ToPlatform", "=========username " + loginInfo.username);
                            loginInfo.psw = psw;
                            loginInfo.localeLang = StringCodec.getLocaleLang(SdkRegistry.this.appContext);
                            loginInfo.platformType = AppConfig.appTypeId;
                            loginInfo.usertype = 1;
                            loginInfo.mTokenType = tokenType;
                            loginInfo.token = amazonToken;
                            Logger.info("@xmLogin begin native_xmLogin, tokentype:" + loginInfo.mTokenType);
                            SdkRegistry.this.loginAccount = SdkRegistry.this.sysApi.native_xmLogin(loginInfo);
                            // Clearing hasLoggedOut lets xmMgrSigninOld reconnect again. It is
                            // cleared even when the native login returned null.
                            SdkRegistry.this.hasLoggedOut = false;
                            Logger.info("login workflow step1: native_xmLogin finished");
                            Logger.debug("[XmSystem]xmAmazonLogin run mLoginedAccount: " + String.valueOf(loginAccount));
                            if (loginAccount != null) {
                                // A successful native login counts as a connected common manager
                                // without a separate connect call.
                                commonMgrConnected = true;
                                loginAccount.setmUsername(StringCodec.decode(loginAccount.getmUsername()));
                                // Cleared before the device step, so the slot is free even though
                                // the overall login is still finishing.
                                loginTask = null;
                                getDeviceAfterLoginSucceed(listener, loginAccount);
                                Logger.info("@xmLogin login suc:" + loginInfo.username);
                            } else {
                                XmErrInfo errInfo = xmGetErrInfo();
                                if (errInfo.errCode == 15000L) {
                                    Logger.tagDebug("XmSystem", "login fail, XmErrInfo.ERR_ON_TIMEOUT");
                                }

                                // On failure the permit is released here, because
                                // getDeviceAfterLoginSucceed, which would otherwise release it, is
                                // not reached.
                                relocateSemaphore.release();
                                loginTask = null;
                                listener.onErr(errInfo);

                            }

                        } catch (Exception e) {
                            Logger.tagDebug("XmSystem", "@xmLogin fail exception " + e.getMessage());
                            relocateSemaphore.release();
                            loginTask = null;
                            listener.onErr(xmGetErrInfo());
                        }
                    }
                });
            }

            return true;
        }
    }

    /**
     * Logs in the demo account after waiting up to 1 s for init. The permit is taken on the
     * caller's thread. On success the device step releases it; on failure this task releases it.
     */
    @Override
    public boolean xmLoginDemo(final OnXmListener<XmAccount> listener) throws NotInitException, WaitTimeoutException {
        this.waitForInit(1000L);
        if (this.checkInited()) {
            if (this.demoLoginTask != null && !this.demoLoginTask.isDone()) {
                listener.onErr(new XmErrInfo(146L, 500001L, "task already running"));
                return false;
            }

            try {
                this.relocateSemaphore.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.demoLoginTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.begin("xmLoginDemo thread");
                    try {
                        Logger.info("@xmLoginDemo begin login");
                        SdkRegistry.this.loginAccount = SdkRegistry.this.sysApi.native_xmLoginDemoAccount(1);
                        if (SdkRegistry.this.loginAccount != null) {
                            SdkRegistry.this.getDeviceAfterLoginSucceed(listener, SdkRegistry.this.loginAccount);
                        } else {
                            XmErrInfo errInfo = xmGetErrInfo();
                            listener.onErr(errInfo);
                            SdkRegistry.this.relocateSemaphore.release();
                            Logger.debugFormat("@xmLoginDemo xmLoginDemo err id:{} code:{} describe:{}", errInfo.errId, errInfo.errCode, errInfo.discribe);
                        }
                    } catch (Exception e) {
                        // An exception releases the permit but does not call the listener.
                        Logger.info("@xmLoginDemo exception");
                        SdkRegistry.this.relocateSemaphore.release();
                    }

                    demoLoginTask = null;
                }
            });
        }

        return true;
    }

    /**
     * Third-party login, following the same rules as xmAmazonLogin for an existing account and for
     * single-flight. It waits only 1 s for init, and the login type goes in thirdType.
     */
    @Override
    public boolean xmLoginThird(final int type, final String thirdname, final String psw, @NonNull final OnXmListener<XmAccount> listener) throws NotInitException, WaitTimeoutException, LoggedInException {
        if (this.loginAccount != null) {
            if (!this.loginAccount.getmUsername().equals(thirdname)) {
                throw new LoggedInException("xmAmazonLogin please logout curAccount!");
            } else {
                listener.onSuc(this.loginAccount);
                return true;
            }
        } else {
            this.waitForInit(1000L);
            if (this.checkInited()) {
                if (this.loginTask != null && !this.loginTask.isDone()) {
                    listener.onErr(new XmErrInfo(103L, 500001L, "task already running"));
                    return false;
                }

                this.loginTask = FetchTask.submit(new Runnable() {
                    @Override
                    public void run() {
                        TraceLog.begin("xmLogin thread");
                        Logger.info("@xmLoginThird begin login exec");

                        try {
                            relocateSemaphore.acquire();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Logger.info("@xmLogin mRelocateSem.acquired");
                        try {
                            Logger.info("@xmLogin begin login");
                            XmSysDataDef.XmLoginInfo loginInfo = new XmSysDataDef.XmLoginInfo();
                            loginInfo.thirdType = type;
                            loginInfo.username = StringCodec.encode(thirdname);
                            loginInfo.psw = psw;
                            loginInfo.localeLang = StringCodec.getLocaleLang(appContext);
                            loginInfo.platformType = AppConfig.appTypeId;
                            loginInfo.usertype = 1;
                            Logger.info("@xmLogin tokentype:" + loginInfo.mTokenType + "---token:" + loginInfo.token);
                            loginAccount = SdkRegistry.this.sysApi.native_xmLoginThird(loginInfo);
                            // Reports a login action to ModuleManager with the country and server
                            // code before the result is checked.
                            ModuleManager.runAction(ModuleType.Login, new StringPair("log", "#native_xmLogin suc!"), new StringPair("countrycode", SdkRegistry.this.countryCode), new StringPair("servercode", SdkRegistry.this.serverCode));
                            if (loginAccount != null) {
                                hasLoggedOut = false;
                                commonMgrConnected = true;
                                loginAccount.setmUsername(StringCodec.decode(loginAccount.getmUsername()));
                                getDeviceAfterLoginSucceed(listener, loginAccount);
                                Logger.info("@xmLogin login suc:" + loginInfo.username);
                            } else {
                                XmErrInfo errInfo = xmGetErrInfo();
                                Logger.info("@xmLogin login fail: " + errInfo);
                                if (errInfo.errCode == 15000L) {
                                    Logger.info("@xmLogin login fail: " + errInfo.errCode);
                                }

                                listener.onErr(errInfo);
                                relocateSemaphore.release();
                                Logger.infoFormat("xmLogin", "@xmLogin login err username:%s id:%d code:%d describe:%s", loginInfo.username, errInfo.errId, errInfo.errCode, errInfo.discribe);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.info("@xmLogin exception " + e.getMessage());
                            ModuleManager.runAction(ModuleType.Login, new StringPair("log", "#native_xmLogin Exception:" + e.getMessage()), new StringPair("errcode", "-1"));
                            relocateSemaphore.release();
                            listener.onErr(xmGetErrInfo());
                        }
                        loginTask = null;
                    }
                });
            }

            return true;
        }
    }

    /**
     * Logs in a local account that needs no server. An existing local account is returned as is,
     * and a non-local one throws LoggedInException.
     */
    @Override
    public boolean xmLocalLogin(OnXmListener<XmAccount> listener) throws NotInitException, WaitTimeoutException, LoggedInException {
        synchronized (this) {
            XmAccount account = this.loginAccount;
            if (account != null) {
                if (!account.isLocal()) {
                    throw new LoggedInException("xmLocalLogin please logout curAccount!");
                }
                listener.onSuc(this.loginAccount);
                return true;
            }
        }

        this.waitForInit(5000L);
        if (this.checkInited()) {
            // A local account is built here with no native login, so no manager connection or
            // device list is involved.
            XmAccount localLoginAccount = new XmAccount("_local_", "<local>", 3, 0, 0);
            localLoginAccount.setDemo(false);
            localLoginAccount.setLocal(true);
            this.loginAccount = localLoginAccount;
            listener.onSuc(localLoginAccount);
            XmSysEventDistributor distributor = (XmSysEventDistributor) this.xmGetSysEventDistributor();
            XmSysEventDistributor.EventInfo info = new XmSysEventDistributor.EventInfo();
            // Posts event 20017 with the local user name. xmLogout posts 20018 when this account
            // logs out.
            info.eventId = 20017;
            info.eventData = localLoginAccount.getmUsername();
            distributor.postEvent(info);
        }

        return true;
    }

    /**
     * The bind and QR helpers forward straight to XmSysApi and return its result unchanged.
     */
    @Override
    public String XmGetQRCodeStr(XmBindInfo info) {
        return this.sysApi.native_getQRCodeStr(info);
    }

    @Override
    public boolean sendApBindInfo(XmBindInfo param) {
        return this.sysApi.native_xmSendApBindInfo(param);
    }

    @Override
    public List<XmApSearchWifiRecvInfo> sendIpcAp2SearchWifi(XmApSearchWifiReqInfo info) {
        return this.sysApi.native_xmSendIpcSearchWifiInfo(info);
    }

    @Override
    public boolean sendIpcApBindInfo(XmBindInfo param) {
        return this.sysApi.native_xmSendIpcApBindInfo(param);
    }

    @Override
    public boolean sendIpcApBindInfoNew(XmBindInfo param) {
        return this.sysApi.native_xmSendIpcApBindInfoNew(param);
    }

    @Override
    public void setSurface(Surface surface) {
        this.sysApi.native_setSurface(surface);
    }

    @Override
    public int[] xmGenAirKissData(byte[] ssid, byte[] password) {
        return this.sysApi.native_genAirKissBindData(ssid, password);
    }

    /**
     * Created on first use and reused afterwards. The init task calls this to attach the LAN
     * search listener.
     */
    @Override
    public IXmExtraBinderManager xmGetExtraBinderManager() {
        if (this.extraBinderManager == null) {
            this.extraBinderManager = new LanSearchManager();
        }

        return this.extraBinderManager;
    }

    @Override
    public IXmAccountManager xmGetAccountManager() {
        if (this.accountManager == null) {
            this.accountManager = new AccountManager();
        }

        return this.accountManager;
    }

    /**
     * DeviceSetupManager is created first because DeviceBinder wraps it. Both are kept for the
     * life of the singleton.
     */
    @Override
    public IXmBinderManager xmGetBinderManager() {
        if (this.binderManagerImpl == null) {
            this.binderManagerImpl = new DeviceSetupManager(this.appContext);
        }

        if (this.binderManager == null) {
            this.binderManager = new DeviceBinder(this.binderManagerImpl);
        }

        return this.binderManager;
    }

    /**
     * Kept for the interface; it returns true and never calls the listener.
     */
    @Override
    @Deprecated
    public boolean xmGetDeviceList(@NonNull OnXmListener<List<XmDevice>> listener) {
        return true;
    }

    /**
     * Always fetches from the server, replaces the cache and connects the 4G manager if needed. It
     * hands the listener a deep copy. A null server list becomes an empty list through
     * mergeDevices and is reported as success.
     */
    @Override
    public boolean xmGetDeviceListFromServer(final String username, @NonNull final OnXmListener<List<XmDevice>> listener) {
        if (this.deviceListTask != null && !this.deviceListTask.isDone()) {
            listener.onErr(new XmErrInfo(102L, 500001L, "task already running"));
            return false;
        } else {
            this.deviceListTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.begin("xmGetDeviceList thread");
                    List<XmDevice> mergeDevs = SdkRegistry.this.sysApi.native_xmGetDeviceListFromNetABS(username);
                    mergeDevs = SdkRegistry.this.mergeDevices(mergeDevs);

                    SdkRegistry.this.cacheDevices = mergeDevs;
                    SdkRegistry.this.loginFourGMgrForDevices();
                    listener.onSuc(SdkRegistry.this.deepCopyDevices(mergeDevs));
                    deviceListTask = null;
                }
            });
            return true;
        }
    }

    /**
     * Single-flight remote index search, run on FetchTask. The caller needs Ctrl_SearchRemoteFile
     * on a known device, otherwise it gets error 40002.
     */
    @Override
    public boolean xmSearchRemoteIndexFile(final int cameraId, final XmShmTime shmtime, final String indexPath, final OnXmSimpleListener listener) {
        if (this.searchIndexTask != null && !this.searchIndexTask.isDone()) {
            listener.onErr(new XmErrInfo(101L, 500001L, "task already running"));
            return false;
        } else if (!this.xmCheckPermisson(XmPermissonAction.Ctrl_SearchRemoteFile, cameraId)) {
            listener.onErr(new XmErrInfo(109L, 40002L, ""));
            return false;
        } else {
            this.searchIndexTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.begin("xmSearchRemoteIndexFile thread");
                    LogUtil.i("indexPath:" + indexPath);
                    boolean ret = SdkRegistry.this.queryRemoteIndexFile(cameraId, shmtime, indexPath);
                    Logger.tagInfo("AAAAAEEEEE2", "xmSearchRemoteIndexFile ret:" + ret);
                    if (ret) {
                        listener.onSuc();
                    } else {
                        listener.onErr(SdkRegistry.this.xmGetErrInfo());
                    }

                    SdkRegistry.this.searchIndexTask = null;
                }
            });
            return true;
        }
    }

    /**
     * Parses an index file on a new task each call, with no single-flight guard. A null result is
     * reported as the native last error.
     */
    @Override
    public boolean xmParseTFIndexFile(final XmAllNetTfIndexFile tfFile, final String indexPath, final OnXmListener<List<XmAlarmFile>> listener) {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.begin("xmParseTFIndexFile thread");
                List<XmAlarmFile> files = SdkRegistry.this.sysApi.native_xmParseTFIndexFile(tfFile, indexPath);
                if (files != null) {
                    listener.onSuc(files);
                } else {
                    listener.onErr(SdkRegistry.this.xmGetErrInfo());
                }

            }
        });
        return true;
    }

    /**
     * Uses a dedicated HandlerThread, started on first call. Queued searches run one at a time in
     * call order instead of being refused while another is running.
     */
    @Override
    public boolean xmSearchTfIndexFile(final int cameraId, final XmShmTime shmtime, final String indexPath, final OnXmSimpleListener listener) {
        if (!this.xmCheckPermisson(XmPermissonAction.Ctrl_SearchRemoteFile, cameraId)) {
            listener.onErr(new XmErrInfo(109L, 40002L, ""));
            return false;
        } else {
            if (this.indexHandlerThread == null) {
                this.indexHandlerThread = new HandlerThread("xmSearchTfIndexFile");
                this.indexHandlerThread.start();
                this.indexHandler = new Handler(this.indexHandlerThread.getLooper());
            }

            this.indexHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean ret = SdkRegistry.this.queryRemoteIndexFile(cameraId, shmtime, indexPath);
                    if (ret) {
                        listener.onSuc();
                    } else {
                        listener.onErr(SdkRegistry.this.xmGetErrInfo());
                    }

                }
            });
            return true;
        }
    }

    /**
     * Single-flight parse of the all-net index; a second call gets 500001.
     */
    @Override
    public boolean xmParseAllNetTfIndexFile(final XmAllNetTfIndexFile allnetfile, final OnXmListener<List<XmAlarmFile>> listener) {
        if (this.allIndexParseTask != null && !this.allIndexParseTask.isDone()) {
            listener.onErr(new XmErrInfo(101L, 500001L, "task already running"));
            return false;
        } else {
            this.allIndexParseTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.begin("xmParseAllNetTfIndexFile thread");
                    List<XmAlarmFile> allaraminfo = SdkRegistry.this.sysApi.native_xmParseAllNetTfIndexFile(allnetfile);
                    if (allaraminfo != null) {
                        listener.onSuc(allaraminfo);
                    } else {
                        listener.onErr(SdkRegistry.this.xmGetErrInfo());
                    }

                    SdkRegistry.this.allIndexParseTask = null;
                }
            });
            return true;
        }
    }

    /**
     * Same parse as xmParseAllNetTfIndexFile without the single-flight guard, so several can run
     * at once.
     */
    @Override
    public boolean xmParseAllNetTfIndexFileParall(final XmAllNetTfIndexFile allnetfile, final OnXmListener<List<XmAlarmFile>> listener) {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.begin("xmParseAllNetTfIndexFile thread");
                List<XmAlarmFile> allaraminfo = SdkRegistry.this.sysApi.native_xmParseAllNetTfIndexFile(allnetfile);
                if (allaraminfo != null) {
                    listener.onSuc(allaraminfo);
                } else {
                    listener.onErr(SdkRegistry.this.xmGetErrInfo());
                }

            }
        });
        return true;
    }

    /**
     * Resolves the server code from the current config. On success it also prepares the regional
     * client for that code, after the listener is called.
     */
    @Override
    public boolean xmParseCountryCodeToServerCode(final Context context, final OnXmListener<String> listener) {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.begin("xmParseCountryCodeToServerCode thread");
                Logger.info("login workflow step 1: xmParseCountryCodeToServerCode begin");
                SdkRegistry.this.configHelper.updateContext(context);
                String configedServerCode = SdkRegistry.this.configHelper.getServerCode();
                Logger.tagInfo("login workflow step 1: xmParseCountryCodeToServerCode sucess, get config, parse servercode:%s", configedServerCode);
                if (!TextUtils.isEmpty(configedServerCode)) {
                    listener.onSuc(configedServerCode);
                    globalInitDynamoDBClient(configedServerCode);
                } else {
                    listener.onErr(new XmErrInfo());
                }

            }
        });
        return true;
    }

    /**
     * Downloads one cloud file, whose object name is the credential's file name, a slash and the
     * given name. When skipExistingFile is set and the target already exists, it reports success
     * without downloading.
     */
    @Override
    public boolean xmDownloadCloudVideo(final int cameraId, final XmCloudCredentialInfo credentialInfo, String fileName, String saveFilePath, boolean skipExistingFile, final String dns, final OnXmSimpleListener listener) {
        final String host = credentialInfo.getHost();
        final String region = credentialInfo.getRegion();
        final String server = credentialInfo.getServer();
        final String bucketname = credentialInfo.getFileBucketName();
        final String sourcefailename = credentialInfo.getFileName() + "/" + fileName;
        final String savePath = saveFilePath;
        if (skipExistingFile && CacheUtil.exists(saveFilePath)) {
            Logger.info("===xmDowncloudFile=== FileExist");
            if (listener != null) {
                listener.onSuc();
            }

            return true;
        } else {
            FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    Logger.info("[XmSystem]request params: " + cameraId
                            + " " + host
                            + " " + region
                            + " " + server
                            + " " + bucketname
                            + " " + sourcefailename
                            + " " + savePath
                            + " " + credentialInfo.getAccess_key_id()
                            + " " + dns);
                    XmCloudResultCode reponcode
                            = SdkRegistry.this.sysApi.native_xmCloudDownload(
                            cameraId,
                            host,
                            region,
                            server,
                            bucketname,
                            sourcefailename,
                            savePath,
                            credentialInfo.getAccess_key_id(),
                            credentialInfo.getSecret_access_key(),
                            credentialInfo.getSession_token(),
                            dns);
                    // Result codes map as follows: ret 0 is success, -2 is credential error 60002,
                    // and -3 is missing file 60001. Any other ret with curl code 6 or 7 is
                    // reported as a DNS error carrying that curl code, and everything else as the
                    // native last error.
                    if (reponcode.getRetCode() == 0) {
                        Logger.info("===xmDowncloudFile=== success");
                        if (listener != null) {
                            listener.onSuc();
                        }
                    } else if (reponcode.getRetCode() == -2) {
                        Logger.info("===xmDowncloudFile=== errer:-2");
                        if (listener != null) {
                            listener.onErr(new XmErrInfo(188L, 60002L, "credential err!"));
                        }
                    } else if (reponcode.getRetCode() == -3) {
                        Logger.info("===xmDowncloudFile=== errer:-3");
                        if (listener != null) {
                            listener.onErr(new XmErrInfo(188L, 60001L, "index file is not exist!"));
                        }
                    } else if (reponcode.getCurlCode() != 6 && reponcode.getCurlCode() != 7) {
                        Logger.info("===xmDowncloudFile=== errer:-1");
                        if (listener != null) {
                            listener.onErr(SdkRegistry.this.xmGetErrInfo());
                        }
                    } else if (listener != null) {
                        listener.onErr(new XmErrInfo(188L, reponcode.getCurlCode(), "DNS err!"));
                    }

                }
            });
            return true;
        }
    }

    /**
     * Single-flight version of the cloud download, with the same result mapping. It keeps
     * downloadTask busy until the native call returns.
     */
    @Override
    public boolean xmDowncloudFile(final int cameraId,
                                   final XmCloudCredentialInfo credentialInfo,
                                   String fileName,
                                   String saveFilePath,
                                   final String dns,
                                   final OnXmSimpleListener listener) {
        if (this.downloadTask != null && !this.downloadTask.isDone()) {
            listener.onErr(new XmErrInfo(144L, 500001L, "task already running"));
            return false;
        } else {
            final String host = credentialInfo.getHost();
            final String region = credentialInfo.getRegion();
            final String server = credentialInfo.getServer();
            final String bucketname = credentialInfo.getFileBucketName();
            final String sourcefailename = credentialInfo.getFileName() + "/" + fileName;
            Logger.tagInfo("AAAAAEEEEExm_cloudfiledownload", "CloudFileName:" + fileName + ", saveFilePath:" + saveFilePath);
            final String savePath = saveFilePath;
            Logger.tagInfo("AAAAAEEEEExm_cloudfiledownload", "bucketname:" + bucketname + "===" +
                    "sourcefailename:" + sourcefailename + "===" +
                    "savePath:" + savePath + "===" +
                    "getAccess_key_id:" + credentialInfo.getAccess_key_id());
            this.downloadTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    String access_key_id = credentialInfo.getAccess_key_id();
                    String sencret_access_key = credentialInfo.getSecret_access_key();
                    String session_token = credentialInfo.getSession_token();
                    XmCloudResultCode reponcode = SdkRegistry.this.sysApi.native_xmCloudDownload(cameraId, host, region, server, bucketname, sourcefailename, savePath, access_key_id, sencret_access_key, session_token, dns);
                    Logger.tagInfo("XmSystem", "XmCloudResultCode:" + reponcode.getCurlCode() + ", " + reponcode.getRetCode() + ", dns:" + dns);
                    if (reponcode.getRetCode() == 0) {
                        Logger.info("===xmDowncloudFile=== success");
                        if (listener != null) {
                            listener.onSuc();
                        }
                    } else if (reponcode.getRetCode() == -2) {
                        Logger.info("===xmDowncloudFile=== errer:-2");
                        Logger.info("[XmSystem]===xmDowncloudFile=== errer:-2");
                        if (listener != null) {
                            listener.onErr(new XmErrInfo(188L, 60002L, "credential err!"));
                        }
                    } else if (reponcode.getRetCode() == -3) {
                        Logger.info("===xmDowncloudFile=== errer:-4,-3");
                        Logger.info("[XmSystem]===xmDowncloudFile===errer:-4,-3");
                        if (listener != null) {
                            listener.onErr(new XmErrInfo(188L, 60001L, "index file is not exist!"));
                        }
                    } else if (reponcode.getCurlCode() != 6 && reponcode.getCurlCode() != 7) {
                        Logger.info("===xmDowncloudFile=== errer:-1");
                        Logger.info("[XmSystem]===xmDowncloudFile=== errer:-1");
                        if (listener != null) {
                            listener.onErr(SdkRegistry.this.xmGetErrInfo());
                        }
                    } else if (listener != null) {
                        listener.onErr(new XmErrInfo(188L, reponcode.getCurlCode(), "DNS err!"));
                    }

                    // Cleared only at the end of the task, so a second download is refused for the
                    // whole transfer.
                    SdkRegistry.this.downloadTask = null;
                }
            });
            return true;
        }
    }

    /**
     * Same download and result mapping as xmDowncloudFile, but with no single-flight guard, so
     * many downloads can run at once.
     */
    @Override
    public boolean xmDowncloudFileParall(final int cameraId, final XmCloudCredentialInfo credentialInfo, String fileName, String saveFilePath, final String dns, final OnXmSimpleListener listener) {
        final String host = credentialInfo.getHost();
        final String region = credentialInfo.getRegion();
        final String server = credentialInfo.getServer();
        final String bucketname = credentialInfo.getFileBucketName();
        final String sourcefailename = credentialInfo.getFileName() + "/" + fileName;
        final String savePath = saveFilePath;
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                Logger.info("[XmSystem]request params: " + cameraId
                        + " " + host
                        + " " + region
                        + " " + server
                        + " " + bucketname
                        + " " + sourcefailename
                        + " " + savePath
                        + " " + credentialInfo.getAccess_key_id()
                        + " " + dns);
                XmCloudResultCode reponcode
                        = SdkRegistry.this.sysApi.native_xmCloudDownload(
                        cameraId,
                        host,
                        region,
                        server,
                        bucketname,
                        sourcefailename,
                        savePath,
                        credentialInfo.getAccess_key_id(),
                        credentialInfo.getSecret_access_key(),
                        credentialInfo.getSession_token(),
                        dns);
                if (reponcode.getRetCode() == 0) {
                    Logger.info("===xmDowncloudFile=== success");
                    if (listener != null) {
                        listener.onSuc();
                    }
                } else if (reponcode.getRetCode() == -2) {
                    Logger.info("===xmDowncloudFile=== errer:-2");
                    if (listener != null) {
                        listener.onErr(new XmErrInfo(188L, 60002L, "credential err!"));
                    }
                } else if (reponcode.getRetCode() == -3) {
                    Logger.info("===xmDowncloudFile=== errer:-3");
                    if (listener != null) {
                        listener.onErr(new XmErrInfo(188L, 60001L, "index file is not exist!"));
                    }
                } else if (reponcode.getCurlCode() != 6 && reponcode.getCurlCode() != 7) {
                    Logger.info("===xmDowncloudFile=== errer:-1");
                    if (listener != null) {
                        listener.onErr(SdkRegistry.this.xmGetErrInfo());
                    }
                } else if (listener != null) {
                    listener.onErr(new XmErrInfo(188L, reponcode.getCurlCode(), "DNS err!"));
                }

            }
        });
        return true;
    }

    /**
     * Single-flight upload of an index file to the object name the credential's file name plus a
     * slash plus fileName.
     */
    @Override
    public boolean xmUploadCloudIndexFile(final int cameraId, final XmCloudCredentialInfo credentialInfo, String fileName, final String localPath, final String dns, final OnXmSimpleListener listener) {
        if (this.uploadTask != null && !this.uploadTask.isDone()) {
            listener.onErr(new XmErrInfo(144L, 500001L, "task already running"));
            return false;
        } else {
            final String host = credentialInfo.getHost();
            final String region = credentialInfo.getRegion();
            final String server = credentialInfo.getServer();
            final String bucketname = credentialInfo.getFileBucketName();
            final String sourcefailename = credentialInfo.getFileName() + "/" + fileName;
            this.uploadTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    XmCloudResultCode reponcode
                            = SdkRegistry.this.sysApi.native_xmCloudFileUpload(
                            cameraId,
                            host,
                            region,
                            server,
                            bucketname,
                            sourcefailename,
                            localPath,
                            credentialInfo.getAccess_key_id(),
                            credentialInfo.getSecret_access_key(),
                            credentialInfo.getSession_token(),
                            dns);
                    // Upload codes map differently from downloads. -400 is the credential error,
                    // -403 and -404 are the missing-file error, curl 6 or 7 is the DNS error, and
                    // anything else is the native last error.
                    if (reponcode.getRetCode() == 0) {
                        Logger.info("===xmDowncloudFile=== success");
                        if (listener != null) {
                            listener.onSuc();
                        }
                    } else if (reponcode.getRetCode() == -400) {
                        Logger.info("===xmDowncloudFile=== errer:400");
                        if (listener != null) {
                            listener.onErr(new XmErrInfo(188L, 60002L, "credential err!"));
                        }
                    } else if (reponcode.getRetCode() != -403 && reponcode.getRetCode() != -404) {
                        if (reponcode.getCurlCode() != 6 && reponcode.getCurlCode() != 7) {
                            Logger.info("===xmDowncloudFile=== errer:-1");
                            if (listener != null) {
                                listener.onErr(SdkRegistry.this.xmGetErrInfo());
                            }
                        } else if (listener != null) {
                            listener.onErr(new XmErrInfo(188L, reponcode.getCurlCode(), "DNS err!"));
                        }
                    } else {
                        Logger.info("===xmDowncloudFile=== errer:403,404");
                        if (listener != null) {
                            listener.onErr(new XmErrInfo(188L, 60001L, "index file is not exist!"));
                        }
                    }

                    SdkRegistry.this.uploadTask = null;
                }
            });
            return true;
        }
    }

    @Override
    public boolean xmModifyCloudIndexFile(long starttime, long endtime, String fileName, long durantion) {
        return this.sysApi.native_xmCloudFileModify(starttime, endtime, fileName, durantion);
    }

    /**
     * Returns a brief list of devices, with IoT devices appended when IoT is enabled. Only one
     * refresh runs at a time.
     */
    @Override
    public boolean xmRefreshDeviceListBrief(final String username, @NonNull final OnXmListener<List<XmDeviceBriefInfo>> listener) {
        if (this.briefRefreshTask != null && !this.briefRefreshTask.isDone()) {
            LogUtil.i("[XmSystem]xmRefreshDeviceListBrief return, temp task is running.");
            listener.onErr(new XmErrInfo(102L, 500001L, "task already running"));
            return false;
        } else {
            // A missing manager connection starts xmMgrSigninOld without waiting for it. The
            // native list call below may therefore run before the sign-in finishes.
            boolean isXmMgrConnected = this.isXmMgrConnected();
            LogUtil.i("[XmSystem]xmRefreshDeviceListBrief xmMgrConnected: " + isXmMgrConnected);
            if (!isXmMgrConnected) {
                LogUtil.i("[XmSystem]xmRefreshDeviceListBrief xmMgrConnected.");
                this.xmMgrSigninOld(new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        LogUtil.i("[XmSystem]xmRefreshDeviceListBrief xmMgrSigninOld onSuc.");
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        LogUtil.i("[XmSystem]xmRefreshDeviceListBrief xmMgrSigninOld onErr: " + errInfo);
                    }
                });
            }

            LogUtil.i("[XmSystem]xmRefreshDeviceListBrief newTask called.");
            this.briefRefreshTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("[XmSystem]xmRefreshDeviceListBrief thread run.");
                    TraceLog.begin("xmRefreshDeviceListBrief thread");
                    List<XmDeviceBriefInfo> devBriefs = SdkRegistry.this.sysApi.native_xmGetDeviceListFromNetBrief(username);
                    List<XmDeviceBriefInfo> iotBriefs = null;
                    if (SdkRegistry.this.iotEnabled) {
                        iotBriefs = SdkRegistry.this.sysApi.native_xmIotGetBriefCameraList(username);
                    }

                    List<XmDeviceBriefInfo> devices = new ArrayList<>();
                    Objects.toString(devBriefs);
                    // Either source may return null. Each is skipped on its own, and the listener
                    // always gets a list, possibly empty.
                    if (devBriefs != null) {
                        devices.addAll(devBriefs);
                    }

                    Objects.toString(iotBriefs);
                    if (iotBriefs != null) {
                        devices.addAll(iotBriefs);
                    }

                    LogUtil.i("[XmSystem]xmRefreshDeviceListBrief size: " + devices.size());
                    listener.onSuc(devices);
                    briefRefreshTask = null;
                }
            });
            return true;
        }
    }

    /**
     * Returns a deep clone, so changes made by the caller never reach the cached device. Use
     * findDevice for the live object.
     */
    @Override
    public XmDevice xmFindDevice(int cameraId) {
        XmDevice result = this.findDeviceInternal(cameraId);
        Logger.tagInfo("serverCode", "xmFindDevice_dev1: " + result);
        if (result == null) {
            return null;
        } else {
            return result.deepClone();
        }
    }

    /**
     * Runs on the caller's thread and makes one native camera-info call per brief entry. The
     * listener gets one callback per entry. A failing entry reports the native error with the
     * brief entry attached through setObject, and the loop goes on to the next entry.
     */
    @Override
    public void xmGetDeviceByTypeSynchronized(List<XmDeviceBriefInfo> brief, OnXmListener<XmDevice> listener) {
        for (int i = 0; i < brief.size(); ++i) {
            XmDeviceBriefInfo eachBreif = brief.get(i);
            NordaRenInfo cameraInfo = this.sysApi.native_xmGetCameraInfo(eachBreif.getmCameraId(), eachBreif.getOwnerType());
            LogUtil.i("xm_getCameraInfo cameraInfo: " + cameraInfo);
            if (cameraInfo != null) {
                XmDevice dev = new XmDevice();
                dev.setmCameraId(cameraInfo.getDevice_id());
                dev.setmUuid(cameraInfo.getDevice_sn());
                dev.setmDevPara(cameraInfo.getDevice_params());
                dev.setmName(cameraInfo.getDevice_name());
                dev.setmMgrIp(cameraInfo.getManage_server_ip());
                dev.setmServerCode(cameraInfo.getLogin_server_code());
                dev.setmOwnerType(cameraInfo.getDevice_type());
                // The device type is worked out from the parameter string with the same parser
                // mergeDevices uses, so single fetches and full lists agree.
                int devType = DevParaParser.resolveDevType(this.configHelper.getConfig(), cameraInfo.getDevice_params());
                dev.setmDevType(devType);
                // Cached before the callback, so a listener that looks up this camera already
                // finds it.
                this.cacheDevice(dev);
                listener.onSuc(dev);
                Logger.tagInfo("XmSystem", "xmGetDeviceByType cameraInfo:" + cameraInfo.toString());
            } else {
                XmErrInfo errInfo = this.xmGetErrInfo();
                errInfo.setObject(eachBreif);
                listener.onErr(errInfo);
            }
        }

    }

    /**
     * Fetches and caches one device on a new task. cameraInfoTask records the latest task but does
     * not refuse overlapping calls.
     */
    @Override
    public boolean xmGetDeviceByType(final int cameraId, final int ownerType, final OnXmListener<XmDevice> listener) {
        this.cameraInfoTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                NordaRenInfo cameraInfo = SdkRegistry.this.sysApi.native_xmGetCameraInfo(cameraId, ownerType);
                LogUtil.i("xm_getCameraInfo cameraInfo: " + cameraInfo);
                if (cameraInfo != null) {
                    XmDevice dev = new XmDevice();
                    dev.setmCameraId(cameraInfo.getDevice_id());
                    dev.setmUuid(cameraInfo.getDevice_sn());
                    dev.setmDevPara(cameraInfo.getDevice_params());
                    dev.setmName(cameraInfo.getDevice_name());
                    dev.setmMgrIp(cameraInfo.getManage_server_ip());
                    dev.setmServerCode(cameraInfo.getLogin_server_code());
                    dev.setmOwnerType(cameraInfo.getDevice_type());
                    int devType = DevParaParser.resolveDevType(SdkRegistry.this.configHelper.getConfig(), cameraInfo.getDevice_params());
                    dev.setmDevType(devType);
                    SdkRegistry.this.cacheDevice(dev);
                    listener.onSuc(dev);
                    Logger.tagInfo("XmSystem", "xmGetDeviceByType cameraInfo:" + cameraInfo.toString());
                } else {
                    listener.onErr(SdkRegistry.this.xmGetErrInfo());
                }

                cameraInfoTask = null;
            }
        });
        return true;
    }

    /**
     * Serves a deep copy of the cache when there is one. Otherwise one task fetches the list,
     * caches it, connects the 4G manager if needed and reports a copy. getDeviceAfterLoginSucceed
     * uses it as the second login step.
     */
    @Override
    public boolean xmGetDeviceListAfterLoginSucceed(final String username, @NonNull final OnXmListener<List<XmDevice>> listener) {
        if (this.cacheDevices != null && listener != null) {
            Logger.debug("[XmSystem]xmGetDeviceListABS mCacheDevs: " + new Gson().toJson(this.cacheDevices));
            listener.onSuc(this.deepCopyDevices(this.cacheDevices));
            return true;
        } else if (this.deviceListTask != null && !this.deviceListTask.isDone()) {
            listener.onErr(new XmErrInfo(102L, 500001L, "task already running"));
            return false;
        } else {
            this.deviceListTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.begin("xmGetDeviceList thread");
                    List<XmDevice> devs = SdkRegistry.this.sysApi.native_xmGetDeviceListFromNetABS(username);
                    Logger.tagInfo("serverCode", "xmGetDeviceListABS_devs.size(): " + devs);

                    // Unlike xmGetDeviceListFromServer, a null server list is reported as an error
                    // and the cache is left as it was.
                    List<XmDevice> mergeDevs = devs == null ? null : SdkRegistry.this.mergeDevices(devs);
                    if (mergeDevs == null) {
                        XmErrInfo errInfo = SdkRegistry.this.xmGetErrInfo();
                        listener.onErr(errInfo);
                    } else {
                        SdkRegistry.this.cacheDevices = mergeDevs;
                        SdkRegistry.this.loginFourGMgrForDevices();
                        listener.onSuc(SdkRegistry.this.deepCopyDevices(mergeDevs));
                    }
                    deviceListTask = null;
                }
            });
            return true;
        }
    }

    /**
     * Same cache-first rule as xmGetDeviceListAfterLoginSucceed, but without the single-flight
     * guard, so concurrent calls each fetch and the last one to finish sets the cache.
     */
    @Override
    public boolean xmGetDeviceListFromCacheOrServer(final String username, @NonNull final OnXmListener<List<XmDevice>> listener) {
        Logger.debug("[XmSystem]xmGetDeviceListParallABS_username: " + username);
        if (this.cacheDevices != null && listener != null) {
            Logger.debug("[XmSystem]xmGetDeviceListParallABS mCacheDevs: " + new Gson().toJson(this.cacheDevices));
            listener.onSuc(this.deepCopyDevices(this.cacheDevices));
            return true;
        } else {
            FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.begin("xmGetDeviceList thread");
                    List<XmDevice> devs = SdkRegistry.this.sysApi.native_xmGetDeviceListFromNetABS(username);
                    List<XmDevice> mergeDevs = devs == null ? null : SdkRegistry.this.mergeDevices(devs);
                    if (mergeDevs == null) {
                        Logger.info("@xmGetDeviceListParall native_xmGetDeviceListFromNet devs == null errcode:" + SdkRegistry.this.xmGetErrInfo().errCode);
                        XmErrInfo errInfo = SdkRegistry.this.xmGetErrInfo();
                        listener.onErr(errInfo);
                    } else {
                        Logger.info("@xmGetDeviceList native_xmGetDeviceListFromNet size:" + mergeDevs.size());
                        SdkRegistry.this.cacheDevices = mergeDevs;
                        SdkRegistry.this.loginFourGMgrForDevices();
                        listener.onSuc(SdkRegistry.this.deepCopyDevices(mergeDevs));
                    }

                }
            });
            return true;
        }
    }

    /**
     * Asynchronous online check. Calls made while a check runs are chained behind it, so the
     * listeners are called in call order.
     */
    @Override
    public boolean xmGetOnlineState(int cameraId, OnXmSimpleListener listener) {
        synchronized (onlineStateLock) {
            Logger.tagDebug("MgrConnect", "-----xmGetOnlineState　in--- ");
            OnlineStateTask onlineTask = this.new OnlineStateTask(listener, cameraId);
            // A new task is submitted when none exists, when the last one is done, or when chain
            // returns null because it could not attach. Otherwise the check queues behind the
            // running one.
            if (this.onlineStateTask == null || this.onlineStateTask.isDone() || (this.onlineStateTask = this.onlineStateTask.chain(onlineTask)) == null) {
                this.onlineStateTask = FetchTask.submit(onlineTask);
                Logger.tagDebug("MgrConnect", "-----xmGetOnlineState　in--2- ");
            } else {
                Logger.tagDebug("MgrConnect", "-----xmGetOnlineState　in--1- ");
            }

            return true;
        }
    }

    /**
     * Synchronous online check. When it fails with error 11501 and no sign-in task exists, it
     * marks both managers down and posts the timeout event, at most once every 3 seconds.
     */
    @Override
    public boolean xmGetOnlineState(int cameraId) {
        LogUtil.d("[XmSystem]xmGetOnlineState: " + cameraId);
        boolean onlineState = this.sysApi.native_xmGetOnlineState(cameraId);
        if (!onlineState) {
            XmErrInfo errInfo = this.xmGetErrInfo();
            LogUtil.e("[XmSystem]xmGetOnlineState error occured: " + errInfo);
            // Math.abs also lets the gap count when the wall clock moved backwards. Failures at 0
            // s and 2 s post one event, and a third at 3.5 s posts another.
            if (errInfo.errCode == 11501L && this.tempMgrSigninTask == null && Math.abs(System.currentTimeMillis() - this.lastMgrTimeoutMillis) > 3000L) {
                synchronized (this.mgrConnectLock) {
                    LogUtil.e("[XmSystem][MgrConnect]xmGetOnlineState error sendMgrConnectTimeout.");
                    this.lastMgrTimeoutMillis = System.currentTimeMillis();
                    this.mgrConnectedFlag = false;
                    this.commonMgrConnected = false;
                    this.sendMgrConnectTimeout2();
                }
            }
        }

        return onlineState;
    }

    /**
     * Account-level permission check. Without a logged-in account it returns false.
     */
    @Override
    public boolean xmCheckAccountPermisstion(XmPermissonAction action) {
        XmAccount current = this.loginAccount;
        if (current == null) {
            return false;
        } else {
            PermissionRequest args = new PermissionRequest(action, current);
            return this.permissionChecker.check(args);
        }
    }

    /**
     * Lists the users a device is shared with. It needs Ctrl_Share on a known device and is
     * single-flight.
     */
    @Override
    public boolean xmGetDeviceSharedUsers(final int cameraId, @NonNull final OnXmListener<List<XmSharedUserInfo>> listener) {
        if (!this.xmCheckPermisson(XmPermissonAction.Ctrl_Share, cameraId)) {
            listener.onErr(new XmErrInfo(152L, 40002L, ""));
            return false;
        } else if (this.sharedUsersTask != null && !this.sharedUsersTask.isDone()) {
            listener.onErr(new XmErrInfo(152L, 500001L, "task already running"));
            return false;
        } else {
            this.sharedUsersTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.begin("xmGetDeviceSharedUsers thread");
                    if (listener == null) {
                        return;
                    }
                    List<XmSharedUserInfo> infos = SdkRegistry.this.sysApi.native_xmGetDeviceSharedInfo(cameraId);
                    if (infos == null) {
                        listener.onErr(SdkRegistry.this.xmGetErrInfo());
                    } else {
                        Iterator<XmSharedUserInfo> itr = infos.iterator();

                        while (itr.hasNext()) {
                            XmSharedUserInfo info = itr.next();
                            Logger.tagInfo("AAAAA", info.getUsername() + "," + info.getUserid());
                            // Names come back encoded from the native side and are decoded in
                            // place before the list is handed over.
                            info.setUsername(StringCodec.decode(info.getUsername()));
                        }

                        listener.onSuc(infos);
                    }

                    sharedUsersTask = null;
                }
            });
            return true;
        }
    }

    /**
     * Shares a device with another user, sending the current account's encoded name and its
     * password for authorization.
     */
    @Override
    public boolean xmShareDevice(final int cameraId, final String uuid, final String toUser, @NonNull final OnXmListener<Integer> listener) {
        if (!this.xmCheckPermisson(XmPermissonAction.Ctrl_Share, cameraId)) {
            listener.onErr(new XmErrInfo(141L, 40002L, ""));
            return false;
        } else if (this.shareTask != null && !this.shareTask.isDone()) {
            listener.onErr(new XmErrInfo(141L, 500001L, "task already running"));
            return false;
        } else {
            Logger.tagInfo("AAAAAAAAAA", "xmShareDevice" + "   cameraId:" + cameraId + ",uuid:" + uuid);
            this.shareTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.begin("xmShareDevice thread");
                    Logger.tagInfo("AAAAAAAAAA", "=====xmShareDevice=====1");
                    // xmGetCurAccount returns null after logout, so this task expects an account
                    // to be logged in while it runs.
                    Logger.info("@xmShareDevice uuid:" + uuid + " to:" + StringCodec.encode(toUser) + " from: " + StringCodec.encode(SdkRegistry.this.xmGetCurAccount().getmUsername()));
                    Logger.tagInfo("AAAAAAAAAA", "=====xmShareDevice=====2" + ":" + cameraId + "," + uuid + "," + StringCodec.encode(SdkRegistry.this.xmGetCurAccount().getmUsername() + "," + StringCodec.encode(toUser)));
                    Integer res = SdkRegistry.this.sysApi.native_xmShareDevice(
                            cameraId, uuid, StringCodec.encode(SdkRegistry.this.xmGetCurAccount().getmUsername()),
                            SdkRegistry.this.xmGetCurAccount().getmPsw(),
                            StringCodec.encode(toUser));
                    Logger.tagInfo("AAAAAAAAAA", "=====xmShareDevice=====3");
                    if (res == null) {
                        Logger.tagInfo("AAAAAAAAAA", "=====xmShareDevice=====OnErr");
                        listener.onErr(SdkRegistry.this.xmGetErrInfo());
                    } else {
                        Logger.tagInfo("AAAAAAAAAA", "=====xmShareDevice=====OnSuc");
                        listener.onSuc(res);
                    }

                    shareTask = null;
                }
            });
            return true;
        }
    }

    /**
     * Removing a share needs Ctrl_DeleteDevice, not Ctrl_Share, on a known device.
     */
    @Override
    public boolean xmDeleteShareDevice(final int cameraId, final int shareId, @NonNull final OnXmSimpleListener listener) {
        if (!this.xmCheckPermisson(XmPermissonAction.Ctrl_DeleteDevice, cameraId)) {
            listener.onErr(new XmErrInfo(142L, 40002L, ""));
            return false;
        } else {
            this.deleteShareTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.begin("xmDeleteShareDevice thread");
                    boolean res = SdkRegistry.this.sysApi.native_xmDeleteShareDevice(cameraId, shareId);
                    if (res) {
                        Logger.info("@xmDeleteShareDevice suc cameraid:" + cameraId);
                        listener.onSuc();
                    } else {
                        listener.onErr(SdkRegistry.this.xmGetErrInfo());
                    }

                    deleteShareTask = null;
                }
            });
            return true;
        }
    }

    /**
     * Deletes a device on the server. On success it also drops that camera's info and talk
     * managers, but the device stays in cacheDevices until the native delete event removes it.
     */
    @Override
    public boolean xmDeleteDevice(final int cameraId, final String uuid, @NonNull final OnXmSimpleListener listener) {
        if (!this.xmCheckPermisson(XmPermissonAction.Ctrl_DeleteDevice, cameraId)) {
            listener.onErr(new XmErrInfo(143L, 40002L, ""));
            return false;
        } else {
            this.deleteDeviceTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.begin("xmDeleteDevice thread");
                    boolean res = SdkRegistry.this.sysApi.native_xmDeleteDevice(cameraId, uuid);
                    if (!res) {
                        listener.onErr(SdkRegistry.this.xmGetErrInfo());
                    } else {
                        listener.onSuc();
                        SdkRegistry.this.infoManagers.remove(cameraId);
                        SdkRegistry.this.talkManagers.remove(cameraId);
                    }

                    deleteDeviceTask = null;
                }
            });
            return true;
        }
    }

    /**
     * Synchronous delete for a base-station sub-device. It clears the camera's managers only when
     * the native delete succeeds.
     */
    @Override
    public boolean xmDeleteBaseStationSubDevice(int cameraId, String uuid) {
        if (this.sysApi.native_xmDeleteDevice(cameraId, uuid)) {
            this.infoManagers.remove(cameraId);
            this.talkManagers.remove(cameraId);
            return true;
        }
        return false;
    }

    /**
     * Resolves a fixed host name and turns the returned IPv4 address into a network-type value
     * with IpUtil.ipToInt. A lookup failure is reported as error 900001 with the exception
     * message.
     */
    @Override
    public boolean xmGetLocalNetType(final OnXmListener<XmNetTypeInfo> listener) {
        if (this.localNetTypeTask != null && !this.localNetTypeTask.isDone()) {
            listener.onErr(new XmErrInfo(184L, 500001L, "task already running"));
            return false;
        } else {
            this.localNetTypeTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.begin("xmGetLocalNetType thread");
                    String ip;

                    try {
                        ip = InetAddress.getByName("isp-test.camera-cloud.example").getHostAddress();
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        listener.onErr(new XmErrInfo(184L, 900001L, e.getLocalizedMessage()));
                        SdkRegistry.this.unusedTask3 = null;
                        ip = "";
                        return;
                    }

                    int type = IpUtil.ipToInt(ip);
                    listener.onSuc(new XmNetTypeInfo(type));
                    SdkRegistry.this.unusedTask3 = null;
                }
            });
            return true;
        }
    }

    /**
     * Lists remote files for a time range. Under remoteFileLock it checks for a running task, then
     * checks permission, then submits, so two callers cannot both start one.
     */
    @Override
    public boolean xmGetRemoteDeviceListFromNet(int cameraId, Time startTime, Time endTime, @NonNull OnXmListener<List<XmRemoteFile>> listener) {
        synchronized (remoteFileLock) {
            if (this.remoteFileTask == null || this.remoteFileTask.isDone()) {
                if (!this.xmCheckPermisson(XmPermissonAction.Ctrl_SearchRemoteFile, cameraId)) {
                    listener.onErr(new XmErrInfo(109L, 40002L, ""));
                    return false;
                }

                this.remoteFileTask = FetchTask.submit(new RemoteDeviceListTask(this, cameraId, startTime, endTime, listener));
                return true;
            }

            listener.onErr(new XmErrInfo(101L, 500001L, "task already running"));
        }
        return false;
    }

    /**
     * Device-level permission check. It returns false without a logged-in account or when the
     * camera id is unknown in both the cache and the LAN list.
     */
    @Override
    public boolean xmCheckPermisson(XmPermissonAction action, int cameraId) {
        XmDevice dev = this.findDeviceInternal(cameraId);
        XmAccount current = this.loginAccount;
        if (current == null) {
            return false;
        } else if (dev == null) {
            return false;
        } else {
            PermissionRequest args = new PermissionRequest(action, current, dev);
            return this.permissionChecker.check(args);
        }
    }

    /**
     * Returns the live cached object whose uuid matches. The LAN list is not searched, and a null
     * cache returns null.
     */
    @Override
    public XmDevice findDevice(String uuid) {
        List<XmDevice> devs = this.cacheDevices;
        if (devs == null) {
            return null;
        } else {
            synchronized (devs) {
                Iterator<XmDevice> itr = this.cacheDevices.iterator();

                while (itr.hasNext()) {
                    XmDevice eachDev = itr.next();
                    if (eachDev.getmUuid().equals(uuid)) {
                        return eachDev;
                    }
                }

                return null;
            }
        }
    }

    /**
     * The device may be null for an unknown id, and FeatureChecker receives that null as given.
     */
    @Override
    public boolean xmCheckFeature(XmFeatureAction action, int cameraId) {
        XmDevice dev = this.findDeviceInternal(cameraId);
        return this.featureChecker.check(dev, action);
    }

    /**
     * Reads the native last-error record, which later native calls overwrite. Callers read it
     * right after the failing call.
     */
    @Override
    public XmErrInfo xmGetErrInfo() {
        return this.sysApi.native_getErrData();
    }

    /**
     * A local account accepts any camera. Otherwise, a device with no server code counts as
     * common, and a device with a code counts only when that code equals the current serverCode.
     */
    @Override
    public boolean xmCheckDevIsCommonServer(int cameraId) {
        XmAccount acc = this.xmGetCurAccount();
        LogUtil.i("onToDevSetting xmCheckDevIsCommonServer acc: " + (new Gson()).toJson(acc));
        if (acc != null && acc.isLocal()) {
            return true;
        } else {
            XmDevice dev = this.findDeviceInternal(cameraId);
            if (dev == null) {
                return false;
            } else if (dev.getmCameraId() == cameraId) {
                Logger.infoFormat("xmCheckDevIsCommonServer dev.getmServerCode(): %s, serverCode=%s, mServerConfigType:%d", dev.getmServerCode(), this.serverCode, this.serverCodeConfigType);
                if (TextUtils.isEmpty(dev.getmServerCode())) {
                    return true;
                } else {
                    return dev.getmServerCode().equals(this.serverCode);
                }
            } else {
                return false;
            }
        }
    }

    @Override
    @NonNull
    public IXmSysEventDistributor xmGetSysEventDistributor() {
        return this.sysEventDistributor;
    }

    /**
     * Encodes the account field in place before sending the push token, so the logged parameter
     * shows the encoded form.
     */
    @Override
    public boolean XmSetPushToken(XmParamPushToken data) {
        data.setAccount(StringCodec.encode(data.getAccount()));
        boolean ret = this.sysApi.native_xmSetPushToken(data);
        Logger.info("[XmSystem][Push]XmSetPushToken ret=[" + ret + "], param=[" + data + "].");
        return ret;
    }

    /**
     * A non-empty IP turns IoT on and is passed to the native side. A null or empty IP turns it
     * off and returns false without a native call.
     */
    @Override
    public boolean xmIotResetNetMgrIp(String mgrIp) {
        if (mgrIp != null && !mgrIp.isEmpty()) {
            this.iotEnabled = true;
            return this.sysApi.native_xmIotResetNetMgrIp(mgrIp);
        } else {
            this.iotEnabled = false;
            return false;
        }
    }

    /**
     * Connects the 4G manager once on a background task. While a task field is set it returns
     * false and never calls the listener.
     */
    @Override
    public boolean xmSet4GMgrConnect(final XmMgrBaseConnect conn, final OnXmSimpleListener listener) {
        if (this.set4GConnectTask != null) {
            return false;
        } else {
            this.set4GConnectTask = FetchTask.submitDirect(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("xmSet4GMgrConnect conn: " + (new Gson()).toJson(conn));
                    // The connection type is forced to 3, the 4G manager type, even if the caller
                    // passed another type.
                    if (conn.getType() != 3) {
                        conn.setType(3);
                    }

                    // An already connected 4G link counts as success without a new native call,
                    // and the listeners are still told true.
                    boolean bres = SdkRegistry.this.mgrConnectedFlag ? true : SdkRegistry.this.sysApi.native_Set4GMgrConnect(conn);
                    LogUtil.i("xmSet4GMgrConnect bres: " + bres);
                    Logger.infoFormat("XmSystem xmSet4GMgrConnect, conn 4g mgrip: %s, port: %d, type: XmMgrBaseConnect.MGR_4G_CONN, res: %b", conn.getIp(), conn.getPort(), bres);
                    if (bres) {
                        SdkRegistry.this.mgrConnectedFlag = true;
                        synchronized (SdkRegistry.this.fourGListenerLock) {
                            Iterator<OnXm4gMgrConnectStateChangeListener> itr = SdkRegistry.this.fourGMgrConnectListeners.iterator();

                            while (itr.hasNext()) {
                                OnXm4gMgrConnectStateChangeListener l = itr.next();
                                l.onChange(SdkRegistry.this.mgrConnectedFlag);
                            }
                        }

                        listener.onSuc();
                    } else {
                        listener.onErr(new XmErrInfo(0L, 1L, "native_Set4GMgrConnect ERROR!"));
                    }

                    SdkRegistry.this.set4GConnectTask = null;
                }
            });
            return true;
        }
    }

    @Override
    public boolean xmSet4GMgrDisConnect(OnXmSimpleListener listener) {
        return this.setMgrAnd4GMgrDisconnect(listener);
    }

    /**
     * Connects the common manager over LAN with type 2. The task is stored in mgrDisconnectTask,
     * so a disconnect request is refused until this connect finishes.
     */
    @Override
    public boolean xmSetLanMgrConnect(final XmMgrBaseConnect conn, final OnXmSimpleListener listener) {
        this.mgrDisconnectTask = FetchTask.submitDirect(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("xmSetLanMgrConnect conn: " + (new Gson()).toJson(conn));
                conn.setType(2);
                boolean bres = SdkRegistry.this.sysApi.native_SetMgrConnect(conn);
                LogUtil.i("xmSetLanMgrConnect bres: " + bres);
                Logger.info("XmSystem xmSetLanMgrConnect;conn ip:" + conn.getIp() + " port:" + conn.getPort() + " type:" + conn.getType());
                if (bres) {
                    SdkRegistry.this.commonMgrConnected = true;
                    synchronized (SdkRegistry.this.mgrListenerLock) {
                        Iterator<OnXmMgrConnectStateChangeListener> itr = SdkRegistry.this.mgrConnectListeners.iterator();

                        while (itr.hasNext()) {
                            OnXmMgrConnectStateChangeListener l = itr.next();
                            l.onChange(true);
                        }
                    }

                    listener.onSuc();
                } else {
                    listener.onErr(new XmErrInfo(0L, 1L, "native_SetMgrConnect ERROR!"));
                }

            }
        });
        return true;
    }

    /**
     * Same call as xmSet4GMgrDisConnect. Both run the shared single-flight disconnect of both
     * managers.
     */
    @Override
    public boolean xmSetMgrDisConnect(OnXmSimpleListener listener) {
        return this.setMgrAnd4GMgrDisconnect(listener);
    }

    /**
     * Does nothing and returns false while IoT is disabled.
     */
    @Override
    public boolean xmIotMgrSignOut() {
        if (this.iotEnabled) {
            return this.sysApi.native_xmIotMgrSignOut();
        }
        return false;
    }

    /**
     * When IoT is disabled, the listener hears success at once.
     */
    @Override
    public void xmIotMgrSignIn(OnXmSimpleListener listener) {
        if (this.iotEnabled) {
            throw null;
        }

        listener.onSuc();
    }

    /**
     * Ends the session in a fixed order. It stops the network receiver, drops the per-camera
     * managers, the stored passwords, the error texts and the device cache, and marks both
     * managers down. A server session is also logged out natively and disconnected, which clears
     * isInitialized. Local accounts only post event 20018.
     */
    @Override
    public boolean xmLogout() {
        Logger.info("@xmLogout  begin");
        if (this.infoManagerHelper != null) {
            this.infoManagerHelper.unregisterNetworkReceiver();
        }

        this.talkManagers.clear();
        this.infoManagers.clear();
        // Each playback controller forgets its stored security password, so the next account
        // cannot reuse it.
        this.xmGetFilePlayController().clearSecurityPsw();
        this.xmGetPlaybackController().clearSecurityPsw();
        this.xmGetRealplayController().clearSecurityPsw();
        this.xmGetPTZPlayController().clearSecurityPsw();
        ErrorTextTable.clearAll();
        // Set to null rather than emptied, so the next list request goes to the server instead of
        // being served from a cache.
        this.cacheDevices = null;
        this.hasLoggedOut = true;
        this.mgrConnectedFlag = false;
        this.commonMgrConnected = false;
        // 4G listeners hear false here, before the account is dropped.
        synchronized (this.fourGListenerLock) {
            Iterator<OnXm4gMgrConnectStateChangeListener> itr = this.fourGMgrConnectListeners.iterator();

            while (itr.hasNext()) {
                OnXm4gMgrConnectStateChangeListener l = itr.next();
                l.onChange(this.mgrConnectedFlag);
            }
        }

        XmAccount account = this.loginAccount;
        if (account != null && account.isLocal()) {
            Logger.info("@xmLogout mLoginedAccount.isLocal==");
            XmSysEventDistributor distributor = (XmSysEventDistributor) this.xmGetSysEventDistributor();
            XmSysEventDistributor.EventInfo info = new XmSysEventDistributor.EventInfo();
            info.eventId = 20018;
            info.eventData = this.loginAccount.getmUsername();
            distributor.postEvent(info);
        } else {
            this.sysApi.native_xmLogout();
            this.mgrConnectedFlag = false;
            this.commonMgrConnected = false;
            // A server logout also clears isInitialized, so a new login requires a new initSdk.
            this.isInitialized = false;
            this.xmSetMgrDisConnect(new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                }
            });
        }

        // Cleared only after the branches above, which read it to choose between a local and a
        // server logout.
        this.loginAccount = null;
        Logger.info("XmSystem xmLogout OnXmMgrConnectStateChangeListener");
        synchronized (this.mgrListenerLock) {
            Iterator<OnXmMgrConnectStateChangeListener> itr = this.mgrConnectListeners.iterator();

            while (itr.hasNext()) {
                OnXmMgrConnectStateChangeListener l = itr.next();
                l.onChange(false);
            }
        }

        Logger.info("@xmLogout logout over");
        return true;
    }

    @Override
    public String get4GMgrIp() {
        return this.sysApi.native_get4GMgrIp();
    }

    /**
     * Waits up to 3 s for a running init to give back its permit, then reports the flag. A failed
     * or never-started init returns false.
     */
    @Override
    public boolean isInited() {
        try {
            if (this.initSemaphore.tryAcquire(3000L, TimeUnit.MILLISECONDS)) {
                this.initSemaphore.release();
            }
        } catch (Exception e) {
            Logger.tagDebug("XmSystem", "isInited, mInitSem.tryAcquire, Exception occured");
            Logger.tagDebug("XmSystem", e.getMessage());
            Logger.tagDebug("XmSystem", e.toString());
        }

        return this.isInitialized;
    }

    @Override
    public boolean xmIotIsEnable() {
        return this.iotEnabled;
    }

    @Override
    public boolean xmDeleteIotDevice(String uuid) {
        return this.sysApi.native_xmIotDeleteDevice(uuid);
    }

    @Override
    public int xmGetIotDeviceCameraId(String uuid) {
        return this.sysApi.native_xmIotGetCameraId(uuid);
    }

    @Override
    public XmIotBindState xmGetIotBindState(String uuid) {
        return this.sysApi.native_xmIotGetBindState(uuid);
    }

    @Override
    public String xmGetIotUuidBykey(String key) {
        return this.sysApi.native_xmIotGetUuidByKey(key);
    }

    @Override
    public boolean xmGetIotOnLineState(int cameraId) {
        return this.sysApi.native_xmIotGetOnlineState(cameraId);
    }

    @Override
    public boolean xmRenameIotDevice(int deviceId, String deviceName) {
        return this.sysApi.native_xmIotModifyDeviceName(deviceId, deviceName);
    }

    @Override
    public XmIotDevice xmBindIotDevice(String uuid, String key) {
        return this.sysApi.native_xmIotBindDevice(uuid, key);
    }

    /**
     * With IoT disabled it reports success with a null value. Otherwise it waits for iotInited:
     * the counter runs from 40 down to -1, so the loop sleeps up to 42 times at 200 ms, about 8.4
     * s, before reporting error 500002.
     */
    @Override
    public boolean xmIotLogin(String account, String password, String uuid, int cameraid, OnXmListener listener) {
        if (!this.iotEnabled) {
            if (listener != null) {
                listener.onSuc(null);
            }

            return true;
        } else {
            // wait for the iot module to finish initializing
            for (int time = 40; !this.iotInited; --time) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (time < 0) {
                    if (listener != null) {
                        listener.onErr(new XmErrInfo(100L, 500002L, "iot not init"));
                    }

                    return false;
                }
            }

            try {
                // A permit that cannot be taken within 1 s is reported as error 500001.
                this.waitForPermit(1000L);
            } catch (Exception e) {
                if (listener != null) {
                    listener.onErr(new XmErrInfo(100L, 500001L, "task already running"));
                }

                return false;
            }

            throw null;
        }
    }

    /**
     * Waits up to the timeout for a permit and releases one in the finally block, whether the wait
     * succeeded or not. A timed-out wait throws WaitTimeoutException.
     */
    public boolean waitForPermit(long timeout) throws WaitTimeoutException {
        boolean acquired;

        try {
            acquired = this.permitSemaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            acquired = false;
        } finally {
            this.permitSemaphore.release();
        }

        if (!acquired) {
            throw new WaitTimeoutException("XmSysApi init out of wait time:" + timeout + "ms");
        } else {
            return true;
        }
    }

    /**
     * Stops the IoT monitor when IoT is enabled and a monitor exists. Otherwise nothing happens.
     */
    @Override
    public void xmIotLogout() {
        if (!this.iotEnabled) {
            return;
        }
        IotMgrMonitor monitor = this.iotManagerHelper;
        if (monitor != null) {
            monitor.stop();
        }
    }

    @Override
    public XmIotTimerScheduleList xmIotGetTimeSchedule(XmIotTimerSchedule info) {
        return this.sysApi.native_xmIotGetTimeSchedule(info);
    }

    @Override
    public boolean xmIotDeleteTimeSchedule(XmIotTimerSchedule info) {
        return this.sysApi.native_xmIotDeleteTimeSchedule(info);
    }

    @Override
    public boolean xmIotSetTimeSchedule(XmIotTimerSchedule info) {
        return this.sysApi.native_xmIotSetTimeSchedule(info);
    }

    @Override
    public XmIotControlModel xmIotGetOpenState(XmIotControlModel info) {
        return this.sysApi.native_xmIotGetOpenState(info);
    }

    @Override
    public boolean xmIotSetOpenState(XmIotControlModel info) {
        return this.sysApi.native_xmIotSetOpenState(info);
    }

    @Override
    public XmIotControlModel xmIotGetSocketState(XmIotControlModel info) {
        return this.sysApi.native_xmIotGetSocketState(info);
    }

    @Override
    public boolean xmIotSetSocketState(XmIotControlModel info) {
        return this.sysApi.native_xmIotSetSocketState(info);
    }

    @Override
    public XmIotControlModel xmIotGetAllConfig(XmIotControlModel info) {
        return this.sysApi.native_xmIotGetAllConfig(info);
    }

    @Override
    public XmAccount xmIotGetAccount() {
        throw null;
    }

    @Override
    public boolean xmIotSetWakeupSchedule(XmIotWakeupSchedule info) {
        return this.sysApi.native_xmIotSetWakeupSchedule(info);
    }

    @Override
    public XmIotWakeupSchedule xmIotGetWakeupSchedule(XmIotWakeupSchedule info) {
        return this.sysApi.native_xmIotGetWakeupSchedule(info);
    }

    /**
     * Reads through the same native call as xmIotGetAllConfig.
     */
    @Override
    public XmIotControlModel xmIotGetColorRun(XmIotControlModel info) {
        return this.sysApi.native_xmIotGetAllConfig(info);
    }

    @Override
    public boolean xmIotSetColorRun(XmIotControlModel info) {
        return this.sysApi.native_xmIotSetColorRun(info);
    }

    @Override
    public XmIotControlModel xmIotGetColorTemperatureInKelvin(XmIotControlModel info) {
        return this.sysApi.native_xmIotGetColorTemperatureInKelvin(info);
    }

    /**
     * Sends through the same native call as xmIotSetDeviceColor.
     */
    @Override
    public boolean xmIotSetColorTemperatureInKelvin(XmIotControlModel info) {
        return this.sysApi.native_xmIotSetDeviceColor(info);
    }

    @Override
    public boolean xmIotSetColorTemperatureBrightness(XmIotControlModel info) {
        return this.sysApi.native_xmIotSetColorTemperatureBrightness(info);
    }

    @Override
    public boolean xmIotSetDeviceColor(XmIotControlModel info) {
        return this.sysApi.native_xmIotSetDeviceColor(info);
    }

    @Override
    public XmIotControlModel xmIotGetDeviceColor(XmIotControlModel info) {
        return this.sysApi.native_xmIotGetDeviceColor(info);
    }

    @Override
    public String getAppCommonConf(String key) {
        return this.sysApi.native_getAppCommonConf(key);
    }

    @Override
    public LoggerConfiger xmGetLoggerConfiger() {
        return loggerConfiger;
    }

    /**
     * Returns a local path for a cloud guide image and downloads the image only when no cached
     * file exists. It returns null when not initialized, when the name is empty, when no server
     * code is stored or when the download fails.
     */
    @Override
    public String downloadCloudGuideImage(String cloudFileName) {
        if (!this.isInitialized) {
            Logger.error("downloadCloudGuideImage() xmSystem not init");
            return null;
        }

        if (TextUtils.isEmpty(cloudFileName)) {
            Logger.error("downloadCloudGuideImage() filePath == null");
            return null;
        }

        String savePath = CacheUtil.getCachePath(this.appContext, cloudFileName);
        File saveFile = new File(savePath);
        // An existing file counts as a finished download, and its path is returned without a
        // network call.
        if (saveFile.exists()) {
            Logger.info("downloadCloudGuideImage() file already exists. savePath = " + savePath);
            return savePath;
        }

        String serverCode = RegionResolver.getServerCode();
        if (TextUtils.isEmpty(serverCode)) {
            Logger.error("downloadCloudGuideImage() getServerCodeFromSp == null");
            return null;
        }

        // The permission name is built from the stored server code, so the image comes from that
        // region's service.
        String permissionName = String.format("puwell-%s-webservice-perm", serverCode);
        if (this.sysApi.native_downloadCloudGuideImage(permissionName, cloudFileName, savePath)) {
            Logger.info("downloadCloudGuideImage() savePath = " + savePath);
            return savePath;
        }

        Logger.error("downloadCloudGuideImage() native_downloadCloudGuideImage failed. return savePath == null ");
        return null;
    }

    @Override
    public int xmSetIsFullDayIndex(String data) {
        return this.sysApi.native_xmSetIsFullDayIndex(data);
    }

    @Override
    public boolean xmIsFullDayIndex(String path) {
        return this.sysApi.native_xmIsFullDayIndex(path);
    }

    @Override
    public List<XmCloudInfo> parseCloudFileByIndex(String strPath, long startTime, long duration) {
        return this.sysApi.native_xmParseCloudInfo(strPath, startTime, duration);
    }

    @Override
    public boolean xmSendUDPMsgToIotDevice(String uuid, long port, long sentAddr, String uTesting) {
        return this.sysApi.native_xmSendUDPMsgToIotDevice(uuid, port, sentAddr, uTesting);
    }

    @Override
    public boolean xmSendAirkissUDPMsgToIotDevice(String ssid, String psw, long port, String uTesting) {
        return this.sysApi.native_sendAirkissUDPMsgToIotDevice(ssid, psw, port, uTesting);
    }

    @Override
    public void registerOnIotMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener listener) {
    }

    @Override
    public void unregisterOnIotMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener listener) {
    }

    @Override
    public String XmGetIPV4WithHostName(String host) {
        return this.sysApi.native_getIPV4DNSWithHostName(host);
    }

    @Override
    public int XmGeTSanWangTongServerIp(int cameraId) {
        return this.sysApi.native_XmGeTSanWangTongServerIp(cameraId);
    }

    @Override
    public XmRtspSetting XmGetDeviceOnvifState(int cameraId) {
        return this.sysApi.native_GetDeviceOnvifState(cameraId);
    }

    @Override
    public String XmAnalysis4GUuid(String uuid) {
        return this.sysApi.native_xmAnalysis4GUuid(uuid);
    }

    @Override
    public boolean XmCheckConnectIPCServer(int cameraId, int timeoutMils) {
        return this.sysApi.native_xmCheckConnectIPCServer(cameraId, timeoutMils);
    }

    @Override
    public XmDeviceLowPowerState XmLowPowerState(int cameraId) {
        return this.sysApi.native_xmLowPowerState(cameraId);
    }

    @Override
    public boolean XmSetLowPowerDeepSleep(int cameraId, boolean isProcessed) {
        return this.sysApi.native_xmSetLowPowerDeepSleep(cameraId, isProcessed);
    }

    @Override
    public boolean isNeedPlayBySanWangTong() {
        return this.needPlayBySanWangTong;
    }

    @Override
    public String XmGet4gCameraScretKey(String uuid) {
        return this.sysApi.native_xmGet4gCameraScretKey(uuid);
    }

    @Override
    public XmDeviceLowPowerState XmLowPowerWakeUp(int cameraId) {
        return this.sysApi.native_xmLowPowerWakeUp(cameraId);
    }

    @Override
    public void setIsNeedPlayBySanWangTong(boolean isNeedPlayBySanWangTong) {
        this.needPlayBySanWangTong = isNeedPlayBySanWangTong;
    }

    @Override
    public XmIpcIpParamRT XmSetDeviceIPParam(int cameraId, XmIpcIpParamRQ xmIpcIpParamRQ) {
        return this.sysApi.native_SetDeviceIPParam(cameraId, xmIpcIpParamRQ);
    }

    @Override
    public boolean XmSetDeviceOnvifState(int cameraId, XmRtspSetting xmRtspSetting) {
        return this.sysApi.native_SetDeviceOnvifState(cameraId, xmRtspSetting);
    }

    @Override
    public String getPurchaseDevType(String devType) {
        return DevParaParser.getPurchaseDevType(DevParaParser.getInstance().getConfig(), devType);
    }

    /**
     * Gets the database credentials for the region, decrypts them with a key derived from soKey,
     * and initializes the native client only when both parts decrypt to non-empty text.
     */
    @Override
    public void globalInitDynamoDBClient(String serverCode) {
        Logger.info("serverCode = " + serverCode);
        // The flag is true when the server code does not match "sh". For example, "sh" passes
        // false and any other code passes true.
        boolean isSh = !StringUtils.equalsCode(serverCode, "sh");
        PwSysDynamoDBConfig sysDynamoDBConfig = sysApi.nGetPwSysDynamoDBConfig(isSh);
        Logger.info("sysDynamoDBConfig======================" + sysDynamoDBConfig);
        String soKey = sysDynamoDBConfig.getSoKey();
        String accessKeyId = sysDynamoDBConfig.getAccessKeyId();
        String secretAccessKey = sysDynamoDBConfig.getSecretAccessKey();
        // The decryption key is the MD5 of a fixed prefix joined to soKey, so a change to soKey
        // changes the key.
        String key = CryptoUtil.md5("YOUR_DYNAMODB_KEY_SALT" + soKey);
        accessKeyId = CryptoUtil.decrypt(accessKeyId, key);
        secretAccessKey = CryptoUtil.decrypt(secretAccessKey, key);
        if (!StringUtils.isEmpty(accessKeyId) && !StringUtils.isEmpty(secretAccessKey)) {
            Logger.info("globalInitDynamoDBClient=serverCode=====================" + serverCode);
            // RegionMapper picks the database region from the same server code.
            String ddbRegion = RegionMapper.toDdbRegion(serverCode);
            Logger.info("globalInitDynamoDBClient================ddbRegion======" + ddbRegion);
            Logger.info("globalInitDynamoDBClient : accessKeyId = " + accessKeyId);
            this.sysApi.nGlobalInitDynamoDBClient(ddbRegion, accessKeyId, secretAccessKey);
            Logger.info("globalInitDynamoDBClient===============end=======");
        }
    }

    @Override
    public boolean isXm4GMgrConnected() {
        return this.mgrConnectedFlag;
    }

    @Override
    public XmDevParamsFromAp XmGetIpcMacAndDevType(int cameraId) {
        return this.sysApi.native_xmGetIpcMacAndDevType(cameraId);
    }

    @Override
    public XmDevParamsFromAp XmGetIpcMacAndDevTypeNew(int cameraId) {
        return this.sysApi.native_xmGetIpcMacAndDevTypeNew(cameraId);
    }

    /**
     * Moves one camera onto the 4G manager. When the 4G link is down, it does nothing and never
     * calls the listener.
     */
    @Override
    public void switch4GMgr(final int cameraId, final OnXmSimpleListener listener) {
        if (this.mgrConnectedFlag) {
            FetchTask.submitDirect(new Runnable() {
                @Override
                public void run() {
                    boolean bres = SdkRegistry.this.sysApi.native_Switch4GMgr(cameraId);
                    LogUtil.i("switch4GMgr bres: " + bres + ",cameraId=" + cameraId);
                    if (bres) {
                        if (listener != null) {
                            listener.onSuc();
                        }
                    } else if (listener != null) {
                        listener.onErr(new XmErrInfo(0L, 1L, "native_Switch4GMgr ERROR!"));
                    }

                }
            });
        }
    }

    public String getLoginedUsername() {
        XmAccount account = this.loginAccount;
        if (account == null) {
            Logger.tagDebug("Error", "mLoginedAccount is null, maybe user logged out");
            return null;
        } else {
            return account.getmUsername();
        }
    }

    /**
     * Adds the listener on a new thread and tells it the current state from isBothMgrConnected at
     * once, so it does not have to wait for the next change.
     */
    @Override
    public void registerOnMgrConnectChangeListener(@NonNull final OnXmMgrConnectStateChangeListener listener) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    synchronized (SdkRegistry.this.mgrListenerLock) {
                        SdkRegistry.this.mgrConnectListeners.add(listener);
                    }

                    listener.onChange(SdkRegistry.this.isBothMgrConnected());
                }
            }
        })).start();
    }

    /**
     * Removes under the same lock the notify loops hold, so removal waits for a running
     * notification to finish.
     */
    @Override
    public void unregisterOnMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener listener) {
        try {
            synchronized (this.mgrListenerLock) {
                this.mgrConnectListeners.remove(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The listener hears each 4G manager connect and the disconnect at logout.
     */
    @Override
    public void registerOn4gMgrConnectChangeListener(@NonNull OnXm4gMgrConnectStateChangeListener listener) {
        // Added under fourGListenerLock, the lock the notifying loops hold, so an add during a
        // notification waits instead of changing the list during iteration.
        synchronized (this.fourGListenerLock) {
            this.fourGMgrConnectListeners.add(listener);
        }
    }

    @Override
    public void unregisterOn4gMgrConnectChangeListener(@NonNull OnXm4gMgrConnectStateChangeListener listener) {
        synchronized (this.fourGListenerLock) {
            this.fourGMgrConnectListeners.remove(listener);
        }
    }

    /**
     * Reads the stored ping end time from the SDK preferences. An empty value gives null rather
     * than a parse attempt.
     */
    @Override
    public Date XmGetPingIpEndTime() {
        SharedPreferences sp = DevParaParser.getPrefs(this.appContext);
        String dateStr = sp.getString("__XM_SDK_Ping_End_Time", "");
        return StringUtils.isNotEmpty(dateStr) ? ParseUtil.parseTime(dateStr) : null;
    }

    /**
     * Parses the stored ping IP list from JSON into a map. An empty value returns null, and a
     * parse that yields null is returned as is.
     */
    @Override
    public Map<String, String> XmGetPingIpList() {
        SharedPreferences sp = DevParaParser.getPrefs(this.appContext);
        String jsonlist = sp.getString("__XM_SDK_Ping_IP_List", "");
        if (StringUtils.isNotEmpty(jsonlist)) {
            Logger.tagInfo("XmSystem", "XmGetPingIpList:" + jsonlist);
            Map<String, String> map = ParseUtil.parseMap(jsonlist);
            if (map != null) {
                Iterator<String> itr = map.keySet().iterator();

                while (itr.hasNext()) {
                    String key = itr.next();
                    Logger.tagInfo("XmSystem", "XmGetPingIpList:" + key + "-" + map.get(key));
                }
            }

            return map;
        } else {
            return null;
        }
    }

    /**
     * Returns the stored soft-decoder model list, or an empty string when none is stored.
     */
    @Override
    public String XmGetSolftDecoderModels() {
        SharedPreferences sp = DevParaParser.getPrefs(this.appContext);
        return sp.getString("__XM_SDK_SolftDecoderModel_LIST_SP", "");
    }

    @Override
    public XmBaseStationLowPowerState XmGetLowpowerReadonlyState(int cameraId) {
        return this.sysApi.native_xmGetLowpowerReadonlyState(cameraId);
    }

    @Override
    public String XmGetSessionId() {
        return this.sysApi.native_xmGetSessionId();
    }

    /**
     * Asks the native side a second time when the first call returns null. A second null is
     * returned to the caller.
     */
    @Override
    public XmUserRightABS XmGetUserRightABS() {
        XmUserRightABS abs = this.sysApi.native_xmGetUserRightABS();
        Logger.tagInfo("XmGetUserRightABS", "abs 1: " + abs);
        if (abs == null) {
            abs = this.sysApi.native_xmGetUserRightABS();
            Logger.tagInfo("XmGetUserRightABS", "abs 2: " + abs);
        }
        return abs;
    }

    /**
     * Converts the address with IpUtil.ipToInt, the same conversion xmGetLocalNetType uses.
     */
    @Override
    public int getNetTypeByIp(String ip) {
        return IpUtil.ipToInt(ip);
    }

    @Override
    public int getOSType() {
        return AppConfig.appTypeId;
    }

    @Override
    public int getm4GMgrIp() {
        return this.ip4GMgr;
    }

    @Override
    public int getm4GMgrPort() {
        return this.port4GMgr;
    }

    @Override
    public boolean isGl3Enabled() {
        return this.gl3Enabled;
    }

    @Override
    public void setGl3Enabled(boolean enabled) {
        Logger.info("[XmSystem]setGl3Enabled value=[" + enabled + "].");
        this.gl3Enabled = enabled;
    }

    @Override
    public boolean isXmIotMgrConnected() {
        return false;
    }

    @Override
    public boolean isXmMgrConnected() {
        return this.isBothMgrConnected();
    }

    /**
     * Connects the 4G manager when fourGDevices is non-empty and the account has a special 4G IP.
     * After that connect succeeds, it switches each device in the given list onto it. The caller's
     * listener is not called by this method.
     */
    @Override
    public void login4GMgr(final List<XmDevice> devices, OnXmSimpleListener listener) {
        List<XmDevice> fourGDevs = this.fourGDevices;
        if (fourGDevs != null && fourGDevs.size() != 0) {
            XmAccount account = this.loginAccount;
            if (account != null && account.hasSpecial4GMgrIp()) {
                this.xmSet4GMgrConnect(new XmMgrBaseConnect(3, IpUtil.intToIp(this.loginAccount.getm4GMgrIp()), this.port4GMgr, 0, 0),
                        new OnXmSimpleListener() {
                            @Override
                            public void onErr(XmErrInfo errInfo) {
                                SdkRegistry.this.xmGetErrInfo();
                            }

                            @Override
                            public void onSuc() {
                                for (XmDevice device : devices) {
                                    SdkRegistry.this.switch4GMgr(device.getmCameraId(), null);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Drops one camera's info manager, so the next xmGetInfoManager call creates a fresh one.
     */
    @Override
    public void reMoveInfoManager(int cameraId) {
        if (this.infoManagers.get(cameraId) != null) {
            this.infoManagers.remove(cameraId);
        }
    }

    /**
     * Copies the parent id onto every cached entry with the same camera id. It expects the cache
     * to be non-null.
     */
    @Override
    public void updateMonitorDevParentId(XmDevice device) {
        for (XmDevice cached : this.cacheDevices) {
            if (cached.getmCameraId() == device.getmCameraId()) {
                cached.setParentId(device.getParentId());
            }
        }
    }

    /**
     * Returns a clone, so callers cannot change the logged-in account. It returns null after
     * logout.
     */
    @Override
    public XmAccount xmGetCurAccount() {
        XmAccount account = this.loginAccount;
        if (account == null) {
            return null;
        }
        return (XmAccount) account.clone();
    }

    @Override
    public IXmFilePlayCtrl xmGetFilePlayController() {
        return this.sysApi.native_xmGetFileplayController();
    }

    /**
     * Creates the camera's info manager on first request and returns the same instance afterwards
     * until logout, deletion or reMoveInfoManager drops it.
     */
    @Override
    public IXmInfoManager xmGetInfoManager(int cameraId) {
        if (this.infoManagers.get(cameraId) == null) {
            CameraInfoManager infoManager = new CameraInfoManager(cameraId);
            this.infoManagers.put(cameraId, infoManager);
        }
        return this.infoManagers.get(cameraId);
    }

    @Override
    public String xmGetMgrIp() {
        return this.mgrIp;
    }

    /**
     * Attaches this registry as the pano query source on each controller it returns, so the
     * controller reads pano data through getPanoExs.
     */
    @Override
    public IXmPTZPlayCtrl xmGetPTZPlayController() {
        XmPTZPlayController controller = this.sysApi.native_xmGetPTZPlayController();
        controller.setXmPanoExQuery(this);
        return controller;
    }

    /**
     * Encodes the current user name the same way login does. It needs a logged-in account, because
     * xmGetCurAccount returns null otherwise.
     */
    @Override
    public String xmGetPlatformUIDForCurUsername() {
        return StringCodec.encode(this.xmGetCurAccount().getmUsername());
    }

    @Override
    public IXmPlaybackCameraCtrl xmGetPlaybackController() {
        return this.sysApi.native_xmGetPlaybackController();
    }

    @Override
    public IXmRealplayCameraCtrl xmGetRealplayController() {
        return this.sysApi.native_xmGetRealplayController();
    }

    @Override
    public String xmGetServerCode() {
        return this.serverCode;
    }

    @Override
    public int xmGetServercodeConfigType() {
        return this.serverCodeConfigType;
    }

    /**
     * Creates one talk controller per camera on first request and reuses it after that.
     */
    @Override
    public IXmTalkManager xmGetTalkManager(int cameraId) {
        if (this.talkManagers.get(cameraId) == null) {
            TalkController talkManager = new TalkController(cameraId);
            this.talkManagers.put(cameraId, talkManager);
        }
        return this.talkManagers.get(cameraId);
    }

    @Override
    public String xmGetUserLoginCountry() {
        return this.countryCode;
    }

    @Override
    public XmSchedule xmSchedule(XmSchedule schedule) {
        return this.sysApi.native_XmSchedule(schedule);
    }

    @Override
    public boolean xmStartIOTUpgrade(XmIotUpgrade upgrade) {
        return this.sysApi.native_StartIOTUpgrade(upgrade);
    }

}
