package com.nordaren.core.sys;

import android.text.TextUtils;
import android.text.format.Time;

import androidx.annotation.NonNull;

import app.puwell.util.log.LogUtil;

import com.google.gson.Gson;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmApPwdInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceNetworkConfig;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmIpcGuardInfo;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmSetIpcGurad;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.model.XmVersionFeatureIndependent;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnCacheStateChangedListener;
import com.nordaren.core.sysInterface.OnXmAlarmDownloadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmNetConfigListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import cloud.CloudOrderStore;
import feature.CloudFeatureUtils;
import security.SecurityHelper;
import common.SpStore;
import config.AppConfig;
import logging.Logger;
import app.task.FetchTask;
import app.task.FetchTask.ChainedFuture;
import common.CacheUtil;
import util.StringUtils;
import trace.TraceLog;

/**
 * 获取指定设备的相关属性及配置管理器，每个实例将管理一个设备
 */
public class CameraInfoManager extends CodedSysBase implements IXmInfoManager {

    /**
     * Holds the same id that the constructor passes to the base class as code; some native calls
     * below use cameraId and others use code, and both name this one device.
     */
    private int cameraId;
    /**
     * Order returned when the server publishes to the device, with an expired order's provider id
     * and times set to 0; compared against fetchedCloudOrder by isSameCloudProvider.
     */
    XmCloudeOrderInfo publishedCloudOrder;
    /**
     * Order read back from the device by fetchCloudOrderInfo after a publish, zeroed the same way
     * when expired.
     */
    XmCloudeOrderInfo fetchedCloudOrder;
    /**
     * Listeners per cache state, kept in registration order. The map and its lists are guarded by
     * the map itself.
     */
    private HashMap<XmInfoCacheState, ArrayList<OnCacheStateChangedListener>> cacheListeners;

    /**
     * Static, so one lock serves every CameraInfoManager instance; it guards configLoading and
     * pendingConfigListeners in ensureAllConfigLoaded, and where both locks are held it is taken
     * before configLock.
     */
    private static final Object volumeLock = new Object();
    /**
     * Static lock guarding configLoaded and the swap of configInfo, the volume maps and ledBright
     * after a full config load.
     */
    private static final Object configLock = new Object();
    /**
     * Static single permit shared by all instances: xmGetCloudCredentialInfoParall waits up to 10
     * seconds for it on the caller thread, and the submitted task releases it right after the
     * native call, so at most one such credential download runs at a time across devices.
     */
    private static Semaphore credentialSemaphore = new Semaphore(1);
    /**
     * Cached result of XmGetDeviceOnvifState, also replaced by a successful XmSetDeviceOnvifState;
     * the reset methods of this class leave it alone.
     */
    private XmRtspSetting rtspSetting;
    /**
     * Cached result of XmGet4gDeviceParams; once set, both the remote and the local getter return
     * it and ignore their timeOut argument.
     */
    private Xm4GDeviceParam device4gParam;

    /**
     * 内存状态备份，用于之后恢复缓存
     */
    private class MemState {
        /**
         * The snapshot fields mirror the live fields of the outer class; xmMemSates assigns the
         * same object references, so a map later changed in place through put is changed in the
         * snapshot as well.
         */
        private HashMap<XmVolume.TipVolumeType, Boolean> volumeSwitches = null;
        private HashMap<XmVolume.ExtraType, Boolean> extraSwitches = null;
        private HashMap<XmVolume.VolumeValueType, Integer> volumeValues = null;
        private XmLedBright ledBright = null;
        /**
         * Starts as an empty config object and is replaced by the live configInfo reference on the
         * first xmMemSates call.
         */
        private XmAllConfigInfo configInfo = new XmAllConfigInfo();
        private boolean configLoaded = false;
        private int configFailCount = 0;
    }

    /**
     * Null until xmMemSates first runs and again after xmClearMem; both recover methods return
     * false while it is null.
     */
    private MemState memState;

    /**
     * The id is stored here and also passed to the base class; the listener map is created up
     * front because listeners may register before any fetch happens.
     */
    public CameraInfoManager(int code) {
        super(code);
        cameraId = code;
        cacheListeners = new HashMap<>();
    }

    /**
     * 是否是同一个云服务提供商
     */
    private boolean isSameCloudProvider(XmDevice xmDevice) {
        //已经将云订单信息发布到IPC了，并且又从IPC获取到了订单，这俩要同时存在
        if (publishedCloudOrder != null && fetchedCloudOrder != null && publishedCloudOrder.getCloud_provider_id() != 0 && fetchedCloudOrder.getCloud_provider_id() != 0
                && (publishedCloudOrder.getCloud_provider_id() == fetchedCloudOrder.getCloud_provider_id())
                && publishedCloudOrder.getOrder_end_time() == fetchedCloudOrder.getOrder_end_time()) {
            // True only when both orders exist, both provider ids are nonzero and equal, and the
            // end times match; for example published {provider 5, end 2000} and fetched {provider
            // 5, end 2000} give true, while an expired order that was zeroed to provider 0 gives
            // false.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Valid means a non-null order whose end time, in seconds, is not before now; an end time
     * equal to the current second still counts as valid.
     */
    public static boolean isCloudOrderValid(XmCloudeOrderInfo cloudOrderInfo) {
        if (cloudOrderInfo == null) {
            return false;
        }

        // Milliseconds are divided by 1000 and cast to int to match the int seconds of the order
        // fields; for example 1,500,000,000,123 ms becomes 1,500,000,000 s.
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        return cloudOrderInfo.getOrder_end_time() >= currentTime;
    }

    /**
     * LED mode and brightness cache; ensureAllConfigLoaded builds it from the config's mode and
     * brightness, while getLmParamAsync and getBrightnessAsync replace it with a device reply.
     */
    private XmLedBright ledBright = null;

    /**
     * Central cache of per-item settings; a null item inside it means not known yet, and the
     * per-item getters ask the device only when their item is null.
     */
    private XmAllConfigInfo configInfo = new XmAllConfigInfo();
    /**
     * Set after a successful full load; while true, ensureAllConfigLoaded reports success without
     * any native call, until xmResetCacheStates clears it.
     */
    private boolean configLoaded = false;
    /**
     * Counts failed full loads; after three, ensureAllConfigLoaded stops trying and reports an
     * error at once; xmResetCacheStates sets it back to 0.
     */
    private int configFailCount = 0;
    /**
     * Tip-sound switch states by type; null means not loaded, and the three volume maps are
     * rebuilt together by fillVolumeMaps.
     */
    private HashMap<XmVolume.TipVolumeType, Boolean> volumeSwitches = null;
    private HashMap<XmVolume.ExtraType, Boolean> extraSwitches = null;
    private HashMap<XmVolume.VolumeValueType, Integer> volumeValues = null;

    /**
     * Last cloud order read from the server or the device, zeroed when expired by
     * xmGetCloudOrderInfo; cleared by xmResetCacheState(CloudOrder) and xmResetCacheStates.
     */
    private XmCloudeOrderInfo cloudOrder = null;
    /**
     * Last downloaded cloud credential, reused by the credential getters while its validity window
     * covers the requested time.
     */
    private XmCloudCredentialInfo cloudCredentialInfo = null;
    /**
     * Lamp settings cache written by xmSetIPCledCommomparas and xmGetIPCledCommomparas.
     */
    private XmLampControl lampControl = null;


    /**
     * Most task fields hold the future of the background call started by one operation; a non-null
     * value that is not done makes that operation reject a second call with "task already
     * running", and the task sets the field back to null when it finishes.
     */
    private FetchTask.ChainedFuture volumeStateTask = null;
    private FetchTask.ChainedFuture volumeSwitchTask = null;
    private FetchTask.ChainedFuture syncTimeTask = null;
    private FetchTask.ChainedFuture rebootTask = null;
    private FetchTask.ChainedFuture calibrateTask = null;
    private FetchTask.ChainedFuture unusedTask = null;
    private FetchTask.ChainedFuture wifiTask = null;
    private FetchTask.ChainedFuture formatTask = null;
    private FetchTask.ChainedFuture tfCardTask = null;
    private FetchTask.ChainedFuture timezoneTask = null;
    private FetchTask.ChainedFuture setTimezoneTask = null;
    private FetchTask.ChainedFuture languageTask = null;
    private FetchTask.ChainedFuture setLanguageTask = null;
    private FetchTask.ChainedFuture installStateTask = null;
    private FetchTask.ChainedFuture setInstallStateTask = null;
    private FetchTask.ChainedFuture motionTask = null;
    private FetchTask.ChainedFuture setMotionTask = null;
    private FetchTask.ChainedFuture modifyNameTask = null;
    private FetchTask.ChainedFuture brightnessTask = null;
    private FetchTask.ChainedFuture setBrightnessTask = null;
    private FetchTask.ChainedFuture setBrightnessModeTask = null;
    private FetchTask.ChainedFuture lmParamTask = null;
    private FetchTask.ChainedFuture setLmParamTask = null;
    private FetchTask.ChainedFuture recordTimeTask = null;
    private FetchTask.ChainedFuture setRecordTimeTask = null;
    private FetchTask.ChainedFuture upgradeTask = null;
    private FetchTask.ChainedFuture stopUpgradeTask = null;
    private FetchTask.ChainedFuture downloadPicTask = null;
    private FetchTask.ChainedFuture alarmSwitchTask = null;
    private FetchTask.ChainedFuture setAlarmTask = null;
    private FetchTask.ChainedFuture switchAlarmTask = null;
    private FetchTask.ChainedFuture setSwitchAlarmTask = null;
    private FetchTask.ChainedFuture combineAlarmTask = null;
    private FetchTask.ChainedFuture followAlarmTask = null;
    private FetchTask.ChainedFuture encryptionTask = null;
    private FetchTask.ChainedFuture setEncryptionTask = null;
    private FetchTask.ChainedFuture apPswTask = null;
    private FetchTask.ChainedFuture ptzGuardTask = null;
    private FetchTask.ChainedFuture setPtzGuardTask = null;
    private FetchTask.ChainedFuture cameraVersionTask = null;
    private FetchTask.ChainedFuture fwParamsTask = null;
    private FetchTask.ChainedFuture credentialTask = null;
    private FetchTask.ChainedFuture cloudStateTask = null;

    /**
     * 发布订单到IPC的重试计数，最多尝试3次
     */
    int retryCount = 0;

    /**
     * 发布到ipc的订单与从ipc获取到的订单一致时为true
     */
    boolean cloudOrderReady = false;
    /**
     * Single permit that makes publishCloudOrderToIpc and fetchCloudOrderInfo take turns; it is
     * taken with tryAcquire before the native request and released in the success and error
     * callbacks.
     */
    Semaphore orderSemaphore = new Semaphore(1);

    /**
     * Set by updateCloudInfoBackGround so that a second background retry run is refused while one
     * is unfinished; the publish callbacks set it back to null.
     */
    private FetchTask.ChainedFuture cloudUpdateTask = null;
    private FetchTask.ChainedFuture publishOrderTask = null;
    private FetchTask.ChainedFuture setStorageTask = null;
    private FetchTask.ChainedFuture storageLocationTask = null;
    private FetchTask.ChainedFuture storageModeTask = null;
    private FetchTask.ChainedFuture trackStateTask = null;
    private FetchTask.ChainedFuture setTrackStateTask = null;
    private FetchTask.ChainedFuture setLampTask = null;
    private FetchTask.ChainedFuture lampTask = null;

    /**
     * Round counter of the xmCheckIsBuyCloudToday loop; volatile because the worker thread reads
     * it while a second call on another thread may reset it to 0.
     */
    private volatile int buyCheckCount = 0;
    /**
     * Number of rounds the loop may run; a call made while the loop is running replaces it, and
     * together with the counter reset this gives the running loop a new budget of rounds.
     */
    private volatile int buyCheckTarget = 0;

    private FetchTask.ChainedFuture cloudTodayTask = null;
    private FetchTask.ChainedFuture serverUpdateTask = null;

    /**
     * Most recent order seen from the server or the device; once set, the ...ByOfflineDev methods
     * answer from it without a network call.
     */
    private XmCloudeOrderInfo offlineCloudOrder = null;

    private FetchTask.ChainedFuture netConfigTask = null;
    private FetchTask.ChainedFuture setNetConfigTask = null;
    private FetchTask.ChainedFuture apInfoTask = null;

    private FetchTask.ChainedFuture cloudOrderTask = null;
    private FetchTask.ChainedFuture allConfigTask = null;

    /**
     * Listeners waiting for the full config load in flight, guarded by volumeLock; they are called
     * and the list cleared once the load ends.
     */
    private List<OnXmSimpleListener> pendingConfigListeners = new ArrayList<>();

    /**
     * True from the moment a caller starts the full load until its task finishes; guarded by
     * volumeLock so later callers queue instead of starting a second load.
     */
    private boolean configLoading = false;

    /**
     * Per-instance lock; the native_xmGetWifi calls made inside synchronized (wifiLock) run one at
     * a time for this device.
     */
    private final Object wifiLock = new Object();

    /**
     * Reads the raw order string stored under "cloud_order_in_sp_<code>-<userId>", for example
     * device 12 and user 7 give "cloud_order_in_sp_12-7"; the same key is written when an order
     * with a nonzero provider id is fetched or published.
     */
    @Override
    public String xmGetCloudOrderFromSp() {
        int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
        return SpStore.getString("cloud_order_in_sp_" + code + "-" + userId);
    }

    /**
     * Restores one kind of cached state from the snapshot; all config-backed kinds restore the
     * whole configInfo object, so recovering Language also brings back the snapshot's timezone,
     * Wi-Fi, TF card and other config items.
     */
    @Override
    public boolean xmRecoverMemState(XmInfoCacheState xmInfoCacheState) {
        if (memState != null) {
            switch (xmInfoCacheState) {
                case ALL:
                    return xmRecoverMemStates();
                case Language:
                case Timezone:
                case Encryption:
                case WifiInfo:
                case TfCardInfo:
                case MotionParam:
                case AlarmSwitch:
                case InstallState:
                    configInfo = memState.configInfo;
                    return true;
                case LedBright:
                    ledBright = memState.ledBright;
                    return true;
                case VolumSwitchs:
                    volumeSwitches = memState.volumeSwitches;
                    return true;
                case VolumValues:
                    volumeValues = memState.volumeValues;
                    return true;
                case ExtraSwitchs:
                    extraSwitches = memState.extraSwitches;
                    return true;
                // Kinds with no snapshot field, such as CloudOrder, change nothing yet still
                // report true.
                default:
                    return true;

            }
        } else {
            return false;
        }
    }

    /**
     * Restores every snapshot field except configFailCount, which keeps its current value; returns
     * false and changes nothing when no snapshot exists.
     */
    @Override
    public boolean xmRecoverMemStates() {
        if (memState != null) {
            configInfo = memState.configInfo;
            configLoaded = memState.configLoaded;
            volumeSwitches = memState.volumeSwitches;
            extraSwitches = memState.extraSwitches;
            volumeValues = memState.volumeValues;
            ledBright = memState.ledBright;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clearing one item to null makes the next matching getter fetch it again from the device,
     * since the getters use the cache only when the item is non-null; configLoaded stays true, so
     * ensureAllConfigLoaded does not reload everything.
     */
    @Override
    public void xmResetCacheState(XmInfoCacheState xmInfoCacheState) {
        switch (xmInfoCacheState) {
            case ALL:
                xmResetCacheStates();
                break;
            case Language:
                configInfo.setLanguageType(null);
                break;
            case InstallState:
                configInfo.setInstallState(null);
                break;
            case Timezone:
                configInfo.setZoneType(null);
                break;
            case Encryption:
                configInfo.setEncryption(null);
                break;
            case WifiInfo:
                configInfo.setWifi(null);
                break;
            case TfCardInfo:
                configInfo.setTfCard(null);
                break;
            case MotionParam:
                configInfo.setMotionParam(null);
                break;
            case AlarmSwitch:
                configInfo.setAlarmSwitch(null);
                break;
            case LedBright:
                ledBright = null;
                break;
            case VolumSwitchs:
                volumeSwitches = null;
                break;
            case VolumValues:
                volumeValues = null;
                break;
            case ExtraSwitchs:
                extraSwitches = null;
                break;
            case CloudOrder:
                cloudOrder = null;
                break;
            default:
                break;
        }
    }

    /**
     * Full reset: with configLoaded false and the fail count at 0, the next ensureAllConfigLoaded
     * call loads again; the snapshot, rtspSetting, device4gParam, lampControl and
     * offlineCloudOrder are left as they are.
     */
    @Override
    public void xmResetCacheStates() {
        configInfo = new XmAllConfigInfo();
        configLoaded = false;
        configFailCount = 0;
        volumeSwitches = null;
        extraSwitches = null;
        volumeValues = null;
        ledBright = null;
        cloudOrder = null;
        cloudCredentialInfo = null;
    }

    /**
     * Creates the snapshot lazily and stores the current references, overwriting any earlier
     * snapshot.
     */
    @Override
    public void xmMemSates() {
        if (memState == null) {
            memState = new MemState();
        }
        memState.configInfo = configInfo;
        memState.configLoaded = configLoaded;
        memState.configFailCount = configFailCount;
        memState.volumeSwitches = volumeSwitches;
        memState.extraSwitches = extraSwitches;
        memState.volumeValues = volumeValues;
        memState.ledBright = ledBright;
    }

    /**
     * server端确定订单并发布到ipc，订单未一致时每2秒重试一次
     */
    private void retryUpdateCloudInfo(XmDevice xmDevice) {
        Logger.callerInfo();
        // The counter rises before the test, so calls with counts 1, 2 and 3 publish and the
        // fourth stops; with a 2 second pause between rounds, all of this runs on the calling
        // thread.
        retryCount++;
        if (retryCount < 4) {
            publishCloudOrderToIpc(xmDevice);

            // cloudOrderReady is set by the fetch callback, which runs on another task, so this
            // check sees true only when that callback has already finished; otherwise the method
            // sleeps and calls itself again.
            if (!cloudOrderReady) {
                try {
                    Thread.sleep(2000);
                    retryUpdateCloudInfo(xmDevice);
                } catch (Exception e) {
                }

            }
        }
    }


    /**
     * 从IPC上获取订单信息，并进行判断
     */
    private void fetchCloudOrderInfo(XmDevice xmDevice) {
        // When the publish step holds the permit, this waits a second before trying again.
        if (!orderSemaphore.tryAcquire()) {
            try {
                Thread.sleep(1000);
                fetchCloudOrderInfo(xmDevice);//次数无限
            } catch (Exception e) {
            }
        }


        xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo cloudOrderInfo) {
                // offlineCloudOrder and fetchedCloudOrder refer to this same object, so the
                // zeroing below also shows in offlineCloudOrder.
                offlineCloudOrder = cloudOrderInfo;
                int currentTime = (int) (System.currentTimeMillis() / 1000);
                // An expired order gets provider id and both times set to 0, which makes
                // isSameCloudProvider return false for it.
                if (cloudOrderInfo.getOrder_end_time() < currentTime) {
                    cloudOrderInfo.setCloud_provider_id(0);
                    cloudOrderInfo.setOrder_start_time(0);
                    cloudOrderInfo.setOrder_end_time(0);
                }
                cloudOrderInfo.toString();
                fetchedCloudOrder = cloudOrderInfo;
                // The permit is released before the comparison so the next publish or fetch can
                // start.
                orderSemaphore.release();
                boolean isSame = isSameCloudProvider(xmDevice);
                // Only a match sets the flag; a mismatch leaves cloudOrderReady as it was.
                if (isSame) {
                    cloudOrderReady = true;
                }
            }

            @Override
            public void onErr(XmErrInfo err) {
                // The permit is released on failure too, so later publish and fetch calls can
                // still take it.
                orderSemaphore.release();
                Objects.toString(err);
            }
        });
    }

    /**
     * 让服务端将订单发布到IPC，成功后再从IPC获取订单
     */
    private void publishCloudOrderToIpc(XmDevice xmDevice) {
        // Same turn-taking as fetchCloudOrderInfo: while the fetch step holds the permit, this
        // waits a second and tries again.
        if (!orderSemaphore.tryAcquire()) {
            try {
                Thread.sleep(1000);
                publishCloudOrderToIpc(xmDevice);//次数无限
            } catch (Exception e) {

            }
        }

        xmMakeSeverPublishOrderToIPC(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                // Clearing the task field lets updateCloudInfoBackGround start a new run.
                cloudUpdateTask = null;
                offlineCloudOrder = xmCloudeOrderInfo;
                int currentTime = (int) (System.currentTimeMillis() / 1000);
                if (xmCloudeOrderInfo.getOrder_end_time() < currentTime) {
                    xmCloudeOrderInfo.setCloud_provider_id(0);
                    xmCloudeOrderInfo.setOrder_start_time(0);
                    xmCloudeOrderInfo.setOrder_end_time(0);
                }
                xmCloudeOrderInfo.toString();
                // Stored for isSameCloudProvider, after an expired order has been zeroed the same
                // way a fetched one is.
                publishedCloudOrder = xmCloudeOrderInfo;
                // The permit has to be free before the fetch below, which takes the same permit.
                orderSemaphore.release();

                // Reading the order back from the device is the step that can set cloudOrderReady
                // once it matches the published one.
                fetchCloudOrderInfo(xmDevice);
            }

            @Override
            public void onErr(XmErrInfo err) {
                Objects.toString(err);
                orderSemaphore.release();
                cloudUpdateTask = null;
            }
        });
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    /**
     * Answers from memory after the first non-null device reply; a null reply is not cached, so
     * the next call asks the device again.
     */
    @Override
    public XmRtspSetting XmGetDeviceOnvifState() {
        if (rtspSetting != null)
            return rtspSetting;

        XmRtspSetting xmRtspSetting = mApi.native_GetDeviceOnvifState(cameraId);
        if (xmRtspSetting != null) {
            rtspSetting = xmRtspSetting;
        }
        return xmRtspSetting;
    }

    /**
     * The cache follows the device only when the native call reports success.
     */
    @Override
    public boolean XmSetDeviceOnvifState(XmRtspSetting xmRtspSetting) {
        boolean result = mApi.native_SetDeviceOnvifState(cameraId, xmRtspSetting);
        if (result)
            this.rtspSetting = xmRtspSetting;
        return result;
    }

    /**
     * Passes straight to native code on the caller thread with no cache or task; the next four
     * methods do the same.
     */
    @Override
    public boolean XmSetDeviceOnvifPassword(String password) {
        return mApi.native_setDeviceOnvifPassword(cameraId, password);
    }

    @Override
    public boolean XmSetLensRotate(int value) {
        return mApi.native_xmSetLensRotate(cameraId, value);
    }

    @Override
    public boolean XmSetCamZoom(int value) {
        return mApi.native_xmSetCamZoom(cameraId,value);
    }

    @Override
    public boolean XmCallIpc(int index) {
        return mApi.native_callIpc(cameraId, index);
    }

    /**
     * Memory first, then the device with the given timeout; a reply is cached and also stored as
     * JSON under "Key_4G_Param" + cameraId + timeOut, for example camera 3 and timeout 10 give
     * "Key_4G_Param310".
     */
    @Override
    public Xm4GDeviceParam XmGet4gDeviceParams(int timeOut) {
        if (device4gParam != null)
            return device4gParam;

        Xm4GDeviceParam devParams = mApi.native_xmGet4gDeviceParams(cameraId, timeOut);
        if (devParams != null) {
            device4gParam = devParams;
            String json = new Gson().toJson(devParams);
            SpStore.putString("Key_4G_Param" + cameraId + timeOut, json);
            return devParams;
        }
        return null;
    }

    /**
     * Offline read: memory first, then the JSON stored by XmGet4gDeviceParams under a key that
     * includes timeOut, so the same timeout must be passed to find it; returns null when nothing
     * is stored.
     */
    @Override
    public Xm4GDeviceParam XmGet4gDeviceParamsLocal(int timeOut) {
        if (device4gParam != null)
            return device4gParam;

        String json = SpStore.getString("Key_4G_Param" + cameraId + timeOut);
        if (TextUtils.isEmpty(json))
            return null;

        return new Gson().fromJson(json, Xm4GDeviceParam.class);
    }

    /**
     * Returns true when served from cache or when a task starts, false when a fetch is still
     * running; a cache hit calls the listener on the caller thread, a fetch calls it on the task
     * thread.
     */
    public boolean getAlarmSwitchAsync(@NonNull final OnXmListener<XmAlarmInfo> listener) {
        if (configInfo.getAlarmSwitch() != null) {
            listener.onSuc(configInfo.getAlarmSwitch());
            return true;
        }

        ChainedFuture previous = alarmSwitchTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(135L, 500001L, "task already running"));
            return false;
        }

        alarmSwitchTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmGetAlarmSwitchState thread");
                XmAlarmInfo info = mApi.native_xmGetAlarmSwitch(code);
                // The error details come from mSys.xmGetErrInfo() right after the failed native
                // call, the same way as in the other tasks of this class.
                if (info == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    // Caching here lets later alarm-switch reads, including getSwitchAlarmAsync
                    // which shares this item, skip the device.
                    configInfo.setAlarmSwitch(info);
                    listener.onSuc(info);
                }

                alarmSwitchTask = null;
            }
        });
        return true;
    }

    /**
     * 确保全部配置项已经获取，失败3次之后不再获取。
     * 获取失败时会立即通知所有等待的监听。
     */
    public boolean ensureAllConfigLoaded(@NonNull final OnXmSimpleListener listener) {
        // Fast path under configLock: a finished load or the failure limit answers at once on the
        // caller thread.
        synchronized (configLock) {
            if (configLoaded) {
                listener.onSuc();
                return true;
            }

            // Three failed loads stop further attempts; the method still returns true because a
            // result was delivered.
            if (configFailCount >= 3) {
                listener.onErr(new XmErrInfo(0L, 11509L, "not support xmGetAllConfigInfo!"));
                return true;
            }
        }

        // Lock order here is volumeLock then configLock; the task below takes the two one at a
        // time, not nested.
        synchronized (volumeLock) {
            // A load is already running, so the listener waits in the list and is called when that
            // load ends, on the task thread.
            if (configLoading) {
                pendingConfigListeners.add(listener);
                return true;
            }

            synchronized (configLock) {
                // Checked again because a load may have finished between the first check and
                // taking volumeLock.
                if (configLoaded) {
                    listener.onSuc();
                    return true;
                }
                pendingConfigListeners.add(listener);
            }
            // From here on, callers queue behind this load instead of starting another.
            configLoading = true;

        }

        // One native call returns every setting; success or failure is handed to all queued
        // listeners.
        allConfigTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                Logger.debug("AllConfig", "==native_xmGetAllConfigInfo begin ");
                XmAllConfigInfo xmAllConfigInfo = mApi.native_xmGetAllConfigInfo(code);
                Logger.debug("AllConfig", "==xmGetAllConfigInfo config: " + xmAllConfigInfo);
                if (xmAllConfigInfo != null) {
                    synchronized (configLock) {
                        // Replacing configInfo drops per-item values set earlier; the volume maps
                        // and ledBright are rebuilt from the new config so that they agree with
                        // it.
                        configInfo = xmAllConfigInfo;
                        configLoaded = true;
                        volumeSwitches = new HashMap<>();
                        extraSwitches = new HashMap<>();
                        volumeValues = new HashMap<>();
                        fillVolumeMaps(volumeSwitches, volumeValues, extraSwitches, configInfo.getVolume());
                        ledBright = new XmLedBright();
                        ledBright.setMode(configInfo.getLedMode());
                        ledBright.setValue(configInfo.getBrightness());
                    }
                    // Listeners run while volumeLock is held, so no new listener can join the list
                    // between notifying and clearing it.
                    synchronized (volumeLock) {
                        for (OnXmSimpleListener l : pendingConfigListeners) {
                            l.onSuc();
                        }
                        pendingConfigListeners.clear();
                        configLoading = false;
                    }
                } else {

                    Logger.debug("AllConfig", "==xmGetAllConfigInfo 7");
                    synchronized (volumeLock) {
                        // Each failed load counts toward the limit of three checked at the top.
                        configFailCount++;
                        for (OnXmSimpleListener l : pendingConfigListeners) {
                            l.onErr(mSys.xmGetErrInfo());
                        }
                        pendingConfigListeners.clear();
                        configLoading = false;
                    }
                }

                allConfigTask = null;
            }
        });
        return true;
    }

    /**
     * 获取音量开关状态，优先使用缓存
     */
    public boolean getVolumeStateAsync(@NonNull final OnXmVolumeSwitchListener listener) {
        // The running-task check comes before the cache check here, so a cached result is not
        // returned while a fetch is still running.
        ChainedFuture previous = volumeStateTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(127L, 500001L, "task already running"));
            return false;
        }
        new ArrayList<>();
        // The cached switches are handed over together with the cached volume levels.
        if (volumeSwitches != null) {
            listener.onSuc(volumeSwitches, volumeValues);
            return true;
        }

        volumeStateTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmGetVolumeState thread");
                XmVolume volume = mApi.native_xmGetVolume(code);

                if (volume == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {

                    // Fresh maps are built instead of clearing the old ones, so a map given to an
                    // earlier listener keeps its contents.
                    volumeSwitches = new HashMap<>();
                    volumeValues = new HashMap<>();
                    extraSwitches = new HashMap<>();
                    fillVolumeMaps(volumeSwitches, volumeValues, extraSwitches, volume);

                    // Keeps configInfo's volume in step with the maps.
                    configInfo.setVolume(volume);

                    listener.onSuc(volumeSwitches, volumeValues);
                }

                volumeStateTask = null;
            }
        });
        return true;
    }

    /**
     * Decodes one XmVolume into the three maps: each switch is true when its mask bit is set in
     * getValues(), for example a type whose mType is 0x04 with values 0x05 gives 0x05 & 0x04 =
     * 0x04 > 0, so true, while values 0x01 gives 0, so false.
     */
    private void fillVolumeMaps(HashMap<XmVolume.TipVolumeType, Boolean> volumeSwitches,
                                HashMap<XmVolume.VolumeValueType, Integer> volumeValues,
                                HashMap<XmVolume.ExtraType, Boolean> extraSwitches,
                                XmVolume volume) {
        Logger.debug("VolumCache", "===formatVolumesToMap===");
        volumeSwitches.put(XmVolume.TipVolumeType.StreamType, (volume.getValues() & XmVolume.TipVolumeType.StreamType.mType) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.Welcome, (volume.getValues() & XmVolume.TipVolumeType.Welcome.mType) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.NetConnect, (volume.getValues() & XmVolume.TipVolumeType.NetConnect.mType) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.DingDong, (volume.getValues() & XmVolume.TipVolumeType.DingDong.mType) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.SsidInput, (volume.getValues() & XmVolume.TipVolumeType.SsidInput.mType) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.PswErr, (volume.getValues() & XmVolume.TipVolumeType.PswErr.mType) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.UpgradeStart, (volume.getValues() & XmVolume.TipVolumeType.UpgradeStart.mType) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.NetConnectErr, (volume.getValues() & XmVolume.TipVolumeType.NetConnectErr.mType) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.UpgradeSuc, (volume.getValues() & XmVolume.TipVolumeType.UpgradeSuc.mType) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.DhcpErr, (volume.getValues() & XmVolume.TipVolumeType.DhcpErr.mType) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.BreathLightState, (volume.getValues() & XmVolume.TipVolumeType.BreathLightState.mType) > 0);

        // The follow-alarm switch is read from the same bit field as the tip switches.
        extraSwitches.put(XmVolume.ExtraType.FollowAlarm, (volume.getValues() & XmVolume.ExtraType.FollowAlarm.mType) > 0);

        // Volume levels are copied as they are, with no bit test.
        volumeValues.put(XmVolume.VolumeValueType.TipVolume, volume.getTipvolume());
        volumeValues.put(XmVolume.VolumeValueType.IntercomVolume, volume.getIntercomvolume());
        volumeValues.put(XmVolume.VolumeValueType.MicVolume, volume.getMicvolume());

    }


    /**
     * Sends a partial volume update: options marks which switches and levels are included, values
     * carries the new on or off bits, and the three level fields carry new levels; the caches are
     * patched only after the device accepts the change.
     */
    private boolean setVolumeSwitchInternal(@NonNull final OnXmSimpleListener listener,
                                            final HashMap<XmVolume.VolumeValueType, Integer> volumeValues,
                                            final HashMap<XmVolume.TipVolumeType, Boolean> tipVolumeSwitches,
                                            final HashMap<XmVolume.ExtraType, Boolean> extraVolumSwitches) {

        // Permission is checked before the busy check, so a caller without permission gets the
        // permission error even while a task runs.
        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_VolumeSwitch, code)) {
            listener.onErr(new XmErrInfo(128L, 40002L, ""));
            return false;
        }

        ChainedFuture previous = volumeSwitchTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(128L, 500001L, "task already running"));
            return false;
        }

        // Nothing to send when all three inputs are null, or all three are present and empty;
        // success is reported at once without a native call.
        if (volumeValues == null && tipVolumeSwitches == null && extraVolumSwitches == null
                || (volumeValues != null && volumeValues.size() == 0
                && tipVolumeSwitches != null && tipVolumeSwitches.size() == 0
                && extraVolumSwitches != null && extraVolumSwitches.size() == 0)
        ) {
            listener.onSuc();
            return true;
        }
        volumeSwitchTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmSetVolumeSwitch thread");
                // The request starts with zero levels, options and values; only what the loops
                // below add to options is part of the request.
                XmVolume xmVolume = new XmVolume();
                int options = 0x00;
                int values = 0x00;
                xmVolume.setControl(0);
                xmVolume.setIntercomvolume(0);
                xmVolume.setMicvolume(0);
                xmVolume.setTipvolume(0);
                xmVolume.setOptions(options);
                xmVolume.setValues(values);
                // Example: {BreathLightState=true} with a mask m adds m to options and to values;
                // {BreathLightState=false} adds m to options and clears m in values, so the device
                // gets the item with its bit off.
                if (tipVolumeSwitches != null) {
                    for (Map.Entry<XmVolume.TipVolumeType, Boolean> pair : tipVolumeSwitches.entrySet()) {
                        options |= pair.getKey().mType;
                        if (pair.getValue())
                            values |= pair.getKey().mType;
                        else
                            values &= ~pair.getKey().mType;
                    }
                }

                if (extraVolumSwitches != null) {
                    for (Map.Entry<XmVolume.ExtraType, Boolean> pair : extraVolumSwitches.entrySet()) {
                        options |= pair.getKey().mType;
                        if (pair.getValue())
                            values |= pair.getKey().mType;
                        else
                            values &= ~pair.getKey().mType;
                    }
                }

                // A level adds its type's mask to options and goes into the matching level field;
                // each of the three level types has its own field.
                if (volumeValues != null)
                    for (Map.Entry<XmVolume.VolumeValueType, Integer> pair : volumeValues.entrySet()) {
                        options |= pair.getKey().mType;
                        if (pair.getKey() == XmVolume.VolumeValueType.TipVolume)
                            xmVolume.setTipvolume(pair.getValue());
                        else if (pair.getKey() == XmVolume.VolumeValueType.IntercomVolume)
                            xmVolume.setIntercomvolume(pair.getValue());
                        else if (pair.getKey() == XmVolume.VolumeValueType.MicVolume)
                            xmVolume.setMicvolume(pair.getValue());
                    }


                xmVolume.setOptions(options);
                xmVolume.setValues(values);

                // On failure nothing is cached, so the caches still show the device's last known
                // state.
                if (!mApi.native_xmSetVolume(code, xmVolume)) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {

                    // The caches are patched only when already loaded; a null cache stays null and
                    // the next read fetches from the device.
                    if (volumeSwitches != null && tipVolumeSwitches != null)
                        for (Map.Entry<XmVolume.TipVolumeType, Boolean> pair : tipVolumeSwitches.entrySet()) {
                            volumeSwitches.put(pair.getKey(), tipVolumeSwitches.get(pair.getKey()));
                        }

                    if (extraSwitches != null && extraVolumSwitches != null)
                        for (Map.Entry<XmVolume.ExtraType, Boolean> pair : extraSwitches.entrySet()) {
                            extraSwitches.put(pair.getKey(), extraVolumSwitches.get(pair.getKey()));
                        }

                    // CameraInfoManager.this is needed because the volumeValues parameter hides
                    // the field of the same name.
                    if (CameraInfoManager.this.volumeValues != null && volumeValues != null)
                        for (Map.Entry<XmVolume.VolumeValueType, Integer> pair : volumeValues.entrySet()) {
                            CameraInfoManager.this.volumeValues.put(pair.getKey(), volumeValues.get(pair.getKey()));
                        }

                    // One notification kind, VolumSwitchs, covers switch, extra and level changes.
                    notifyCacheStateChanged(XmInfoCacheState.VolumSwitchs);
                    listener.onSuc();
                }

                volumeSwitchTask = null;
            }
        });
        return true;
    }


    /**
     * Sets switches only: volume levels go as null, so no level is marked in options.
     */
    public boolean setVolumeSwitchOnly(@NonNull final OnXmSimpleListener listener,
                                       @NonNull final HashMap<XmVolume.TipVolumeType, Boolean> switches) {
        return xmSetVolumeSwitchAndValues(listener, null, switches);
    }

    /**
     * Fails at once with an error when the device is unknown to mSys.
     */
    public boolean getTimezoneAsync(@NonNull final OnXmListener<XmTimezone> listener) {
        XmDevice xmDevice = mSys.xmFindDevice(code);
        if (xmDevice == null) {
            listener.onErr(new XmErrInfo(131L, 500004L, "Not find the device"));
            return false;
        }
        // Base-station and low-power devices skip the cached timezone and ask the device on every
        // call.
        boolean isBaseStation = SdkRegistry.getInstance().xmFindDevice(code).isBaseStationDevice()
                || SdkRegistry.getInstance().xmFindDevice(code).isLowPowerDevice();
        if (!isBaseStation && configInfo.getZoneType() != null) {
            listener.onSuc(new XmTimezone(configInfo.getZoneType().intValue()));
            return true;
        }

        ChainedFuture previous = timezoneTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(131L, 500001L, "task already running"));
            return false;
        }

        timezoneTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmGetTimezoneType thread");
                XmTimezone zoneType = mApi.native_xmGetZonetype(code);

                if (zoneType == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    configInfo.setZoneType(zoneType.getZoneType());
                    listener.onSuc(zoneType);
                }

                timezoneTask = null;
            }
        });
        return true;
    }

    /**
     * Asks the server for the device's order on a task; the reply updates offlineCloudOrder, and
     * with a listener it is also stored and checked for expiry before being passed on.
     */
    @Override
    public boolean xmUpdateCloudInfoFromServer(final OnXmListener<XmCloudeOrderInfo> listener) {
        Logger.info("XmInfoManager", "===xmUpdateCloudInfoFromServer===" + code);
        ChainedFuture previous = serverUpdateTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(144L, 500001L, "task already running"));
            return false;
        }
        serverUpdateTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmCloudeOrderInfo cloudOrderInfo = mApi.native_xmRemindCloudOrderToServer(cameraId);
                if (cloudOrderInfo == null) {
                    if (listener != null) {
                        Logger.info("XmInfoManager", "xmUpdateCloudInfoFromServer xmGetErrInfo");
                        listener.onErr(mSys.xmGetErrInfo());
                    }
                } else {
                    offlineCloudOrder = cloudOrderInfo;

                    if (listener != null) {
                        cloudOrderInfo.toString();
                        // Only an order with a nonzero provider id is stored under the per-user
                        // order key read by xmGetCloudOrderFromSp.
                        if (cloudOrderInfo.getCloud_provider_id() != 0) {
                            SpStore.putString("cloud_order_in_sp_" + code + "-" + SdkRegistry.getInstance().xmGetCurAccount().getmUserId(), cloudOrderInfo.toString());
                        }
                        long nowTime = System.currentTimeMillis();
                        int nowSecTime = (int) (nowTime / 1000);
                        // Example: end 1000, now 2000, provider 5: the bind time is cleared and
                        // the provider id becomes 0, while start and end times are kept; an order
                        // with provider 0 or end time 0 leaves the bind time alone.
                        if (cloudOrderInfo.getOrder_end_time() < nowSecTime) {
                            if (cloudOrderInfo.getCloud_provider_id() != 0) {
                                if (cloudOrderInfo.getOrder_end_time() != 0) {
                                    BindTimeSpUtil.deleteBindDeviceTime(AppConfig.getContext(), SdkRegistry.getInstance().xmGetCurAccount().getmUserId(), code);//清空绑定时间
                                }
                            }
                            cloudOrderInfo.setCloud_provider_id(0);
                        }
                        Logger.info("XmInfoManager", "xmUpdateCloudInfoFromServer onSuc:" + cloudOrderInfo.getCloud_provider_id());
                        listener.onSuc(cloudOrderInfo);
                    }
                }
            }
        });
        return true;
    }


    /**
     * Runs retryUpdateCloudInfo on a task, so its sleeps block the task thread instead of the
     * caller; a second call while that run is unfinished starts nothing.
     */
    @Override
    public boolean updateCloudInfoBackGround(XmDevice xmDevice) {
        ChainedFuture previous = cloudUpdateTask;
        if (previous != null && !previous.isDone()) {
            new XmErrInfo(144L, 500001L, "task already running");
            return false;
        }
        cloudUpdateTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                retryUpdateCloudInfo(xmDevice);
            }
        });

        return false;
    }

    /**
     * Once any order is known, answers from memory on the caller thread; otherwise asks the server
     * on a task and keeps the reply.
     */
    @Override
    public boolean xmUpdateCloudInfoFromServerByOfflineDev(final OnXmListener<XmCloudeOrderInfo> listener) {
        if (offlineCloudOrder != null) {
            Logger.record("[XmInfoManager][Cloud]xmUpdateCloudInfoFromServerByOfflineDev use local. cameraId=[" + cameraId + "], cloudOrder=[" + offlineCloudOrder + "].");
            listener.onSuc(offlineCloudOrder);
            return true;
        }

        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmCloudeOrderInfo cloudOrderInfo = mApi.native_xmRemindCloudOrderToServer(cameraId);
                Logger.record("[XmInfoManager][Cloud]xmUpdateCloudInfoFromServerByOfflineDev cameraId=[" + cameraId + "], cloudOrder=[" + cloudOrderInfo + "].");
                // With no server reply a zeroed order is cached and passed on as success, so later
                // calls answer from it without asking again; this happens only when a listener is
                // given.
                if (cloudOrderInfo == null) {
                    if (listener != null) {
                        offlineCloudOrder = new XmCloudeOrderInfo();
                        offlineCloudOrder.setCloud_provider_id(0);
                        offlineCloudOrder.setOrder_start_time(0);
                        offlineCloudOrder.setOrder_end_time(0);
                        listener.onSuc(offlineCloudOrder);
                    }
                } else {
                    offlineCloudOrder = cloudOrderInfo;
                    int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
                    String orderJson = cloudOrderInfo.toJsonString();
                    // Saved as JSON per user and device through CloudOrderStore.
                    CloudOrderStore.save(userId, cameraId, orderJson);
                    if (listener != null)
                        listener.onSuc(offlineCloudOrder);
                }
            }
        });
        return true;
    }

    /**
     * Same as the method above, but the server call runs on the caller thread, which blocks until
     * it returns.
     */
    @Override
    public boolean xmUpdateCloudInfoFromServerByOfflineDevSync(OnXmListener<XmCloudeOrderInfo> listener) {
        if (offlineCloudOrder != null) {
            Logger.record("[XmInfoManager][Cloud]xmUpdateCloudInfoFromServerByOfflineDevSync use local. cameraId=[" + cameraId + "], cloudOrder=[" + offlineCloudOrder + "].");
            listener.onSuc(offlineCloudOrder);
            return true;
        }

        XmCloudeOrderInfo cloudOrderInfo = mApi.native_xmRemindCloudOrderToServer(cameraId);
        Logger.record("[XmInfoManager][Cloud]xmUpdateCloudInfoFromServerByOfflineDev cameraId=[" + cameraId + "], cloudOrder=[" + cloudOrderInfo + "].");
        if (cloudOrderInfo == null) {
            if (listener != null) {
                offlineCloudOrder = new XmCloudeOrderInfo();
                offlineCloudOrder.setCloud_provider_id(0);
                offlineCloudOrder.setOrder_start_time(0);
                offlineCloudOrder.setOrder_end_time(0);
                listener.onSuc(offlineCloudOrder);
            }
        } else {
            offlineCloudOrder = cloudOrderInfo;
            int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
            String orderJson = cloudOrderInfo.toJsonString();
            CloudOrderStore.save(userId, cameraId, orderJson);
            if (listener != null)
                listener.onSuc(offlineCloudOrder);
        }
        return true;
    }

    /**
     * Version lookup without a task field, so several may run at once; sources in order: cached
     * Wi-Fi info, cached version, device Wi-Fi info, then the version stored under
     * "camera_version_<code>"; the error is reported only when all of them fail.
     */
    @Override
    public boolean xmGetCameraVersionParall(@NonNull final OnXmListener<String> listener) {
        XmDevice xmDevice = mSys.xmFindDevice(code);
        XmWifi wifi = configInfo.getWifi();
        if (wifi != null) {
            if (xmDevice != null) {
                xmDevice.getmName();
                xmDevice.getmUuid();
            }
            listener.onSuc(wifi.getVersion());
            return true;
        }
        String version = configInfo.getVersion();
        if (version != null && !version.equals("")) {
            if (xmDevice != null) {
                xmDevice.getmName();
                xmDevice.getmUuid();
            }
            listener.onSuc(version);
            return true;
        }

        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmGetCameraVersionParall thread");
                long startTime = System.currentTimeMillis();
                XmWifi wifi;
                // Lookups for this device ask the device for Wi-Fi info one at a time.
                synchronized (wifiLock){
                    wifi = mApi.native_xmGetWifi(code);
                }
                if (wifi == null) {
                    // A version stored by an earlier successful read is returned when the device
                    // does not answer.
                    String version = SpStore.getString("camera_version_" + code);
                    if (version.equals("")) {

                        Logger.info("", "xmGetCameraVersionParall native_xmGetWifi wifi == null mCameraId: " + code + ", name:, name:" + (xmDevice == null ? "Not found the device" : xmDevice.getmName() + ", uuid:" + xmDevice.getmUuid()));
                        XmErrInfo errInfo = mSys.xmGetErrInfo();
                        listener.onErr(errInfo);
                        return;
                    } else {
                        Logger.info("AAAAA", "xmGetCameraVersionParall =====getCameraVersionFromSP=====:" + version);
                        if (xmDevice != null) {
                            xmDevice.getmName();
                            xmDevice.getmUuid();
                        }
                        listener.onSuc(version);
                        return;
                    }
                }

                Logger.info("AAAAA", "xmGetCameraVersionParall =====getCameraVersionFromIPC=====:" + wifi.getVersion());
                // A device reply refreshes both cached fields and the stored version.
                configInfo.setWifi(wifi);
                configInfo.setVersion(wifi.getVersion());

                SpStore.putString("camera_version_" + code, wifi.getVersion());

                if (xmDevice != null) {
                    xmDevice.getmName();
                    xmDevice.getmUuid();
                }
                listener.onSuc(wifi.getVersion());
            }
        });
        return true;

    }


    /**
     * Synchronous: a cached or stored version is returned first; otherwise the device is asked on
     * the caller thread, and an empty string comes back when it does not answer.
     */
    @Override
    public String xmGetCameraVersion() {
        String version = xmGetLocalCameraVersion();
        if (!TextUtils.isEmpty(version))
            return version;

        String json;

        XmWifi wifi = mApi.native_xmGetWifi(code);
        json = new Gson().toJson(wifi);
        if (wifi == null) {
            return "";
        }

        version = wifi.getVersion();
        configInfo.setWifi(wifi);
        configInfo.setVersion(version);
        SpStore.putString("camera_version_" + code, version);
        return version;
    }

    /**
     * Synchronous form of the parallel lookup with the same source order; returns null, not an
     * empty string, when neither the device nor storage has a version.
     */
    @Override
    public String xmGetCameraVersionParall() {
        XmDevice xmDevice = mSys.xmFindDevice(code);
        XmWifi wifi = configInfo.getWifi();

        if (wifi != null) {
            if (xmDevice != null) {
                xmDevice.getmName();
                xmDevice.getmUuid();
            }
            return wifi.getVersion();
        }
        String version = configInfo.getVersion();

        if (version != null && !version.equals("")) {
            if (xmDevice != null) {
                xmDevice.getmName();
                xmDevice.getmUuid();
            }
            return version;
        }

        synchronized (wifiLock) {
            wifi = mApi.native_xmGetWifi(code);
        }

        if (wifi == null) {
            version = SpStore.getString("camera_version_" + code);
            if (version.equals("")) {

                Logger.info("AAAAA", "=====getCameraVersionFromSP=====ERR:" + code);
                XmErrInfo errInfo = mSys.xmGetErrInfo();

                return null;
            } else {
                Logger.info("AAAAA", "=====getCameraVersionFromSP=====:" + version);
                if (xmDevice != null) {
                    xmDevice.getmName();
                    xmDevice.getmUuid();
                }
                return version;
            }
        }

        Logger.info("AAAAA", "=====getCameraVersionFromIPC=====:" + wifi.getVersion());
        configInfo.setWifi(wifi);
        configInfo.setVersion(wifi.getVersion());

        SpStore.putString("camera_version_" + code, wifi.getVersion());
        if (xmDevice != null) {
            xmDevice.getmName();
            xmDevice.getmUuid();
        }
        return wifi.getVersion();
    }

    /**
     * Listener form with one running task per instance; when a lookup is already running it
     * answers from the local version if one exists and otherwise reports "task already running".
     */
    @Override
    public boolean xmGetCameraVersion(@NonNull final OnXmListener<String> listener) {
        XmDevice xmDevice = mSys.xmFindDevice(code);
        XmWifi wifi = configInfo.getWifi();
        if (wifi != null) {
            if (xmDevice != null) {
                xmDevice.getmName();
                xmDevice.getmUuid();
            }
            listener.onSuc(wifi.getVersion());
            return true;
        }
        if (configInfo.getVersion() != null && !configInfo.getVersion().equals("")) {
            if (xmDevice != null) {
                xmDevice.getmName();
                xmDevice.getmUuid();
            }
            listener.onSuc(configInfo.getVersion());
            return true;
        }

        ChainedFuture previous = cameraVersionTask;
        if (previous != null && !previous.isDone()) {
            Logger.info("AAAAA", "xmGetCameraVersion mGetVersionTask task already running");
            String camera_version = xmGetLocalCameraVersion();
            Logger.info("XmInfoManager", "xmGetCameraVersion xmGetLocalCameraVersion version:" + camera_version);
            if (StringUtils.isNotEmpty(camera_version)) {
                listener.onSuc(camera_version);
            } else {
                listener.onErr(new XmErrInfo(182L, 500001L, "task already running"));
            }

            return false;
        }

        cameraVersionTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmGetCameraVersion thread");
                long startTime = System.currentTimeMillis();

                XmWifi wifi;
                synchronized (wifiLock){
                    wifi = mApi.native_xmGetWifi(code);
                }
                if (wifi == null) {
                    String version = SpStore.getString("camera_version_" + code);
                    if (version.equals("")) {
                        Logger.info("AAAAA", "xmGetCameraVersion native_xmGetWifi wifi == null mCameraId: " + code + ", name:  " + (xmDevice == null ? "Not found the device" : xmDevice.getmName() + ", uuid: " + xmDevice.getmUuid()));
                        XmErrInfo errInfo = mSys.xmGetErrInfo();
                        listener.onErr(errInfo);
                    } else {
                        Logger.info("AAAAA", "xmGetCameraVersion =====getCameraVersionFromSP=====:" + version);
                        if (xmDevice != null) {
                            xmDevice.getmName();
                            xmDevice.getmUuid();
                        }
                        listener.onSuc(version);
                    }
                } else {
                    Logger.info("AAAAA", "xmGetCameraVersion =====getCameraVersionFromIPC=====:" + wifi.getVersion() + ", name:  " + (xmDevice == null ? "Not found the device" : xmDevice.getmName()));
                    configInfo.setWifi(wifi);
                    configInfo.setVersion(wifi.getVersion());

                    SpStore.putString("camera_version_" + code, wifi.getVersion());
                    if (xmDevice != null) {
                        xmDevice.getmName();
                        xmDevice.getmUuid();
                    }
                    listener.onSuc(wifi.getVersion());
                }

                cameraVersionTask = null;
            }
        });

        return true;
    }


    /**
     * @param acc           预留参数，当前未使用
     * @param xmErrListener
     * @return
     */
    @Override
    public boolean xmGetCloudOrderFromServer(String acc, final OnXmListener<XmCloudeOrderInfo> xmErrListener) {
        // A cached order that is still valid is returned without a server call, but only when a
        // listener is given; otherwise the server is asked on a task.
        if (cloudOrder != null && isCloudOrderValid(cloudOrder)) {
            if (xmErrListener != null) {
                xmErrListener.onSuc(cloudOrder);
                return true;
            }

        }

        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmCloudeOrderInfo cloudOrderInfo = mApi.native_xmRemindCloudOrderToServer(cameraId);
                if (cloudOrderInfo == null) {
                    if (xmErrListener != null)
                        xmErrListener.onErr(mSys.xmGetErrInfo());
                } else {
                    // The server reply replaces both in-memory orders and the stored JSON; unlike
                    // xmGetCloudOrderInfo, an expired order is not zeroed here.
                    cloudOrder = cloudOrderInfo;
                    offlineCloudOrder = cloudOrderInfo;
                    int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
                    String orderJson = cloudOrderInfo.toJsonString();
                    CloudOrderStore.save(userId, cameraId, orderJson);
                    if (xmErrListener != null)
                        xmErrListener.onSuc(cloudOrderInfo);
                }

            }
        });
        return true;
    }

    /**
     * Synchronous server read that only updates the stored JSON; the in-memory orders are left
     * unchanged.
     */
    @Override
    public XmCloudeOrderInfo xmGetCloudOrderFromServer() {
        XmCloudeOrderInfo cloudOrderInfo = mApi.native_xmRemindCloudOrderToServer(cameraId);
        if (cloudOrderInfo != null) {
            int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
            String orderJson = cloudOrderInfo.toJsonString();
            CloudOrderStore.save(userId, cameraId, orderJson);

        }
        return cloudOrderInfo;
    }

    /**
     * 从设备获取云订单信息，过期的订单会被清空
     *
     * @param aCallback
     */
    @Override
    public void xmGetCloudOrderInfo(final OnXmListener<XmCloudeOrderInfo> aCallback) {
        // A second call while one runs is rejected through aCallback.
        ChainedFuture previous = cloudOrderTask;
        if (previous != null && !previous.isDone()) {
            Logger.record("[XmInfoManager][Cloud]xmGetCloudOrderInfo error, task already running. cameraId=[" + code + "].");
            aCallback.onErr(new XmErrInfo(191L, 500001L, "task already running"));
            return;
        }

        cloudOrderTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmCloudeOrderInfo cloudOrderInfo = mApi.native_xmGetCloudOrderInfo(code);
                if (cloudOrderInfo == null) {
                    Logger.record("[XmInfoManager][Cloud]xmGetCloudOrderInfo fail, cloudOrder is null. cameraId=[" + code + "].");
                    if (aCallback != null) {
                        aCallback.onErr(mSys.xmGetErrInfo());
                    }
                } else {
                    Logger.record("[XmInfoManager][Cloud]xmGetCloudOrderInfo suc, cameraId=[" + code + "], cloudOrder=[" + cloudOrderInfo + "].");
                    int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
                    String orderJson = cloudOrderInfo.toJsonString();
                    if (cloudOrderInfo.getCloud_provider_id() != 0) {
                        SpStore.putString("cloud_order_in_sp_" + code + "-" + userId, orderJson);
                    }

                    // The stored JSON is written before the expiry check, so it keeps the device's
                    // original times even when the in-memory order is zeroed below.
                    CloudOrderStore.save(userId, cameraId, orderJson);

                    // cloudOrder and offlineCloudOrder point at the same object, so zeroing
                    // cloudOrder also zeroes offlineCloudOrder and the order handed to aCallback.
                    cloudOrder = cloudOrderInfo;
                    offlineCloudOrder = cloudOrderInfo;
                    long nowTime = System.currentTimeMillis();
                    int nowSecTime = (int) (nowTime / 1000);
                    // Only an end time strictly before now counts as expired here; the synchronous
                    // form below uses <=, so an end time equal to the current second is expired
                    // there but not here.
                    if (cloudOrder.getOrder_end_time() < nowSecTime) {
                        if (cloudOrderInfo.getCloud_provider_id() != 0) {
                            if (cloudOrderInfo.getOrder_end_time() != 0) {
                                BindTimeSpUtil.deleteBindDeviceTime(AppConfig.getContext(), userId, code);//清空绑定时间
                            }
                        }
                        cloudOrder.setCloud_provider_id(0);
                        cloudOrder.setOrder_start_time(0);
                        cloudOrder.setOrder_end_time(0);
                    }
                    if (aCallback != null) {
                        aCallback.onSuc(cloudOrder);
                    }
                }
            }
        });
    }


    /**
     * Synchronous read on the caller thread; an empty order object comes back instead of null when
     * the device does not answer, and CloudOrderStore is not written here.
     */
    @Override
    public XmCloudeOrderInfo xmGetCloudOrderInfo() {
        XmCloudeOrderInfo cloudeOrderInfo = mApi.native_xmGetCloudOrderInfo(code);
        if (cloudeOrderInfo == null) {
            Logger.record("[XmInfoManager][Cloud]xmGetCloudOrderInfo() sync fail, info is null.");
            return new XmCloudeOrderInfo();//直接返回一个空的信息
        } else {
            Logger.record("[XmInfoManager][Cloud]xmGetCloudOrderInfo suc, cameraId=[" + code + "], cloudOrder=[" + cloudeOrderInfo + "].");
            int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
            if (cloudeOrderInfo.getCloud_provider_id() != 0) {
                SpStore.putString("cloud_order_in_sp_" + code + "-" + userId, cloudeOrderInfo.toJsonString());
            }

            cloudOrder = cloudeOrderInfo;
            offlineCloudOrder = cloudeOrderInfo;
            long nowTime = System.currentTimeMillis();
            int nowSecTime = (int) (nowTime / 1000);
            if (cloudOrder.getOrder_end_time() <= nowSecTime) {
                if (cloudeOrderInfo.getCloud_provider_id() != 0) {
                    if (cloudeOrderInfo.getOrder_end_time() != 0) {
                        BindTimeSpUtil.deleteBindDeviceTime(AppConfig.getContext(), userId, code);//清空绑定时间
                    }
                }
                cloudOrder.setCloud_provider_id(0);
                cloudOrder.setOrder_start_time(0);
                cloudOrder.setOrder_end_time(0);
            }
            return cloudOrder;
        }
    }

    /**
     * The returned value tells whether the version lookup was accepted; the feature answer arrives
     * later through the listener.
     */
    @Override
    public boolean xmCheckIsValidFeatureVersion(XmVersionFeature feature, final OnXmListener<Boolean> listener) {
        return xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String version) {
                boolean included = CloudFeatureUtils.isValidFeature(feature.value, version);
                listener.onSuc(included);
            }

            @Override
            public void onErr(XmErrInfo err) {
                listener.onErr(err);
            }
        });
    }

    /**
     * Pure check of the given version string, with no device call.
     */
    @Override
    public boolean xmCheckVersionFeatureIndependent(XmVersionFeatureIndependent feature, String version) {
        return CloudFeatureUtils.isValidIndependentFeature(feature, version);
    }

    /**
     * Reads the flag that xmCheckIsBuyCloudToday sets under "is_buy_first_<userId>_<cameraId>"
     * after it switches storage to mode 1.
     */
    @Override
    public boolean xmIsFirstTimeBuyCloud() {
        //读取SP中记录的该设备首次购买标记
        return SpStore.getBoolean("is_buy_first_" + SdkRegistry.getInstance().xmGetCurAccount().getmUserId() + "_" + cameraId);
    }


    /**
     * Cancels the running check with interruption and clears the field so a new check can start.
     */
    @Override
    public void stopCheckIsBuyCloudToday() {
        ChainedFuture previous = cloudTodayTask;
        if (previous != null) {
            previous.cancel(true);
            cloudTodayTask = null;
        }
    }

    /**
     * 跟踪是否购买了今天的服务，第一次购买了，要把对应的存储位置修改
     *
     * @return
     */
    @Override
    @Deprecated
    public boolean xmCheckIsBuyCloudToday(int tryTimes) {
        // When a check is already running, this call only gives it a fresh budget: the count goes
        // back to 0 and the target becomes tryTimes, so the loop runs up to tryTimes more rounds;
        // the call itself returns false.
        ChainedFuture previous = cloudTodayTask;
        if (previous != null && !previous.isDone()) {
            buyCheckCount = 0;
            buyCheckTarget = tryTimes;
            return false;
        }
        buyCheckTarget = tryTimes;

        XmDevice xmDevice = mSys.xmFindDevice(code);
        if (xmDevice == null) {
            return false;
        }

        // Devices with owner type 3 are not checked.
        if (xmDevice.getmOwnerType() == 3) {
            return false;
        }

        cloudTodayTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                // The loop ends when rounds run out, when the device accepts the storage change,
                // or when the order did not start within the last day.
                buyCheckCount = 0;
                //租用或者购买了今天的套餐
                while (buyCheckCount < buyCheckTarget) {
                    buyCheckCount++;
                    XmCloudeOrderInfo cloudeOrderInfo;
                    // A cached order still in force is reused; an expired or missing one is read
                    // from the device in each round.
                    if (cloudOrder != null) {
                        int currentDate = (int) (System.currentTimeMillis() / 1000);
                        //当前云服务还有效
                        if (cloudOrder.getOrder_end_time() > currentDate) {
                            cloudeOrderInfo = cloudOrder;
                        } else {
                            cloudeOrderInfo = mApi.native_xmGetCloudOrderInfo(cameraId);
                        }
                    } else {
                        cloudeOrderInfo = mApi.native_xmGetCloudOrderInfo(cameraId);
                    }

                    // No reply, or an order with provider id 0, waits 5 seconds before the next
                    // round.
                    if (cloudeOrderInfo == null) {
                        try {
                            Thread.sleep(5000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        cloudOrder = cloudeOrderInfo;
                        if (cloudeOrderInfo.getCloud_provider_id() == 0) {
                            try {
                                Thread.sleep(5000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {

                            int currentDate = (int) (System.currentTimeMillis() / 1000);
                            int beginDate = cloudeOrderInfo.getOrder_start_time();
                            // Inside one day (86400 s) after the start: for example start 1000 and
                            // now 50000 satisfy 1000 < 50000 < 87400, so storage is switched; now
                            // 90000 is outside, and the loop stops with no change.
                            if (currentDate > beginDate && currentDate < beginDate + 86400) {
                                XmRecordStorageLocation location = new XmRecordStorageLocation();
                                // Mode 1 is what the log line below names MODE_CLOUD.
                                location.setMode(1);
                                mLogger.log("xmCheckIsBuyCloudToday set xmRecordStorageLocation MODE_CLOUD cameraId " + code);
                                // A refused switch is not followed by a sleep; the next round
                                // starts at once while rounds remain.
                                if (mApi.native_xmSetRecordStorageLocation(code, location)) {
                                    SpStore.putBoolean("is_buy_first_" + SdkRegistry.getInstance().xmGetCurAccount().getmUserId() + "_" + code, true);
                                    configInfo.setLocation(location);
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }

                cloudTodayTask = null;
            }
        });
        return true;
    }

    /**
     * Asks the server to publish the device's order to the device on a task; the reply is cached,
     * stored and zeroed when expired only when a listener is given.
     */
    @Override
    public boolean xmMakeSeverPublishOrderToIPC(final OnXmListener<XmCloudeOrderInfo> listener) {
        ChainedFuture previous = publishOrderTask;
        if (previous != null && !previous.isDone()) {
            new XmErrInfo(187L, 500001L, "task already running");
            return false;
        }
        publishOrderTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmCloudeOrderInfo cloudOrderInfo = mApi.native_xmMakeSeverPublishOrderToIPC(cameraId);
                if (cloudOrderInfo == null) {
                    if (listener != null)
                        listener.onErr(mSys.xmGetErrInfo());
                } else {
                    cloudOrderInfo.toString();
                    if (listener != null) {
                        offlineCloudOrder = cloudOrderInfo;
                        if (cloudOrderInfo.getCloud_provider_id() != 0) {
                            SpStore.putString("cloud_order_in_sp_" + code + "-" + SdkRegistry.getInstance().xmGetCurAccount().getmUserId(), cloudOrderInfo.toString());
                        }
                        long nowTime = System.currentTimeMillis();
                        int nowSecTime = (int) (nowTime / 1000);
                        // Example: end 1500 and now 2000 with provider 5 clears the bind time and
                        // zeroes provider, start and end before the listener sees the order.
                        if (cloudOrderInfo.getOrder_end_time() < nowSecTime) {

                            if (cloudOrderInfo.getCloud_provider_id() != 0) {
                                if (cloudOrderInfo.getOrder_end_time() != 0) {
                                    BindTimeSpUtil.deleteBindDeviceTime(AppConfig.getContext(), SdkRegistry.getInstance().xmGetCurAccount().getmUserId(), code);//清空绑定时间
                                }
                            }
                            cloudOrderInfo.setCloud_provider_id(0);
                            cloudOrderInfo.setOrder_start_time(0);
                            cloudOrderInfo.setOrder_end_time(0);
                        }
                        listener.onSuc(cloudOrderInfo);
                    }
                }
            }
        });
        return true;
    }

    /**
     * Cached version first, then the stored one, and an empty string when neither exists; no
     * device call is made.
     */
    @Override
    public String xmGetLocalCameraVersion() {
        if (configInfo.getVersion() != null && !configInfo.getVersion().equals("")) {
            return configInfo.getVersion();
        } else {
            String version = SpStore.getString("camera_version_" + code);
            if (!version.equals(""))
                return version;
        }
        return "";
    }

    /**
     * The follow-alarm flag lives in extraSwitches; a miss reads the volume with extras from the
     * device and rebuilds all three volume maps from it.
     */
    public boolean getFollowAlarmAsync(@NonNull final OnXmListener<Boolean> listener) {

        if (extraSwitches != null && extraSwitches.get(XmVolume.ExtraType.FollowAlarm) != null) {
            listener.onSuc(extraSwitches.get(XmVolume.ExtraType.FollowAlarm));
            return true;
        }

        ChainedFuture previous = followAlarmTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(174L, 500001L, "task already running"));
            return false;
        }

        followAlarmTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmVolume xmVolume = mApi.native_ipc_getVolumeWithExtra(code);
                if (xmVolume == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    volumeSwitches = new HashMap<>();
                    volumeValues = new HashMap<>();
                    extraSwitches = new HashMap<>();
                    fillVolumeMaps(volumeSwitches, volumeValues, extraSwitches, xmVolume);
                    configInfo.setVolume(xmVolume);

                    listener.onSuc(extraSwitches.get(XmVolume.ExtraType.FollowAlarm));

                }
                followAlarmTask = null;
            }
        });

        return true;
    }

    /**
     * Answers from the cached switch map when loaded, otherwise through getVolumeStateAsync, which
     * also fills the cache; a map without this key yields null.
     */
    public boolean getBreathLightStateAsync(final OnXmListener<Boolean> listener) {
        if (volumeSwitches != null) {
            listener.onSuc(volumeSwitches.get(XmVolume.TipVolumeType.BreathLightState));
            return true;
        }

        return getVolumeStateAsync(new OnXmVolumeSwitchListener() {
            @Override
            public void onSuc(HashMap<XmVolume.TipVolumeType, Boolean> tipVolumeStateMap, HashMap<XmVolume.VolumeValueType, Integer> volumeValueTypeBundle) {
                listener.onSuc(tipVolumeStateMap.get(XmVolume.TipVolumeType.BreathLightState));
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                listener.onErr(errInfo);
            }
        });
    }

    /**
     * No cache: the record time is read from the device on every call that is not rejected as
     * busy.
     */
    private boolean getRecordTimeAsync(final OnXmListener<XmRecordTime> listener) {

        ChainedFuture previous = recordTimeTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(181L, 500001L, "task already running"));
            return false;
        }

        recordTimeTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmGetRecordTime thread");
                XmRecordTime info = mApi.native_xmGetRecrrdTime(code);

                if (info == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    listener.onSuc(info);
                }

                recordTimeTask = null;
            }
        });

        return true;
    }

    /**
     * Shares the alarm-switch item with getAlarmSwitchAsync but reads it with a different native
     * call and notifies AlarmSwitch listeners when it fills the cache.
     */
    private boolean getSwitchAlarmAsync(final OnXmListener<XmAlarmInfo> listener) {
        if (configInfo.getAlarmSwitch() != null) {
            listener.onSuc(configInfo.getAlarmSwitch());
            return true;
        }

        switchAlarmTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmGetSwitchAlarmState thread");
                XmAlarmInfo info = mApi.native_xmGetSwitchAlarm(code);
                if (info == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    info.toString();
                    configInfo.setAlarmSwitch(info);
                    LogUtil.i("notifyCacheStateChange(AlarmSwitch) 3");
                    notifyCacheStateChanged(XmInfoCacheState.AlarmSwitch);
                    listener.onSuc(info);
                }

                switchAlarmTask = null;
            }
        });
        return true;
    }

    /**
     * The cached card list is returned when set; otherwise the device's list is read and passed
     * on.
     */
    public boolean getTfCardAsync(@NonNull final OnXmListener<List<XmTFCard>> listener) {
        if (configInfo.getTfCard() != null) {
            listener.onSuc(configInfo.getTfCard());
            Logger.info("", "");
            return true;
        }
        ChainedFuture previous = tfCardTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(130L, 500001L, "task already running"));
            return false;
        }

        tfCardTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmGetTFCard thread");
                List<XmTFCard> cards = mApi.native_xmGetTFCardInfo(code);
                if (cards == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    configInfo.setTfCard(null);
                    listener.onSuc(cards);
                }

                tfCardTask = null;
            }
        });
        return true;
    }

    /**
     * Permission check, then busy check; only a change the device accepts replaces the cached
     * alarm switch and notifies AlarmSwitch listeners.
     */
    @Override
    public boolean xmSetAlarmSwitchState(final XmAlarmInfo info,
                                         @NonNull final OnXmSimpleListener listener) {

        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig, code)) {
            listener.onErr(new XmErrInfo(136L, 40002L, ""));
            return false;
        }

        ChainedFuture previous = setAlarmTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(136L, 500001L, "task already running"));
            return false;
        }

        setAlarmTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmSetAlarmSwitchState thread");
                if (!mApi.native_xmSetAlarmSwitch(code, info)) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    configInfo.setAlarmSwitch(info);
                    LogUtil.i("notifyCacheStateChange(AlarmSwitch) 2");
                    notifyCacheStateChanged(XmInfoCacheState.AlarmSwitch);
                    listener.onSuc();
                }
                setAlarmTask = null;
            }
        });
        return true;
    }

    /**
     * Same flow as xmSetAlarmSwitchState but with a different native call, and with the device id
     * and current user id written into the caller's info object first.
     */
    @Override
    public boolean xmSetSwitchAlarmState(final XmAlarmInfo info,
                                         @NonNull final OnXmSimpleListener listener) {

        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig, code)) {
            listener.onErr(new XmErrInfo(136L, 40002L, ""));
            return false;
        }

        ChainedFuture previous = setSwitchAlarmTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(136L, 500001L, "task already running"));
            return false;
        }

        setSwitchAlarmTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmSetSwitchAlarmState thread");
                info.setDeviceId(code);
                info.setUserId(SdkRegistry.getInstance().xmGetCurAccount().getmUserId());
                info.toString();
                if (!mApi.native_xmSetSwitchAlarm(code, info)) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    configInfo.setAlarmSwitch(info);
                    LogUtil.i("notifyCacheStateChange(AlarmSwitch) 1");
                    notifyCacheStateChanged(XmInfoCacheState.AlarmSwitch);
                    listener.onSuc();
                }
                setSwitchAlarmTask = null;
            }
        });
        return true;
    }

    /**
     * Sends through the same native call as xmSetSwitchAlarmState but with its own task field, so
     * one of each can run at the same time.
     */
    @Override
    public boolean xmSetCombineAlarmState(final XmAlarmInfo info,
                                          @NonNull final OnXmSimpleListener listener) {

        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig, code)) {
            listener.onErr(new XmErrInfo(136L, 40002L, ""));
            return false;
        }

        ChainedFuture previous = combineAlarmTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(136L, 500001L, "task already running"));
            return false;
        }

        combineAlarmTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmSetCombineAlarmState thread");
                info.setDeviceId(code);
                info.setUserId(SdkRegistry.getInstance().xmGetCurAccount().getmUserId());
                if (!mApi.native_xmSetSwitchAlarm(code, info)) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    configInfo.setAlarmSwitch(info);
                    notifyCacheStateChanged(XmInfoCacheState.AlarmSwitch);
                    listener.onSuc();
                }
                combineAlarmTask = null;
            }
        });
        return true;
    }

    /**
     * Install state is cached as a raw Integer and wrapped in a new XmInstallState for each
     * answer.
     */
    public boolean getInstallStateAsync(@NonNull final OnXmListener<XmInstallState> listener) {
        if (configInfo.getInstallState() != null) {
            listener.onSuc(new XmInstallState(configInfo.getInstallState()));
            return true;
        }

        ChainedFuture previous = installStateTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(151L, 500001L, "task already running"));
            return false;
        }

        installStateTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmGetInstallState thread");
                Integer state = mApi.native_xmGetInstallState(code);

                if (state == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    Logger.debug("InstallState", "---XmInstallState " + state);
                    configInfo.setInstallState(state);
                    listener.onSuc(new XmInstallState(state));
                }

                installStateTask = null;
            }
        });
        return true;
    }

    /**
     * All-config wrapper: after both success and failure of the full load it falls through to the
     * per-item getter, which uses what the full load cached or else asks the device itself.
     */
    @Override
    public boolean xmGetBreathLightState(final OnXmListener<Boolean> aTipCallBack) {
        return ensureAllConfigLoaded(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                getBreathLightStateAsync(aTipCallBack);
            }

            @Override
            public void onSuc() {
                getBreathLightStateAsync(aTipCallBack);
            }
        });
    }

    /**
     * A cache hit needs ledBright with a values array; its first element is taken as the
     * brightness.
     */
    private boolean getLmParamAsync(final OnXmListener<XmLedBright> listener) {

        ChainedFuture previous = lmParamTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(179L, 500001L, "task already running"));
            return false;
        }

        Objects.toString(ledBright);

        if (ledBright != null) {
            ledBright.getValues();
        }

        if (ledBright != null && ledBright.getValues() != null) {
            int brightnessValue = ledBright.getValues()[0];
            listener.onSuc(ledBright);
            return true;
        }


        lmParamTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmGetLmParam thread");

                XmLedBright info = mApi.native_xmGetLmParam(code);
                if (info == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                    lmParamTask = null;
                    return;
                }

                // A device reply may lack the values array, so its first element is read only when
                // the array exists.
                Logger.info("==Brightness==", "xmGetLmParamState_single bri:" + (info.getValues() != null ? info.getValues()[0] : null) + "  " + Logger.callerInfo());
                ledBright = info;
                // Mode and brightness are copied into configInfo so later config readers agree
                // with ledBright.
                configInfo.setLedMode(ledBright.getMode());
                if (ledBright.getValues() != null) {
                    configInfo.setBrightness(ledBright.getValues()[0]);
                }
                listener.onSuc(info);

                lmParamTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetLmParam(@NonNull final OnXmListener<XmLedBright> aTipCallBack) {
        return ensureAllConfigLoaded(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                getLmParamAsync(aTipCallBack);
            }

            @Override
            public void onSuc() {
                getLmParamAsync(aTipCallBack);
            }
        });
    }

    /**
     * Busy check first, then any cached ledBright is returned, with or without a values array; a
     * device reply replaces it and its mode and value are copied into configInfo.
     */
    private boolean getBrightnessAsync(@NonNull final OnXmListener<XmLedBright> listener) {

        ChainedFuture previous = brightnessTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(126L, 500001L, "task already running"));
            return false;
        }

        if (ledBright != null) {
            listener.onSuc(ledBright);
            return true;
        }

        brightnessTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmGetBrightness thread");
                XmLedBright info = mApi.native_xmGetBrightness(code);

                if (info == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    ledBright = info;
                    configInfo.setLedMode(ledBright.getMode());
                    configInfo.setBrightness(ledBright.getValue());

                    listener.onSuc(info);
                }

                brightnessTask = null;
            }
        });
        return true;
    }

    /**
     * After a successful full load ledBright is already built from the config, so
     * getBrightnessAsync answers from memory.
     */
    @Override
    public boolean xmGetBrightness(@NonNull final OnXmListener<XmLedBright> aTipCallBack) {
        return ensureAllConfigLoaded(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                getBrightnessAsync(aTipCallBack);
            }

            @Override
            public void onSuc() {
                getBrightnessAsync(aTipCallBack);
            }
        });
    }

    /**
     * No cache; every accepted call reads the device.
     */
    @Override
    public boolean xmGetTrackState(final OnXmListener<XmTrackState> listener) {

        ChainedFuture previous = trackStateTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(189L, 500001L, "task already running"));
            return false;
        }

        trackStateTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmTrackState info = mApi.native_xmGetTrackState(code);

                if (info != null) {
                    listener.onSuc(info);
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }

                trackStateTask = null;
            }
        });
        return true;
    }

    /**
     * Nothing is cached after setting, so xmGetTrackState reads the device again.
     */
    @Override
    public boolean xmSetTrackState(final OnXmSimpleListener listener, final XmTrackState state) {

        ChainedFuture previous = setTrackStateTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(190L, 500001L, "task already running"));
            return false;
        }

        setTrackStateTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                if (mApi.native_xmSetTrackState(code, state)) {
                    listener.onSuc();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }

                setTrackStateTask = null;
            }
        });
        return true;
    }

    /**
     * Unlike most all-config wrappers here, a failed full load goes straight to the error without
     * a per-item try.
     */
    @Override
    public boolean xmGetPTZTrackSwitchState(@NonNull final OnXmListener<Boolean> aTipCallBack) {

        return ensureAllConfigLoaded(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                aTipCallBack.onErr(err);
            }

            @Override
            public void onSuc() {
                getFollowAlarmAsync(aTipCallBack);
            }
        });
    }


    /**
     * getRecordTimeAsync keeps no cache, so both paths end in a device read.
     */
    @Override
    public boolean xmGetRecordTime(@NonNull final OnXmListener<XmRecordTime> aTipCallBack) {
        return ensureAllConfigLoaded(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                getRecordTimeAsync(aTipCallBack);
            }

            @Override
            public void onSuc() {
                getRecordTimeAsync(aTipCallBack);
            }
        });
    }

    @Override
    public boolean xmGetSwitchAlarmState(@NonNull final OnXmListener<XmAlarmInfo> aTipCallBack) {
        return ensureAllConfigLoaded(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                getSwitchAlarmAsync(aTipCallBack);
            }

            @Override
            public void onSuc() {
                getSwitchAlarmAsync(aTipCallBack);
            }
        });
    }

    /**
     * The busy check comes before the cache check, so a cached value is not returned while a fetch
     * runs.
     */
    public boolean getMotionParamsAsync(@NonNull final OnXmListener<XmMotionParam> listener) {

        ChainedFuture previous = motionTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(155L, 500001L, "task already running"));
            return false;
        }

        if (configInfo.getMotionParam() != null) {
            listener.onSuc(configInfo.getMotionParam());
            return true;
        }

        motionTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmGetMotionParams thread");
                XmMotionParam info = mApi.native_xmGetMotionParam(code);

                if (info == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    configInfo.setMotionParam(info);
                    listener.onSuc(info);
                }

                motionTask = null;
            }
        });
        return true;

    }

    @Override
    public boolean xmGetMotionParams(@NonNull final OnXmListener<XmMotionParam> aTipCallBack) {
        return ensureAllConfigLoaded(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                getMotionParamsAsync(aTipCallBack);
            }

            @Override
            public void onSuc() {
                getMotionParamsAsync(aTipCallBack);
            }
        });
    }

    @Override
    public boolean xmGetAlarmSwitchState(@NonNull final OnXmListener<XmAlarmInfo> aTipCallBack) {
        return ensureAllConfigLoaded(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                getAlarmSwitchAsync(aTipCallBack);
            }

            @Override
            public void onSuc() {
                getAlarmSwitchAsync(aTipCallBack);
            }
        });
    }

    /**
     * Not wrapped by ensureAllConfigLoaded; on a device failure it falls back to the value stored
     * under "camera_ipc_ip_<code>".
     */
    @Override
    public boolean xmGetFwParams(@NonNull final OnXmListener<XmFwParams> listener) {
        if (configInfo.getFwParams() != null) {
            listener.onSuc(configInfo.getFwParams());
            return true;
        } else {

            ChainedFuture previous = fwParamsTask;
            if (previous != null && !previous.isDone()) {
                Logger.info("AAAAA", "mGetVersionTask task already running");
                listener.onErr(new XmErrInfo(183L, 500001L, "task already running"));
                return false;
            }
            fwParamsTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.mark("xmGetFwParams thread");
                    XmFwParams xmFwParams = mApi.native_xmGetFwParams(code);
                    if (xmFwParams == null) {
                        // A stored 0 is read as nothing stored and ends in an error.
                        int sp_ip = SpStore.getInt("camera_ipc_ip_" + code);
                        if (sp_ip != 0) {
                            // The fallback holds the stored value in value1 and -1 in value2.
                            XmFwParams params = new XmFwParams();
                            params.setValue1(sp_ip);
                            params.setValue2(-1);
                            listener.onSuc(params);
                        } else {
                            XmErrInfo errInfo = mSys.xmGetErrInfo();
                            listener.onErr(errInfo);
                        }
                    } else {
                        listener.onSuc(xmFwParams);
                        configInfo.setFwParams(xmFwParams);
                        // The listener is called before the cache and storage are updated.
                        SpStore.putInt("camera_ipc_ip_" + code, xmFwParams.getValue1());
                    }
                    fwParamsTask = null;
                }
            });
            return true;
        }
    }

    /**
     * The cache is read first, then the busy check; a fetched value is cached for the next call.
     */
    public boolean getEncryptionAsync(@NonNull final OnXmListener<XmEncryption> aTipCallBack) {
        if (configInfo.getEncryption() != null) {
            mLogger.info("@native_ipc_getEncryption 1 XmEncryption:{}", configInfo.getEncryption());
            aTipCallBack.onSuc(configInfo.getEncryption());
            return true;
        }

        ChainedFuture previous = encryptionTask;
        if (previous != null && !previous.isDone()) {
            aTipCallBack.onErr(new XmErrInfo(172L, 500001L, "task already running"));
            return false;
        }

        encryptionTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmEncryption encryption = mApi.native_ipc_getEncryption(code);
                mLogger.info("@native_ipc_getEncryption XmEncryption:{}", encryption);
                if (encryption == null) {
                    aTipCallBack.onErr(mSys.xmGetErrInfo());
                } else {
                    configInfo.setEncryption(encryption);
                    aTipCallBack.onSuc(encryption);
                }

                encryptionTask = null;
            }
        });

        return true;
    }

    /**
     * A failed full load goes straight to the error here; only a successful one reaches
     * getEncryptionAsync.
     */
    @Override
    public boolean xmGetEncryptionInfo(@NonNull final OnXmListener<XmEncryption> aTipCallBack) {
        return ensureAllConfigLoaded(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                aTipCallBack.onErr(err);
                Logger.debug("AllConfig", "==xmGetAllConfigInfo:" + err.errCode);
            }

            @Override
            public void onSuc() {
                getEncryptionAsync(aTipCallBack);
            }
        });

    }

    @Override
    public boolean xmGetLanguage(@NonNull final OnXmListener<XmLanguage> aTipCallBack) {
        return ensureAllConfigLoaded(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                getLanguageAsync(aTipCallBack);
            }

            @Override
            public void onSuc() {
                getLanguageAsync(aTipCallBack);
            }
        });
    }

    /**
     * Language is cached as its type number and wrapped in a new XmLanguage for each answer.
     */
    public boolean getLanguageAsync(@NonNull final OnXmListener<XmLanguage> listener) {
        if (configInfo.getLanguageType() != null) {
            listener.onSuc(new XmLanguage(configInfo.getLanguageType().intValue()));
            return true;
        }

        ChainedFuture previous = languageTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(133L, 500001L, "task already running"));
            return false;
        }

        languageTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmGetLanguage thread");
                XmLanguage lang = mApi.native_xmGetLangType(code);

                if (lang == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    configInfo.setLanguageType(lang.getLangType());
                    listener.onSuc(lang);
                }

                languageTask = null;
            }
        });
        return true;
    }


    @Override
    public boolean xmGetInstallState(@NonNull final OnXmListener<XmInstallState> aTipCallBack) {
        return ensureAllConfigLoaded(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                getInstallStateAsync(aTipCallBack);
            }

            @Override
            public void onSuc() {
                getInstallStateAsync(aTipCallBack);
            }
        });
    }

    /**
     * Cache first, then busy check; a device reply fills the Wi-Fi cache and refreshes the stored
     * version used by the version lookups.
     */
    public boolean getWifiAsync(@NonNull final OnXmListener<XmWifi> listener) {

        if (configInfo.getWifi() != null) {

            Logger.info("AAAAA", "===xmGetWifi=== from cache");
            listener.onSuc(configInfo.getWifi());
            return true;
        }

        ChainedFuture previous = wifiTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(129L, 500001L, "task already running"));
            return false;
        }

        wifiTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmGetWifi thread");
                long startTime = System.currentTimeMillis();

                XmWifi wifi;
                // Shares wifiLock with the version lookups so they do not query Wi-Fi info at the
                // same time.
                synchronized (wifiLock){
                    wifi = mApi.native_xmGetWifi(code);
                }
                if (wifi == null) {
                    XmErrInfo errInfo = mSys.xmGetErrInfo();
                    mLogger.debug("@native_xmGetWifi error usertime:{} errinfo:{}", System.currentTimeMillis() - startTime, errInfo.errCode);
                    listener.onErr(errInfo);
                } else {
                    String json = new Gson().toJson(wifi);
                    mLogger.info("@native_xmGetWifi success usertime:{}", System.currentTimeMillis() - startTime);
                    configInfo.setWifi(wifi);

                    SpStore.putString("camera_version_" + code, wifi.getVersion());
                    listener.onSuc(wifi);
                }
                wifiTask = null;
            }
        });
        return true;
    }


    /**
     * A successful format clears the cached card list so the next read asks the device.
     */
    @Override
    public boolean xmFormatTfCard(@NonNull final OnXmSimpleListener listener) {
        ChainedFuture previous = formatTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(171L, 500001L, "task already running"));
            return false;
        }

        formatTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmFormatTfCard thread");
                if (!mApi.native_ipc_tfcardFormat(code)) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    configInfo.setTfCard(null);
                    listener.onSuc();
                }

                formatTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetTFCard(@NonNull final OnXmListener<List<XmTFCard>> aTipCallBack) {
        return ensureAllConfigLoaded(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                getTfCardAsync(aTipCallBack);
            }

            @Override
            public void onSuc() {
                getTfCardAsync(aTipCallBack);
            }
        });
    }

    @Override
    public boolean xmGetTimezoneType(@NonNull final OnXmListener<XmTimezone> aTipCallBack) {
        return ensureAllConfigLoaded(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                getTimezoneAsync(aTipCallBack);
            }

            @Override
            public void onSuc() {
                getTimezoneAsync(aTipCallBack);
            }
        });
    }


    /**
     * Lists are created on first use per state; the same listener added twice is stored and called
     * twice.
     */
    @Override
    public void xmRegisterCacheStateChangeListener(XmInfoCacheState sate, OnCacheStateChangedListener listener) {
        synchronized (cacheListeners) {
            ArrayList<OnCacheStateChangedListener> listeners = cacheListeners.get(sate);
            if (listeners == null) {
                listeners = new ArrayList<>();
                listeners.add(listener);
                cacheListeners.put(sate, listeners);
            } else
                listeners.add(listener);
        }
    }

    /**
     * Removes one occurrence; a listener that was never added is ignored.
     */
    @Override
    public void xmUnregisterCacheStateChangeListener(XmInfoCacheState sate, OnCacheStateChangedListener listener) {
        synchronized (cacheListeners) {
            ArrayList<OnCacheStateChangedListener> listeners = cacheListeners.get(sate);
            if (listeners != null)
                listeners.remove(listener);
        }
    }

    /**
     * Called from task threads after a device change; each listener receives the device code.
     */
    private void notifyCacheStateChanged(XmInfoCacheState sate) {
        ArrayList<OnCacheStateChangedListener> listeners;
        synchronized (cacheListeners) {
            ArrayList<OnCacheStateChangedListener> registered = cacheListeners.get(sate);
            // Copying the list under the lock and calling listeners outside it lets a listener
            // register or unregister during the call without a ConcurrentModificationException and
            // without holding the lock.
            listeners = registered == null ? null : new ArrayList<>(registered);
        }
        Objects.toString(listeners);
        if (listeners != null)
            for (OnCacheStateChangedListener l : listeners) {
                l.onCacheStateChanged(code);
            }
    }

    /**
     * Uses the cached list when present; otherwise asks the device on the caller thread without
     * caching; null or empty means no card.
     */
    @Override
    public boolean xmIsTFCardExist() {
        if (configInfo.getTfCard() != null)
            return configInfo.getTfCard().size() > 0;

        List<XmTFCard> cards = mApi.native_xmGetTFCardInfo(code);
        if (cards == null)
            return false;
        return cards.size() > 0;
    }

    /**
     * Runs on the caller thread: the cached zone type when present, otherwise a blocking device
     * read, which may return null.
     */
    @Override
    public XmTimezone xmGetTimeZoneTypeAsync() {
        if (configInfo.getZoneType() != null) {
            return new XmTimezone(configInfo.getZoneType().intValue());
        } else {
            return mApi.native_xmGetZonetype(code);
        }

    }

    /**
     * Sends the new zone type together with the current time in seconds; the cache changes only
     * when the device accepts.
     */
    @Override
    public boolean xmSetTimezoneType(@NonNull final OnXmSimpleListener aTipCallBack, @NonNull final XmTimezone aXmTimezone) {

        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_TimezoneType, code)) {
            aTipCallBack.onErr(new XmErrInfo(132L, 40002L, ""));
            return false;
        }

        ChainedFuture previous = setTimezoneTask;
        if (previous != null && !previous.isDone()) {
            aTipCallBack.onErr(new XmErrInfo(132L, 500001L, "task already running"));
            return false;
        }

        setTimezoneTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmSetTimezoneType thread");
                // setToNow then toMillis(true) / 1000 gives the current epoch seconds; true makes
                // toMillis ignore the isDst field.
                Time time = new Time();
                time.setToNow();

                if (!mApi.native_xmSetZonetype(code, aXmTimezone.getZoneType(), time.toMillis(true) / 1000)) {
                    aTipCallBack.onErr(mSys.xmGetErrInfo());
                } else {
                    configInfo.setZoneType(aXmTimezone.getZoneType());
                    notifyCacheStateChanged(XmInfoCacheState.Timezone);
                    aTipCallBack.onSuc();
                }

                setTimezoneTask = null;
            }
        });
        return true;
    }

    /**
     * After a successful full load the volume maps exist, so getVolumeStateAsync answers from
     * them.
     */
    @Override
    public boolean xmGetVolumeState(@NonNull final OnXmVolumeSwitchListener aTipCallBack) {
        return ensureAllConfigLoaded(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                getVolumeStateAsync(aTipCallBack);
            }

            @Override
            public void onSuc() {
                getVolumeStateAsync(aTipCallBack);
            }
        });
    }

    /**
     * Tip switches and levels only; extras pass as null.
     */
    @Override
    public boolean xmSetVolumeSwitchAndValues(@NonNull final OnXmSimpleListener listener,
                                              HashMap<XmVolume.VolumeValueType, Integer> volumeValueTypeBundle,
                                              HashMap<XmVolume.TipVolumeType, Boolean> tipVolumeStateMap
    ) {
        return setVolumeSwitchInternal(listener, volumeValueTypeBundle, tipVolumeStateMap, null);
    }

    /**
     * The PTZ track switch is the FollowAlarm bit of the volume extras, sent as a single-entry
     * extras map.
     */
    @Override
    public boolean xmSetPTZTrackSSwitchState(boolean aNewState, @NonNull final OnXmSimpleListener aTipCallBack) {

        HashMap<XmVolume.ExtraType, Boolean> extras = new HashMap<>();
        extras.put(XmVolume.ExtraType.FollowAlarm, aNewState);
        return setVolumeSwitchInternal(aTipCallBack, null, null, extras);
    }

    /**
     * Sends the AP password on a task; nothing is cached.
     */
    @Override
    public boolean xmSetApPsw(final String psw, @NonNull final OnXmSimpleListener listener) {
        ChainedFuture previous = apPswTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(177L, 500001L, "task already running"));
            return false;
        }

        apPswTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                if (mApi.native_xmSetApPsw(code, psw)) {
                    listener.onSuc();
                    mLogger.log("@native_xmSetApPsw error success");
                } else {
                    XmErrInfo errInfo = mSys.xmGetErrInfo();
                    listener.onErr(errInfo);
                    mLogger.info("@native_xmSetApPsw error errinfo:{}", errInfo.errCode);
                }
                apPswTask = null;
            }
        });
        return true;
    }

    /**
     * The breath light is one bit of the tip-sound switches, sent as a single-entry switch map.
     */
    @Override
    public boolean xmSetBreathLightState(OnXmSimpleListener listener, final boolean aNewState) {
        HashMap<XmVolume.TipVolumeType, Boolean> tipVolumeStateMap = new HashMap<>();
        tipVolumeStateMap.put(XmVolume.TipVolumeType.BreathLightState, aNewState);
        return setVolumeSwitchOnly(listener, tipVolumeStateMap);
    }

    /**
     * Permission uses Set_AlarmConfig; the cached motion parameters are replaced and MotionParam
     * listeners notified only after the device accepts.
     */
    @Override
    public boolean xmSetMotionParams(@NonNull final OnXmSimpleListener listener, @NonNull final XmMotionParam param) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig, code)) {
            listener.onErr(new XmErrInfo(155L, 40002L, ""));
            return false;
        }

        ChainedFuture previous = setMotionTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(155L, 500001L, "task already running"));
            return false;
        }
        Logger.debug("TestXmMotionParam", "--xmSetMotionParams begin ");
        setMotionTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmSetMotionParams thread");
                Logger.debug("TestXmMotionParam", "--xmSetMotionParams run begin ");
                boolean result = mApi.native_xmSetMotionParam(code, param);
                Logger.debug("TestXmMotionParam", "--xmSetMotionParams run after ");
                if (result) {
                    configInfo.setMotionParam(param);
                    notifyCacheStateChanged(XmInfoCacheState.MotionParam);
                    listener.onSuc();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }
                setMotionTask = null;
            }
        });
        return true;
    }


    /**
     * Sends the mode together with the cached brightness value, or 0 when nothing is cached.
     */
    @Override
    public boolean xmSetBrightnessMode(int mode, @NonNull final OnXmSimpleListener listener) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_Brightness, code)) {
            listener.onErr(new XmErrInfo(126L, 40002L, ""));
            return false;
        }

        ChainedFuture previous = setBrightnessModeTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(126L, 500001L, "task already running"));
            return false;
        }

        setBrightnessModeTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmSetBrightnessMode thread");
                int validMode = mode;
                // Any mode other than 0 or 1 is sent as 1, for example 5 becomes 1.
                if (validMode != 1 && validMode != 0) {
                    validMode = 1;
                }

                if (!mApi.native_xmCtrlBright(code, ledBright == null ? 0 : ledBright.getValue(), validMode)) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    notifyCacheStateChanged(XmInfoCacheState.LedBright);
                    listener.onSuc();

                    // Without a cached ledBright the new mode is not kept in memory.
                    if (ledBright != null) {
                        ledBright.setMode(validMode);
                        configInfo.setLedMode(ledBright.getMode());
                    }
                }
                setBrightnessModeTask = null;
            }
        });
        return true;
    }

    /**
     * Sends the clamped brightness together with the cached mode, or mode 1 when nothing is
     * cached.
     */
    @Override
    public boolean xmSetBrightness(int aValue, @NonNull final OnXmSimpleListener listener) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_Brightness, code)) {
            listener.onErr(new XmErrInfo(126L, 40002L, ""));
            return false;
        }

        ChainedFuture previous = setBrightnessTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(126L, 500001L, "task already running"));
            return false;
        }

        setBrightnessTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmSetBrightness thread");
                // Clamped to 0..100: -5 is sent as 0, 150 as 100, 40 as 40.
                int validValue = aValue;
                if (aValue < 0)
                    validValue = 0;
                if (aValue > 100)
                    validValue = 100;

                if (!mApi.native_xmCtrlBright(code, validValue, ledBright == null ? 1 : ledBright.getMode())) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    // Without a cached ledBright the new value is not kept in memory, though
                    // listeners are still notified.
                    if (ledBright != null) {
                        ledBright.setValue(validValue);
                        configInfo.setLedMode(ledBright.getMode());
                    }
                    notifyCacheStateChanged(XmInfoCacheState.LedBright);
                    listener.onSuc();
                }
                setBrightnessTask = null;
            }
        });
        return true;
    }

    /**
     * brightness and its values array must be non-null with at least one element, since the first
     * element is read for logging before any check.
     */
    @Override
    public boolean xmSetLmParam(final XmLedBright brightness, @NonNull final OnXmSimpleListener listener) {
        Logger.info("==Brightness==", "xmSetLmParam toState:" + brightness.getValues()[0] + "  " + Logger.callerInfo());
        LogUtil.i("AAAAA xmSetLmParam -----1");
        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_Brightness, code)) {
            listener.onErr(new XmErrInfo(178L, 40002L, ""));
            return false;
        }
        ChainedFuture previous = setLmParamTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(178L, 500001L, "task already running"));
            return false;
        }
        LogUtil.i("AAAAA xmSetLmParam -----2");

        setLmParamTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmSetLmParam thread");
                LogUtil.i("AAAAA xmSetLmParam -----3 ");
                boolean success = mApi.native_xmSetLmParam(code, brightness);
                LogUtil.i("AAAAA xmSetLmParam -----4 ");
                if (!success) {
                    LogUtil.i("AAAAA xmSetLmParam -----5");
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    LogUtil.i("AAAAA xmSetLmParam -----6");
                    // The cache is patched only when ledBright exists and already holds a values
                    // array; the first element becomes its value.
                    if (ledBright != null) {
                        brightness.getValues();
                        if (ledBright.getValues() != null) {
                            int v2 = brightness.getValues()[0];
                            ledBright.setValue(brightness.getValues()[0]);
                            ledBright.setValues(brightness.getValues());
                        }
                        LogUtil.i("AAAAA xmSetLmParam -----6.1");
                        // Mode 100 still reaches the device through native_xmSetLmParam above, and
                        // ledBright's own mode is not changed in this branch.
                        if (brightness.getMode() != 100) { //模式100不写入配置缓存
                            configInfo.setLedMode(brightness.getMode());
                        }
                    }
                    LogUtil.i("AAAAA xmSetLmParam -----7");
                    notifyCacheStateChanged(XmInfoCacheState.LedBright);
                    LogUtil.i("AAAAA xmSetLmParam -----8");
                    listener.onSuc();
                }
                setLmParamTask = null;
            }
        });
        return true;
    }

    /**
     * Busy check, then the device call; nothing is cached, so the next xmGetRecordTime reads the
     * device again.
     */
    @Override
    public boolean xmSetRecordTime(final XmRecordTime time, @NonNull final OnXmSimpleListener listener) {

        ChainedFuture previous = setRecordTimeTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(180L, 500001L, "task already running"));
            return false;
        }

        setRecordTimeTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmSetRecordTime thread");
                if (!mApi.native_xmSetRecrrdTime(code, time)) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    listener.onSuc();
                }
                setRecordTimeTask = null;
            }
        });
        return true;
    }


    /**
     * Permission, busy check, device call; the cached language type and Language listeners follow
     * only on success.
     */
    @Override
    public boolean xmSetLanguageType(@NonNull final OnXmSimpleListener listener, @NonNull final XmLanguage language) {

        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_LanguageType, code)) {
            listener.onErr(new XmErrInfo(134L, 40002L, ""));
            return false;
        }

        ChainedFuture previous = setLanguageTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(134L, 500001L, "task already running"));
            return false;
        }

        setLanguageTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmSetLanguageType thread");
                if (!mApi.native_xmSetLangType(code, language.getLangType())) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    configInfo.setLanguageType(language.getLangType());
                    notifyCacheStateChanged(XmInfoCacheState.Language);
                    listener.onSuc();
                }
                setLanguageTask = null;
            }
        });
        return true;
    }

    /**
     * Sends the installation angle; the cached install state and InstallState listeners follow
     * only on success.
     */
    @Override
    public boolean xmSetInstallState(@NonNull final OnXmSimpleListener listener, @NonNull final XmInstallState installState) {

        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_LanguageType, code)) {
            listener.onErr(new XmErrInfo(150L, 40002L, ""));
            return false;
        }

        ChainedFuture previous = setInstallStateTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(150L, 500001L, "task already running"));
            return false;
        }

        setInstallStateTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmSetInstallState thread");
                if (!mApi.native_xmSetInstallState(code, installState.getmAngle())) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    configInfo.setInstallState(installState.getmAngle());
                    notifyCacheStateChanged(XmInfoCacheState.InstallState);
                    listener.onSuc();
                }
                setInstallStateTask = null;
            }
        });
        return true;
    }


    /**
     * CacheUtil checks free space and the path before any task starts; that failure is recorded
     * with native_cacheErrData so the listener receives it through mSys.xmGetErrInfo().
     */
    @Override
    public boolean xmDownloadAlarmPic(@NonNull final String path, @NonNull final String fileName, @NonNull final XmAlarm alarm,
                                      @NonNull final OnXmAlarmDownloadListener listener) {

        ChainedFuture previous = downloadPicTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(121L, 500001L, "task already running"));
            return false;
        }
        if (!CacheUtil.hasFreeSpace(path, 1) || !CacheUtil.checkPath(path, false)) {
            mApi.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
            listener.onErr(mSys.xmGetErrInfo());
            return false;
        }

        downloadPicTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmDownloadAlarmPic thread");
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String localName = fileName;
                // A name without ".jpg" gets it appended, for example "alarm_01" becomes
                // "alarm_01.jpg" under path.
                if (!fileName.endsWith(".jpg"))
                    localName = fileName + ".jpg";

                String absFile = path + File.separator + localName;

                Integer res = mApi.native_xmDownloadAlarmPic(absFile, alarm, code);

                mLogger.log("==native_xmDownloadAlarmPic,res:" + res);

                // Native result mapping: null is an error, 0 calls onPicNotExist, 1 onSuccess, 2
                // onTfCardNotExist, and any other value an error.
                if (res == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else if (res == 0) {
                    listener.onPicNotExist();
                } else if (res == 1) {
                    listener.onSuccess();
                } else if (res == 2) {
                    listener.onTfCardNotExist();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                    mLogger.info("--xmDownloadAlarmPic not expect value--{}", res);
                }

                downloadPicTask = null;
            }
        });
        return true;
    }

    /**
     * Sends the given time to LAN devices; this native call takes no device id.
     */
    @Override
    public boolean xmSyncLanIPCTime(final String aTime,
                                    final OnXmSimpleListener aTipCallBack) {

        ChainedFuture previous = syncTimeTask;
        if (previous != null && !previous.isDone()) {
            aTipCallBack.onErr(new XmErrInfo(0L, 500001L, "task already running"));
            return false;
        }

        syncTimeTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmIpcReboot thread");
                if (!mApi.native_xmSyncLanIpcTime(aTime)) {
                    aTipCallBack.onErr(mSys.xmGetErrInfo());
                } else {
                    aTipCallBack.onSuc();
                }
                syncTimeTask = null;
            }
        });
        return true;
    }

    /**
     * Permission and busy checks, then the reboot runs on a task; no cache changes.
     */
    @Override
    public boolean xmIpcReboot(@NonNull final OnXmSimpleListener listener) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Reboot, code)) {
            listener.onErr(new XmErrInfo(164L, 40002L, ""));
            return false;
        }

        ChainedFuture previous = rebootTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(164L, 500001L, "task already running"));
            return false;
        }

        rebootTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmIpcReboot thread");
                if (!mApi.native_ipc_reboot(code)) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    listener.onSuc();
                }
                rebootTask = null;
            }
        });
        return true;
    }

    /**
     * Calibration with argument 0 after permission and busy checks; no cache changes.
     */
    @Override
    public boolean xmIpcCalibrate(@NonNull final OnXmSimpleListener listener) {

        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_calibrate, code)) {
            listener.onErr(new XmErrInfo(163L, 40002L, ""));
            return false;
        }

        ChainedFuture previous = calibrateTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(163L, 500001L, "task already running"));
            return false;
        }

        calibrateTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmIpcCalibrate thread");
                if (!mApi.native_ipc_calibrate(code, 0)) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    listener.onSuc();
                }
                calibrateTask = null;
            }
        });
        return true;
    }

    /**
     * 修改设备名称
     */
    @Override
    public boolean xmModifyDeviceName(@NonNull final String aDeviceName, @NonNull final OnXmSimpleListener listener) {

        // Permission is checked first, then the busy check.
        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_ModifyDeviceName, code)) {
            listener.onErr(new XmErrInfo(137L, 40002L, ""));
            return false;
        }

        ChainedFuture previous = modifyNameTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(137L, 500001L, "task already running"));
            return false;
        }

        modifyNameTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmModifyDeviceName thread");
                if (!mApi.native_xmModifyDevName(code, aDeviceName)) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    // After the rename the Wi-Fi info is read to learn the firmware version, and
                    // only versions with the V31270 feature also get the name set through
                    // native_Set2IPCDevName.
                    XmWifi xmWifi = mApi.native_xmGetWifi(code);
                    if (xmWifi != null) {
                        if (CloudFeatureUtils.isValidFeature(
                                XmVersionFeature.Version_V31270.value,
                                xmWifi.getVersion())
                        ) {
                            //支持新命令时同步设置IPC名称，失败重试一次
                            if (!mApi.native_Set2IPCDevName(cameraId, aDeviceName)) {
                                if (!mApi.native_Set2IPCDevName(cameraId, aDeviceName)) {
                                    LogUtil.i("native_Set2IPCDevName err!");
                                }
                            }
                        }
                    } else {
                        LogUtil.i("native_xmGetWifi get wifi err! can not native_Set2IPCDevName!");
                    }

                    // Success is reported once the rename is accepted, whatever happens in the
                    // follow-up device call.
                    listener.onSuc();
                }
                modifyNameTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetWifi(@NonNull final OnXmListener<XmWifi> aTipCallBack) {
        return getWifiAsync(aTipCallBack);
    }

    /**
     * Busy check, then cache; a device reply fills the cache and stores its mode as text under
     * "storage_location_mode_<code>" for the mode getter's fallback.
     */
    @Override
    public boolean xmGetRecordStorageLocation(@NonNull final OnXmListener<XmRecordStorageLocation> listener) {

        ChainedFuture previous = storageLocationTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(186L, 500001L, "task already running"));
            return false;
        }

        if (configInfo.getLocation() != null) {
            listener.onSuc(configInfo.getLocation());
            return true;
        }

        storageLocationTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmRecordStorageLocation location = mApi.native_xmGetRecordStorageLocation(code);
                if (location != null) {
                    mLogger.log("@native_xmGetRecordStorageLocation success");
                    location.getMode();
                    configInfo.setLocation(location);
                    listener.onSuc(location);
                    SpStore.putString("storage_location_mode_" + code, "" + location.getMode());
                } else {
                    XmErrInfo errInfo = mSys.xmGetErrInfo();
                    listener.onErr(errInfo);
                    mLogger.info("@native_xmGetRecordStorageLocation error errinfo:{}", errInfo.errCode);

                }
                storageLocationTask = null;
            }
        });
        return true;
    }

    /**
     * When the device does not answer, the stored mode text is parsed, for example "1" becomes 1;
     * an error follows only when nothing is stored.
     */
    @Override
    public boolean xmGetRecordStorageLocationMode(@NonNull final OnXmListener<Integer> listener) {

        ChainedFuture previous = storageModeTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(186L, 500001L, "task already running"));
            return false;
        }

        if (configInfo.getLocation() != null) {
            listener.onSuc(configInfo.getLocation().getMode());
            return true;
        }

        storageModeTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmRecordStorageLocation location = mApi.native_xmGetRecordStorageLocation(code);
                if (location != null) {
                    mLogger.log("@native_xmGetRecordStorageLocation success");
                    location.getMode();
                    configInfo.setLocation(location);
                    listener.onSuc(location.getMode());
                } else {
                    String mode = SpStore.getString("storage_location_mode_" + code);
                    if (!mode.equals(""))
                        listener.onSuc(Integer.valueOf(mode));
                    else {
                        XmErrInfo errInfo = mSys.xmGetErrInfo();
                        listener.onErr(errInfo);
                        mLogger.info("@native_xmGetRecordStorageLocation error errinfo:{}", errInfo.errCode);
                    }
                }
                storageModeTask = null;
            }
        });
        return true;
    }

    /**
     * No task field, so calls may overlap; otherwise the same cache, device read and stored mode
     * as xmGetRecordStorageLocation.
     */
    @Override
    public boolean xmGetRecordStorageLocationParall(@NonNull final OnXmListener<XmRecordStorageLocation> listener) {

        if (configInfo.getLocation() != null) {
            listener.onSuc(configInfo.getLocation());
            return true;
        }

        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmRecordStorageLocation location = mApi.native_xmGetRecordStorageLocation(code);
                if (location != null) {
                    mLogger.log("@native_xmGetRecordStorageLocation success");
                    location.getMode();
                    configInfo.setLocation(location);
                    listener.onSuc(location);
                    SpStore.putString("storage_location_mode_" + code, "" + location.getMode());
                } else {
                    XmErrInfo errInfo = mSys.xmGetErrInfo();
                    listener.onErr(errInfo);
                    mLogger.info("@native_xmGetRecordStorageLocation error errinfo:{}", errInfo.errCode);
                }
            }
        });
        return true;
    }

    /**
     * On success the cache and the stored mode text follow the new location.
     */
    @Override
    public boolean xmSetRecordStorageLocation(final XmRecordStorageLocation aXmRecordStorageLocation, final OnXmSimpleListener listener) {

        ChainedFuture previous = setStorageTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(185L, 500001L, "task already running"));
            return false;
        }

        setStorageTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                mLogger.log("@native_xmSetRecordStorageLocation success");
                aXmRecordStorageLocation.getMode();
                if (mApi.native_xmSetRecordStorageLocation(code, aXmRecordStorageLocation)) {
                    configInfo.setLocation(aXmRecordStorageLocation);
                    listener.onSuc();
                    SpStore.putString("storage_location_mode_" + code, "" + aXmRecordStorageLocation.getMode());
                } else {
                    XmErrInfo errInfo = mSys.xmGetErrInfo();
                    listener.onErr(errInfo);
                    mLogger.info("@native_xmSetRecordStorageLocation error errinfo:{}", errInfo.errCode);
                }
                setStorageTask = null;
            }
        });
        return true;
    }

    /**
     * 开始升级固件
     */
    @Override
    public boolean xmStartUpgrade(final String path, @NonNull final OnXmSimpleListener listener) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Upgrade, code)) {
            listener.onErr(new XmErrInfo(148L, 40002L, ""));
            return false;
        }

        ChainedFuture previous = upgradeTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(148L, 500001L, "task already running"));
            return false;
        }

        upgradeTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmStartUpgrade thread");
                if (!mApi.native_xmStartUpgrade(code, path)) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    listener.onSuc();
                }
                upgradeTask = null;
            }
        });
        return true;
    }

    /**
     * 停止升级固件
     */
    @Override
    public boolean xmStopUpgrade(@NonNull final OnXmSimpleListener listener) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Upgrade, code)) {
            listener.onErr(new XmErrInfo(149L, 40002L, ""));
            return false;
        }

        ChainedFuture previous = stopUpgradeTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(149L, 500001L, "task already running"));
            return false;
        }

        stopUpgradeTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.mark("xmStopUpgrade thread");
                if (!mApi.native_xmStopUpgrade(code)) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    listener.onSuc();
                }
                stopUpgradeTask = null;
            }
        });
        return true;
    }

    /**
     * Needs the current account and the device; without either it fails with "illegal param"
     * before any task starts.
     */
    @Override
    public boolean xmSetEncryptionInfo(final XmEncryption aEncryption, final String aOldPsw, final String aTipPsw, @NonNull final OnXmSimpleListener listener) {

        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_Encryption, code)) {
            listener.onErr(new XmErrInfo(168L, 40002L, ""));
            return false;
        }

        ChainedFuture previous = setEncryptionTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(168L, 500001L, "task already running"));
            return false;
        }

        XmAccount account = mSys.xmGetCurAccount();
        XmDevice xmDevice = mSys.xmFindDevice(code);

        if (account == null || xmDevice == null) {
            listener.onErr(new XmErrInfo(168L, 14000L, "illegal param"));
            return false;
        }

        setEncryptionTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                String newPSW;
                // Level 1 uses a password built by SecurityHelper from the account username and
                // the device; other levels use aTipPsw as given.
                if (aEncryption.getLevel() == 1) {
                    String psw = SecurityHelper.buildPassword(account.getmUsername(), xmDevice);
                    newPSW = psw;
                } else {
                    newPSW = aTipPsw;
                }

                long startTime = System.currentTimeMillis();
                // The security version is set to 1 on the caller's object before sending, so the
                // cached copy carries it too.
                aEncryption.setSecurityVersion(1);
                LogUtil.i("@native_xmSetEncryption LEVEL:{} " + aEncryption.getLevel());
                boolean isSuccess = mApi.native_xmSetEncryption(code, aEncryption, aOldPsw, newPSW);
                mLogger.debug("@native_xmSetEncryption LEVEL:{}", aEncryption.getLevel());
                if (!isSuccess) {
                    XmErrInfo errInfo = mSys.xmGetErrInfo();
                    mLogger.debug("@native_xmSetEncryption error usertime:{} errinfo:{}", System.currentTimeMillis() - startTime, errInfo.errCode);
                    listener.onErr(errInfo);


                } else {
                    mLogger.info("@native_xmSetEncryption success usertime:{}", System.currentTimeMillis() - startTime);
                    configInfo.setEncryption(aEncryption);
                    listener.onSuc();

                }
                setEncryptionTask = null;
            }
        });
        return true;
    }

    /**
     * Order of checks: busy, permission, then feature support; each failure reports its own error
     * and returns false.
     */
    @Override
    public boolean xmGetPtzGuard(@NonNull final OnXmListener<XmIpcGuardInfo> listener) {


        ChainedFuture previous = ptzGuardTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(168L, 500001L, "task already running"));
            return false;
        }

        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_ptzguard, code)) {
            listener.onErr(new XmErrInfo(168L, 40002L, ""));
            return false;
        }

        if (!mSys.xmCheckFeature(XmFeatureAction.Feature_PTZGuard, code)) {
            listener.onErr(new XmErrInfo(175L, 40003L, ""));
            return false;
        }

        ptzGuardTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmIpcGuardInfo xmIpcGuardInfo = mApi.native_xmGetPtzGuardInfo(code);
                if (xmIpcGuardInfo != null) {
                    mLogger.log("@native_xmSetPtzGuard success ");
                    listener.onSuc(xmIpcGuardInfo);
                } else {
                    XmErrInfo errInfo = mSys.xmGetErrInfo();
                    mLogger.info("@native_xmSetPtzGuard error errinfo:{}", errInfo.errCode);
                    listener.onErr(errInfo);
                }
                ptzGuardTask = null;
            }
        });
        return true;
    }

    /**
     * Same three checks as xmGetPtzGuard, in the same order; nothing is cached after a successful
     * set.
     */
    @Override
    public boolean xmSetPtzGuard(final XmSetIpcGurad aXmSetIpcGurad, @NonNull final OnXmSimpleListener listener) {


        ChainedFuture previous = setPtzGuardTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(168L, 500001L, "task already running"));
            return false;
        }
        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_ptzguard, code)) {
            listener.onErr(new XmErrInfo(168L, 40002L, ""));
            return false;
        }

        if (!mSys.xmCheckFeature(XmFeatureAction.Feature_PTZGuard, code)) {
            listener.onErr(new XmErrInfo(176L, 40003L, ""));
            return false;
        }

        setPtzGuardTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                aXmSetIpcGurad.toString();
                if (!mApi.native_xmSetPtzGuard(code, aXmSetIpcGurad)) {

                    XmErrInfo errInfo = mSys.xmGetErrInfo();
                    mLogger.info("@native_xmSetPtzGuard error errinfo:{}", errInfo.errCode);
                    listener.onErr(errInfo);

                } else {
                    mLogger.log("@native_xmSetPtzGuard success ");
                    listener.onSuc();

                }
                setPtzGuardTask = null;
            }
        });
        return true;

    }

    /**
     * A successful change clears the cached cloud order so the next read asks again; the reset
     * happens only when callback is non-null.
     */
    @Override
    public boolean xmSetCloudState(final OnXmSimpleListener callback, final boolean aState) {
        ChainedFuture previous = cloudStateTask;
        if (previous != null && !previous.isDone()) {
            callback.onErr(new XmErrInfo(144L, 500001L, "task already running"));
            return false;
        }

        cloudStateTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                if (mApi.native_xmSetCloudState(code, aState)) {
                    if (callback != null) {
                        xmResetCacheState(XmInfoCacheState.CloudOrder);
                        callback.onSuc();
                    }
                } else {
                    if (callback != null) {
                        callback.onErr(mSys.xmGetErrInfo());
                    }
                }
            }
        });
        return true;

    }

    /**
     * Non-forced form of the method below.
     */
    @Override
    public boolean xmGetCloudCredentialInfo(OnXmListener<XmCloudCredentialInfo> listener, Time toTime) {
        return xmGetCloudCredentialInfo(listener, toTime, false);
    }

    /**
     * toTime must be non-null, since it is read for logging before any check.
     */
    @Override
    public boolean xmGetCloudCredentialInfo(final OnXmListener<XmCloudCredentialInfo> listener, final Time toTime, boolean isForce) {
        Logger.info("XmInfoManager", "toTime.time:" + toTime.toMillis(false));
        ChainedFuture previous = credentialTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(144L, 500001L, "task already running"));
            return false;
        }
        // The cached credential is reused when not forced, still alive (lose time after now), lose
        // time before the video end, and the requested time strictly inside the video window; for
        // example lose 5000, now 4000, window 1000..9000 and toTime 3000 s reuse it, while toTime
        // 9500 s downloads again.
        if (!isForce && cloudCredentialInfo != null && cloudCredentialInfo.getCredential_lose_time() > (System.currentTimeMillis() / 1000)
                && cloudCredentialInfo.getCredential_lose_time() < cloudCredentialInfo.getEffective_video_end_time()
                && toTime.toMillis(false) / 1000 > cloudCredentialInfo.getEffective_video_start_time() &&
                toTime.toMillis(false) / 1000 < cloudCredentialInfo.getEffective_video_end_time()) {
            if (listener != null) {
                Logger.info("XmInfoManager", "get CloudCredentialInfo from cache!");
                listener.onSuc(cloudCredentialInfo);
                return true;
            }
        }
        credentialTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                Logger.info("XmInfoManager", "begin download CloudCredentialInfo!");
                // The requested time goes to native code as int seconds.
                XmCloudCredentialInfo cloudCredentialInfo = mApi.native_xmGetCloudCredentialInfo(code, (int) (toTime.toMillis(false) / 1000));
                if (cloudCredentialInfo == null) {
                    if (listener != null) {
                        listener.onErr(mSys.xmGetErrInfo());
                    }
                } else {
                    if (listener != null) {
                        listener.onSuc(cloudCredentialInfo);
                        // The downloaded credential is cached only when a listener is given.
                        CameraInfoManager.this.cloudCredentialInfo = cloudCredentialInfo;
                    }
                }
            }
        });

        return true;
    }

    @Override
    public boolean xmGetCloudCredentialInfoParall(OnXmListener<XmCloudCredentialInfo> listener, Time toTime) {
        return xmGetCloudCredentialInfoParall(listener, toTime, false);
    }

    /**
     * Parallel form without a task field; overlapping downloads are limited by the static
     * credentialSemaphore instead.
     */
    @Override
    public boolean xmGetCloudCredentialInfoParall(final OnXmListener<XmCloudCredentialInfo> listener, final Time toTime, boolean isForce) {
        if (!isForce && cloudCredentialInfo != null && cloudCredentialInfo.getCredential_lose_time() > (System.currentTimeMillis() / 1000)
                && cloudCredentialInfo.getCredential_lose_time() < cloudCredentialInfo.getEffective_video_end_time()
                && toTime.toMillis(false) / 1000 > cloudCredentialInfo.getEffective_video_start_time() &&
                toTime.toMillis(false) / 1000 < cloudCredentialInfo.getEffective_video_end_time()) {
            if (listener != null) {
                listener.onSuc(cloudCredentialInfo);
                return true;
            }
        }

        boolean acquire = false;
        try {
            // Blocks the caller thread for up to 10 seconds waiting for the permit; an
            // interruption counts as not acquired.
            acquire = credentialSemaphore.tryAcquire(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A timeout reports its own error and starts nothing.
        if (!acquire) {
            if (listener != null) {
                listener.onErr(new XmErrInfo(188L, 60002L, "require down sem timeout"));
            }
            return false;
        }

        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmCloudCredentialInfo cloudCredentialInfo = mApi.native_xmGetCloudCredentialInfo(code, (int) (toTime.toMillis(false) / 1000));
                // Released right after the native call, before callbacks, so the next download can
                // start while this listener runs.
                credentialSemaphore.release();

                if (cloudCredentialInfo == null) {
                    if (listener != null) {
                        listener.onErr(mSys.xmGetErrInfo());
                    }
                } else {
                    if (listener != null) {
                        listener.onSuc(cloudCredentialInfo);
                        CameraInfoManager.this.cloudCredentialInfo = cloudCredentialInfo;
                    }
                }
            }
        });

        return true;
    }

    @Override
    public boolean xmIsValidVersionFeature(XmVersionFeature feature, String version) {
        boolean isValid = CloudFeatureUtils.isValidFeature(feature.value, version);
        return isValid;
    }

    /**
     * Drops the snapshot; the recover calls return false until xmMemSates runs again.
     */
    @Override
    public void xmClearMem() {
        memState = null;
    }

    /**
     * The cache is replaced only when the device accepts the settings.
     */
    @Override
    public boolean xmSetIPCledCommomparas(final XmLampControl xmLampControl, @NonNull final OnXmSimpleListener listener) {

        ChainedFuture previous = setLampTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(192L, 500001L, "task already running"));
            return false;
        }

        setLampTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                if (mApi.native_SetIPCledCommomparas(code, xmLampControl)) {
                    lampControl = xmLampControl;
                    listener.onSuc();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }
                setLampTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetIPCledCommomparas(@NonNull final OnXmListener<XmLampControl> listener) {
        Logger.info("XmInfoManager", "==xmGetIPCledCommomparas==");
        ChainedFuture previous = lampTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(193L, 500001L, "task already running"));
            return false;
        }
        // A cached value is delivered at once and the device is still read, so the listener may
        // get onSuc twice: first cached, then fresh.
        if (lampControl != null) {
            listener.onSuc(lampControl);
        }

        lampTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmLampControl xmLampControl = mApi.native_GetIPCledCommomparas(cameraId);
                if (xmLampControl != null) {
                    lampControl = xmLampControl;
                    listener.onSuc(xmLampControl);
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }

                lampTask = null;
            }
        });
        return true;
    }

    /**
     * No cache; every accepted call reads the device.
     */
    @Override
    public boolean xmGetDeviceNetConfig(final OnXmListener<XmDeviceNetworkConfig> listener) {
        ChainedFuture previous = netConfigTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(194L, 500001L, "task already running"));
            return false;
        }

        netConfigTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmDeviceNetworkConfig netConfig = mApi.native_xmGetDeviceNetConfig(cameraId);
                if (netConfig != null) {
                    listener.onSuc(netConfig);
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }
                netConfigTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetDeviceNetConfig(final XmDeviceNetworkConfig networkConfig, final OnXmNetConfigListener listener) {

        ChainedFuture previous = setNetConfigTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(195L, 500001L, "task already running"));
            return false;
        }
        boolean illegal = false;
        // Both the Wi-Fi and Ethernet parts are required; a missing part fails at once with error
        // -101 and no task.
        if (networkConfig == null || networkConfig.getWifiInfo() == null || networkConfig.getEthInfo() == null) {
            illegal = true;

        }

        if (illegal) {
            listener.onErr(new XmErrInfo(-101L, -101L, "param error!"));
            return false;
        }


        setNetConfigTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmDeviceNetworkConfig netConfig = mApi.native_SetDeviceNetConfig(cameraId, networkConfig);
                if (netConfig == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    // A reply whose result flag is false is reported as an error.
                    if (netConfig.isResult()) {
                        listener.onSuc(netConfig);
                    } else {
                        listener.onErr(mSys.xmGetErrInfo());
                    }
                }
                setNetConfigTask = null;
            }
        });
        return true;
    }

    /**
     * No cache; the AP info is read from the device on every accepted call.
     */
    @Override
    public boolean xmGetDeviceApInfo(final OnXmListener<XmApPwdInfo> listener) {
        ChainedFuture previous = apInfoTask;
        if (previous != null && !previous.isDone()) {
            listener.onErr(new XmErrInfo(197L, 500001L, "task already running"));
            return false;
        }

        apInfoTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmApPwdInfo params = mApi.native_getDeviceApInfo(code);
                if (params != null) {
                    listener.onSuc(params);
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }
                apInfoTask = null;
            }
        });
        return true;
    }


}
