/*
 * Holds the signed-in account's device list and keeps it in step with the SDK, the local database,
 * a per-user JSON cache in PrefsStore and the event bus, reporting changes to observers as
 * OperationResult codes or plain notifications. initialize, run from the constructor, registers
 * every listener, creates the handler thread and starts a two-minute online refresh timer; release
 * undoes this. Device refreshes go through refreshDeviceList and the brief-list listeners, alarm
 * switch reads through refreshAlarmState and a chain of version checks, and alarm writes through
 * startPlayback. SDK and database events are applied on the UI thread, while online checks and
 * cache listener changes run on FetchTask.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.puwell.util.log.LogUtil;

import cloudstore.BizCloudStoreUtil;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.main.device.FragmentDeviceListV3;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AppContextHolder;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInvite;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnCacheStateChangedListener;
import com.nordaren.core.sysInterface.OnXm4gMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import dao.DeviceDaoProvider;

import codec.StringCodec;

import util.DeviceUtil;
import util.StringUtils;
import util.ToastUtil;

import com.google.gson.reflect.TypeToken;
import prefs.PrefsStore;
import app.task.FetchTask;

import state.AliveCheckable;
import handler.LooperThread;

import logging.Logger;

import trace.TraceLog;

import timer.CountdownTimer;

import listener.ErrorCodeListener;

import bus.EventBus;
import bus.EventSubscriber;

import event.AlarmEvent;
import event.UpgradeStateEvent;
import event.UpgradingEvent;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import listener.DevAddListener;
import listener.DevDeleteListener;
import listener.DevOnlineStateListener;
import listener.DevRenameListener;
import listener.InviteListener;
import listener.InviteUpAckListener;
import listener.IotOnlineStateListener;

/**
 * This class holds the device list, and provide access to it. Other module can use this class to
 * control or query devices status or refresh the list.
 */

public class XmDeviceMonitor extends ObservableBase implements AliveCheckable, DeviceController {
    /**
     * Set to the application context in the constructor; used for PrefsStore, the database and
     * toasts.
     */
    Context context;
    /**
     * devices is the device list we maintains.
     */
    List<MdXmDevice> devices;
    /**
     * Devices whose camera has FEATURE_4G_Camera. refreshFromLocal and getAllDevices rebuild it,
     * and fetches, adds, deletes and resetDevice patch it. Entries can be objects other than the
     * ones in devices.
     */
    List<MdXmDevice> fourGDevices = new ArrayList<>();
    private IDeviceDao deviceDao;
    private IXmSysEventDistributor eventDistributor;
    /**
     * These listener objects are created once so release can unregister exactly the instances
     * initialize registered.
     */
    private DeviceEventListener deviceEventListener = new DeviceEventListener();
    private OnXmMgrConnectStateChangeListener mgrConnectListener = new MgrConnectListener();
    private OnXm4gMgrConnectStateChangeListener mgr4gListener =
            new Mgr4gConnectListener();
    private UpgradeEventListener upgradeEventListener = new UpgradeEventListener();
    private InviteMsgListener inviteListener = new InviteMsgListener();
    IXmSystem xmSystem;
    private UpgradeListener upgradeListener;
    /**
     * Set by initialize and cleared by release, so initialize runs once and release unregisters
     * only what was registered.
     */
    private boolean monitoring = false;
    /**
     * Brief infos kept by the last fetch round that collected any; stopMonitoring re-fetches
     * details for this list.
     */
    List<XmDeviceBriefInfo> briefInfos;
    private static final Object LOCK = new Object();
    /**
     * Counts per-device fetch results in the current round. refreshDeviceBriefs resets it, and the
     * fetch tasks end the round when it equals the number of requested briefs.
     */
    int briefCount = 0;
    /**
     * Handler thread for delayed work such as online re-checks and alarm read retries; created in
     * initialize, then quit and set to null in release.
     */
    LooperThread<XmDeviceMonitor> handler;
    /**
     * Number of UpgradeTimer ticks after which the camera is flagged with
     * setUpgradeTimeOverThree(true).
     */
    int upgradeTimeoutSeconds = 180;
    /**
     * Holds at most one timer per camera id. A new upgrading event stops and replaces the old
     * timer, and upgrade done or error stop and remove it.
     */
    private HashMap<Integer, CountdownTimer> upgradeTimers = new HashMap<>();
    private int eventCode = 19001;
    private int counter = 0;
    /**
     * Created lazily by whichever code first sorts devices.
     */
    private DeviceNameComparator nameComparator;
    /**
     * One shared listener, registered per camera for the AlarmSwitch cache state. A change
     * triggers playDevice with isInitiative true, which skips the 60-second throttle in
     * refreshAlarmState.
     */
    private OnCacheStateChangedListener cacheStateListener = new OnCacheStateChangedListener() {
        @Override
        public void onCacheStateChanged(int cameraId) {
            playDevice(cameraId, null, false, true);

        }
    };

    /**
     * The list is passed through DeviceUtil.copyList. initialize must run before
     * registerAllCacheListeners, because that task skips its work while xmSystem is still null.
     */
    public XmDeviceMonitor(List<MdXmDevice> deviceList, Context context) {
        devices = DeviceUtil.copyList(deviceList);
        this.context = context.getApplicationContext();
        Logger.info("DevMonitor", "XmDeviceMonitor construct " + this.context);
        briefInfos = new ArrayList<>();
        initialize();
        registerAllCacheListeners();
    }

    /**
     * Mode-array read for cameras that pass the FireSmart check; AlarmStateQueryListener turns the
     * result into the alarm state and handles retries.
     */
    private void querySwitchAlarmState(final int cameraId, final ErrorCodeListener callback,
                                       final boolean clearCache, final boolean isInitiative, final int retryCount) {
        final MdXmDevice device = findDevice(cameraId);
        xmSystem.xmGetInfoManager(cameraId).xmGetSwitchAlarmState(new AlarmStateQueryListener(
                XmDeviceMonitor.this, device, callback, retryCount, cameraId, isInitiative));
    }

    /**
     * Observers receive a bare Integer; notifyDevicesRefreshFailed sends 10000 this way.
     */
    private synchronized void notifyCameraChanged(int code) {
        Logger.verbose("AAAAAEEEEEE", "====mynotifyObservers====3 " +
                Logger.callerInfo());
        setChanged();
        notifyObservers(Integer.valueOf(code));
    }

    /**
     * Writes the alarm switch as a 16-slot mode array: enable sets slot 0 to 2, disable leaves all
     * slots 0, and the 4 reserve slots are all -1. Success stores 0 for enable or 1 for disable.
     * Both outcomes re-attach the AlarmSwitch cache listener that startPlayback detached.
     */
    private void applySwitchAlarm(final int cameraId, final boolean enable, final ErrorCodeListener callback) {
        XmAlarmInfo xmAlarmInfo = new XmAlarmInfo();
        int[] mode = new int[16];
        int[] reserve = new int[4];
        if (enable) {
            mode[0] = 2;
        } else {
            mode[0] = 0;
            mode[1] = 0;
            mode[3] = 0;
        }
        Arrays.fill(reserve, -1);
        xmAlarmInfo.setMode(mode);
        xmAlarmInfo.setReserve(reserve);
        IXmInfoManager xmInfoManager = xmSystem.xmGetInfoManager(cameraId);
        final MdXmDevice device = findDevice(cameraId);
        xmInfoManager.xmSetSwitchAlarmState(xmAlarmInfo, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                if (callback != null) {
                    callback.onErrorCode((int) xmErrInfo.errId, (int) xmErrInfo
                            .errCode);
                }
                // Only error code 600013 changes local state: a device showing 0 is put back to 1
                // and observers are told.
                if (xmErrInfo.errCode == 600013) {
                    if (device.getmAlarmState() == 0) {
                        device.setmAlarmState(1);
                    }
                    ToastUtil.show(context, R.string.start_alert_failed);
                    notifyAlarmSwitchChanged(device);
                }
                registerCacheListener(cameraId);
            }

            @Override
            public void onSuc() {
                if (enable) {
                    device.setmAlarmState(0);
                } else {
                    device.setmAlarmState(1);
                }
                ToastUtil.show(context, R.string.reconnect_camera_suc);
                notifyAlarmSwitchChanged(device);
                registerCacheListener(cameraId);
            }
        });
    }

    /**
     * Observers receive the MdXmDevice itself; the database handlers pass the DeviceUtil.copy
     * result, the online handlers the live entry.
     */
    private synchronized void notifyDeviceChanged(MdXmDevice device) {
        Logger.verbose("AAAAAEEEEEE", "====mynotifyObservers====2 " +
                Logger.callerInfo());
        setChanged();
        notifyObservers(device);

    }

    /**
     * Used when the FireSmart check fails: checks PTZGuardAndAp and lets AlarmSwitchSetListener
     * choose the mode-array write or applyAlarmState.
     */
    private void applySwitchFeature(final int cameraId, final boolean enable, final ErrorCodeListener callback) {
        final MdXmDevice device = findDevice(cameraId);
        final IXmInfoManager xmInfoManager = xmSystem.xmGetInfoManager(cameraId);
        xmInfoManager.xmCheckIsValidFeatureVersion(XmVersionFeature.Version_PTZGuardAndAp, new AlarmSwitchSetListener(this, enable, xmInfoManager, callback, device, cameraId));
    }

    /**
     * Synchronized like the other notify methods of this monitor, so these notifications are
     * delivered one at a time.
     */
    private synchronized void notifyEventObservers(OperationResult data) {
        Logger.verbose("AAAAAEEEEEE", "====mynotifyObservers====3 " +
                Logger.callerInfo());
        setChanged();
        notifyObservers(data);
    }

    /**
     * Single-value write for cameras without FireSmart or PTZGuardAndAp support. It sends 1 to
     * enable and 0 to disable, yet on success stores 0 and 1 locally. AlarmStateRefreshListener
     * reads the state back with the same inverted pairing.
     */
    final void applyAlarmState(final int cameraId, final boolean enable, final ErrorCodeListener callback) {
        final MdXmDevice device = findDevice(cameraId);
        IXmInfoManager xmInfoManager = xmSystem.xmGetInfoManager(cameraId);
        xmInfoManager.xmSetAlarmSwitchState(new XmAlarmInfo(enable ? 1 : 0), new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Logger.debug("AlarmState", "##setAlarmState onErr cameraId:" + cameraId + " errcode:" + xmErrInfo.errCode);
                if (callback != null) {
                    callback.onErrorCode((int) xmErrInfo.errId, (int) xmErrInfo
                            .errCode);
                }
                // Same handling of code 600013 as in applySwitchAlarm.
                if (xmErrInfo.errCode == 600013) {
                    if (device.getmAlarmState() == 0) {
                        device.setmAlarmState(1);
                    }
                    ToastUtil.show(context, R.string.start_alert_failed);
                    notifyAlarmSwitchChanged(device);
                }
                registerCacheListener(cameraId);
            }

            @Override
            public void onSuc() {
                Logger.debug("AlarmState", "##setAlarmState onSuc cameraId:" + cameraId + " toState:" + enable);
                if (enable) {
                    device.setmAlarmState(0);
                } else {
                    device.setmAlarmState(1);
                }
                ToastUtil.show(context, R.string.reconnect_camera_suc);
                notifyAlarmSwitchChanged(device);
                registerCacheListener(cameraId);
            }

        });
    }

    /**
     * Same as notifyEventObservers without the log line; handleDeviceAdded uses it.
     */
    private synchronized void notifyEventChanged(OperationResult data) {
        setChanged();
        notifyObservers(data);
    }

    /**
     * Online re-check with no completion callback, used when a manager connection comes back.
     */
    private boolean queryDevicesOnline() {
        return queryOnlineDevices(null);
    }

    /**
     * Returns false only when there is no device list; otherwise it submits the work to FetchTask
     * and returns true at once, before any device is checked. The callback gets onSuc(true) on the
     * FetchTask thread after each device's first online check. The sort is posted to the UI thread
     * and can finish later, and onErr is never called.
     */
    private boolean queryOnlineDevices(final OnXmListener<Boolean> callback) {
        long start = System.currentTimeMillis();
        if (devices == null) {
            return false;
        }
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                int count = devices.size();
                for (int i = 0; i < devices.size(); i++) {
                    queryOnlineState(new QueryOnlineTask(devices.get(i).getDevInfo()));
                }
                if (nameComparator == null) {
                    nameComparator = new DeviceNameComparator();
                }
                Activity activity = AppContextHolder.getInstance().getTopActivity();
                // No sort happens when there is no top activity.
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Collections.sort(devices, nameComparator);
                        } catch (Exception e) {
                            TraceLog.log(e.getStackTrace().toString());
                        }
                    }
                });
                if (callback != null) {
                    callback.onSuc(true);
                }
            }

        });
        return true;
    }

    /**
     * Carries one device through repeated online checks; attempts survives each 2-second repost,
     * which is how the attempt limit is kept.
     */
    private class QueryOnlineTask {
        int attempts;
        XmDevice device;

        QueryOnlineTask(XmDevice device) {
            this.device = device;
        }
    }

    /**
     * Runs after a brief refresh: re-checks online state, then re-attaches every AlarmSwitch cache
     * listener and sends a plain change notification.
     */
    final void onDevicesRefreshed() {
        queryOnlineDevices(new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean aBoolean) {
                registerAllCacheListeners();
                notifyDevicesChanged();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {

            }
        });

    }


    /**
     * Returns true only when the SDK reports the camera online on this attempt. Each call raises
     * attempts, and the fifth records the camera offline and stops, so at most four SDK checks
     * run, 2000 ms apart. Only onlineStates is written here; the entry's own online flag is set by
     * the event and connection handlers.
     */
    private boolean queryOnlineState(final QueryOnlineTask task) {

        TraceLog.log("queryOnline camereId: " + task.device.getmCameraId() + ", uuid: " + task.device.getmUuid()
                + ", name: " + task.device.getmName());

        Logger.debug("MgrConnect", "-----mSystem.isXmMgrConnected()---== " + xmSystem.isXmMgrConnected());
        // Lets the SDK sign in to the manager before the connection check below.
        xmSystem.checkAndSignInMgrForRefreshDevice();
        if (!xmSystem.isXmMgrConnected()) {
            //重要：如果当前mgr连接断了，就一定返回
            Logger.debug("PwLog", "----- queryOnline, mMgrConnectState: false ----- ");
            return false;
        }

        task.attempts++;
        if (task.attempts >= 5) {
            putOnlineState(task.device.getmCameraId(), false);
            return false;
        } else {
            // Recorded as online before the real check; the 4G comparison and an offline answer
            // below overwrite it.
            putOnlineState(task.device.getmCameraId(), true);

            // For 4G cameras the locally held 4G parameters are compared with the cloud store's. A
            // differing IMSI or CGSN records the camera offline, and the SDK check below still
            // runs.
            if (SdkRegistry.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, task.device.getmCameraId())) {

                Xm4GDeviceParam param = SdkRegistry.getInstance().xmGetInfoManager(task.device.getmCameraId()).XmGet4gDeviceParamsLocal(SdkRegistry.getInstance().xmGetCurAccount().getmUserId());
                Xm4GDeviceParam param1 = BizCloudStoreUtil.get4GDeviceParam(context, task.device.getmUuid());
                if (param != null && param1 != null) {
                    boolean imsiChanged = !param.getImsi().equals(param1
                            .getImsi());

                    if (imsiChanged || !param.getCgsn().equals(param1.getCgsn())) {
                        putOnlineState(task.device.getmCameraId(), false);
                    }
                }
            }
            boolean b = xmSystem.xmGetOnlineState(task.device.getmCameraId());
            if (b) {
                task.device.getmCameraId();
                task.device.getmUuid();

                task.device.getmName();

                return true;
            } else {
                task.device.getmCameraId();
                task.device.getmUuid();

                task.device.getmName();
                putOnlineState(task.device.getmCameraId(), false);

                // After release there is no handler, so no further check is scheduled.
                if (handler == null) {
                    return false;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryOnlineState(task);
                    }
                }, 2000);
            }
        }

        return false;
    }

    /**
     * Entry point for reading a camera's alarm switch state. It returns after release, for unknown
     * cameras and for owner type 2. Unless isInitiative is set, it also skips cameras whose last
     * successful read is under 60,000 ms old. Example: a read stamped at t and a passive call at t
     * + 30 s returns at once; at t + 61 s it goes ahead.
     */
    final void refreshAlarmState(final int cameraId, final ErrorCodeListener callback, final boolean clearCache,
                                 final boolean isInitiative, final int retryCount) {
        Logger.callerInfo();
        if (destroyed) {
            return;
        }
        final MdXmDevice device = findDevice(cameraId);

        if (device == null || device.getDevInfo().getmOwnerType() == 2) {
            return;
        }

        long curTimeMillis = System.currentTimeMillis();
        long deltaTime = curTimeMillis - device.getmLastAlarmstateQueryTime();
        if (!isInitiative && deltaTime < 60 * 1000) {
            return;
        }
        final IXmInfoManager xmInfoManager = xmSystem.xmGetInfoManager(cameraId);
        if (clearCache) {
            xmInfoManager.xmResetCacheState(XmInfoCacheState.AlarmSwitch);
        }
        // The read path depends on firmware. Cameras that pass the FireSmart check use the
        // mode-array read. Otherwise checkAlarmSwitchFeature checks PTZGuardAndAp and picks the
        // mode-array or the single-value read. A failed check sets -1 and reports the error
        // without a retry.
        xmInfoManager.xmCheckIsValidFeatureVersion(XmVersionFeature.Version_FireSmart, new OnXmListener<Boolean>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                device.setmAlarmState(-1);
                notifyAlarmSwitchChanged(device);
                if (callback != null) {
                    callback.onErrorCode((int) xmErrInfo.errId, (int) xmErrInfo
                            .errCode);
                }
            }

            @Override
            public void onSuc(Boolean aBoolean) {
                if (aBoolean) {
                    querySwitchAlarmState(cameraId, callback, clearCache, isInitiative, retryCount);
                } else {
                    checkAlarmSwitchFeature(cameraId, callback, clearCache, isInitiative, retryCount);
                }
            }
        });
    }

    /**
     * Tick of refreshTimer: detaches every cache listener, re-checks online state and re-attaches
     * the listeners afterwards. Unlike onDevicesRefreshed, it sends no change notification.
     */
    private void refreshBriefEvery2Min() {
        TraceLog.log("unfocusAlarmStateChange in refreshBrief2Min");
        unfocusAlarmStateChanges();
        TraceLog.log("queryCurDevsOnline in refreshBrief2Min");
        queryOnlineDevices(new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean aBoolean) {
                registerAllCacheListeners();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {

            }
        });
    }

    /**
     * Starts a fetch round for the given briefs. briefCount goes back to 0, and a fresh list is
     * shared by every per-device callback as fetched. The local named devices shadows the field;
     * it is that fetched list, not the device list.
     */
    final void refreshDeviceBriefs(List<XmDeviceBriefInfo> briefs, OnXmListener<Boolean> listener) {
        int count = briefs.size();
        briefCount = 0;
        List<XmDeviceBriefInfo> devices = new ArrayList<>();
        xmSystem.xmGetDeviceByTypeSynchronized(briefs, new DeviceFetchListener(this, listener, devices, briefs));
    }

    /**
     * Refresh device list from local
     */
    private void refreshFromLocal() {
        // Loads the per-user JSON cache, builds entries from it and keeps runtime state through
        // mergeDeviceStates. It then rebuilds fourGDevices and re-checks online state before
        // notifying. With no cache, fourGDevices ends empty and devices is left as it was.
        Logger.info("serverCode", "refreshFromLocal: ");
        List<XmDevice> deviceList = loadDeviceCache(context);
        fourGDevices.clear();
        if (deviceList != null) {
            List<MdXmDevice> list = buildDeviceList(context, deviceList);
            mergeDeviceStates(list);
            for (MdXmDevice mdXmDevice : list) {
                if (SdkRegistry.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, mdXmDevice.getDevInfo().getmCameraId())) {
                    fourGDevices.add(mdXmDevice);
                }
            }
            queryOnlineDevices(new OnXmListener<Boolean>() {
                @Override
                public void onSuc(Boolean aBoolean) {
                    notifyDevicesChanged();
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {

                }
            });
        }
    }

    /**
     * Copies the database image path, use frequency (cast to int) and screen band onto the live
     * entry; unknown cameras are ignored.
     */
    private void updateDeviceFromDb(DbXmDevice dbXmDevice) {
        MdXmDevice device = findDevice(dbXmDevice.getCameraId());
        if (device != null) {
            device.setmImgPath(dbXmDevice.getTinyImgFilePath());
            device.setmUseFreq((int) dbXmDevice.getUseFreq());
            device.setScreenBand(dbXmDevice.isScreenBand());
        }
    }

    /**
     * Receives SDK device events and database changes. Each callback only posts its handler to the
     * top activity's UI thread, so the list changes caused by these events run there.
     */
    private class DeviceEventListener implements
            DevOnlineStateListener, DevRenameListener,
            DevDeleteListener, DevAddListener, IDeviceDao.OnDevDbChangeListener, IotOnlineStateListener {
        /**
         * Tracks one camera that was just added, so its early offline reports are re-checked
         * instead of taken as final.
         */
        private boolean adding = false;
        private int addingCameraId = 0;
        private long addingTimestamp = 0;

        /**
         * Marks the camera as being added. An existing entry is replaced by a database-backed
         * MdXmDevice; otherwise a new MdXmDevice with empty version and image path is appended.
         * Observers get OperationResult code 0, and the camera gets an online check and an
         * AlarmSwitch cache listener.
         */
        private void handleDeviceAdded(final XmDevice xmDevice) {
            adding = true;
            addingTimestamp = System.currentTimeMillis();
            addingCameraId = xmDevice.getmCameraId();
            MdXmDevice device = findDevice(xmDevice.getmCameraId());
            if (device != null) {
                for (int i = 0; i < devices.size(); i++) {
                    if (devices.get(i).getDevInfo().getmCameraId() == xmDevice.getmCameraId()) {
                        devices.set(i, createMdDevice(context, xmDevice));
                        break;
                    } else if (i == devices.size() - 1) {
                        devices.add(new MdXmDevice(xmDevice, false, "", "", 0, false));
                        break;
                    }
                }
            } else {
                devices.add(new MdXmDevice(xmDevice, false, "", "", 0, false));
                // For 4G cameras fourGDevices gets its own MdXmDevice object, separate from the
                // one added to devices.
                if (SdkRegistry.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, xmDevice.getmCameraId())) {
                    fourGDevices.add(new MdXmDevice(xmDevice, false, "", "", 0, false));
                }
            }
            int count = devices.size();
            final OperationResult operationResult = new OperationResult(
                    0, xmDevice.getmCameraId());
            notifyEventChanged(operationResult);
            queryOnlineState(new QueryOnlineTask(xmDevice));
            registerCacheListener(xmDevice.getmCameraId());
        }

        /**
         * Database inserts and updates are handled the same way: refresh the entry's database
         * fields, then send observers the DeviceUtil.copy result.
         */
        private void handleDbInsert(DbXmDevice dbXmDevice) {
            updateDeviceFromDb(dbXmDevice);
            MdXmDevice md = findDevice(dbXmDevice.getCameraId());
            if (md != null) {
                notifyDeviceChanged(DeviceUtil.copy(md));
            }
        }

        private void handleDbUpdate(DbXmDevice dbXmDevice) {
            updateDeviceFromDb(dbXmDevice);
            MdXmDevice md = findDevice(dbXmDevice.getCameraId());
            if (md != null) {
                notifyDeviceChanged(DeviceUtil.copy(md));
            }
        }

        /**
         * Drops the camera from both lists and from the JSON cache, raises the stored modify time
         * if the SDK has a newer one, and sends OperationResult code 8 with the camera under
         * deviceId.
         */
        private void handleDevDelete(final int cameraId) {
            MdXmDevice device = findDevice(cameraId);
            Objects.toString(device);
            if (device != null) {
                devices.remove(device);
            }

            if (fourGDevices != null) {
                fourGDevices.remove(device);
            }

            unregisterCacheListener(cameraId);
            removeCachedDevice(context, cameraId);
            updateModifyTime();

            setChanged();
            OperationResult result = new OperationResult(8);
            Bundle bundle = new Bundle();
            bundle.putInt("deviceId", cameraId);
            result.setBundle(bundle);
            notifyEventObservers(result);
        }

        /**
         * Applies an online report. It acts only when the report differs from the entry's flag,
         * when FragmentDeviceListV3.forceRefresh is set, or for the camera being added. An offline
         * report for that camera within 10,000 ms of the add schedules a new check 1 second later.
         * After that window the add is cleared and the report ignored.
         */
        private void handleDevOnlineChange(final int cameraId, final boolean online) {
            LogUtil.i("[XmDeviceMonitor][Online]handleDevOnlineChange cameraId: " + cameraId +
                    ", online: " + online);
            if (nameComparator == null) {
                nameComparator = new DeviceNameComparator();
            }
            final MdXmDevice device = findDevice(cameraId);
            if (device == null) {
                LogUtil.i("[XmDeviceMonitor][Online]handleDevOnlineChange cameraId: " + cameraId +
                        " not found.");
                return;
            } else {
                if (device.getDevInfo() != null) {
                    LogUtil.i("[XmDeviceMonitor][Online]handleDevOnlineChange cameraId: " + cameraId +
                            ", online: " + online + ", uuid: " + device.getDevInfo().getmUuid());
                }
            }
            if (online != device.isOnline() || FragmentDeviceListV3.forceRefresh || (adding && cameraId == addingCameraId)) {

                // onlineStates keeps the reported value even when the entry is forced offline
                // below.
                putOnlineState(device.getDevInfo().getmCameraId(), online);
                if (adding && cameraId == addingCameraId) {
                    if (!online) {
                        long timeDelta = System.currentTimeMillis() - addingTimestamp;
                        if (timeDelta > 10 * 1000) {
                            addingTimestamp = 0;
                            adding = false;
                            addingCameraId = 0;
                            return;
                        } else {
                            if (handler != null) handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    queryOnlineState(new QueryOnlineTask(device.getDevInfo()));
                                }
                            }, 1000);
                            return;
                        }
                    }
                    addingTimestamp = 0;
                    adding = false;
                    addingCameraId = 0;
                }
                // A camera whose getmLastTfCardFormatTime lies within the last 120,000 ms stays
                // offline whatever is reported. Example: formatted 60 s ago and reported online
                // gives offline; formatted 3 minutes ago gives online.
                long timeDelta = System.currentTimeMillis()
                        - device.getmLastTfCardFormatTime();
                if (timeDelta <= 2 * 1000 * 60) {
                    device.setOnline(false);
                } else {
                    device.setOnline(online);
                }
                // Online cameras get a passive alarm state read with the cache reset, which the
                // 60-second throttle can still skip.
                if (device.isOnline()) {
                    LogUtil.i("[XmDeviceMonitor][Online]handleDevOnlineChange refreshAlarmState");
                    playDevice(cameraId, null, true, false);
                }
                boolean haveOnline = false;
                synchronized (onlineStates) {
                    for (int i = 0; i < devices.size(); i++) {
                        Boolean aBoolean = onlineStates.get(devices.get(i).getDevInfo().getmCameraId());
                        if (aBoolean != null && aBoolean) {
                            haveOnline = true;
                            break;
                        }
                    }
                }

                // Re-sorts so online cameras move ahead, then sends OperationResult code 6 and the
                // live entry.
                Collections.sort(devices, nameComparator);

                OperationResult operationResult = new OperationResult(6, cameraId);
                LogUtil.i("[XmDeviceMonitor][Online]handleDevOnlineChange notify CHANGE_ONLINE_STATE, cameraId: " + cameraId);
                notifyEventObservers(operationResult);
                notifyDeviceChanged(device);
                LogUtil.i("[XmDeviceMonitor][Online]handleDevOnlineChange finish, cameraId: " + cameraId);
            }

        }

        /**
         * IoT reports set the flag directly, without the format-time window, the adding logic or
         * an onlineStates update.
         */
        private void handleIotOnlineChange(final int cameraId, final boolean online) {
            MdXmDevice device = findDevice(cameraId);
            device.setOnline(online);
            Collections.sort(devices, nameComparator);
            notifyDeviceChanged(device);
        }

        /**
         * Renames the live entry in place and sends OperationResult code 9 with the camera under
         * deviceId; the list is not re-sorted.
         */
        private void handleDevRename(XmRenameDev xmRenameDev) {
            MdXmDevice device = findDevice(xmRenameDev.getCameraId());
            if (device != null) {
                device.getDevInfo().setmName(xmRenameDev.getNewName());
                MdXmDevice md = findDevice(xmRenameDev.getCameraId());
                if (md != null) {
                    OperationResult result = new OperationResult(9);
                    Bundle bundle = new Bundle();
                    bundle.putInt("deviceId", xmRenameDev.getCameraId());
                    result.setBundle(bundle);
                    notifyEventObservers(result);
                }
            }
        }

        @Override
        public void onDbInsert(final DbXmDevice dbXmDevice) {
            Activity activity = AppContextHolder.getInstance()
                    .getTopActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleDbInsert(dbXmDevice);
                }
            });
        }

        /**
         * Database deletions are not applied here; SDK deletions arrive through onDevDelete.
         */
        @Override
        public void onDbDelete(final DbXmDevice dbXmDevice) {

        }

        @Override
        public void onDbUpdate(final DbXmDevice dbXmDevice) {
            Activity activity = AppContextHolder.getInstance()
                    .getTopActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleDbUpdate(dbXmDevice);
                }
            });

        }

        @Override
        public void onDevRename(final XmRenameDev xmRenameDev) {
            Activity activity = AppContextHolder.getInstance()
                    .getTopActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleDevRename(xmRenameDev);
                }
            });
        }

        @Override
        public void onDevAdd(final XmDevice xmDevice) {
            Activity activity = AppContextHolder.getInstance()
                    .getTopActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleDeviceAdded(xmDevice);
                }
            });
        }

        @Override
        public void onDevDelete(final int cameraId) {
            Activity activity = AppContextHolder.getInstance()
                    .getTopActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleDevDelete(cameraId);
                }
            });
        }

        @Override
        public void onOnlineStateChange(final int cameraId, final boolean isOnline) {
            Activity activity = AppContextHolder.getInstance()
                    .getTopActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleDevOnlineChange(cameraId, isOnline);
                }
            });
        }

        @Override
        public void onIotOnlineStateChange(final int cameraId, final boolean isOnline) {
            Activity activity = AppContextHolder.getInstance()
                    .getTopActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleIotOnlineChange(cameraId, isOnline);
                }
            });
        }


    }

    /**
     * Stores a non-empty software version from an invite as the entry's available version and
     * sends a plain change notification.
     */
    private class InviteMsgListener implements InviteListener {

        @Override
        public void onInvite(XmInvite invite) {
            int cameraId = invite.getmDeviceId();
            String softwareVersion = invite.getmSoftwareVersion();
            Logger.debug("PwLog", "[XmDeviceMonitor]onInvite dev:" + cameraId + " version:" + softwareVersion);
            MdXmDevice mdXmDevice = findDevice
                    (cameraId);
            Logger.info("PwLog", "[XmDeviceMonitor]onInvite mdDev: " + mdXmDevice);
            if (mdXmDevice != null && !TextUtils.isEmpty(softwareVersion)) {
                mdXmDevice.setmHaveVersion(softwareVersion);

                notifyDevicesChanged();
            }
        }
    }

    /**
     * On the start-upgrading action, sets the entry's upgrading flag and restarts that camera's
     * UpgradeTimer with start(1000, true). The timer is started even when the camera is not in the
     * list.
     */
    private class UpgradeEventListener {
        @Subscribe(threadMode = ThreadMode
                .MAIN)
        public void onMessageEvent(UpgradingEvent event) {
            if (event.getAction().equals("com.pelrelio.camera.start.upgrading")) {
                int cameraId = event.getCameraId();
                boolean isUpgrading = event.isUpgrading();
                MdXmDevice device = findDevice(cameraId);
                if (device != null) {
                    device.setUpgrading(isUpgrading);
                    notifyDevicesChanged();
                }
                if (upgradeTimers.get(cameraId) != null) {
                    upgradeTimers.get(cameraId).stop();
                    upgradeTimers.remove(cameraId);
                }
                UpgradeTimer upgradeTimer = new UpgradeTimer();
                upgradeTimer.setCameraId(cameraId);
                upgradeTimers.put(cameraId, upgradeTimer);
                upgradeTimer.start(1000, true);
            }
        }
    }

    /**
     * For a camera in the list, clears the upgrade flags, posts an UpgradeStateEvent and stops the
     * camera's timer. Success also clears the available version and resets every SDK cache state
     * for the camera; failure shows a toast.
     */
    private class UpgradeListener implements InviteUpAckListener {

        @Override
        public void onUpgradeDone(int cameraId) {
            MdXmDevice device = findDevice(
                    cameraId);
            if (device != null) {
                device.setmHaveVersion(null);
                device.setUpgrading(false);
                device.setUpgradeTimeOverThree(false);
                notifyDevicesChanged();
                UpgradeStateEvent upgradeEvent = new UpgradeStateEvent();
                upgradeEvent.setSuccess(true);
                EventBus.getInstance().post(upgradeEvent);
                if (xmSystem != null) {
                    IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
                    if (infoManager != null) {
                        infoManager.xmResetCacheStates();
                    }
                }
                if (upgradeTimers.get(cameraId) != null) {
                    upgradeTimers.get(cameraId).stop();
                    upgradeTimers.remove(cameraId);
                }
            }
        }

        @Override
        public void onUpgradeDownPos(int cameraId, int percent) {
        }

        @Override
        public void onUpgradeError(int cameraId, int errCode) {
            MdXmDevice device = findDevice(cameraId);
            if (device != null) {
                device.setUpgrading(false);
                device.setUpgradeTimeOverThree(false);
                notifyDevicesChanged();
                UpgradeStateEvent upgradeEvent = new UpgradeStateEvent();
                upgradeEvent.setSuccess(false);
                EventBus.getInstance().post(upgradeEvent);
                ToastUtil.show(context.getApplicationContext(), R.string
                        .upgrade_failure);
                if (upgradeTimers.get(cameraId) != null) {
                    upgradeTimers.get(cameraId).stop();
                    upgradeTimers.remove(cameraId);
                }
            }
        }
    }

    /**
     * Counts ticks; from tick upgradeTimeoutSeconds onward it sets setUpgradeTimeOverThree(true)
     * on each tick, while timedOut allows just one change notification. Example: with 180, ticks 1
     * to 179 do nothing and tick 180 flags the device and notifies.
     */
    private class UpgradeTimer extends CountdownTimer {
        int elapsedTicks;
        int cameraId;
        boolean timedOut;

        public UpgradeTimer() {
            super(true, "MonitorUpgradeTimer");
        }

        @Override
        public void onTick() {
            elapsedTicks++;
            if (elapsedTicks >= upgradeTimeoutSeconds) {
                MdXmDevice device = findDevice(cameraId);
                if (device != null) {
                    device.setUpgradeTimeOverThree(true);
                }
                if (!timedOut) {
                    notifyDevicesChanged();
                    timedOut = true;
                }
            }
        }

        public void setCameraId(int cameraId) {
            this.cameraId = cameraId;
        }
    }

    /**
     * Reconnecting starts an online re-check. Disconnecting marks every device offline, sorts on
     * the UI thread when an activity exists and sends OperationResult code 3. onlineStates is not
     * updated on disconnect.
     */
    private class MgrConnectListener implements OnXmMgrConnectStateChangeListener {

        @Override
        public void onChange(boolean isConnected) {
            if(isConnected) {
                Logger.print("xmDeviceMonitor OnMgrStateLis connected, queryCurDevsOnline");
                queryDevicesOnline();
            } else {
                Logger.print("OnMgrStateLis connectState offline in XmDeviceMonitor , set device offline.");
                for (MdXmDevice device : devices) {
                    device.setOnline(false);
                }
                if (nameComparator == null) {
                    nameComparator = new DeviceNameComparator();
                }
                Activity activity = AppContextHolder.getInstance().getTopActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Collections.sort(devices, nameComparator);
                        }
                    });
                }

                OperationResult operationResult = new OperationResult(3);
                notifyEventObservers(operationResult);
            }
        }
    }

    /**
     * Same handling for the 4G manager connection, with the offline loop wrapped in a catch.
     */
    private class Mgr4gConnectListener implements OnXm4gMgrConnectStateChangeListener {

        @Override
        public void onChange(boolean isConnected) {
            if(isConnected) {
                queryDevicesOnline();
            } else {
                try {
                    for (MdXmDevice device : devices) {
                        device.setOnline(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (nameComparator == null) {
                    nameComparator = new DeviceNameComparator();
                }
                Activity activity = AppContextHolder.getInstance().getTopActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Collections.sort(devices, nameComparator);
                    }
                });
                OperationResult operationResult = new OperationResult(3);
                notifyEventObservers(operationResult);
            }
        }
    }

    /**
     * Started in initialize with 2 * 60 * 1000 and stopped in release; each tick runs
     * refreshBriefEvery2Min.
     */
    private CountdownTimer refreshTimer = new CountdownTimer(true, "mRefreshTimer") {
        @Override
        public void onTick() {
            refreshBriefEvery2Min();
        }
    };

    /**
     * Set by release and not cleared by initialize; while it is true, refreshAlarmState and
     * startPlayback return at once.
     */
    private boolean destroyed = false;

    /**
     * Stops every timer and sets destroyed first, so no new alarm reads or writes start. If
     * monitoring, it unregisters the instances initialize registered, drops pending handler work,
     * quits the looper and nulls handler, which the online re-check code tests. Cache listeners
     * are detached last, on FetchTask.
     */
    @Override
    void release() {
        refreshTimer.stop();
        for (CountdownTimer timer : upgradeTimers.values()) {
            timer.stop();
        }
        upgradeTimers.clear();
        destroyed = true;
        if (monitoring) {
            monitoring = false;
            eventDistributor.unregisterOnDevOnlineStateListener(deviceEventListener);
            eventDistributor.unregisterOnDevDeleteListener(deviceEventListener);
            eventDistributor.unregisterOnDevRenameListener(deviceEventListener);
            eventDistributor.unregisterOnDevAddListener(deviceEventListener);
            eventDistributor.unregisterOnInviteUpAckListener(upgradeListener);
            deviceDao.unregisterOnDbChangeListener(deviceEventListener);
            xmSystem.unregisterOnMgrConnectChangeListener(mgrConnectListener);
            xmSystem.unregisterOn4gMgrConnectChangeListener(mgr4gListener);
            EventBus.getInstance().unregister(upgradeEventListener);
            EventBus.getInstance().unregister(alarmSwitchListener);
            eventDistributor.unregisterOnInviteListener(inviteListener);

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.getLooper().quit();
                handler = null;
            }
            unfocusAlarmStateChanges();
        }
    }

    /**
     * Detaches the shared AlarmSwitch cache listener from every listed camera on a FetchTask
     * thread.
     */
    private void unfocusAlarmStateChanges() {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                if (devices != null) {
                    for (int i = 0; i < devices.size(); i++) {
                        unregisterCacheListener(devices.get(i).getDevInfo().getmCameraId());
                    }
                }
            }
        });
    }

    /**
     * Looks the camera up through getDeviceByCameraId, so the listener is detached only while the
     * camera is in devices.
     */
    private void unregisterCacheListener(int cameraId) {
        MdXmDevice device = getDeviceByCameraId(cameraId);
        if (device != null) {
            if (xmSystem != null) {
                IXmInfoManager infoManager = xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId());
                if (infoManager != null) {
                    infoManager.xmUnregisterCacheStateChangeListener(
                            XmInfoCacheState.AlarmSwitch,
                            cacheStateListener
                    );
                }
            }
        }
    }

    /**
     * Runs once until release: fetches the DAO and SDK, registers every listener held in the
     * fields, creates handler and starts refreshTimer. The constructor calls it; any later call
     * returns at once while monitoring is set.
     */
    @Override
    void initialize() {
        if (monitoring) {
            return;
        }
        monitoring = true;
        deviceDao = DeviceDaoProvider.getDeviceDao(context);
        xmSystem = SdkRegistry.getInstance();
        upgradeListener = new UpgradeListener();
        eventDistributor = xmSystem.xmGetSysEventDistributor();
        eventDistributor.registerOnDevOnlineStateListener(deviceEventListener);
        eventDistributor.registerOnDevDeleteListener(deviceEventListener);
        eventDistributor.registerOnDevRenameListener(deviceEventListener);
        eventDistributor.registerOnDevAddListener(deviceEventListener);
        deviceDao.registerOnDbChangeListener(deviceEventListener);
        xmSystem.registerOnMgrConnectChangeListener(mgrConnectListener);
        xmSystem.registerOn4gMgrConnectChangeListener(mgr4gListener);
        eventDistributor.registerOnInviteUpAckListener(upgradeListener);
        eventDistributor.registerOnInviteListener(inviteListener);
        Logger.info("EventDistri", "=registerOnInviteListener==" +
                "mInviteMsgLis " + inviteListener);
        EventBus.getInstance().register(upgradeEventListener);
        EventBus.getInstance().register(alarmSwitchListener);
        handler = LooperThread.create(this);

        TraceLog.log("mRefreshTimer start, refresh online state for each 2min");
        refreshTimer.start(2 * 60 * 1000, true);
    }


    /**
     * Raises the stored per-user ABS_LAST_MODIFY_TIME to the SDK's last_modify_time but never
     * lowers it. Example: stored 100 and SDK 120 stores 120, while SDK 90 leaves 100. Runs on
     * FetchTask.
     */
    private void updateModifyTime() {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                int lastModifyTime = PrefsStore.getInt(context,
                        "ABS_LAST_MODIFY_TIME" + xmSystem.xmGetCurAccount().getmUsername());
                XmUserRightABS abs = SdkRegistry.getInstance().XmGetUserRightABS();
                if (abs != null && abs.getLast_modify_time() > lastModifyTime) {
                    PrefsStore.putInt(context,
                            "ABS_LAST_MODIFY_TIME" + SdkRegistry.getInstance().xmGetCurAccount().getmUsername(), abs.getLast_modify_time());
                }
            }
        });
    }

    /**
     * Upserts by camera id. A match keeps the existing object and copies the server-side fields
     * into it through copyDeviceState, so its online and alarm state survive and the passed object
     * is not stored. Without a match the device is appended. Returns the new list size.
     */
    final int addOrUpdateDevice(MdXmDevice device) {
        if (devices.size() != 0) {
            for (int i = 0; i < devices.size(); i++) {
                MdXmDevice temp = devices.get(i);
                if (temp.getDevInfo().getmCameraId() == device.getDevInfo().getmCameraId()) {
                    copyDeviceState(temp, device);
                    break;
                } else if (i == devices.size() - 1) {
                    devices.add(device);
                    break;
                }
            }
        } else {
            devices.add(device);
        }
        int count = devices.size();

        return count;
    }

    /**
     * Observers get OperationResult code 5 for the camera, with the DeviceUtil.copy result under
     * alarmSwitchStateChanged. Alarm state -1 marks a failed or empty read, 0 the state stored
     * after enabling and 1 after disabling.
     */
    final void notifyAlarmSwitchChanged(MdXmDevice device) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("alarmSwitchStateChanged", DeviceUtil.copy(device));
        OperationResult operationResult = new OperationResult(5, device.getDevInfo().getmCameraId());
        operationResult.setBundle(bundle);
        notifyEventObservers(operationResult);
    }

    /**
     * Plain notification, used when the whole list or a device flag changed.
     */
    public synchronized void notifyDevicesChanged() {
        long start = System.currentTimeMillis();
        Logger.verbose("AAAAAEEEEEE", "====mynotifyObservers====1 " +
                Logger.callerInfo());
        setChanged();
        notifyObservers();
    }

    /**
     * OperationResult code 4 tells observers a fetch round replaced briefInfos.
     */
    final void notifyListRefreshed() {
        OperationResult operationResult = new OperationResult(4);
        notifyEventObservers(operationResult);
    }

    /**
     * Single-value read for cameras that fail both the FireSmart and PTZGuardAndAp checks;
     * AlarmStateRefreshListener handles the result and the retries.
     */
    final void queryAlarmSwitchState(int cameraId, ErrorCodeListener callback,
                                     boolean clearCache, boolean isInitiative, final int retryCount) {
        MdXmDevice device = findDevice(cameraId);
        xmSystem.xmGetInfoManager(cameraId).xmGetAlarmSwitchState(new AlarmStateRefreshListener(
                this, cameraId, device, callback, retryCount, isInitiative));
    }

    /**
     * Second step of the read chain for cameras without FireSmart; AlarmSwitchFeatureListener
     * picks the read from the PTZGuardAndAp result.
     */
    private void checkAlarmSwitchFeature(int cameraId, ErrorCodeListener callback,
                                         boolean clearCache, boolean isInitiative, int retryCount) {
        MdXmDevice device = findDevice(cameraId);
        IXmInfoManager xmInfoManager = xmSystem.xmGetInfoManager(cameraId);
        xmInfoManager.xmCheckIsValidFeatureVersion(XmVersionFeature.Version_PTZGuardAndAp,
                new AlarmSwitchFeatureListener(this, device, callback, xmInfoManager, retryCount, cameraId, isInitiative, clearCache));
    }

    /**
     * Sorts online devices before offline ones, then by name with an English collator within each
     * group. Example: online "Porch" comes before offline "Attic", and among offline ones "attic"
     * comes before "Barn".
     */
    public static class DeviceNameComparator implements Comparator<MdXmDevice> {
        private RuleBasedCollator collator = null;

        public DeviceNameComparator() {
            collator = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);
        }

        @Override
        public int compare(MdXmDevice a, MdXmDevice b) {
            CollationKey as = collator.getCollationKey(a.getDevInfo().getmName());
            CollationKey bs = collator.getCollationKey(b.getDevInfo().getmName());
            if (!a.isOnline() && b.isOnline()) {
                return 1;
            } else if (a.isOnline() && !b.isOnline()) {
                return -1;
            } else if (a.isOnline() && b.isOnline()) {
                return collator.compare(as.getSourceString(), bs.getSourceString());
            } else if (!a.isOnline() && !b.isOnline()) {
                return collator.compare(as.getSourceString(), bs.getSourceString());
            } else {
                return 0;
            }
        }
    }

    /**
     * Linear search of the brief list by camera id.
     */
    private boolean containsCamera(List<XmDeviceBriefInfo> briefs, int
            cameraId) {
        for (XmDeviceBriefInfo brief : briefs) {
            if (brief.getmCameraId() == cameraId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reported through notifyCameraChanged with the code 10000.
     */
    final void notifyDevicesRefreshFailed() {
        notifyCameraChanged(10000);
    }

    /**
     * Removes the camera from devices (not fourGDevices) and from the JSON cache, then updates the
     * stored modify time.
     */
    public void removeDevice(int cameraId) {
        MdXmDevice device = findDevice(cameraId);
        if (device != null) {
            devices.remove(device);
        }
        unregisterCacheListener(cameraId);
        removeCachedDevice(context, cameraId);
        updateModifyTime();
    }

    /**
     * Detaches the cache listeners, lets the SDK sign in to the manager and requests the brief
     * list under the encoded user name. DeviceBriefListListener continues from there with
     * lastModifyTime.
     */
    public void refreshDeviceListBrief(final int lastModifyTime) {
        Logger.info("mDevStateObserver", "unfocusAlarmStateChange: 2");
        unfocusAlarmStateChanges();
        xmSystem.checkAndSignInMgrForRefreshDevice();
        String s = StringCodec.encode(xmSystem.xmGetCurAccount().getmUsername());
        xmSystem.xmRefreshDeviceListBrief(s, new DeviceBriefListListener(this, lastModifyTime));
    }

    /**
     * Chooses the refresh source. Without user-right info the JSON cache is used. With has_ipc_dev
     * 0 the brief list is always fetched. Otherwise it is fetched only when the server's
     * last_modify_time is newer than the stored one. Example: stored 100 and server 120 fetches;
     * server 100 with devices held does nothing; server 100 with an empty list loads the cache.
     */
    public void refreshDeviceList() {
        xmSystem.checkAndSignInMgrForRefreshDevice();
        XmUserRightABS abs = xmSystem.XmGetUserRightABS();
        Objects.toString(abs);
        if (abs == null) {
            refreshFromLocal();
        } else if (abs.getHas_ipc_dev() == 0) {
            refreshDeviceListBrief(abs.getLast_modify_time());
        } else {
            int lastModifyTime = PrefsStore.getInt(context,
                    "ABS_LAST_MODIFY_TIME" + xmSystem.xmGetCurAccount()
                            .getmUsername());
            int modifyTime = abs.getLast_modify_time();
            if (modifyTime > lastModifyTime) {
                refreshDeviceListBrief(abs.getLast_modify_time());
            } else if (devices.size() > 0) {
                // from cache.
            } else {
                refreshFromLocal();
            }
        }
    }

    /**
     * Upserts one device by camera id into the per-user JSON cache and saves it back; a missing
     * cache starts as an empty list.
     */
    final void updateCachedDevice(Context context, XmDevice device) {
        List<XmDevice> deviceList = loadDeviceCache(context);
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        int size = deviceList.size();
        if (deviceList.size() != 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                XmDevice xmDevice = deviceList.get(i);
                if (device.getmCameraId() == xmDevice.getmCameraId()) {
                    deviceList.set(i, device);
                    break;
                } else if (i == deviceList.size() - 1) {
                    deviceList.add(device);
                    break;
                }
            }
        } else {
            deviceList.add(device);
        }
        size = deviceList.size();
        saveDeviceListCache(context, deviceList);
    }

    /**
     * Stores the list as JSON under ABS_LAST_MODIFY_DEVICE_LIST plus the user name; nothing is
     * written without a signed-in account.
     */
    public static void saveDeviceListCache(Context context, List<XmDevice> deviceList) {
        Gson json = new Gson();
        String str = json.toJson(deviceList);
        if (SdkRegistry.getInstance() != null && SdkRegistry.getInstance().xmGetCurAccount() != null) {
            PrefsStore.putString(context, "ABS_LAST_MODIFY_DEVICE_LIST" + SdkRegistry.getInstance().xmGetCurAccount().getmUsername(), str);
        }
    }

    @Override
    public boolean isMonitoring() {
        return monitoring;
    }

    @Override
    public void refreshDevices() {

    }

    /**
     * Detaches the cache listeners and re-fetches details for the last briefInfos.
     * onDevicesRefreshed runs on a true result or on an error; a false result does nothing.
     */
    @Override
    public void stopMonitoring() {
        unfocusAlarmStateChanges();
        xmSystem.checkAndSignInMgrForRefreshDevice();
        String strCamName = StringCodec.encode
                (xmSystem.xmGetCurAccount().getmUsername());
        refreshDeviceBriefs(briefInfos, new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean aBoolean) {
                if (aBoolean) {
                    onDevicesRefreshed();
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                onDevicesRefreshed();
            }
        });
    }

    /**
     * Attaches the shared AlarmSwitch cache listener to every listed camera on a FetchTask thread;
     * skipped while the list or the SDK is missing.
     */
    final void registerAllCacheListeners() {
        long start = System.currentTimeMillis();
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                if (devices != null && xmSystem != null) {
                    for (int i = 0; i < devices.size(); i++) {
                        registerCacheListener(devices.get(i).getDevInfo().getmCameraId());
                    }
                }
            }
        });
    }

    /**
     * Reads the per-user JSON cache; returns null when no account is signed in or nothing is
     * stored.
     */
    public static List<XmDevice> loadDeviceCache(Context context) {
        long start = System.currentTimeMillis();
        XmAccount account = SdkRegistry.getInstance().xmGetCurAccount();
        if (account == null) {
            return null;
        }
        String data = PrefsStore.getString(context,
                "ABS_LAST_MODIFY_DEVICE_LIST" + account.getmUsername());
        if (StringUtils.isNotEmpty(data)) {
            Gson json = new Gson();
            List<XmDevice> list = json.fromJson(data, new TypeToken<List<XmDevice>>() {
            }.getType());
            return list;
        }
        return null;
    }

    /**
     * Attaches cacheStateListener for the AlarmSwitch state; the lookup goes through
     * getDeviceByCameraId, so only cameras in devices are handled.
     */
    final void registerCacheListener(int cameraId) {
        MdXmDevice device = getDeviceByCameraId(cameraId);
        if (device != null) {

            IXmInfoManager infoManager = xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId());
            if (infoManager != null) {
                infoManager.xmRegisterCacheStateChangeListener(
                        XmInfoCacheState.AlarmSwitch,
                        cacheStateListener);
            }
        }
    }

    /**
     * For each new entry with a camera id found in the old list, copies runtime state onto it:
     * upgrade flags, alarm state, online flag, versions, image path, use frequency and format
     * time. The new list then becomes the device list, so old cameras missing from it are dropped.
     */
    private void mergeDeviceStates(List<MdXmDevice> deviceList) {
        long start = System.currentTimeMillis();
        if (devices != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                MdXmDevice newDevice = deviceList.get(i);
                for (int j = 0; j < devices.size(); j++) {
                    MdXmDevice oldDevice = devices.get(j);
                    if (newDevice.getDevInfo().getmCameraId() == oldDevice.getDevInfo().getmCameraId()) {
                        newDevice.setUpgrading(oldDevice.isUpgrading());
                        newDevice.setScreenBand(oldDevice.isScreenBand());
                        newDevice.setmAlarmState(oldDevice.getmAlarmState());
                        newDevice.setUpgradeTimeOverThree(oldDevice.isUpgradeTimeOverThree());
                        newDevice.setUnUpgradeRemind(oldDevice.isUnUpgradeRemind());
                        newDevice.setmHaveVersion(oldDevice.getmHaveVersion());
                        newDevice.setmImgPath(oldDevice.getmImgPath());
                        newDevice.setmVersion(oldDevice.getmVersion());
                        newDevice.setOnline(oldDevice.isOnline());
                        newDevice.setmUseFreq(oldDevice.getmUseFreq());
                        newDevice.setmLastTfCardFormatTime(oldDevice.getmLastTfCardFormatTime());
                    }
                }
            }
            devices = deviceList;
        } else {
            devices = deviceList;
        }

    }

    /**
     * Builds an MdXmDevice from the SDK device and its database row for the current user. When no
     * row exists, a default one with screen band on is created and saved for non-demo accounts.
     * Returns null when nobody is signed in.
     */
    public static MdXmDevice createMdDevice(Context context, XmDevice device) {
        IDeviceDao dao = DeviceDaoProvider.getDeviceDao(context);
        XmAccount account = SdkRegistry.getInstance().xmGetCurAccount();
        if (account == null) {
            return null;
        }
        DbXmDevice dbDevice = dao.queryByKey(account.getmUserId(),
                device.getmCameraId());
        if (dbDevice == null) {
            dbDevice = new DbXmDevice(
                    account.getmUserId(),
                    device.getmCameraId(), "", 0);
            dbDevice.setScreenBand(true);
            if (!account.isDemo()) {
                dao.insertOrUpdate(dbDevice);
            }
        }
        MdXmDevice mdDevice = new MdXmDevice(device, false,
                dbDevice.getDeviceVersion(),
                dbDevice
                        .getTinyImgFilePath(), (int) (dbDevice
                .getUseFreq()), dbDevice.isScreenBand());
        return mdDevice;
    }

    /**
     * Does the same as createMdDevice for each device in order, expecting a signed-in account.
     */
    public static List<MdXmDevice> buildDeviceList(Context context, List<XmDevice> devices) {
        long start = System.currentTimeMillis();
        List<MdXmDevice> list = new ArrayList<>();
        IDeviceDao dao = DeviceDaoProvider.getDeviceDao(context);
        XmAccount account = SdkRegistry.getInstance().xmGetCurAccount();
        for (XmDevice device : devices) {
            int size = list.size();

            for (MdXmDevice mdXmDevice : list) {
                mdXmDevice.getDevInfo().getmCameraId();
                device.getmCameraId();

            }
            DbXmDevice dbDevice = dao.queryByKey(account.getmUserId(),
                    device.getmCameraId());
            if (dbDevice == null) {
                dbDevice = new DbXmDevice(
                        account.getmUserId(),
                        device.getmCameraId(), "", 0);
                dbDevice.setScreenBand(true);
                if (!account.isDemo()) {
                    dao.insertOrUpdate(dbDevice);
                }
            }
            MdXmDevice mdDevice = new MdXmDevice(device, false,
                    dbDevice.getDeviceVersion(),
                    dbDevice
                            .getTinyImgFilePath(), (int) (dbDevice
                    .getUseFreq()), dbDevice.isScreenBand());
            list.add(mdDevice);
        }
        return list;
    }

    /**
     * Removes every camera that is not in the brief list, first from devices and then from the
     * JSON cache. The index steps back after each removal so the next entry is not skipped.
     * Example: cameras 1, 2, 3 with briefs for 1 and 3 leave 1 and 3.
     */
    final void removeOfflineDevices(List<XmDeviceBriefInfo> briefs) {
        for (int i = 0; i < devices.size(); i++) {
            if (!containsCamera(briefs, devices.get(i).getDevInfo()
                    .getmCameraId())) {
                devices.remove(i);
                i--;
            }
        }
        List<XmDevice> deviceList = loadDeviceCache(context);
        if (deviceList == null) {
            return;
        }
        for (int j = 0; j < deviceList.size(); j++) {
            if (!containsCamera(briefs, deviceList.get(j).getmCameraId())) {
                deviceList.remove(j);
                j--;
            }
        }
        deviceList.size();
        saveDeviceListCache(context, deviceList);
    }

    /**
     * Copies only the device info, version, image path, use frequency and screen band, and only
     * when the camera ids match; online, alarm and upgrade state stay on oldDev.
     */
    public void copyDeviceState(MdXmDevice oldDev, MdXmDevice newDev) {
        if (oldDev.getDevInfo().getmCameraId() == newDev.getDevInfo().getmCameraId()) {
            oldDev.setDevInfo(newDev.getDevInfo());
            oldDev.setmVersion(newDev.getmVersion());
            oldDev.setmImgPath(newDev.getmImgPath());
            oldDev.setmUseFreq(newDev.getmUseFreq());
            oldDev.setScreenBand(newDev.isScreenBand());
        }
    }

    /**
     * Removes the first cached entry with this camera id and saves the list; with no cache there
     * is nothing to do.
     */
    public static void removeCachedDevice(Context context, int cameraId) {
        List<XmDevice> deviceList = loadDeviceCache(context);
        if (deviceList == null) {
            return;
        }
        Gson json = new Gson();
        json.toJson(deviceList);
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getmCameraId() == cameraId) {
                deviceList.remove(i);
                break;
            }
        }
        json = new Gson();
        json.toJson(deviceList);
        saveDeviceListCache(context, deviceList);
    }

    /**
     * Creates the default database row for the device when none exists, as createMdDevice does,
     * without building an MdXmDevice.
     */
    public static void insertDeviceIfAbsent(Context context, XmDevice device) {
        IDeviceDao dao = DeviceDaoProvider.getDeviceDao(context);
        XmAccount account = SdkRegistry.getInstance().xmGetCurAccount();
        if (account == null) {
            return;
        }
        DbXmDevice dbDevice = dao.queryByKey(account.getmUserId(),
                device.getmCameraId());
        if (dbDevice == null) {
            dbDevice = new DbXmDevice(
                    account.getmUserId(),
                    device.getmCameraId(), "", 0);
            dbDevice.setScreenBand(true);
            if (!account.isDemo()) {
                dao.insertOrUpdate(dbDevice);
            }
        }
    }

    /**
     * Returns the live entry so callers here can change it in place; the public getters pass it
     * through DeviceUtil.copy.
     */
    @Deprecated
    private MdXmDevice findDevice(int cameraId) {
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                MdXmDevice device = devices.get(i);
                if (device.getDevInfo().getmCameraId() == cameraId) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Returns the list object the monitor itself sorts and changes.
     */
    @Override
    public List<MdXmDevice> getDevices() {
        return devices;
    }

    /**
     * A new list holding the current 4G device objects; empty when there are none.
     */
    @Override
    public List<MdXmDevice> getCachedDevices() {
        List<MdXmDevice> result = new ArrayList<>();
        if (com.blankj.utilcode.util.CollectionUtils.isEmpty(fourGDevices)) {
            return result;
        }
        result.addAll(fourGDevices);
        return result;
    }

    /**
     * Writes the alarm switch, with status as the enable flag. The camera's AlarmSwitch cache
     * listener is detached first, and the write callbacks re-attach it when they finish. Cameras
     * that pass the FireSmart check use applySwitchAlarm; otherwise applySwitchFeature checks
     * PTZGuardAndAp.
     */
    @Override
    public void startPlayback(final int cameraId, final boolean status, final ErrorCodeListener listener) {
        if (destroyed) {
            return;
        }
        unregisterCacheListener(cameraId);
        MdXmDevice device = findDevice(cameraId);
        if (device == null) {
            return;
        }
        final IXmInfoManager xmInfoManager = xmSystem.xmGetInfoManager(cameraId);
        xmInfoManager.xmCheckIsValidFeatureVersion(XmVersionFeature.Version_FireSmart, new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean aBoolean) {
                if (aBoolean) {
                    applySwitchAlarm(cameraId, status, listener);
                } else {
                    applySwitchFeature(cameraId, status, listener);
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                ToastUtil.show(context, R.string.operate_err);
            }
        });
    }

    /**
     * Fetches the full device list from the server under the encoded user name; only a successful
     * result reaches callback.
     */
    @Override
    public void getDeviceList(final OnXmListener<List<XmDevice>> callback) {
        xmSystem.checkAndSignInMgrForRefreshDevice();
        String s = StringCodec.encode(xmSystem.xmGetCurAccount().getmUsername());
        xmSystem.xmGetDeviceListFromServer(s, new OnXmListener<List<XmDevice>>() {

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Gson json = new Gson();
                String str = json.toJson(xmErrInfo);
            }

            @Override
            public void onSuc(List<XmDevice> result) {
                int count = result.size();
                if (callback != null) {
                    callback.onSuc(result);
                }
            }
        });
    }

    /**
     * Matches with equals against each entry's uuid and returns the DeviceUtil.copy result.
     */
    @Override
    public MdXmDevice getDeviceByUuid(String uuid) {
        if (devices == null) {
            return null;
        }
        return DeviceUtil.copy(findDeviceByUuid(uuid));
    }

    @Deprecated
    private MdXmDevice findDeviceByUuid(String uuid) {
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                MdXmDevice device = devices.get(i);
                if (device.getDevInfo().getmUuid().equals(uuid)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Removes every fourGDevices entry for the camera; the iterator's remove lets entries be
     * dropped while looping without a ConcurrentModificationException.
     */
    @Override
    public void resetDevice(int cameraId) {
        for (Iterator<MdXmDevice> iterator = fourGDevices.iterator(); iterator.hasNext(); ) {
            MdXmDevice device = iterator.next();
            int id = device.getDevInfo().getmCameraId();
            if (id == cameraId) {
                iterator.remove();
            }
        }
    }

    /**
     * Runs refreshDeviceList on a FetchTask thread.
     */
    @Override
    public void restartSearch() {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                refreshDeviceList();
            }
        });
    }


    /**
     * Returns the DeviceUtil.copy result of the live entry.
     */
    @Override
    public MdXmDevice getDeviceByCameraId(int cameraId) {
        if (devices == null) {
            return null;
        }
        return DeviceUtil.copy(findDevice(cameraId));
    }

    /**
     * Records the format time and marks the camera offline; for the next 120,000 ms
     * handleDevOnlineChange keeps it offline. The sort is posted to the UI thread while the
     * notification goes out at once.
     */
    @Override
    public void setFormatTime(final int cameraId, final long time) {
        MdXmDevice device = findDevice(cameraId);
        if (device != null) {
            device.setmLastTfCardFormatTime(time);
            device.setOnline(false);
        }
        if (nameComparator == null) {
            nameComparator = new DeviceNameComparator();
        }
        AppContextHolder.getInstance().getTopActivity()
                .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Collections.sort(devices, nameComparator);
                    }
                });
        notifyDevicesChanged();
    }

    public void postEvent(OperationResult event) {
        this.setChanged();
        this.notifyEventObservers(event);
    }


    /**
     * Starts an alarm state read with retry count 0; the cache listener, alarm events and online
     * changes call it.
     */
    @Override
    public void playDevice(int cameraId, final ErrorCodeListener callback, final boolean clearCache, final boolean isInitiative) {
        refreshAlarmState(cameraId, callback, clearCache, isInitiative, 0);
    }

    /**
     * Sets the entry's unUpgradeRemind flag and notifies observers.
     */
    @Override
    public void stopDevice(int cameraId) {
        MdXmDevice device = findDevice(cameraId);
        if (device == null) {
            return;
        }

        device.setUnUpgradeRemind(true);
        notifyDevicesChanged();
    }

    /**
     * Marks every device offline and sends one notification per device, so three devices give
     * three notifications.
     */
    @Override
    public void markAllOffline() {
        if (devices == null) {
            return;
        }
        for (int i = 0; i < devices.size(); i++) {
            devices.get(i).setOnline(false);
            notifyDevicesChanged();
        }
    }

    /**
     * Brief refresh with lastModifyTime -1, which CacheBriefListListener does not store.
     */
    @Override
    public void searchLanDevices() {
        refreshDeviceListBrief(-1);
    }

    /**
     * Sets the 4G traffic query time on the first entry with this camera id.
     */
    @Override
    public void setLastTrafficQueryTime(int cameraId, long time) {
        for (MdXmDevice device : devices) {
            if (device.getDevInfo().getmCameraId() == cameraId) {
                device.setLastQuery4GTrafficTime(time);
                break;
            }
        }
    }

    /**
     * Last recorded online state per camera id, written by queryOnlineState and
     * handleDevOnlineChange inside synchronized blocks on the map.
     */
    HashMap<Integer, Boolean> onlineStates = new HashMap<>();
    /**
     * Registered on the event bus in initialize and unregistered in release.
     */
    private EventSubscriber alarmSwitchListener = new AlarmSwitchListener();

    private void putOnlineState(int cameraId, boolean online) {
        synchronized (onlineStates) {
            onlineStates.put(cameraId, online);
        }
    }

    /**
     * Drops entries the SDK no longer knows (xmFindDevice returns null) and rebuilds fourGDevices
     * from the rest. It then returns DeviceUtil.copyList of a snapshot taken under sortLock. An
     * empty list gives an empty result without touching fourGDevices.
     */
    @Override
    public List<MdXmDevice> getAllDevices() {
        ArrayList<MdXmDevice> list = new ArrayList<MdXmDevice>();
        if (devices == null || devices.isEmpty()) {
            return list;
        }

        fourGDevices.clear();
        for (int i = 0; i < devices.size(); i++) {
            MdXmDevice device = devices.get(i);
            XmDevice xmDevice = SdkRegistry.getInstance().xmFindDevice(device.getDevInfo().getmCameraId());
            if (xmDevice == null) {
                devices.remove(i);
                i--;
            } else {
                if (SdkRegistry.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, device.getDevInfo().getmCameraId())) {
                    fourGDevices.add(device);
                }
            }
        }

        synchronized (sortLock) {
            ArrayList<MdXmDevice> arrayList = new ArrayList<>(devices);
            arrayList.toString();
            return DeviceUtil.copyList(arrayList);
        }
    }
    private final Object sortLock = new Object();

    /**
     * An AlarmEvent for a non-zero camera id starts an initiative alarm state read, which skips
     * the 60-second throttle.
     */
    private class AlarmSwitchListener extends EventSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(AlarmEvent alarmEvent) {
            int cameraId = alarmEvent.getCameraId();
            Logger.debug("AlarmSwitchOnChange", "onReceive cameraId:"
                    + cameraId);
            if (cameraId != 0) {
                playDevice(cameraId, null, false, true);
            }
        }

    }

}
