/*
 * Shows the signed-in account's cameras as a list and keeps each row's online, cloud-order,
 * 4G-card, LED and ad state current. Device data comes from a shared device controller through an
 * Observer, from LAN search callbacks in local login, and from background FetchTask jobs. Worker
 * threads hand UI work to the activity's UI thread or to a weak handler, whose message codes drive
 * redraws, tip bars, dialogs and a delayed cloud-device count. Cloud offer results are merged into
 * one map keyed by camera id, copied onto list rows, and saved to preferences whenever an offer
 * dialog is shown or answered. Setup runs in onCreate, then onViewCreated (views, listeners), then
 * onActivityCreated (adapter, controller, timers), and onDestroy undoes it.
 */
package com.pelrelio.activity.main.device;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ads.InterstitialAdDelegate;
import app.ads.NativeAdDelegate;
import app.puwell.util.log.LogUtil;
import logging.Logger;
import listener.ErrorCodeListener;
import cloudstore.BizCloudStoreUtil;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmPreloadingActivation;
import com.pelrelio.widget.dialog.CopyTextDialog;
import com.pelrelio.widget.dialog.PwImageDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;

import app.locale.CloudConfig;
import app.device.DeviceController;
import app.device.DeviceManager;
import app.device.MonitorRegistry;
import app.device.OperationResult;
import network.WifiUtils;
import support.PermissionPopupHelper;
import app.files.StoragePaths;
import app.task.FetchTask;
import timer.CountdownTimer;
import common.CacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import androidx.core.content.ContextCompat;
import ad.AdSettings;
import click.ClickListener;
import com.pelrelio.activity.web.WebViewActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.biz.stastistic.PwEventStatistic;
import com.pelrelio.entity.web.H5AdConfig;
import com.pelrelio.entity.web.H5AdInfo;
import com.pelrelio.entity.web.LogEventEntity;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import eventlog.EventEntityBuilder;
import feature.CloudFeatureUtils;
import image.ImageLoader;
import store.WeekStorage;
import util.StringUtils;
import android.annotation.SuppressLint;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.TimezoneUtils;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import java.util.Iterator;
import java.util.Locale;
import prefs.PrefsStore;
import util.ToastUtil;
import android.content.Intent;
import transition.ActivityHelper;
import app.config.DevParaParser;
import download.FileDownloader;
import navigation.ActivityNavigator;
import result.ResultCode;
import trace.TraceLog;
import util.RegionResolver;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.activity.device.DeviceApSettingActivity;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.nordaren.core.model.XmCloudInformation;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmSchedule;
import java.io.File;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import androidx.lifecycle.LifecycleOwner;
import codec.StringCodec;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.activity.photo.ShowUnionPicActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.ChannelChecker;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.HighLight.HighLightCalculator;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.un.utilax.livedata.ObserverCheck;
import java.util.Collections;
import java.util.Objects;
import util.ActivityUtils;
import util.DeviceHelper;
import screen.ScreenUtil;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import androidx.annotation.Nullable;
import com.blankj.utilcode.util.GsonUtils;
import com.pelrelio.myutil.CameraUtils;
import com.pelrelio.myutil.LocationUtil;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.model.XmRecordStorageLocation;
import country.CountryCodeManager;
import cache.CloudOrderCache;
import callback.PermissionCallback;
import callback.ResultCallback;
import cloud.CloudDeviceUtil;
import dao.DeviceDaoProvider;
import navigation.SettingsIntents;
import com.pelrelio.myutil.NotificationUtil;
import params.CountryListParams;
import android.graphics.Paint;
import android.os.Looper;
import android.os.MessageQueue;
import androidx.annotation.LayoutRes;
import appdata.CloudGuideStore;
import collection.ListUtils;
import com.pelrelio.model.CloudGuideLocalDataBean;
import recycler.RecyclerSetup;
import android.content.BroadcastReceiver;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import cache.RefreshCache;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.myview.AutoFitTextView;
import app.locale.CloudConfigManager;
import handler.WeakHandler;
import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Arrays;
import java.util.Comparator;
import app.device.XmDeviceMonitor;
/**
 * Added to the activity as an event listener in onViewCreated; onErrorCode returns false for every
 * code, so this fragment never claims an error event and leaves handling to others.
 */
public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, ErrorCodeListener {
    public static String sharedText = "";
    public static boolean needRefresh;
    /**
     * Static, so once the share guide has been shown, or found as shown in the preference, it
     * stays off for every later instance in the same process until the process ends.
     */
    static boolean guideShown;
    /**
     * Monitor for checkNotificationPermission, which re-reads and then writes the last-request
     * time while holding it, so two callers cannot both pass the check and both show the
     * permission dialog.
     */
    private final Object lock = new Object();
    /**
     * Device list taken from the controller. The observer's full-refresh branch swaps in a new
     * list, and worker threads loop over it by index without taking a copy first.
     */
    List<MdXmDevice> devices;
    DeviceController deviceManager;
    AdapterDeviceList deviceAdapter;
    XmAccount account;
    private boolean isFirstLoad = true;
    private IXmExtraBinderManager binderManager;
    /**
     * Compared with each camera found by LAN search; a different id clears
     * isSetLanDeviceLanAndTime so the timezone is sent to that camera.
     */
    int lastLanDeviceId;
    /**
     * Set right after syncTimezone is queued, so repeated search hits for the same camera do not
     * send the timezone again.
     */
    boolean isSetLanDeviceLanAndTime = false;
    /**
     * True for a LAN-only account, read from the account in onCreate. It switches the empty views,
     * pull-to-refresh, dialogs and search paths between LAN search and cloud queries.
     */
    boolean isLocalLogin;
    /**
     * Camera id carried by an OperationResult with code 0. When that camera later arrives as an
     * online MdXmDevice, the observer sends its 4G bind event, queries its cloud offers with the
     * dialog allowed, and resets this to 0 so that happens once.
     */
    private int pending4GCameraId;
    /**
     * 4G card records from the server keyed by device uuid; written by merge4GDeviceParams while
     * holding a lock on this map, and read by the card-change timer and openStoragePurchase.
     */
    private volatile Map<String, Xm4GDeviceParam> device4GParams = new HashMap<>();
    /**
     * 4G card records read from the cameras themselves, keyed by uuid and written while holding a
     * lock on this map; the timer compares them with device4GParams to spot a swapped card.
     */
    private volatile Map<String, Xm4GDeviceParam> ipc4GDevInfo = new HashMap<>();
    private PwInfoDialog changeCountryDialog;
    private PwInfoDialog cloudInfoDialog;
    private PwInfoDialog confirmDialog;
    private PwInfoDialog noNetDialog;
    private PwInfoDialog modifyPasswordDialog;
    private PwInfoDialog rebindPhoneDialog;
    private PwInfoDialog bannedDialog;
    private PwInfoDialog networkErrorDialog;
    private PwInfoDialog cellularDialog;
    CopyTextDialog copyTextDialog;
    private ScrollGuideListener scrollGuideListener;
    private PopupWindow popupWindow;
    /**
     * BSSID of the Wi-Fi at startup in local login. The network receiver marks every device
     * offline and searches again when the current BSSID differs, then stores the new one here.
     */
    private String connectedBssid;
    private int orderCameraId;
    /**
     * Camera whose purchase page was opened with request 101; onActivityResult reads it to record
     * the camera and refresh its cloud state when that page returns.
     */
    int cloudCameraId;
    /**
     * Last camera for which the AP-password dialog was shown, so repeated LAN search hits for that
     * same camera do not show the dialog again.
     */
    private int lastCameraId;
    /**
     * Rows built by the LAN search listener on its own thread and handed to the adapter in a
     * runnable posted to the handler.
     */
    private ArrayList<DeviceListItem> listItems;
    /**
     * Cloud offer results keyed by camera id. The first query assigns its result map as this
     * field; later queries putAll into it, so a camera's entry is replaced while other cameras'
     * entries stay.
     */
    Map<Integer, XmCloudResult> cloudResultMap;
    private CloudConfig cloudConfig;
    private NativeAdDelegate nativeAdDelegate;
    private InterstitialAdDelegate interstitialAdDelegate;
    private PermissionPopupHelper firstCardState = null;
    private PermissionPopupHelper adPermissionHelper = null;
    /**
     * Refilled by refreshDevicesInfo with 0 for each online device of owner type 0; a new map
     * replaces the old on every run.
     */
    Map<Integer, Integer> cameraSwitchMap;
    private Map<Integer, Integer> cameraCheckCache;
    private PwImageDialog imageDialog;
    private PwInfoDialog apPasswordDialog;
    private PwInfoDialog infoDialog;
    private DeviceListViewModel viewModel = null;
    private AdViewHolder adViewHolder = null;
    Set<Integer> onlineCameraIds = new HashSet<>();
    /**
     * Counts refreshDevice calls over the fragment's life.
     */
    int refreshCount = 0;
    /**
     * True while guideRunnable runs initGuide, so scroll events raised while the guide lays itself
     * out do not schedule the guide again.
     */
    private boolean refreshing = false;
    /**
     * Posted by ScrollGuideListener with a 100 ms delay after removing any earlier post, so a
     * burst of scroll events runs the guide once, after the last one.
     */
    private Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            refreshing = true;
            initGuide();
            refreshing = false;
        }
    };
    /**
     * Follows the manager connection. A loss queues the reconnecting tip (104) one second later,
     * and only while the fragment is resumed; a restored connection removes that pending tip and
     * hides the tip bar with 106.
     */
    private OnXmMgrConnectStateChangeListener mgrConnectStateListener = new OnXmMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean connected) {
            Logger.info("OnXmMgrConnectStateChangeListener", "onChange: " + connected);
            if (!connected) {
                if (isResumed()) {
                    Logger.info("MgrConnectStateChange", "onChange ShowMgrDisconnect");
                    // The delay lets a drop that recovers within a second be cancelled by
                    // removeMessages below before any tip appears.
                    handler20.sendEmptyMessageDelayed(104, 1000L);
                }
                return;
            }
            Logger.info("MgrConnectStateChange", "onChange removeMessages ShowMgrDisconnect");
            handler20.removeMessages(104);
            handler20.sendEmptyMessage(106);
        }
    };
    /**
     * Weak handler whose codes are handled in DeviceListHandler: 100 and 110 redraw and restart
     * the five-second count timer, 113 only redraws, 103 to 107 drive the tip bar and relogin, 101
     * the upgrade dialog, 102 logout, 115 a timeout toast.
     */
    Handler handler20 = new DeviceListHandler(this);
    /**
     * Preload activation per camera id; buildViewDataList copies each entry onto the row of the
     * same camera.
     */
    Map<Integer, XmPreloadingActivation> preloadingActivationMap = new HashMap<>();
    /**
     * Time of the previous pull-to-refresh; with continuousRefreshCount it detects a second pull
     * within ten seconds.
     */
    private long firstTimestamp = 0;
    private long lastTimestamp = 0;
    /**
     * Each tick passes the camera id of every listed device to recordCameraId, which appends it to
     * cameraIds.
     */
    CountdownTimer cloudCheckTimer = new CountdownTimer(false, "DeviceListXmTimer") {
        @Override
        public void onTick() {
            if (devices != null) {
                for (int i = 0; i < devices.size(); i++) {
                    Logger.log("serverCode", "doInTask: checkIsBuyCloudToday");
                    recordCameraId(devices.get(i).getDevInfo().getmCameraId());
                }
            }
        }
    };
    /**
     * Every camera id given to recordCameraId, duplicates included; onDestroy calls
     * stopCheckIsBuyCloudToday once for each entry.
     */
    private List<Integer> cameraIds = new ArrayList<>();
    int refreshTick = 0;
    /**
     * Receives controller changes. In local login it only redraws. Otherwise the data picks the
     * path: Integer 10000 asks for relogin, an OperationResult carries a change code, a single
     * MdXmDevice updates one entry, and anything else reloads the whole list from the observable.
     */
    private Observer devStateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Logger.info("mDevStateObserver", "update data: " + data);
            Logger.info("mDevStateObserver", "update isLocalLogin: " + isLocalLogin);
            // Local-login rows are built from LAN search and the cache, so controller data here is
            // only used to trigger a redraw.
            if (isLocalLogin) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.print("mAdapterDeviceList.notifyDataSetChanged() 12");
                        deviceAdapter.notifyDataSetChanged();
                    }
                });
                return;
            }
            Logger.info("mDevStateObserver", "update observable: " + observable);
            if (observable != null) {
                // 处理10000异常转化
                if (data instanceof Integer) {
                    Logger.print("mDevStateObserver data instanceof Integer: " + data);
                    // 10000 goes to message 107, which shows the relogin dialog, and the empty-tip
                    // update below is skipped for it.
                    if ((int) data == 10000) {
                        Logger.print("the_mgr_connect_out_of_time mDevStateObserver data instanceof Integer: " + data);
                        handler20.sendEmptyMessage(107);
                        return;
                    }
                }
                // Every other notification sends 103, which recomputes whether the empty-list
                // guide image shows, before the data is looked at.
                handler20.sendEmptyMessage(103);
                boolean isChangeMsg = data instanceof OperationResult;
                Logger.info("mDevStateObserver", "update data instanceof XmDeviceChangeMsg: " + isChangeMsg);
                if (isChangeMsg) {
                    OperationResult msg = (OperationResult) data;
                    Logger.info("mDevStateObserver", "update msg.getChangeType: " + msg.getCode());
                    if (msg.getCode() == 0) {// bind: code 0, the camera id in extra
                        // Only stored here; the single-device branch below acts on it when data
                        // for that camera arrives.
                        pending4GCameraId = msg.getExtra();
                        return;
                    }
                    // Code 3 sends message 100 from the UI thread, which redraws all rows and
                    // restarts the five-second wait before the cloud-device count.
                    if (msg.getCode() == 3) {// 数据更新
                        Logger.info("mDevStateObserver", "update: CHANGE_UPDATE");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler20.sendEmptyMessage(100);
                            }
                        });
                    } else if (msg.getCode() == 4) {// 返回错误
                        Logger.info("mDevStateObserver", "update: showRefreshFailedDialog");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showRefreshFailedDialog();
                            }
                        });
                    } else if (msg.getCode() == 5) {// 报警开关变更
                        Logger.info("mDevStateObserver", "update: CHANGE_ALARM_SWITCH_STATE");
                        Bundle bundle = msg.getBundle();
                        if (null != bundle) {
                            // The changed device travels in the bundle. Its alarm state is copied
                            // into the matching entry of devices first, then its row is found and
                            // redrawn alone; a camera without a row ends the handling.
                            MdXmDevice dev = (MdXmDevice) bundle.getSerializable("alarmSwitchStateChanged");
                            Logger.info("mDevStateObserver", "update dev: " + new Gson().toJson(dev));
                            updateDeviceAlarmState(dev);
                            Logger.info("mDevStateObserver", "update dev.getDevInfo().getParentId(): " + dev.getDevInfo().getParentId());

                            DeviceListItem deviceItem = deviceAdapter.getDeviceItem(dev.getDevInfo().getmCameraId());
                            if (null == deviceItem) {
                                Logger.print("mDevStateObserver CHANGE_ALARM_SWITCH_STATE camera: " + msg.getExtra() + " is not exist!");
                                return;
                            }
                            // The position is read before posting, so the row redrawn is the one
                            // the item held when this ran.
                            int position = deviceAdapter.indexOfItem(deviceItem);
                            Logger.info("mDevStateObserver", "update position: " + position);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    deviceAdapter.notifyItemChanged(position);
                                }
                            });
                        }
                    } else if (msg.getCode() == 9) {// 触发更新设备名称的处理 (rename: code 9)
                        // Rename: the new name is read from the controller's copy of the device
                        // and written into the row's own device object, then only that row is
                        // redrawn.
                        int devId = msg.getBundle().getInt("deviceId");
                        DeviceListItem deviceItem = deviceAdapter.getDeviceItem(devId);
                        if (null != deviceItem && null != deviceItem.device && null != deviceItem.device.getDevInfo()) {
                            int position = deviceAdapter.indexOfItem(deviceItem);
                            MdXmDevice dev = deviceManager.getDeviceByCameraId(devId);
                            // When the controller no longer holds the camera, the row keeps its
                            // old name.
                            if (null == dev) {
                                return;
                            }
                            deviceItem.device.getDevInfo().setmName(dev.getDevInfo().getmName());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    deviceAdapter.notifyItemChanged(position);
                                }
                            });
                        }
                    }
                } else if (data instanceof MdXmDevice) {
// 单个device数据更新
                    Logger.info("mDevStateObserver", "data instanceof MdXmDevice");
                    // Single-device update. The list entry is refreshed in place with initWithDev,
                    // so the entry object other code holds stays the same.
                    MdXmDevice device = (MdXmDevice) data;
                    updateDeviceInList(device);
                    // Matches the camera id stored by a code-0 result; a 4G-capable camera gets
                    // its bind event sent on a FetchTask thread rather than on the observer's
                    // thread.
                    if (device.getDevInfo().getmCameraId() == pending4GCameraId) {
                        if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, device.getDevInfo().getmCameraId())) {
                            FetchTask.submit(new Runnable() {
                                @Override
                                public void run() {
                                    BizCloudStoreUtil.bindEvent(activity, xmSystem.xmGetServerCode(), device, false, null);
                                }
                            });
                        }
                    }
                    // Online devices trigger an LED mode refresh for all devices; the pending
                    // camera also has its cloud offers queried and the pending id cleared, so that
                    // query happens once per code-0 result.
                    if (device.isOnline()) {
                        Logger.info("mDevStateObserver", "update: freshCloudState(dev.getDevInfo().getmCameraId()");
                        refreshLedCtrlMode();
                        if (device.getDevInfo().getmCameraId() == pending4GCameraId) {
                            Logger.print("refreshOneDeviceCloudInformation 2");
                            refreshCloudAndValueAddedDevice(device, false);
                            pending4GCameraId = 0;
                        }
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Online state may have changed the order, so the adapter data is
                            // sorted again before message 100 redraws it.
                            sortAdapterData();
                            handler20.sendEmptyMessage(100);
                        }
                    });
                } else {
// 数据整体更新
                    LogUtil.i("mDevStateObserver fresh data from Observer getMonitorDevs()");
                    // Full reload: the new list is built into rows on this thread, with low-power
                    // devices left out, sorted, and a top ad first when configured.
                    devices = ((DeviceController) observable).getAllDevices();
                    if (null == devices || devices.isEmpty()) {
                        LogUtil.i("FragmentDevicesListV3 fresh data from Observer, mDevs is Empty!");
                    }
                    // Only replaceData, the resort and the cloud-state refresh are posted to the
                    // UI thread; the rows are built here.
                    ArrayList<MultiItemEntity> items = buildViewDataList(devices);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != deviceAdapter) {
                                LogUtil.d("[FragmentDeviceListV3]onToDevSetting mAdapterDeviceList.replaceData: 1");
                                deviceAdapter.replaceData(items);
                                // Sorted again here: an online report handled while the items were
                                // built changed a device they hold after they were ordered.
                                sortAdapterData();
                            }
                            LogUtil.i("mDevStateObserver freshCloudState()");
                            refreshAllCloudStates();
                        }
                    });
                    // Each online device is asked for its storage mode on a worker thread and set
                    // to mode 3 when it answers 302.
                    for (MdXmDevice device : devices) {
                        if (device.isOnline()) {
                            setRecordStorageToBoth(device);
                        }
                    }
                }
            }
        }
    };
    /**
     * Handles a camera found by LAN search. Only a local account connected to a camera access
     * point acts on it: the timezone is sent once, the camera is merged into the on-disk LAN cache
     * by uuid, and the rows are rebuilt with this camera first and cached ones after it.
     */
    IXmOnLanSearchDevListener lanSearchListener = new IXmOnLanSearchDevListener() {
        @Override
        public void onSearchedLanDev(XmDevice device) {
            // A search hit ends the checking phase that startSearchDevInLan began.
            isCloudChecking = false;
            boolean isLocal = xmSystem.xmGetCurAccount().isLocal();
            Logger.log(FragmentDeviceListV3.class.getSimpleName(), "onToDevSetting onSearchedLanDev xmGetCurAccount().isLocal(): " + isLocal);
            if (isLocal) {
                boolean conApWifi = isConnectedToApWifi();
                Logger.log(FragmentDeviceListV3.class.getSimpleName(), "onToDevSetting onSearchedLanDev checkIsConApWifi(): " + conApWifi);
                if (conApWifi) {
                    Logger.log(FragmentDeviceListV3.class.getSimpleName(), "onToDevSetting onSearchedLanDev lastLanDeviceId: " + lastLanDeviceId + ", dev.getmCameraId(): " + device.getmCameraId());
                    if (lastLanDeviceId != device.getmCameraId()) {
                        isSetLanDeviceLanAndTime = false;
                    }
                    Logger.log(FragmentDeviceListV3.class.getSimpleName(), "onToDevSetting onSearchedLanDev isSetLanDeviceLanAndTime: " + isSetLanDeviceLanAndTime);
                    if (!isSetLanDeviceLanAndTime) {
                        syncTimezone(device);
                        isSetLanDeviceLanAndTime = true;
                    }
                    Logger.log(FragmentDeviceListV3.class.getSimpleName(), "onToDevSetting onSearchedLanDev 7: ");
                    List<XmDevice> cameras = null;
                    List<XmDevice> listDevices = null;
                    DeviceController mDeviceManager = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
                    if (mDeviceManager instanceof DeviceManager) {
                        DeviceManager deviceManager = (DeviceManager) mDeviceManager;
                        // The cache path is built per user id, so each account keeps its own LAN
                        // device list.
                        String lanDevicesDir = StoragePaths.getLanDevicesDir("" + account.getmUserId());
                        Object object = CacheUtil.read(lanDevicesDir);
                        try {
                            if (object != null) {
                                listDevices = (List<XmDevice>) object;
                            }
                        } catch (Exception e) {
                            listDevices = null;
                        }
                        if (listDevices != null && !listDevices.isEmpty()) {
                            // Walks backwards so removing by index does not skip the element that
                            // slides into the freed slot; every earlier record with the same uuid
                            // is dropped before the fresh one is added.
                            for (int i = listDevices.size() - 1; i >= 0; i--) {
                                if (listDevices.get(i).getmUuid().equals(device.getmUuid())) {
                                    listDevices.remove(i);
                                }
                            }
                        } else {
                            listDevices = new ArrayList<>();
                        }
                        cameras = new ArrayList<>(listDevices);
                        // The AP link is checked a second time; if it dropped meanwhile the found
                        // camera is left out of the cache written below.
                        if (isConnectedToApWifi()) {
                            cameras.add(device);
                        }
                        CacheUtil.write(cameras, lanDevicesDir);
                        // Adding the camera to the DeviceManager makes it appear in getAllDevices
                        // just below.
                        deviceManager.addDevice(device);
                    }
                    Logger.log("serverCode", "xmOnLanSearchDevListener: getMonitorDevs");
                    Logger.log(FragmentDeviceListV3.class.getSimpleName(), "onSearchedLanDev getMonitorDevs 3: ");
                    List<MdXmDevice> mdXmDevices = mDeviceManager.getAllDevices();
                    Logger.log(FragmentDeviceListV3.class.getSimpleName(), "onSearchedLanDev mdXmDevices.size(): " + mdXmDevices.size());
                    Logger.print("onSearchedLanDev mdXmDevices.size(): " + mdXmDevices.size());
                    Logger.log(FragmentDeviceListV3.class.getSimpleName(), "onToDevSetting onSearchedLanDev mdXmDevices: " + new Gson().toJson(mdXmDevices));
                    // Rebuilt from scratch. Example: the cache holds A and B and search found C,
                    // so the rows become C as the controller reports it, then A and B as offline
                    // entries, then one trailing row with no device.
                    listItems = new ArrayList<>();
                    for (MdXmDevice dev : mdXmDevices) {
                        if (dev.getDevInfo().getmCameraId() == device.getmCameraId()) {
                            DeviceListItem deviceEntity = new DeviceListItem(dev);
                            listItems.add(deviceEntity);
                        }
                    }
                    if (null != listDevices) {
                        Logger.log(FragmentDeviceListV3.class.getSimpleName(), "onSearchedLanDev listDevices.size(): " + listDevices.size());
                        Logger.print("onSearchedLanDev listDevices.size(): " + listDevices.size());
                        for (XmDevice dev : listDevices) {
                            MdXmDevice lanDev = new MdXmDevice(dev, false, "", "", 0, false);
                            DeviceListItem deviceEntity = new DeviceListItem(lanDev);
                            listItems.add(deviceEntity);
                        }
                    }
                    if (null != listItems && !listItems.isEmpty()) {
                        // The row with a null device is appended only when there is at least one
                        // device row.
                        listItems.add(new DeviceListItem(null));
                    }
                    // Posted to the handler so the adapter changes on the handler's thread; the
                    // found camera's LED parameters are read after the rows are replaced.
                    handler20.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.log(FragmentDeviceListV3.class.getSimpleName(), "onToDevSetting mAdapterDeviceList.replaceData: 2");
                            deviceAdapter.replaceData(listItems);
                            fetchLedCommonParams(device);
                        }
                    });
                    // Security 0 from WifiUtils shows the AP password prompt 1.5 s later, once per
                    // camera in a row, because showApPasswordDialog stores the camera in
                    // lastCameraId.
                    if (WifiUtils.getCurrentWifiSecurity(activity) == 0 && lastCameraId != device.getmCameraId()) {
                        handler20.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showApPasswordDialog(device);
                            }
                        }, 1500);
                    }
                }
            }
        }
    };
    /**
     * True from the start of a LAN search until a camera is found or the search start fails.
     */
    private boolean isCloudChecking = false;
    private long lastCheckTime = 0;
    /**
     * Uuids whose camera-reported 4G card differs from the server's record. False means its dialog
     * is still due, true means shown; a uuid is announced once while it stays in the map.
     */
    private Map<String, Boolean> fourGChangeCache = new HashMap<>();
    /**
     * Ticks counted by cardChangeTimer; past 15 the timer stops itself.
     */
    private int cardChangeTicks = 0;
    /**
     * Each tick compares camera-side and server-side 4G card records for every uuid present in
     * both, queues changed uuids, then shows the next queued one. Example: a camera reports a
     * different IMSI, its uuid is not cached yet, so it is put as false and its dialog shows.
     */
    CountdownTimer cardChangeTimer = new CountdownTimer(false, "DeviceList4GCardChangeTimer") {
        @Override
        public void onTick() {
            Logger.print("4GCardChangeTimer  doInTask");
            // Trace: ticks 1 to 16 raise the counter to 16; the 17th tick sees 16 > 15 and stops
            // the timer, though the comparison below still runs on that tick.
            if (cardChangeTicks > 15) {
                cardChangeTimer.stop();
            } else {
                cardChangeTicks++;
            }
            if (ipc4GDevInfo == null || device4GParams == null) {
                return;
            }
            Logger.print("4GCardInfo doInTask m4GDevInfoFromIPC: " + new Gson().toJson(ipc4GDevInfo));
            Logger.print("4GCardInfo doInTask m4GDevInfoFromServer: " + new Gson().toJson(device4GParams));
            for (String s : ipc4GDevInfo.keySet()) {
                for (String value : device4GParams.keySet()) {
// 判断和服务器的imsi,cgsn不匹配的摄像头才去更新对应状态
                    if (s.equals(value) && (!(ipc4GDevInfo.get(s).getImsi()).equals(device4GParams.get(value).getImsi()) || !(ipc4GDevInfo.get(s).getCgsn()).equals(device4GParams.get(value).getCgsn()))) {
                        // Only new uuids are added, so a uuid already marked true is not queued
                        // again.
                        if (fourGChangeCache.get(s) == null) {
                            Logger.print("put uuid :" + s);
                            fourGChangeCache.put(s, false);
                        }
                    }
                }
            }
            showNext4GCardChangedDialog();
        }
    };

    /**
     * Holds the views of the empty-list layout used for the no-device ad. It is created only for
     * cloud login in initAdapter, so setEmptyViewH5Ad returns early in local login.
     */
    private static class AdViewHolder {
        public final View rootView;
        public ConstraintLayout adLayout;
        public AppCompatImageView adImage;
        public AppCompatImageView closeButton;
        public LinearLayout helpButton;
        public TextView helpText;

        public AdViewHolder(@NonNull View rootView) {
            this.rootView = rootView;
            adLayout = rootView.findViewById(R.id.h5_ad_layout);
            adImage = rootView.findViewById(R.id.vImage);
            closeButton = rootView.findViewById(R.id.vClose);
            helpButton = rootView.findViewById(R.id.btn_video_help);
            helpText = rootView.findViewById(R.id.tv_video_help);
        }
    }


    /**
     * Set in onViewCreated; handler message 104 checks it and its tip views before use.
     */
    DeviceListViews binding;

    private PwInfoDialog infoDialog2;

    private DeviceBroadcastReceiver broadcastReceiver = new DeviceBroadcastReceiver();

    /**
     * Time of the last 4G refresh accepted by refreshCloudStatesThrottled.
     */
    private long lanSearchTimestamp = 0L;


    /**
     * Queries cloud offers for the owned, online devices on the account's server whose firmware
     * supports cloud, or whose support cannot be checked. The filter and the query run on a
     * FetchTask thread, and an empty selection ends without a query.
     */
    private void filterCloudDevices() {
        Logger.log("filterRefreshCloudAndValueAddedDevices mDevs: " + devices);
        if (devices == null || devices.isEmpty()) {
            return;
        }
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                List<MdXmDevice> filtered = new ArrayList<>();
                Logger.log("filterRefreshCloudAndValueAddedDevices mDevs.size() 1: " + devices.size());
                for (int i = 0; i < devices.size(); i++) {
                    if (devices.get(i).getDevInfo().isShared()) {
                        Logger.debug("shared device");
                        continue;
                    }
                    if (!devices.get(i).isOnline()) {
                        Logger.debug("offline device");
                        continue;
                    }
                    String mServerCode = xmSystem.xmGetServerCode();
                    String deviceServerCode = devices.get(i).getDevInfo().getmServerCode();
                    Logger.log("filterRefreshCloudAndValueAddedDevices serverCode: "
                            + mServerCode + ", deviceServerCode: " + deviceServerCode);
                    // A device registered under another server code is skipped, and every device
                    // is skipped when the account's server code is null.
                    if (mServerCode == null || !mServerCode.equals(deviceServerCode)) {
                        continue;
                    }
                    // With no info manager, or below with no known version, the device is kept, so
                    // an unknown version does not block the query.
                    IXmInfoManager xmInfoManager = SdkRegistry.getInstance().xmGetInfoManager(devices.get(i).getDevInfo().getmCameraId());
                    if (xmInfoManager == null) {
                        filtered.add(devices.get(i));
                        continue;
                    }
                    String version = xmInfoManager.xmGetCameraVersion();
                    Logger.log("filterRefreshCloudAndValueAddedDevices cameraId: "
                            + devices.get(i).getDevInfo().getmCameraId()
                            + ", name: " + devices.get(i).getDevInfo().getmName()
                            + ", version: " + version);

                    if (TextUtils.isEmpty(version)) {
                        filtered.add(devices.get(i));
                        continue;
                    }
                    int cloudVersion = CloudFeatureUtils.CLOUD_VERSION;
                    Logger.log("filterRefreshCloudAndValueAddedDevices checkVersion: " + CloudFeatureUtils.isVersionAtLeast(cloudVersion, version));
                    // A known version is kept only when CloudFeatureUtils reports it at least
                    // CLOUD_VERSION.
                    if (CloudFeatureUtils.isVersionAtLeast(cloudVersion, version)) {
                        filtered.add(devices.get(i));
                        continue;
                    }
                }

                Logger.log("filterRefreshCloudAndValueAddedDevices devices.size() 2: " + filtered.size());
                if (filtered.size() == 0) {
                    return;
                }
                refreshCloudAndValueAddedDevices(filtered);
            }
        });
    }


    /**
     * Runs on the calling worker thread: queries offers with tag C-BG, merges them into
     * cloudResultMap, pushes order and offer state to the rows, then may show an offer dialog.
     */
    private void refreshCloudAndValueAddedDevices(List<MdXmDevice> devices) {
        Map<Integer, XmCloudResult> xmCloudResultMap = BizCloudStoreUtil.queryCloudInformation(
                getActivity(), xmSystem.xmGetServerCode(), false, "C-BG", devices);

        Logger.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded resultMap: " + xmCloudResultMap);
        // The first result map becomes the field itself; later results are merged into it.
        if (cloudResultMap == null) {
            cloudResultMap = xmCloudResultMap;
        } else {
            cloudResultMap.putAll(xmCloudResultMap);
        }
        refreshAllCloudStates();
        refreshAllCloudQueryResults();

        // The dialog choice reads the merged map, so it already sees these results.
        showCloudAndValueAddDialog();
    }


    /**
     * After a one-second pause on a worker thread, replaces cameraSwitchMap and cameraCheckCache
     * and records every online device of owner type 0 through recordCameraId.
     */
    private void refreshDevicesInfo() {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (devices != null) {
                    cameraSwitchMap = new HashMap<>();
                    cameraCheckCache = new HashMap<>();
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i).isOnline() && devices.get(i).getDevInfo().getmOwnerType() == 0) {
                            cameraSwitchMap.put(devices.get(i).getDevInfo().getmCameraId(), 0);
                            cameraCheckCache.put(devices.get(i).getDevInfo().getmCameraId(), 0);
                            Logger.log("serverCode", "frashDevicesInfo: checkIsBuyCloudToday");
                            recordCameraId(devices.get(i).getDevInfo().getmCameraId());
                        } else {
                            Logger.log("!isOnline");
                        }
                    }
                }
            }
        });
    }


    /**
     * Single-device form of the filter. Shared devices are skipped; on a worker thread a known
     * version below CLOUD_VERSION stops it, and otherwise refreshCloudAndValueAdded2 runs with
     * isForce passed as its ignoreDialog flag.
     */
    private void refreshCloudAndValueAddedDevice(MdXmDevice item, boolean isForce) {
        Logger.log("refreshCloudAndValueAddedOneDevice device: " + item);
        if (item.getDevInfo().isShared()) {
            return;
        }
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                IXmInfoManager xmInfoManager = SdkRegistry.getInstance().xmGetInfoManager(item.getDevInfo().getmCameraId());
                if (xmInfoManager != null) {
                    String version = xmInfoManager.xmGetCameraVersion();
                    Logger.log("filterRefreshCloudAndValueAddedDevices cameraId: "
                            + item.getDevInfo().getmCameraId()
                            + ", name: " + item.getDevInfo().getmName()
                            + ", version: " + version);
                    if (TextUtils.isEmpty(version)) {
                        //继续执行查询
                    } else {
                        int cloudVersion = CloudFeatureUtils.CLOUD_VERSION;
                        Logger.log("filterRefreshCloudAndValueAddedDevices checkVersion: " + !CloudFeatureUtils.isVersionAtLeast(cloudVersion, version));
                        if (!CloudFeatureUtils.isVersionAtLeast(cloudVersion, version)) {
                            return;
                        }
                    }
                }
                refreshCloudAndValueAdded2(item, isForce);
            }
        });
    }


    /**
     * Lets the two 4G refreshes run at most once per five seconds. Example: calls at 0 s and 3 s
     * run only the first; a call at 6 s runs because 6000 - 0 is not below 5000.
     */
    private void refreshCloudStatesThrottled() {
        long now = System.currentTimeMillis();

        if (now - lanSearchTimestamp < 5000) {
            return;
        }

        lanSearchTimestamp = System.currentTimeMillis();
        // The camera-side read and the server fetch each run on their own worker thread and can
        // finish in either order; the card-change timer compares whatever both maps hold on each
        // tick.
        get4gCardInfoFromIpc();
        get4gCardInfo2();
    }


    /**
     * Shows the guide image when the list is null or empty; local login hides it in every case
     * because its empty view comes from the adapter.
     */
    private void updateEmptyViewVisibility() {
        if (devices == null || devices.size() == 0) {
            binding.guideImage.setVisibility(View.VISIBLE);
        } else {
            binding.guideImage.setVisibility(View.GONE);
        }
        if (isLocalLogin) {
            binding.guideImage.setVisibility(View.GONE);
        }
    }



    /**
     * Puts the controller's cached copy of each device into its row so the shown online flags
     * follow the cache; devices without a row are ignored.
     */
    private void refresh4GOnlineStatus() {
        Logger.debug("FragmentDeviceListV3", "fresh4GOnlineStatus====begin==========");
        for (MdXmDevice mdXmDevice : deviceManager.getCachedDevices()) {
            DeviceListItem deviceListItem = deviceAdapter.getDeviceItem(mdXmDevice.getDevInfo().getmCameraId());
            Logger.debug("FragmentDeviceListV3", "mdXmDevice .online==============" + mdXmDevice.isOnline());
            if (deviceListItem == null) continue;
            deviceListItem.device = mdXmDevice;
            // A full redraw is posted once for every matched device, not once overall.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deviceAdapter.notifyDataSetChanged();
                }
            });

        }
    }



    /**
     * Pairs with unregisterListeners in onDestroy. On Android O and later the receiver is
     * registered with RECEIVER_NOT_EXPORTED, so other apps cannot deliver these actions to it.
     */
    private void registerListeners() {
        xmSystem.registerOnMgrConnectChangeListener(mgrConnectStateListener);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            activity.registerReceiver(broadcastReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(broadcastReceiver, mFilter);
        }
    }


    /**
     * Runs syncCloudOrderState for every listed device on one worker thread; null devices or
     * device info are skipped, and a missing row is handled inside syncCloudOrderState.
     */
    private void refreshAllCloudOrderStates() {
        if (devices == null) return;
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                MdXmDevice xmDevice;
                XmDevice devInfo;
                int cameraId;
                DeviceListItem item;
                for (int index = 0; index < devices.size(); index++) {
                    xmDevice = devices.get(index);
                    if (xmDevice == null) continue;
                    devInfo = xmDevice.getDevInfo();
                    if (devInfo == null) continue;
                    cameraId = devInfo.getmCameraId();
                    item = deviceAdapter.getDeviceItem(cameraId);
                    syncCloudOrderState(cameraId, item);
                }
            }
        });
    }


    /**
     * Removing the uuid lets the card-change timer queue it again on a later tick if the mismatch
     * is still there.
     */
    final void remove4gChangeCache(int cameraId, String key) {
        Boolean cache = fourGChangeCache.get(key);
        if (cache != null) {
            Logger.debug("FragmentDeviceListV3", "remove4gChangeCache:" + key);
            fourGChangeCache.remove(key);
        }
    }


    /**
     * Order states are fetched in the background, while cached offer results are pushed to the
     * rows on the UI thread.
     */
    private void refreshAllCloudStates() {
        Logger.log("[FragmentDeviceListV3][Cloud]freshCloudStateAll() called, stack=[" + Logger.getStackInfo() + "].");
        refreshAllCloudOrderStates();
        refreshAllCloudQueryResults();
    }


    /**
     * Clearing the stored request time lets checkNotificationPermission prompt once more if
     * notifications are turned off later.
     */
    private void markNotificationPermissionRequested(Application app) {
        BaseActivity baseActivity = activity;
        if (baseActivity == null) {
            return;
        }
        baseActivity.removePref("sp_notification_permission_request");
    }


    /**
     * 同步刷新云订单状态
     */
    private void syncCloudOrderState(int cameraId, DeviceListItem item) {
        // 1、取出 item
        if (item == null) {
            Logger.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, item is null. cameraId=[" + cameraId + "].");
            return;
        }
        // 2、取出 xmDevice
        MdXmDevice xmDevice = item.device;
        if (xmDevice == null) {
            Logger.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, xmDevice is null. cameraId=[" + cameraId + "].");
            return;
        }
        // 3、取出 devInfo
        XmDevice devInfo = xmDevice.getDevInfo();
        if (devInfo == null) {
            Logger.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, devInfo is null. cameraId=[" + cameraId + "].");
            return;
        }
        // 4、取出 mac
        String mac = devInfo.getmUuid();

        // 5、若为共享设备，则取消刷新，保留默认状态
        if (!devInfo.isOwner()) {
            Logger.debug("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync cancel, xmDevice is shared. cameraId=[" + cameraId + "].");
            return;
        }

        // 6、在线设备
        if (xmDevice.isOnline()) {

            // Online path, the camera's version is read first. Resulting itemState: 1 when the
            // version is below CLOUD_VERSION, 4 when the order has a non-zero provider id, 3 with
            // no provider but an order string stored locally, 2 with neither, 3 on an order error
            // other than 500001, 0 when the version cannot be read.
            OnXmListener<String> listenerGetVersion = new OnXmListener<String>() {

                @Override
                public void onSuc(String version) {
                    boolean support = CloudFeatureUtils.isVersionAtLeast(CloudFeatureUtils.CLOUD_VERSION, version);
                    Logger.debug("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync xmGetCameraVersionParall suc. mac=[" + mac + "], version=[" + version + "], support=[" + support + "].");

                    // 1、设备版本不支持
                    if (!support) {
                        item.setItemState(1);
                        // Every outcome sends 110, which redraws all rows and restarts the
                        // five-second wait before the cloud-device count.
                        handler20.sendEmptyMessage(110);
                        return;
                    }

                    // 2、版本支持，继续查询订单接口
                    OnXmListener<XmCloudeOrderInfo> listenerGetOrderInfo = new OnXmListener<XmCloudeOrderInfo>() {

                        @Override
                        public void onSuc(XmCloudeOrderInfo order) {
                            Logger.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync suc. mac=[" + mac + "], order=[" + order + "].");

                            int state;

                            if (order.getCloud_provider_id() != 0) {
                                state = 4;
                            } else {
                                String info = xmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderFromSp();
                                if (StringUtils.isNotEmpty(info)) state = 3;
                                else state = 2;
                            }

                            item.setItemState(state);
                            handler20.sendEmptyMessage(110);
                        }

                        @Override
                        public void onErr(XmErrInfo err) {
                            Logger.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, xmGetCloudOrderInfo error. mac=[" + mac + "], err=[" + err + "].");

                            // Error 500001 leaves the row's state and the list unchanged.
                            if (err != null && err.errCode == 500001) {
                                return;
                            }

                            item.setItemState(3);
                            handler20.sendEmptyMessage(110);
                        }
                    };

                    xmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderInfo(listenerGetOrderInfo);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    String err = new Gson().toJson(xmErrInfo);
                    Logger.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, xmGetCameraVersionParall error. mac=[" + mac + "], err=[" + err + "].");
                    item.setItemState(0);
                    handler20.sendEmptyMessage(110);
                }
            };
            xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersionParall(listenerGetVersion);
        }
        // 7、离线设备
        else {
            // Offline path: the server is asked instead of the camera; a non-zero provider id
            // gives state 4, and no provider or an error gives 1.
            OnXmListener<XmCloudeOrderInfo> listener = new OnXmListener<XmCloudeOrderInfo>() {

                @Override
                public void onSuc(XmCloudeOrderInfo order) {
                    Logger.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync suc, xmUpdateCloudInfoFromServerByOfflineDev suc. mac=[" + mac + "], order=[" + order + "].");
                    int state;
                    if (order.getCloud_provider_id() != 0) {
                        state = 4;
                    } else {
                        state = 1;
                    }

                    item.setItemState(state);
                    handler20.sendEmptyMessage(110);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    Logger.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, xmUpdateCloudInfoFromServerByOfflineDev error. mac=[" + mac + "], err=[" + xmErrInfo + "].");
                    item.setItemState(1);
                    handler20.sendEmptyMessage(110);
                }
            };

            xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServerByOfflineDev(listener);
        }
    }


    /**
     * Asks for READ_PHONE_STATE at most once. A granted permission is reported to AdSettings; a
     * stored request time ends the call; otherwise the time is saved, an explanation popup shows
     * over the root view, and the system prompt uses request code 274.
     */
    private void requestAdPermissions2(Activity activity) {
        if (!isAdded()) {
            Logger.log("[FragmentDeviceListV3]requestAdPermissions() cancel, fragment is not added.");
            return;
        }

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Logger.log("[FragmentDeviceListV3]requestAdPermissions() cancel, activity not valid. activity=[" + activity + "].");
            return;
        }

        /* 1、检查权限 */
        boolean hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        // 已有权限
        if (hasPermission) {
            Logger.log("[FragmentDeviceListV3]requestAdPermissions() permission granted.");
            AdSettings.onPermissionGranted(activity);
            return;
        }

        /* 2、权限未开启 */

        /* 2.1、曾经请求过，不再提示 */
        long interval = AdSettings.getLastRequestTime(activity);
        // Any non-zero stored time, however old, ends the request, so a refusal is never asked
        // about again here.
        if (interval != 0) {
            Logger.log("[FragmentDeviceListV3]requestAdPermissions() permission denied, last request time=[" + WeekStorage.formatTime(interval) + "].");
            return;
        }

        /* 2.2、记录本次请求时间 */
        AdSettings.setLastRequestTime(activity, System.currentTimeMillis());

        /* 2.3、权限说明提示框 */
        if (adPermissionHelper == null) adPermissionHelper = new PermissionPopupHelper();
        // The time is already stored at this point, so a second call while the prompt is up finds
        // it and returns; onRequestPermissionsResult with 274 closes this popup.
        adPermissionHelper.showAtView2(activity, binding.rootView, "ReadPhoneState");

        /* 2.4、请求权限 */
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 274);
        Logger.log("[FragmentDeviceListV3]requestAdPermissions() permission request.");
    }


    /**
     * Synchronized with refreshCloudQueryResult, but the loop itself runs later on the UI thread
     * and reads cloudResultMap as it is then.
     */
    private synchronized void refreshAllCloudQueryResults() {
        Logger.log("FragmentDeviceListV3", "freshCloudQureyMsg() freshCloudQureyMsg: "
                + (cloudResultMap == null ? "null" : "size = " + cloudResultMap.size()));

        if (cloudResultMap == null || cloudResultMap.isEmpty()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cameras with a result but no row are skipped, and a single full redraw follows
                // the loop.
                for (int cameraId : cloudResultMap.keySet()) {
                    DeviceListItem deviceListItem = deviceAdapter.getDeviceItem(cameraId);
                    Logger.log("freshCloudQureyMsg() cameraId: " + cameraId + ", item: " + deviceListItem);
                    if (deviceListItem == null) {
                        continue;
                    }
                    Logger.log("freshCloudQureyMsg() cameraId: " + cameraId);
                    deviceListItem.setCloudResult(cloudResultMap.get(cameraId));
                }

                Logger.log("freshCloudQureyMsg() mAdapterDeviceList.notifyDataSetChanged() 8");
                deviceAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Stored per camera; checkHaveDeviceUpgradeFromLocal compares a device's available version
     * with this value.
     */
    private void saveIgnoredUpgradeVersion(int cameraId, String version) {
        String key = "ignore_upgrade_version_" + cameraId;
        activity.putStringPref(key, version);
    }


    /**
     * Single-camera form: copies that camera's result, which may be null, onto its row and redraws
     * only that row's position.
     */
    private synchronized void refreshCloudQueryResult(int cameraId) {

        Logger.debug("FragmentDeviceListV3", "freshCloudQureyMsg(int) mCloudResultMap: "
                + (cloudResultMap == null ? "null" : "size = " + cloudResultMap.size()));

        if (cloudResultMap == null || cloudResultMap.isEmpty()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceListItem deviceListItem = deviceAdapter.getDeviceItem(cameraId);
                Logger.log("freshCloudQureyMsg(int) cameraId: " + cameraId + ", item: " + deviceListItem);
                if (deviceListItem == null) {
                    return;
                }
                Logger.log("freshCloudQureyMsg(int) mCloudResultMap.get(cameraId): " + cloudResultMap.get(cameraId));
                deviceListItem.setCloudResult(cloudResultMap.get(cameraId));
                int position = deviceAdapter.indexOfItem(deviceListItem);
                deviceAdapter.notifyItemChanged(position);
            }
        });
    }


    private void ignoreDeviceUpgradeVersion(MdXmDevice mdXmDevice) {
        saveIgnoredUpgradeVersion(mdXmDevice.getDevInfo().getmCameraId(), mdXmDevice.getmHaveVersion());
    }


    /**
     * 设置无设备广告
     */
    private void setEmptyViewH5Ad(H5AdConfig config) {
        // Shows or hides the no-device ad in the empty view, based on the ad info found in the
        // config.
        H5AdInfo h5AdInfo = H5AdConfig.findH5AdInfo(config);

        if (adViewHolder == null) {
            LogUtil.i("[FragmentDeviceListV3]setEmptyH5Ad cancel, mDeviceEmptyViewHolder is null. config=[" + config + "].");
            return;
        }

        if (h5AdInfo == null) {
            LogUtil.i("[FragmentDeviceListV3]setEmptyH5Ad cancel, h5AdInfo is null. config=[" + config + "].");
            adViewHolder.adLayout.setVisibility(View.GONE);
            return;
        }

        LogUtil.i("[FragmentDeviceListV3]setEmptyH5Ad config=[" + config + "].");
        // The close button is hidden for this ad; a click opens the redirect URL, when present, in
        // the web view.
        adViewHolder.adLayout.setVisibility(View.VISIBLE);
        adViewHolder.closeButton.setVisibility(View.GONE);
        String imgUrl = h5AdInfo.getImage();
        if (imgUrl != null) {
            ImageLoader.with(getContext()).load(imgUrl).into(adViewHolder.adImage);
        }
        adViewHolder.adImage.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                LogUtil.i("[FragmentDeviceListV3]onThrottleClick() mDeviceEmptyViewHolder.vImage. h5AdInfo=[" + h5AdInfo + "].");
                String url = h5AdInfo.getRedirect();
                if (url != null) {
                    WebViewActivity.startLoadUrl(activity, url);
                }

                /* 打点 */
                LogEventEntity entity = new EventEntityBuilder(app)
                        .putString("pw_ad_type", "无设备广告")
                        .putString("pw_ad_page", "设备列表页")
                        .putString("pw_ad_id", h5AdInfo.getCid())
                        .build("pw_ad_click", System.currentTimeMillis());
                // The click event carries the ad id from the ad info.
                PwEventStatistic.getInstance().reportEvent2(entity.getEventType(), entity);
            }
        });

        /* 打点 */
        LogEventEntity entity = new EventEntityBuilder(app)
                .putString("pw_ad_type", "无设备广告")
                .putString("pw_ad_page", "设备列表页")
                .putString("pw_ad_id", h5AdInfo.getCid())
                .putBoolean("pw_result", true)
                .build("pw_ad_display", System.currentTimeMillis());
        // A display event is sent on every call that reaches here, including each repeated config
        // update.
        PwEventStatistic.getInstance().reportEvent2(entity.getEventType(), entity);
    }


    /**
     * Order state first (background), then the cached offer for the row (UI thread).
     */
    private void refreshCloudState(int cameraId) {
        Logger.log("[FragmentDeviceListV3][Cloud]freshCloudStateSingle() called, stack=[" + Logger.getStackInfo() + "].");
        refreshCloudOrderState(cameraId);
        refreshCloudQueryResult(cameraId);
    }


    /**
     * Runs syncCloudOrderState for one camera on a worker thread; nothing happens while devices is
     * null.
     */
    private void refreshCloudOrderState(int cameraId) {
        if (devices == null) return;
        Logger.debug("[FragmentDeviceListV3]freshCloudOrderState stack=" + Logger.getStackInfo());
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                DeviceListItem item = deviceAdapter.getDeviceItem(cameraId);
                syncCloudOrderState(cameraId, item);
            }
        });
    }

    private PwInfoDialog noNetDialog2;

    int listState;


    /**
     * Chooses at most one offer dialog from cloudResultMap: a forced camera is shown at once,
     * otherwise the first qualifying camera is shown if the per-user interval since the last offer
     * has passed.
     */
    private void showCloudAndValueAddDialog() {
        Logger.info("showCloudAndValueaddDialog mCloudResultMap: " + this.cloudResultMap);
        Map<Integer, XmCloudResult> map = this.cloudResultMap;
        if (map != null && !map.isEmpty()) {
            Logger.info("showCloudAndValueaddDialog mDevs: " + this.devices);
            List<MdXmDevice> deviceList = this.devices;
            if (deviceList != null && !deviceList.isEmpty()) {
                // -1 means no camera must be forced; any other id is shown without the time limit.
                int forcePopDeviceId = getForcePopDeviceId();
                int flag = 0;
                XmCloudResult result = null;
                search:
                {
                    if (forcePopDeviceId == -1) {
                        long currentTime = System.currentTimeMillis();
                        // Keys include the user id, for example SP_KEY_LAST_SHOW_DIALOG_TIME-42
                        // for user 42; saveCloudInformation writes the time key when an offer is
                        // shown.
                        long lastShowDialogTime = PrefsStore.getLong(AppContextHolder.getInstance().getApp().getApplicationContext(), String.format(Locale.getDefault(), "SP_KEY_LAST_SHOW_DIALOG_TIME-%d", this.account.getmUserId()));
                        long intervalInMinute = PrefsStore.getLong(AppContextHolder.getInstance().getApp().getApplicationContext(), String.format(Locale.getDefault(), "SP_KEY_SHOW_DIALOG_INTERVAL-%d", this.account.getmUserId()));
                        Logger.info("filterRefreshCloudAndValueAddedDevices currentTime: " + currentTime);
                        Logger.info("filterRefreshCloudAndValueAddedDevices lastShowDialogTime: " + lastShowDialogTime);
                        long elapsed = currentTime - lastShowDialogTime;
                        Logger.info("filterRefreshCloudAndValueAddedDevices (currentTime - lastShowDialogTime): " + elapsed);
                        long delay = intervalInMinute * 60000L;
                        Logger.info("filterRefreshCloudAndValueAddedDevices delay: " + delay);
                        // Example: interval 30 minutes and last shown 20 minutes ago gives elapsed
                        // 1,200,000 ms <= 1,800,000 ms, so nothing shows; with interval 0 any
                        // positive elapsed time passes.
                        if (elapsed <= delay) {
                            return;
                        }
                        // Finds the first owned, online camera in map order whose cloud offer, or
                        // else upgrade offer, has result code 0 and style 1; the labelled break
                        // leaves the whole search at the first hit.
                        for (Integer cameraId : this.cloudResultMap.keySet()) {
                            forcePopDeviceId = cameraId;
                            XmCloudResult result2 = this.cloudResultMap.get(cameraId);
                            Logger.info("showCloudAndValueaddDialog result: " + result2);
                            if (result2 == null) {
                                continue;
                            }
                            Logger.debug("FragmentDeviceListV3", "xmFindDevice: 2");
                            if (xmSystem.xmFindDevice(forcePopDeviceId) == null) {
                                continue;
                            }
                            Logger.debug("FragmentDeviceListV3", "xmFindDevice: 3");
                            if (xmSystem.xmFindDevice(forcePopDeviceId).getmOwnerType() != 0) {
                                continue;
                            }
                            Logger.info("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog mDevs.size(): " + this.devices.size());
                            for (MdXmDevice device : this.devices) {
                                if (device.getDevInfo().getmCameraId() == forcePopDeviceId) {
                                    Logger.info("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog device.isOnline(): " + device.isOnline());
                                    if (device.isOnline()) {
                                        if (result2.getCloud() != null && result2.getCloud().getResult_code() == 0 && result2.getCloud().getStyle() == 1) {
                                            result = result2;
                                            flag = 1;
                                            break search;
                                        }
                                        if (result2.getUpdate() != null && result2.getUpdate().getResult_code() == 0 && result2.getUpdate().getStyle() == 1) {
                                            result = result2;
                                            flag = 2;
                                            break search;
                                        }
                                        // An online camera with no showable offer ends the device
                                        // scan for it and the next camera is tried.
                                        break;
                                    }
                                }
                            }
                        }
                        // Reached only when no camera qualified; flag is still 0, so nothing is
                        // shown.
                        forcePopDeviceId = 0;
                    } else {
                        // Forced camera: a cloud part wins regardless of its style or result code,
                        // otherwise an upgrade part with result code 0, otherwise nothing is
                        // shown.
                        XmCloudResult cloudResult2 = this.cloudResultMap.get(forcePopDeviceId);
                        if (cloudResult2.getCloud() != null) {//云存储活动优先
                            result = cloudResult2;
                            flag = 1;
                        } else if (cloudResult2.getUpdate() != null && cloudResult2.getUpdate().getResult_code() == 0) {
                            result = cloudResult2;
                            flag = 2;
                        } else {
                            forcePopDeviceId = 0;
                        }
                    }
                }
                logging.Logger.log("FragmentDeviceListV3", "showCloudAndValueaddDialog flag:" + flag);
                if (flag == 1) {
                    showCloudDialog(forcePopDeviceId, result);
                    return;
                }
                if (flag == 2) {
                    showCloudUpdateDialog(forcePopDeviceId, result);
                }
            }
        }
    }


    /**
     * Shows the image ad dialog at most once per interval for this user and ad position, and never
     * twice at the same time.
     */
    private void showImageDialogH5Ad(H5AdConfig config) {
        H5AdInfo h5AdInfo = H5AdConfig.findH5AdInfo(config);
        if (h5AdInfo == null) {
            LogUtil.i("[FragmentDeviceListV3]setImageDialogH5Ad cancel, h5AdInfo is null. config=[" + config + "].");
            return;
        }

        int userId = viewModel.getUserId();
        long now = System.currentTimeMillis();
        String adPosition = config.getAdPosition();


        long last = AdSettings.getLastShown(app, userId, adPosition);
        int intervalMinutes = h5AdInfo.getIntervalMinutesInt();

        // The absolute difference counts a clock moved backwards as elapsed time too.
        long diff = Math.abs(now - last);

        // Whole minutes, truncated. Example: interval 60; last shown 45 min ago gives 45 <= 60 and
        // returns, 90 min ago shows; an interval of 0 or less never limits.
        long delayTime = diff / 60000L;

        if (intervalMinutes > 0 && delayTime <= intervalMinutes) {
            LogUtil.i("[FragmentDeviceListV3]setImageDialogH5Ad cancel, last=[" + last + "], intervalMinutes=[" + intervalMinutes + "], config=[" + config + "].");
            return;
        }

        LogUtil.i("[FragmentDeviceListV3]setImageDialogH5Ad last=[" + last + "], intervalMinutes=[" + intervalMinutes + "], data=[" + h5AdInfo + "].");

        FragmentManager fragmentManager = getChildFragmentManager();
        // A dialog already attached under this tag stops a second one being stacked on it.
        Fragment fragment = fragmentManager.findFragmentByTag("H5_AD_IMAGE_DIALOG");
        if (fragment != null) {
            LogUtil.i("[FragmentDeviceListV3]setImageDialogH5Ad cancel, existed=[" + fragment + "].");
            return;
        }
        DialogFragment dialog = H5AdImageDialog.newInstance(config);
        dialog.show(fragmentManager, "H5_AD_IMAGE_DIALOG");

        // The shown time is saved right after showing, which starts the next interval.
        AdSettings.setLastShown(app, userId, adPosition, System.currentTimeMillis());
        LogUtil.i("[FragmentDeviceListV3]setImageDialogH5Ad dialog show, dialog=[" + dialog + "].");

        // 事件上报
        LogEventEntity eventEntity = new EventEntityBuilder(app)
                .putString("pw_ad_type", "\u56fe\u7247\u5f39\u7a97\u5e7f\u544a")
                .putString("pw_ad_page", "\u8bbe\u5907\u5217\u8868\u9875")
                .putString("pw_ad_id", h5AdInfo.getCid())
                .putBool("pw_result", true)
                .putLong("pw_ad_display", System.currentTimeMillis());
        PwEventStatistic.getInstance().reportEvent2(eventEntity.getEventType(), eventEntity);
    }


    /**
     * Callers in this class pass a camera id; the work itself runs in FwParamsRunnable on a worker
     * thread.
     */
    final void refreshDevice(int index) {
        refreshCount++;
        FetchTask.submit(new FwParamsRunnable(this, index));
    }


    /**
     * Joins the uuids of 4G-capable cameras with commas, for example u1,u2 for two cameras, and
     * passes that string with those devices to load4GParams; with none, an empty string and list
     * are still passed.
     */
    private void get4gCardInfo2() {
        if (this.devices == null || this.devices.isEmpty()) {
            return;
        }
        List<String> uuidList = new ArrayList<>();
        List<MdXmDevice> devices = new ArrayList<>();
        Logger.info("get4gCardInfo() mDevs.size(): " + this.devices.size());
        for (MdXmDevice device : this.devices) {
            Logger.debug("FragmentDeviceListV3", "onSuc: xmCheckFeature 10");
            Logger.info("get4gCardInfo() device.uuid: " + device.getDevInfo().getmUuid() + ", device.cameraId: " + device.getDevInfo().getmCameraId());
            if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, device.getDevInfo().getmCameraId())) {
                uuidList.add(device.getDevInfo().getmUuid());
                devices.add(device);
            }
        }
        String tmpUuidList = "";
        for (int i = 0; i < uuidList.size(); i++) {
            tmpUuidList = tmpUuidList + uuidList.get(i);
            if (i != uuidList.size() - 1) {
                tmpUuidList = tmpUuidList + ",";
            }
        }
        Logger.info("get4gCardInfo() devices.size(): " + devices.size());
        load4GParams(tmpUuidList, devices);
    }


    /**
     * Inserts the top ad at position 0 only when the adapter already holds rows, then scrolls to
     * the top so it is visible.
     */
    private void showTopH5Ad(H5AdConfig config) {
        H5AdInfo h5AdInfo = H5AdConfig.findH5AdInfo(config);
        if (h5AdInfo == null) {
            LogUtil.i("[FragmentDeviceListV3]setTopH5Ad ignore item=[" + config + "].");
            return;
        }

        int size = ListUtils.size(deviceAdapter.getData());
        if (size <= 0) {
            LogUtil.i("[FragmentDeviceListV3]setTopH5Ad ignore, size=[" + size + "], item=[" + config + "].");
            return;
        }
        deviceAdapter.addData(0, config);
        binding.deviceRecycler.scrollToPosition(0);
        LogUtil.i("[FragmentDeviceListV3]setTopH5Ad addData size=[" + size + "], item=[" + config + "].");

        // 事件上报
        LogEventEntity eventEntity = new EventEntityBuilder(app)
                .putString("pw_ad_type", "\u9876\u90e8\u5e7f\u544a")
                .putString("pw_ad_page", "\u8bbe\u5907\u5217\u8868\u9875")
                .putString("pw_ad_id", h5AdInfo.getCid())
                .putBool("pw_result", true)
                .putLong("pw_ad_display", System.currentTimeMillis());
        PwEventStatistic.getInstance().reportEvent2(eventEntity.getEventType(), eventEntity);
    }


    /**
     * The uuid string limits which fetched entries merge4GDeviceParams copies; the map is
     * recreated if it had been set to null.
     */
    private void load4GParams(String str, List<MdXmDevice> devices) {

        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                Map<String, Xm4GDeviceParam> params = BizCloudStoreUtil.fetch4GDeviceParams(FragmentDeviceListV3.this.activity, devices);
                if (device4GParams == null) {
                    device4GParams = new HashMap<>();
                }
                merge4GDeviceParams(device4GParams, params, str);
            }
        });

    }


    /**
     * Sends the LED parameters. Success stores ledMode on the row and redraws with 113; either
     * result closes the loading view through a V2MainActivity cast of getActivity.
     */
    final void setLedControl(final int cameraId, XmLampControl lampControl, final int ledMode) {
        xmSystem.xmGetInfoManager(cameraId).xmSetIPCledCommomparas(lampControl, new OnXmSimpleListener() {
            public void onErr(XmErrInfo err) {
                ToastUtil.show(FragmentDeviceListV3.this.getActivity(), R.string.set_fail);
                ((V2MainActivity) FragmentDeviceListV3.this.getActivity()).closeLoading();
            }

            public void onSuc() {
                ((V2MainActivity) FragmentDeviceListV3.this.getActivity()).closeLoading();
                final DeviceListItem item = FragmentDeviceListV3.this.deviceAdapter.getDeviceItem(cameraId);
                if (item == null) {
                    return;
                }
                item.ledCtrlMode = ledMode;
                ToastUtil.show(FragmentDeviceListV3.this.getActivity(), R.string.set_suc);
                FragmentDeviceListV3.this.handler20.sendEmptyMessage(113);
            }
        });
    }


    /**
     * Reads a LAN-found camera's LED parameters, only when it has a row and the Lamp_D feature;
     * the LAN manager is connected first (type 2 with IP, TCP port and id) and the query runs in
     * its success callback.
     */
    private void fetchLedCommonParams(final XmDevice xmDevice) {
        DeviceListItem item = this.deviceAdapter.getDeviceItem(xmDevice.getmCameraId());
        if (item != null) {
            Logger.debug("FragmentDeviceListV3", "onSuc: xmCheckFeature 9");
            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Lamp_D, xmDevice.getmCameraId())) {
                final OnXmListener<XmLampControl> tmpListener = new LedModeListener(this, xmDevice, item);
                xmSystem.xmSetLanMgrConnect(new XmMgrBaseConnect(2, xmDevice.getmIpcIp(), xmDevice.getmIpcTcpPort(), xmDevice.getmCameraId()), new OnXmSimpleListener() {
                    public void onSuc() {
                        FragmentDeviceListV3.this.xmSystem.xmGetInfoManager(xmDevice.getmCameraId()).xmGetIPCledCommomparas(tmpListener);
                    }

                    public void onErr(XmErrInfo err) {
                        ToastUtil.show(FragmentDeviceListV3.this.getActivity(), R.string.communication_failed);
                    }
                });
            }
        }
    }


    /**
     * Stores the given value as the last notification-permission request;
     * checkNotificationPermission passes the current time in ms.
     */
    private void saveNotificationPermissionRequest(Application application, long currentHour) {
        if (activity == null) {
            return;
        }
        activity.putLongPref("sp_notification_permission_request", currentHour);
    }


    /**
     * Reads the LED mode of each online, unshared Lamp_D camera that has a row, from a worker
     * thread; message 113 redraws before the loop and after every answer.
     */
    private void refreshLedCtrlMode() {
        logging.Logger.log("FragmentDeviceListV3", "freshLedCtrlMode " + logging.Logger.getLogLevel());
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                if (FragmentDeviceListV3.this.devices == null) {
                    return;
                }
                FragmentDeviceListV3.this.handler20.sendEmptyMessage(113);
                for (int i = 0; i < FragmentDeviceListV3.this.devices.size(); i++) {
                    if (FragmentDeviceListV3.this.devices.get(i).isOnline() && !FragmentDeviceListV3.this.devices.get(i).getDevInfo().isShared()) {
                        final int cameraId = FragmentDeviceListV3.this.devices.get(i).getDevInfo().getmCameraId();
                        final DeviceListItem item = FragmentDeviceListV3.this.deviceAdapter.getDeviceItem(cameraId);
                        if (item == null) {
                            continue;
                        }
                        Logger.debug("FragmentDeviceListV3", "onSuc: xmCheckFeature 8");
                        if (FragmentDeviceListV3.this.xmSystem.xmCheckFeature(XmFeatureAction.Feature_Lamp_D, cameraId)) {
                            final OnXmListener<XmLampControl> tmpListener = new OnXmListener<XmLampControl>() {
                                // Retries on error: the counter goes 3, 2, 1, 0 as three more
                                // requests are posted one second apart, so at most four requests
                                // in all per camera.
                                int retry = 3;
                                // Keeps a reference to this listener so each retry reuses it and
                                // its shared counter.
                                OnXmListener<XmLampControl> tmpListener = this;

                                public void onSuc(XmLampControl lampControl) {
                                    logging.Logger.log("FragmentDeviceListV3", "xmGetIPCledCommomparas mLedCtrlMode:" + lampControl.getValue(1));
                                    // Value index 1 of the lamp parameters is taken as the row's
                                    // mode.
                                    item.ledCtrlMode = lampControl.getValue(1);
                                    FragmentDeviceListV3.this.handler20.sendEmptyMessage(113);
                                }

                                public void onErr(XmErrInfo err) {
                                    FragmentDeviceListV3.this.handler20.sendEmptyMessage(113);
                                    if (this.retry-- > 0) {
                                        FragmentDeviceListV3.this.handler20.postDelayed(new Runnable() {
                                            public void run() {
                                                FragmentDeviceListV3.this.xmSystem.xmGetInfoManager(cameraId).xmGetIPCledCommomparas(tmpListener);
                                            }
                                        }, 1000);
                                    }
                                }
                            };
                            logging.Logger.log("FragmentDeviceListV3", "freshLedCtrlMode 4");
                            FragmentDeviceListV3.this.xmSystem.xmGetInfoManager(cameraId).xmGetIPCledCommomparas(tmpListener);
                        }
                    }
                }
            }
        });
    }


    /**
     * Waits four seconds on a worker thread, then sends the phone's timezone type chosen from
     * XmTimezone.TimeZoneArrays; the answer is not used.
     */
    private void syncTimezone(final XmDevice xmDevice) {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(4000);
                    int timeZoneType = TimezoneUtils.getZoneType(XmTimezone.TimeZoneArrays);
                    Logger.info("timeZoneType:" + timeZoneType);
                    XmTimezone xmTimezone = new XmTimezone();
                    xmTimezone.setZoneType(timeZoneType);
                    FragmentDeviceListV3.this.xmSystem.xmGetInfoManager(xmDevice.getmCameraId()).xmSetTimezoneType(new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                        }

                        @Override
                        public void onErr(XmErrInfo err) {
                        }
                    }, xmTimezone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Shows a dialog for the first uuid still marked false, in HashMap order. The dialog's confirm
     * calls back here, so queued uuids are shown one after another.
     */
    private void showNext4GCardChangedDialog() {
        String tmpUuid = "";
        Iterator<String> it = this.fourGChangeCache.keySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            String tmpUuid1 = it.next();
            Logger.info("show4GCardChangedDialog key: " + tmpUuid1);
            if (!fourGChangeCache.get(tmpUuid1)) {
                tmpUuid = tmpUuid1;
                break;
            }
        }
        Logger.info("show4GCardChangedDialog uuid: " + tmpUuid);
        // An empty string means no uuid is waiting.
        if (tmpUuid.equals("")) {
            return;
        }
        show4GCardChangedDialog(tmpUuid);
    }


    /**
     * Reads each 4G camera's card record from the camera on a worker thread, with one retry two
     * seconds after a null read, stores it by uuid and sets it as the row's default 4G record.
     */
    private void get4gCardInfoFromIpc() {
        if (this.devices == null || this.devices.isEmpty()) {
            return;
        }
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                Logger.info("get4gCardInfoFromIPC() mDevs.size(): " + FragmentDeviceListV3.this.devices.size());
                for (int i = 0; i < FragmentDeviceListV3.this.devices.size(); i++) {
                    int cameraId = FragmentDeviceListV3.this.devices.get(i).getDevInfo().getmCameraId();
                    Logger.debug("FragmentDeviceListV3", "onSuc: xmCheckFeature 11");
                    Logger.info("get4gCardInfoFromIPC() device.uuid: " + FragmentDeviceListV3.this.devices.get(i).getDevInfo().getmUuid() + ", device.cameraId: " + cameraId);
                    if (FragmentDeviceListV3.this.xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, cameraId)) {
                        Xm4GDeviceParam param = FragmentDeviceListV3.this.xmSystem.xmGetInfoManager(cameraId).XmGet4gDeviceParams(FragmentDeviceListV3.this.xmSystem.xmGetCurAccount().getmUserId());
                        if (param == null) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            param = FragmentDeviceListV3.this.xmSystem.xmGetInfoManager(cameraId).XmGet4gDeviceParams(FragmentDeviceListV3.this.xmSystem.xmGetCurAccount().getmUserId());
                        }
                        if (param != null) {
                            logging.Logger.log("is4GEnable", "param!=null:" + param.getCgsn() + "," + param.getImsi());
                            synchronized (FragmentDeviceListV3.this.ipc4GDevInfo) {
                                Logger.info("get4gCardInfoFromIPC() m4GDevInfoFromIPC.put device.uuid:" +
                                        FragmentDeviceListV3.this.devices.get(i).getDevInfo().getmUuid() + ", device.camera:" + FragmentDeviceListV3.this.devices.get(i).getDevInfo().getmCameraId() + ", param.imsi:" + param.getImsi() + ", param.cgsn" + param.getCgsn());
                                FragmentDeviceListV3.this.ipc4GDevInfo.put(FragmentDeviceListV3.this.devices.get(i).getDevInfo().getmUuid(), param);
                            }
                        } else {
                            logging.Logger.log("is4GEnable", "param==null");
                        }
                    }
                }
                // The row update walks every stored uuid, not only this pass's, under the same
                // lock the writes use.
                synchronized (FragmentDeviceListV3.this.ipc4GDevInfo) {
                    for (String uuid : FragmentDeviceListV3.this.ipc4GDevInfo.keySet()) {
                        int cameraId = FragmentDeviceListV3.this.getCameraIdByUuid(uuid);
                        if (cameraId != 0) {
                            DeviceListItem item = FragmentDeviceListV3.this.deviceAdapter.getDeviceItem(cameraId);
                            if (item != null) {
                                item.setFourGParamDefault(FragmentDeviceListV3.this.ipc4GDevInfo.get(uuid));
                            }
                        }
                    }
                }
                FragmentDeviceListV3.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info("mAdapterDeviceList.notifyDataSetChanged() 2");
                        FragmentDeviceListV3.this.deviceAdapter.notifyDataSetChanged();
                    }
                });
            }
        });


    }



    @SuppressLint("StringFormatInvalid")
    private void show4GCardChangedDialog(final String uuid) {
        // A uuid no longer in the list gives 0 and nothing is shown, leaving its entry false.
        int cameraId = getCameraIdByUuid(uuid);
        if (cameraId == 0) {
            return;
        }
        Logger.debug("FragmentDeviceListV3", "xmFindDevice: 6");
        String cameraName = xmSystem.xmFindDevice(cameraId).getmName();
        final PwInfoDialog dialog = new PwInfoDialog(this.activity);
        dialog.setTitle(R.string.dialog_title);
        Object[] objArr = {cameraName};
        dialog.setMessage(String.format(AppContextHolder.getInstance().getApp().getResources().getString(R.string.ipc_4g_card_changed_cannot_continue_to_use), objArr));
        dialog.prepare();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
            public void onConfirm() {
                FragmentDeviceListV3.this.showNext4GCardChangedDialog();
            }
        });
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Marked true on the UI thread just before showing, so the next tick or confirm
                // does not pick the same uuid.
                FragmentDeviceListV3.this.fourGChangeCache.put(uuid, true);
                dialog.show();
            }
        });
    }


    /**
     * Turns the on-disk LAN cache for this user into offline rows; a missing or unreadable cache
     * gives an empty list.
     */
    private List<DeviceListItem> fetchCachedDeviceItems() {
        List<XmDevice> cachedDevices;
        List<DeviceListItem> deviceItems = new ArrayList<>();
        Object data = CacheUtil.readObject(StoragePaths.getLanDevicesDir(this.account.getmUserId() + ""));
        cachedDevices = null;
        if (data != null) {
            try {
                cachedDevices = (List) data;
            } catch (Exception ignored) {
            }
        }
        if (cachedDevices != null) {
            for (XmDevice cachedDevice : cachedDevices) {
                deviceItems.add(new DeviceListItem(new MdXmDevice(cachedDevice, false, "", "", 0, false)));
            }
        }
        return deviceItems;
    }


    /**
     * Carries a device and its upgrade text from checkDeviceUpgrade to handler message 101.
     */
    private class DeviceMessage {
        MdXmDevice device;
        String title;
        String content;
    }


    private PwInfoDialog fourthInfoDialog;

    private PwInfoDialog infoDialog3;


    private PwInfoDialog thirdInfoDialog;


    /**
     * Asks the server for the camera's cloud order. A provider id above 0 opens the cloud page
     * with request 102; zero, a negative id or an error shows the not-online toast.
     */
    final void openDevCloudIfOnline(final int cameraId) {
        activity.showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo result) {
                activity.closeLoading();
                if (result.getCloud_provider_id() <= 0) {
                    ToastUtil.show(activity, R.string.camera_is_not_online);
                    return;
                }

                Intent intent = new Intent(getActivity(), DevCloudActivity.class);
                intent.putExtra("device_camera_id", cameraId);
                startActivityForResult(intent, 102);
                ActivityHelper.applyTransition(getActivity());
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                activity.closeLoading();
                ToastUtil.show(activity, R.string.camera_is_not_online);
            }
        });
    }


    /**
     * Shows a cloud offer. With an image URL the image is cached under files/CloudImage by the
     * URL's last path part, e.g. .../img/offer.png becomes CloudImage/offer.png, and downloaded
     * first if missing; a failed download falls back to the text dialog. Confirm marks the offer
     * and opens purchase, cancel only marks it.
     */
    private void showCloudDialog(int cameraId, XmCloudResult XmCloudResult) {
        TraceLog.info("showCloudDialog XmCloudResult: " + XmCloudResult);
        if (XmCloudResult == null) {
            return;
        }
        String url = XmCloudResult.getCloud().getStyle_1_image();
        TraceLog.debug("FragmentDeviceListV3", "showCloudDialog url: " + url);
        boolean useImageDialog = !TextUtils.isEmpty(url);
        if (useImageDialog) {
            // The file name keeps only the text after the last separator, so two URLs ending in
            // the same name share one cached file.
            String fileName = StoragePaths.getFilesDir() + File.separator + "CloudImage" + File.separator + url.substring(url.lastIndexOf(File.separator) + 1);
            TraceLog.debug("FragmentDeviceListV3", "showCloudDialog fileName: " + fileName);
            TraceLog.info("showCloudDialog fileName: " + fileName);
            File file = new File(fileName);
            TraceLog.debug("FragmentDeviceListV3", "showCloudDialog file.exists(): " + file.exists());
            TraceLog.info("showCloudDialog file.exists(): " + file.exists());
            if (!file.exists()) {
                FileDownloader.download(url, fileName, new FileDownloader.FileDownloadListener() {
                    @Override
                    public void progress(int i) {

                    }

                    @Override
                    public void onSuc() {
                        try {
                            LogUtil.i("[showCloudDialog] Image download success, URL: " + url + ", filePath: " + fileName);
                            // 检查文件是否存在
                            File downloadedFile = new File(fileName);
                            if (downloadedFile.exists()) {
                                LogUtil.i("[showCloudDialog] Downloaded file exists, size: " + downloadedFile.length() + " bytes");
                            } else {
                                LogUtil.e("[showCloudDialog] Downloaded file does not exist: " + fileName);
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showCloudImageDialog(fileName, XmCloudResult.getCloud(), new com.pelrelio.widget.dialog.DialogConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            refreshCloudInfo(cameraId, false, true);
                                        }
                                    }, new com.pelrelio.widget.dialog.DialogCancelListener() {
                                        @Override
                                        public void onCancel() {
                                            refreshCloudInfo(cameraId, false, false);
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            LogUtil.i("[showCloudDialog] onSuc " + e);
                        }
                    }

                    @Override
                    public void onFail(int i) {
                        LogUtil.e("[showCloudDialog] Image download failed, URL: " + url + ", filePath: " + fileName);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showCloudInfoDialog(XmCloudResult.getCloud(), new com.pelrelio.widget.dialog.DialogConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        refreshCloudInfo(cameraId, false, true);
                                    }
                                }, new com.pelrelio.widget.dialog.DialogCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        refreshCloudInfo(cameraId, false, false);
                                    }
                                });
                            }
                        });
                        TraceLog.debug("FragmentDeviceListV3", "showCloudDialog onFail");
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCloudImageDialog(fileName, XmCloudResult.getCloud(), new com.pelrelio.widget.dialog.DialogConfirmListener() {
                            @Override
                            public void onConfirm() {
                                refreshCloudInfo(cameraId, false, true);
                            }
                        }, new com.pelrelio.widget.dialog.DialogCancelListener() {
                            @Override
                            public void onCancel() {
                                refreshCloudInfo(cameraId, false, false);
                            }
                        });
                        TraceLog.debug("FragmentDeviceListV3", "showCloudDialog file.exists() true");
                    }
                });
            }
        } else {
            showCloudInfoDialog(XmCloudResult.getCloud(), new com.pelrelio.widget.dialog.DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    refreshCloudInfo(cameraId, false, true);
                }
            }, new com.pelrelio.widget.dialog.DialogCancelListener() {
                @Override
                public void onCancel() {
                    refreshCloudInfo(cameraId, false, false);
                }
            });
        }
    }


    /**
     * Returns the first owned, online camera, in map order, whose cloud offer has priority 1, or
     * -1. Shown offers get priority 0 in saveCloudInformation, so a forced offer appears once.
     */
    private int getForcePopDeviceId() {
        if (cloudResultMap == null || cloudResultMap.isEmpty()) {
            LogUtil.i("[FragmentDeviceListV3]getForcePopDialogDeviceId mCloudResultMap is null or empty");
            return -1;
        }
        for (Map.Entry<Integer, XmCloudResult> next : cloudResultMap.entrySet()) {
            int cameraId = next.getKey();
            XmCloudResult cloudResult = next.getValue();
            if (cloudResult == null) {
                LogUtil.i("[FragmentDeviceListV3]getForcePopDialogDeviceId cloudResult is null, cameraId: " + cameraId);
                continue;
            }

            // 检查是否是分享设备
            XmDevice xmDevice = xmSystem.xmFindDevice(cameraId);
            if (xmDevice == null) {
                LogUtil.i("[FragmentDeviceListV3]getForcePopDialogDeviceId xmFindDevice return null for cameraId: " + cameraId);
                continue;
            }
            if (xmDevice.getmOwnerType() != 0) { // 0表示自己的设备，1表示分享的设备
                LogUtil.i("[FragmentDeviceListV3]getForcePopDialogDeviceId xmDevice is not owner device for cameraId: " + cameraId);
                continue;
            }

            // 检查设备状态
            if (devices == null || devices.isEmpty()) {
                LogUtil.i("[FragmentDeviceListV3]getForcePopDialogDeviceId mDevs is null or empty, cameraId: " + cameraId);
                continue;
            }

            for (MdXmDevice dev : devices) {
                if (dev.getDevInfo().getmCameraId() != cameraId) {
                    continue;
                }
                LogUtil.i("[FragmentDeviceListV3]getForcePopDialogDeviceId cameraId: " + cameraId + ", online: " + dev.isOnline());
                if (dev.isOnline()) {
                    LogUtil.i("[FragmentDeviceListV3]getForcePopDialogDeviceId online cameraId: " + cameraId + ", cloudResult: " + cloudResult);
                    // An entry without a cloud part is not forced.
                    if (cloudResult.getCloud() != null && cloudResult.getCloud().getPriority() == 1) {
                        return cameraId;
                    }
                    // An online camera without a priority-1 cloud offer ends the device scan for
                    // that camera.
                    break;
                }
            }
        }
        return -1;
    }


    /**
     * Posted 100 ms later on the handler. One image dialog is reused with its listeners replaced
     * each time, and the results are saved with saveCloudInformation once it shows.
     */
    final void showCloudImageDialog(String path, XmCloudInformation cloudInformation, com.pelrelio.widget.dialog.DialogConfirmListener confirmListener, com.pelrelio.widget.dialog.DialogCancelListener cancelListener) {
        Logger.debug("FragmentDeviceListV3", "showCloudInformationDialog:");
        handler20.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imageDialog == null) {
                    imageDialog = new PwImageDialog(activity);
                }
                imageDialog.setImageUrl(path);
                imageDialog.setConfirmListener(confirmListener);
                imageDialog.setCancelListener(cancelListener);
                imageDialog.show();

                saveCloudInformation(cloudInformation);
            }
        }, 100);
    }


    private long getNotificationPermissionRequest(Application application) {
        if (activity == null) {
            return 0;
        }
        return activity.getLongPref("sp_notification_permission_request");
    }


    /**
     * Text-dialog form with the same delay, reuse and saving; the message comes from the offer's
     * style-1 text.
     */
    final void showCloudInfoDialog(XmCloudInformation cloudInformation, com.pelrelio.widget.dialog.DialogConfirmListener confirmListener, com.pelrelio.widget.dialog.DialogCancelListener cancelListener) {
        Logger.debug("FragmentDeviceListV3", "showCloudInformationDialog:");
        handler20.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cloudInfoDialog == null) {
                    cloudInfoDialog = new PwInfoDialog(activity);
                }
                cloudInfoDialog.setTitle(R.string.dialog_title);
                cloudInfoDialog.setContentText(cloudInformation.getStyle_1_msg());
                cloudInfoDialog.setConfirmButton(R.string.confirm, confirmListener);
                cloudInfoDialog.setCancelButton(R.string.cancel, cancelListener);
                cloudInfoDialog.show();

                saveCloudInformation(cloudInformation);
            }
        }, 100);
    }


    /**
     * Opens the 4G purchase page after gathering both card records: the server record from cache
     * or a fresh fetch, and the camera record from cache or, for an online device, the camera.
     * Both present, different and the device offline shows an offline toast and stops. A missing
     * camera record is sent as empty IMSI and CGSN.
     */
    final void openStoragePurchase(final MdXmDevice device) {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                activity.showLoading();
                XmDevice xmDevice = device.getDevInfo();
                Xm4GDeviceParam deviceParam = device4GParams.get(xmDevice.getmUuid());
                Xm4GDeviceParam deviceParamInfo = ipc4GDevInfo.get(xmDevice.getmUuid());
                if (deviceParam == null) {
                    List<MdXmDevice> list = new ArrayList<>();
                    list.add(device);
                    Map<String, Xm4GDeviceParam> map = BizCloudStoreUtil.fetch4GDeviceParams(activity, list);
                    deviceParam = map.get(xmDevice.getmUuid());
                    if (deviceParam != null) {
                        // A freshly fetched server record is merged into the cache and onto the
                        // row.
                        merge4GDeviceParams(device4GParams, map, xmDevice.getmUuid());
                    }
                }

                if (deviceParamInfo == null && device.isOnline()) {
                    deviceParamInfo = xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId())
                            .XmGet4gDeviceParams(xmSystem.xmGetCurAccount().getmUserId());
                }
                if (deviceParam != null && deviceParamInfo != null) {
                    if (!deviceParam.getImsi().equals(deviceParamInfo.getImsi()) || (!deviceParam.getCgsn().equals(deviceParamInfo.getCgsn()))) {
                        if (!device.isOnline()) {
                            ToastUtil.showLong(activity, R.string.offline);
                            activity.closeLoading();
                            return;
                        }
                    }
                }

                if (deviceParamInfo == null) {
                    deviceParamInfo = new Xm4GDeviceParam();
                    deviceParamInfo.setImsi("");
                    deviceParamInfo.setCgsn("");
                }

                activity.closeLoading();
                Intent intent = new Intent(activity, ActivityCloudStoragePurchase.class);
                intent.putExtra("device_camera_id", device.getDevInfo().getmCameraId());
                intent.putExtra("sp_key_cloud_sign", 0);
                intent.putExtra("Mall_4G", true);
                intent.putExtra("IMSI", deviceParamInfo.getImsi());
                intent.putExtra("CGSN", deviceParamInfo.getCgsn());
                intent.putExtra("OnLine", device.isOnline());
                activity.startActivity(intent);
                activity.applyExitTransition();
            }
        });
    }


    private PwInfoDialog eleventhInfoDialog;


    /**
     * Owner type 1 shows the stop-sharing text and, on confirm, removes this user from the share;
     * other types delete the device from the account.
     */
    final void showUnbindDialog(int cameraId) {
        int content = R.string.continue_to_unbind_the_camera;
        XmDevice xmDevice = deviceManager.getDeviceByCameraId(cameraId).getDevInfo();
        if (xmDevice.getmOwnerType() == 1) {
            content = R.string.present_camera_will_be_relieve_share;
        }
        infoDialog2 = activity.createInfoDialog(R.string.dialog_title, content, null, null, new com.pelrelio.widget.dialog.DialogConfirmListener() {
            @Override
            public void onConfirm() {
                TraceLog.info("==mDeviceUnbindDialog== ");
                MdXmDevice mdXmDevice = deviceManager.getDeviceByCameraId(cameraId);
                if (mdXmDevice == null) {
                    return;
                }
                boolean isFriendDev = false;
                XmDevice xmDevice = mdXmDevice.getDevInfo();
                if (xmDevice.getmOwnerType() == 1) {
                    // Friend Device
                    isFriendDev = true;
                }
                if (isFriendDev) {
                    removeShareUser(cameraId, account.getmUserId());
                } else {
                    TraceLog.debug("serverCode", "DeviceUnBind: 2");
                    deleteDevice(mdXmDevice.getDevInfo());
                }
            }
        }, null);
        infoDialog2.show();
    }


    /**
     * Opens manual binding with request (0, 1) and no next step; the result only has its result
     * code looked up.
     */
    final void startManualBind() {
        RequestBindBase request = new RequestBindBase(0, 1);
        request.setNeedNext(false);
        ActivityNavigator.launchManualBindDetail((BaseActivity) getActivity(), request, new BaseActivity.ActivityResultListener() {

            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                ActivityNavigator.ordinalOf(ResultCode.RESULT_BIND_MANUAL_NEXT);
            }
        });
    }


    /**
     * Code 100 (an announcement with an upgrade) shows its title and text; code 101 shows the
     * generic upgrade tip. In both, confirm opens settings for upgrade and the extra buttons play
     * on at step 2 or stop the device; only code 100 also saves the version as ignored.
     */
    private void showUpgradeDialog(final DeviceMessage deviceMessage, int code) {
        thirdInfoDialog = new PwInfoDialog(activity);
        if (code == 100) {
            thirdInfoDialog.hideCloseButton();
            thirdInfoDialog.setTitleText(deviceMessage.title)
                    .setContentText(deviceMessage.content);
            thirdInfoDialog.setConfirmButton(R.string.goto_upgrade, new com.pelrelio.widget.dialog.DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    openDeviceSettingForUpgrade(deviceMessage.device);
                }
            });
            thirdInfoDialog.setExtraButton(R.string.resume_play, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickDevToPlay(deviceMessage.device, 2);
                }
            });
            thirdInfoDialog.setExtraButton(R.string.upgrade_app_nomore, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    thirdInfoDialog.dismiss();
                    deviceManager.stopDevice(deviceMessage.device.getDevInfo().getmCameraId());
                    ignoreDeviceUpgradeVersion(deviceMessage.device);
                }
            });
        } else if (code == 101) {
            thirdInfoDialog.hideCloseButton();
            thirdInfoDialog.setContent(R.string.upgrade_ipc_tip);
            thirdInfoDialog.setConfirmButton(R.string.confirm, new com.pelrelio.widget.dialog.DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    openDeviceSettingForUpgrade(deviceMessage.device);
                }
            });
            thirdInfoDialog.setExtraButton(R.string.resume_play, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickDevToPlay(deviceMessage.device, 2);
                }
            });
            thirdInfoDialog.setExtraButton(R.string.upgrade_app_nomore, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    thirdInfoDialog.dismiss();
                    deviceManager.stopDevice(deviceMessage.device.getDevInfo().getmCameraId());
                }
            });
        }
        thirdInfoDialog.show();
    }


    private void startAddDevice() {
        // The reset flag and uuid are cleared before the permission check, so they are cleared even
        // when adding is refused.
        app.setResetting(false);
        app.setResetUuid(null);
        boolean permission = xmSystem.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev);
        if (!permission) {
            ToastUtil.showLong(getActivity(), R.string.you_do_not_have_this_permission);
            return;
        }
        // After the device-type chooser returns, one second later the LAN search restarts and LED
        // modes refresh; result codes 101 or 1 also refresh 4G data and restart the card-change
        // timer.
        ActivityNavigator.launchChooseDeviceType(activity, new BaseActivity.ActivityResultListener() {

            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                handler20.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (deviceManager != null) {
                            TraceLog.debug("FragmentDeviceListV3", "onReceive mMonitor.refresh(): 6");
                            deviceManager.searchLanDevices();
                        }
                        refreshLedCtrlMode();

                    }
                }, 1000);
                if (resultCode == 101 || resultCode == 1) {
                    refreshCloudStatesThrottled();
                    startTimer();
                }
            }
        });
    }


    /**
     * Confirm connects the LAN manager to the camera with a ten-second timeout (message 115 toasts
     * and hides loading); either answer removes that timeout first. Success opens the AP settings
     * page on the main handler.
     */
    private void showApPasswordDialog(final XmDevice device) {
        if (apPasswordDialog == null) {
            apPasswordDialog = new PwInfoDialog(activity);
        }
        apPasswordDialog.setTitle(R.string.dialog_title);
        apPasswordDialog.setContent(R.string.you_has_not_set_ap_psw);
        apPasswordDialog.setCancelButton(R.string.cancel, null);
        apPasswordDialog.setConfirmButton(R.string.app_setting, new com.pelrelio.widget.dialog.DialogConfirmListener() {
            @Override
            public void onConfirm() {
                final XmMgrBaseConnect lanMgrConnect = new XmMgrBaseConnect(2,
                        device.getmIpcIp(), device.getmIpcTcpPort(), device.getmCameraId());
                activity.showLoading();
                handler20.sendEmptyMessageDelayed(115, 10 * 1000);
                xmSystem.xmSetLanMgrConnect(lanMgrConnect, new OnXmSimpleListener() {
                    @Override
                    public void onErr(final XmErrInfo errInfo) {
                        handler20.removeMessages(115);
                        activity.closeLoading();
                        ToastUtil.showLong(getActivity(), R.string.communication_failed);
                    }

                    @Override
                    public void onSuc() {
                        handler20.removeMessages(115);
                        activity.closeLoading();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("FragmentDeviceListV3", "isLocalLogin:" + isLocalLogin);

                                //进入AP模式设置界面
                                Intent intent = new Intent(activity, DeviceApSettingActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("device_camera_id", device.getmCameraId());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    }
                });
            }
        });
        apPasswordDialog.show();
        // Stored after showing so the LAN search listener does not prompt again for the same
        // camera.
        lastCameraId = device.getmCameraId();
    }


    /**
     * The version answer goes to CloudSupportListener, which decides what follows.
     */
    final void checkCameraVersion(int cameraId) {
        activity.showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new CloudSupportListener(this, cameraId));
    }


    /**
     * Shows the LAN cache, with a trailing row without a device when the cache is not empty.
     */
    private void refreshDeviceAdapter() {
        List<DeviceListItem> items = fetchCachedDeviceItems();
        if (items != null && !items.isEmpty()) {
            items.add(new DeviceListItem(null));
        }
        TraceLog.debug("FragmentDeviceListV3", "onToDevSetting mAdapterDeviceList.replaceData: 3");
        deviceAdapter.replaceData(items);
    }


    /**
     * Request 102 makes onActivityResult refresh every cloud state when the page returns.
     */
    final void openDevCloud(int cameraId) {
        Intent intent = new Intent(getActivity(), DevCloudActivity.class);
        intent.putExtra("device_camera_id", cameraId);
        startActivityForResult(intent, 102);
        ActivityHelper.applyTransition(getActivity());
    }


    /**
     * Request 101 returns to onActivityResult, which uses cloudCameraId to decide what to refresh.
     */
    final void openCloudPurchase(int cameraId, XmCloudInformation cloudInformation) {
        Intent intent = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
        intent.putExtra("device_camera_id", cameraId);
        intent.putExtra("sp_key_cloud_sign", cloudInformation.getURL_set());
        startActivityForResult(intent, 101);
        cloudCameraId = cameraId;
        ActivityHelper.applyTransition(getActivity());
    }


    /**
     * Confirm marks that a new login is needed, sets the country from the device's server code,
     * and reconnects to that server.
     */
    private void showServerChangeDialog(final MdXmDevice device) {
        Logger.debug("deviceListFra", "showServerChangeDialog switchServer");

        fourthInfoDialog = new PwInfoDialog(activity);
        fourthInfoDialog.setContent(R.string.if_you_want_to_play_the_camera_you_need_to_relogin);

        fourthInfoDialog.setConfirmButton(R.string.login_again, new com.pelrelio.widget.dialog.DialogConfirmListener() {
            @Override
            public void onConfirm() {
                activity.getSharedPreferences("SHAREDPERENCES_NAME", 0).edit().putBoolean("NeedReLogin", true).commit();
                XmDevice xmDevice = device.getDevInfo();
                String countryCode = DevParaParser.getInstance().getCountryCodeByServerCode(xmDevice.getmServerCode());
                Logger.info("sysRelocate, getCountryCodeByServerCode countryCode: " + countryCode);
                RegionResolver.setCountry(countryCode);
                Logger.debug("FragmentDeviceListV3", "set LoginActivity.NeedReLogin:true");
                reconnectToDevServer(device);
            }
        });
        fourthInfoDialog.setCancelButton(R.string.cancel, new com.pelrelio.widget.dialog.DialogCancelListener() {
            @Override
            public void onCancel() {

            }
        });
        fourthInfoDialog.show();
    }


    /**
     * isUpdate picks the upgrade offer's URL set instead of the cloud offer's; cloudResultMap has
     * to hold an entry for the camera.
     */
    private void openCloudPurchaseByCamera(int cameraId, boolean isUpdate) {
        Intent intent = new Intent(activity, ActivityCloudStoragePurchase.class);
        intent.putExtra("device_camera_id", cameraId);
        if (isUpdate) {
            intent.putExtra("sp_key_cloud_sign", cloudResultMap.get(cameraId).getUpdate().getURL_set());
        } else {
            intent.putExtra("sp_key_cloud_sign", cloudResultMap.get(cameraId).getCloud().getURL_set());
        }
        intent.putExtra("echoshow", isUpdate);
        startActivity(intent);
    }


    /**
     * Confirm resumes the play checks at step 1, after the mobile-data question.
     */
    private void showCellularResumeDialog(final MdXmDevice device) {
        cellularDialog = new PwInfoDialog(activity);
        cellularDialog.setContent(R.string.the_cellular_network_whether_to_continue_to_play);
        cellularDialog.setConfirmButton(R.string.resume_play, new com.pelrelio.widget.dialog.DialogConfirmListener() {
            @Override
            public void onConfirm() {
                if (device != null) {
                    onClickDevToPlay(device, 1);
                }
            }
        });
        cellularDialog.show();
    }


    /**
     * Request 105; onActivityResult deletes the device on result 1 and reloads the LAN cache on
     * 1002 in local login.
     */
    final void openDeviceSetting(MdXmDevice device) {
        Intent intent = new Intent(getActivity(), DeviceSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("device_camera_id", device.getDevInfo().getmCameraId());
        intent.putExtras(bundle);
        self.startActivityForResult(intent, 105);
        ActivityHelper.applyTransition(getActivity());
    }


    /**
     * A new dialog is created on each call.
     */
    private void showNoNetDialog() {
        noNetDialog = new PwInfoDialog(activity);
        noNetDialog.setContent(R.string.your_phone_have_no_net);
        noNetDialog.hideCloseButton();
        noNetDialog.setConfirmButton(R.string.confirm, new com.pelrelio.widget.dialog.DialogConfirmListener() {
            @Override
            public void onConfirm() {
                if (noNetDialog.isShowing()) {
                    noNetDialog.dismiss();
                }
            }
        });
        noNetDialog.show();
    }


    private void openDeviceSettingForUpgrade(final MdXmDevice device) {
        Intent intent = new Intent(activity, DeviceSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("device_camera_id", device.getDevInfo().getmCameraId());
        bundle.putBoolean("INTENT_FROM_UPGRADE", true);
        bundle.putSerializable("DEVICE_INFO", device);
        intent.putExtras(bundle);
        startActivity(intent);
        ActivityHelper.applyTransition(getActivity());
    }


    /**
     * Leaving local login: while on a camera AP a reminder has to be confirmed first, otherwise
     * logout starts at once.
     */
    private void checkWifiAndContinue() {
        if (!isConnectedToApWifi()) {
            logoutAccount();
            return;
        }

        confirmDialog = activity.createInfoDialog(R.string.reminder, R.string.do_not_connect_wifi_to_the_camera, null, null, new com.pelrelio.widget.dialog.DialogConfirmListener() {
            @Override
            public void onConfirm() {
                logoutAccount();
            }
        }, null);
        confirmDialog.show();
    }


    /**
     * A device without a schedule gets an empty one for its camera, marked onlyGet 1.
     */
    final void openDeviceSchedule(MdXmDevice device) {
        XmSchedule schedule = device.getDevInfo().getSchedule();
        if (schedule == null) {
            schedule = new XmSchedule();
            schedule.setCameraId(device.getDevInfo().getmCameraId());
            schedule.setOnlyGet(1);
            schedule.setItems(new ArrayList<>());
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("schedule", schedule);
        ActivityNavigator.launchLowPowerSchedule(activity, bundle, new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {

            }
        });
    }

    /**
     * Set true by the second of two pulls within ten seconds.
     */
    public static boolean forceRefresh;

    private DeviceHelper deviceManagerHelper;

    private PwInfoDialog reLoginDialog;

    private PwInfoDialog refreshFailedDialog;

    int currentPosition;

    /**
     * Pull count within the current ten-second window.
     */
    private long continuousRefreshCount = 0L;


    /**
     * Cloud login only. The dialog is built once, cannot be cancelled, and its confirm marks
     * relogin needed, clears the country code and logs out of both services; show failures are
     * caught and ignored.
     */
    private void showReLoginDialog() {
        Logger.print("showReLoginDialog the_mgr_connect_out_of_time isLocalLogin: " + isLocalLogin);
        if (!isLocalLogin) {
            if (reLoginDialog == null) {
                reLoginDialog = new PwInfoDialog(activity);
                reLoginDialog.setMessageRes(R.string.the_mgr_connect_out_of_time);
                reLoginDialog.hideCancelButton();
                reLoginDialog.setConfirmButton(R.string.login_again, new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        getActivity().getSharedPreferences("SHAREDPERENCES_NAME",
                                0).edit().putBoolean("NeedReLogin", true).commit();
                        RegionResolver.setCountryCode("");
                        xmSystem.xmLogout();
                        xmSystem.xmIotLogout();
                        activity.applyEnterTransition();
                        activity.showLoading();
                    }
                });
                reLoginDialog.setCancelable(false);
            }
            if (!reLoginDialog.isShowing()) {
                try {
                    reLoginDialog.show();
                } catch (Exception e) {
                }
            }
        }
    }


    private void openDevicePlay(MdXmDevice device) {
        Intent intent = new Intent(this.getActivity(), V2DevicePlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ID", device.getDevInfo().getmCameraId());
        intent.putExtras(bundle);
        this.getActivity().startActivity(intent);
        ActivityHelper.applyTransition(this.getActivity());
    }


    /**
     * Skipped while one is showing; otherwise a new dialog is built, and its confirm stops the
     * controller's monitoring.
     */
    private void showRefreshFailedDialog() {
        if (!isLocalLogin) {
            Logger.debug("FragmentDeviceListV3", "showRefreshFailedDialog refreshFailedDialog: " + refreshFailedDialog);
            if (refreshFailedDialog != null && refreshFailedDialog.isShowing()) {
                return;
            } else {
                Logger.debug("FragmentDeviceListV3", "showRefreshFailedDialog: 3");
                refreshFailedDialog = new PwInfoDialog(activity);
                refreshFailedDialog.setMessageRes(R.string.refresh_failed_try_again);
                refreshFailedDialog.hideCancelButton();
                refreshFailedDialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deviceManager.stopMonitoring();
                    }
                });
                refreshFailedDialog.setCancelable(false);
                refreshFailedDialog.show();
            }
        }
    }


    final void openUnionPage(MdXmDevice device) {
        Intent intent;
        // These camera ids open the union picture page directly
        if (device.getDevInfo().getmCameraId() != 533725 && device.getDevInfo().getmCameraId() != 535391
                && device.getDevInfo().getmCameraId() != 535394) {
            // Other cameras go to GotoUnionActivity; the listed ones open ShowUnionPicActivity
            // with GotoUnionActivity's name as the FromID extra.
            intent = new Intent(getActivity().getApplicationContext(), GotoUnionActivity.class);
        } else {
            intent = new Intent(getActivity().getApplicationContext(), ShowUnionPicActivity.class);
            intent.putExtra("FromID", GotoUnionActivity.class.getName());
        }
        intent.putExtra("device_camera_id", device.getDevInfo().getmCameraId());
        startActivity(intent);
        activity.applyEnterTransition();
    }


    /**
     * Dismisses the server tip popup if showing; otherwise dims the window to alpha 0.7 and shows
     * it centred over the list (gravity 17 is Gravity.CENTER). Its dismiss listener sets alpha
     * back to 1.0.
     */
    final void togglePopupWindow() {
        PopupWindow window = popupWindow;
        if (window != null) {
            if (window.isShowing()) {
                popupWindow.dismiss();
                return;
            }
            // Dim the activity while the popup is shown
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.alpha = 0.7F;
            activity.getWindow().setAttributes(attributes);
            popupWindow.showAtLocation(binding.deviceRecycler, 17, 0, 0);
        }
    }


    private void openCloudStoragePurchase(int cameraid) {
        Intent cloudIntent = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
        cloudIntent.putExtra("device_camera_id", cameraid);
        cloudIntent.putExtra("echoshow", true);
        startActivity(cloudIntent);
    }


    /**
     * With no SDK identifier configured, purchase opens at once; otherwise the encoded user name
     * shows with a copy button and an OK that opens purchase. The dialog is built once and reused.
     */
    private void showCopyAccountDialog(int cameraid) {
        String appkey = ActivityUtils.getConfigString(getActivity(), "PW_CONFIG_SDK_IDENTIFIER_STRING");
        Logger.write("FragmentDeviceListV3", "AppTypePrefix:" + appkey);
        if (TextUtils.isEmpty(appkey)) {
            openCloudStoragePurchase(cameraid);
        } else {
            String accountString = StringCodec.encode(xmSystem.xmGetCurAccount().getmUsername());

            if (copyTextDialog == null) {
                copyTextDialog = new CopyTextDialog(getActivity(), accountString);
            }

            copyTextDialog.setTitleRes(R.string.dialog_title);
            copyTextDialog.setContentRes(R.string.if_you_are_binding_skills);
            copyTextDialog.setCopyLabel(accountString);
            copyTextDialog.setCopyListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", accountString);
                    clipboard.setPrimaryClip(clip);
                    ToastUtil.showTip(getActivity(), R.string.you_have_copied_the_account);
                }
            });
            copyTextDialog.setOkListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openCloudStoragePurchase(cameraid);
                    copyTextDialog.dismiss();
                }
            });
            copyTextDialog.setCancelListener(new View.OnClickListener() {
                public void onClick(View v) {
                    copyTextDialog.dismiss();
                }
            });

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    copyTextDialog.show();
                }
            });
        }
    }


    /**
     * Sorts the adapter's backing list in place without notifying it; callers follow with message
     * 100.
     */
    private boolean sortAdapterData() {
        sortDevices(deviceAdapter.getData());
        return true;
    }


    // Marks the cached cloud result of the camera with style 4 and persists the cached results
    final void updateCloudStyle(int cameraId) {
        if (cameraId != 0) {
            Map<Integer, XmCloudResult> resultMap = cloudResultMap;
            if (resultMap != null && !resultMap.isEmpty()) {
                XmCloudResult result = cloudResultMap.get(cameraId);
                if (result != null) {
                    cloudResultMap.get(cameraId).getCloud().setStyle(4);
                    XmDevice device = xmSystem.xmFindDevice(cameraId);
                    if (device != null) {
                        String uuid = device.getmUuid();
                        Gson gson = new Gson();
                        // Saved per device under the base key plus user id plus uuid, e.g. base +
                        // 42 + uuid for user 42; the whole map is then rewritten under base + 42,
                        // keyed by uuid.
                        if (StringUtils.isValid(uuid)) {
                            PrefsStore.putString(AppContextHolder.getInstance().getContext(),
                                    "SP_KEY_QueryCloudInformation_Json" + SdkRegistry.getInstance().xmGetCurAccount().getmUserId() + uuid,
                                    gson.toJson(result));
                        }
                    }
                    // Cameras the SDK no longer knows are left out of the saved map.
                    Map map = new HashMap<>();
                    for (Integer integer : cloudResultMap.keySet()) {
                        int intValue = integer;
                        Logger.debug("FragmentDeviceListV3", "xmFindDevice: 112");
                        if (xmSystem.xmFindDevice(intValue) != null) {
                            map.put(xmSystem.xmFindDevice(intValue).getmUuid(), cloudResultMap.get(integer));
                        }
                    }
                    Gson gson = new Gson();
                    PrefsStore.putString(AppContextHolder.getInstance().getContext(),
                            "SP_KEY_QueryCloudInformation_Json" + SdkRegistry.getInstance().xmGetCurAccount().getmUserId(),
                            gson.toJson(map));
                }
            }
        }
    }


    /**
     * Packs the device and text into message 101 so the dialog is built on the handler's thread.
     */
    private void sendDeviceMessage(MdXmDevice device, int arg1, String title, String content) {
        DeviceMessage deviceMessage = new DeviceMessage();
        deviceMessage.device = device;
        deviceMessage.title = title;
        deviceMessage.content = content;
        Message message = handler20.obtainMessage(101);
        message.obj = deviceMessage;
        message.arg1 = arg1;
        handler20.sendMessage(message);
    }


    // Copies the given device's state into the matching entry of the device list
    private void updateDeviceInList(MdXmDevice device) {
        List<MdXmDevice> deviceList = devices;
        if (deviceList != null) {
            Iterator<MdXmDevice> iterator = deviceList.iterator();
            MdXmDevice listDevice;
            // Stops at the first camera id match; a device not in the list changes nothing.
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                listDevice = iterator.next();
            } while (listDevice.getDevInfo().getmCameraId() != device.getDevInfo().getmCameraId());
            listDevice.initWithDev(device);
        }
    }


    /**
     * Reacts to ad refresh signals. The observer keeps the last value, so a repeated value is
     * ignored; ad positions 5, 1 and 4 feed the empty-view ad, the top ad and the image dialog.
     */
    private void observeH5AdConfig(@NonNull LifecycleOwner owner) {
        viewModel.adRefreshSignal.observe(owner, new ObserverCheck<Long>() {
            private Long lastValue;

            @Override
            public void onValueChanged(Long value) {
                if (Objects.equals(lastValue, value)) {
                    LogUtil.i("[FragmentDeviceListV3]liveH5AdConfig observe value=[" + value + "], not changed.");
                    return;
                }
                lastValue = value;
                final int deviceSize = ListUtils.size(devices);

                H5AdConfig configEmpty = viewModel.getAdConfig("5");
                H5AdConfig configPanel = viewModel.getAdConfig("1");
                H5AdConfig configImage = viewModel.getAdConfig("4");

                LogUtil.i("[FragmentDeviceListV3]liveH5AdConfig observe value=[" + value + "], device size=[" + deviceSize + "].");

                setEmptyViewH5Ad(configEmpty);
                showTopH5Ad(configPanel);
                showImageDialogH5Ad(configImage);
            }
        });
    }


    /**
     * Confirm goes to ResetConfirmListener; cancel marks the upgrade offer style 4 without opening
     * purchase.
     */
    private void showCloudUpdateDialog(final int cameraid, XmCloudResult result) {
        DialogConfirmListener confirmListener = new ResetConfirmListener(this, cameraid);
        DialogCancelListener cancelListener = new DialogCancelListener() {
            @Override
            public void onCancel() {
                refreshCloudInfo(cameraid, true, false);
            }
        };
        showCloudInfoDialog(result.getUpdate(), confirmListener, cancelListener);
    }


    /**
     * Stopping first keeps a single schedule when the timer restarts; the tick counter toward 15
     * is not reset here.
     */
    private void startTimer() {
        cardChangeTimer.stop();
        Logger.debug("FragmentDeviceListV3", "XmTimer start 4: ");
        cardChangeTimer.start(2000L, true);
    }


    /**
     * Local login only searches the LAN and stops the spinner after 1.5 s. Cloud login searches or
     * restarts the search, then refreshes orders, 4G data (throttled) and LEDs, and stops the
     * spinner after one second.
     */
    private void setupPullRefresh() {
        this.binding.refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
            }

            @Override
            public void onRefresh() {
                Logger.debug("FragmentDeviceListV3", "onToDevSetting vRefreshLayout onRefresh: ");
                Logger.print("AAAAA V3DeviceListFragment->mDevicelistview->onRefresh");

                if (isLocalLogin) {
                    Logger.debug("FragmentDeviceListV3", "onToDevSetting onRefresh startSearchDevInLan 4: ");
                    deviceManager.searchLanDevices();
                    handler20.postDelayed(new Runnable() {
                        public void run() {
                            binding.refreshLayout.setRefreshing(false);
                        }
                    }, 1500L);
                    return;
                }
                if (deviceManager != null) {
                    long currentTime = System.currentTimeMillis();
                    Logger.print("onRefresh currentTime: " + currentTime);
                    Logger.print("onRefresh lastRefreshByABSTime: " + firstTimestamp);
                    // Trace: first pull, count 1, restartSearch; a pull 4 s later makes count 2
                    // with 4000 < 10000, so forceRefresh, count 0 and a full search; a third pull
                    // then finds count 1, not above 1, and restarts again.
                    continuousRefreshCount++;
                    Logger.print("onRefresh continuousRefreshCount: " + continuousRefreshCount);
                    // A second pull within 10 seconds forces a full refresh
                    if (currentTime - firstTimestamp < 10000L && continuousRefreshCount > 1L) {
                        forceRefresh = true;
                        Logger.print("onRefresh forceRefresh");
                        firstTimestamp = System.currentTimeMillis();
                        continuousRefreshCount = 0L;
                        deviceManager.searchLanDevices();
                    } else {
                        Logger.print("onRefresh not ForceRefresh");
                        continuousRefreshCount = 1L;
                        deviceManager.restartSearch();
                    }
                    // Overwrites the time set in the forced branch, so the ten-second window
                    // always starts from this pull.
                    firstTimestamp = currentTime;

                    refreshAllCloudStates();
                    refreshCloudStatesThrottled();
                    refreshLedCtrlMode();
                }
                if (!isLocalLogin) {
                    handler20.postDelayed(new Runnable() {
                        public void run() {
                            binding.refreshLayout.setRefreshing(false);
                            Logger.print("startGetLowPowerDevice: 2");
                        }
                    }, 1000L);
                }
            }
        });
    }


    /**
     * Sorts in place with a new DeviceNameComparator each call.
     */
    private void sortDevices(List<MultiItemEntity> list) {
        Collections.sort(list, new DeviceNameComparator());
    }


    /**
     * True on the first online device; an empty list gives false.
     */
    private boolean hasOnlineDevice(List<MdXmDevice> list) {
        for (int i = 0; i < list.size(); i++) {
            MdXmDevice dev = list.get(i);
            if (dev.isOnline()) {
                return true;
            }
        }

        return false;
    }


    /**
     * The add area leaves local login (after an AP check) or, for cloud login, first confirms the
     * binding country. A double tap on the title shows the current SSID or a failure toast.
     */
    private void setupClickListeners() {
        this.binding.addLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isLocalLogin) {
                    checkWifiAndContinue();
                } else {
                    showChangeCountryDialog();
                }
            }
        });

        GestureDetector.SimpleOnGestureListener mListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (deviceManagerHelper.isWifiConnected()) {
                    String ssid = deviceManagerHelper.getSsid();
                    Logger.print("[FragmentDeviceListV3]onDoubleTap() v2TvTitle toast ssid=[" + ssid + "]");
                    ToastUtil.showText(getActivity(), ssid);
                } else {
                    ToastUtil.showRes(getActivity(), R.string.communication_failed);
                }

                return true;
            }
        };
        GestureDetector gestureDetector = new GestureDetector(getActivity(), mListener);

        // Returning true consumes every touch on the title, so the detector is its only handler.
        binding.titleText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }


    /**
     * Off the camera AP the LAN cache is shown instead of searching; on it, isCloudChecking stays
     * true until a hit or a start failure clears it.
     */
    final void startSearchDevInLan() {
        Logger.debug("FragmentDeviceListV3", "onToDevSetting startSearchDevInLan: ");
        Logger.write("FragmentDeviceListV3", "===startSearchDevInLan===");
        if (!isConnectedToApWifi()) {
            Logger.write("FragmentDeviceListV3", "===startSearchDevInLan=== err2");
            Logger.debug("FragmentDeviceListV3", "onToDevSetting showLocalCacheDevices 2: ");
            refreshDeviceAdapter();
            return;
        }
        isCloudChecking = true;
        Logger.debug("FragmentDeviceListV3", "onToDevSetting xmBeginSearchDevInLan 1: ");
        binderManager.xmBeginSearchDevInLan(getActivity(), new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo info) {
                Logger.write("FragmentDeviceListV3", "===startSearchDevInLan=== XmErrInfo:" + info.errCode);
                FragmentDeviceListV3.this.isCloudChecking = false;
                Logger.debug("FragmentDeviceListV3", "onToDevSetting showLocalCacheDevices 3: ");
            }

            @Override
            public void onSuc() {
                Logger.write("FragmentDeviceListV3", "===startSearchDevInLan=== onSuc");
                FragmentDeviceListV3.this.isCloudChecking = true;
            }
        });
    }


    /**
     * True when an available version exists and differs from the ignored one. Example: camera 7
     * reports 2.1 and ignore_upgrade_version_7 holds 2.1, so false; 2.2 gives true.
     */
    private boolean checkHaveDeviceUpgradeFromLocal(MdXmDevice device) {
        int cameraId = device.getDevInfo().getmCameraId();
        String haveVersion = device.getmHaveVersion();
        String lastIgnoreVersion = activity.getStringPref("ignore_upgrade_version_" + cameraId, "");
        Logger.print("checkHaveDeviceUpgradeFromLocal() dev:" + cameraId + ",HaveVersion:" + haveVersion
                + ",lastIgnoreVersion:" + lastIgnoreVersion);
        if (haveVersion == null) {
            return false;
        }
        return !haveVersion.equals(lastIgnoreVersion);
    }


    // Shows the one-time guide that highlights the share button of the first suitable device
    private void initGuide() {
        // Cloud login with feature three only, and only while the list has devices, the adapter
        // exists and the guide has not been shown.
        if (!isLocalLogin && ChannelChecker.isFeatureThreeEnabled()) {
            List<MdXmDevice> deviceList = devices;
            if (deviceList != null && deviceList.size() > 0 && deviceAdapter != null && !guideShown) {
                BaseActivity baseActivity = activity;
                int index = 0;
                // The preference is read into the static flag here, so a guide shown in an earlier
                // session stops this call and all later ones.
                if (!(guideShown = baseActivity.getBooleanPref("sp_key_device_guide", false))) {
                    View view;
                    // Picks the first device the user may share whose view at the same adapter
                    // position has a measured size and is not a base station; none leaves view
                    // null.
                    while (true) {
                        if (index >= devices.size()) {
                            view = null;
                            break;
                        }
                        MdXmDevice device = devices.get(index);
                        if (xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Share, device.getDevInfo().getmCameraId())) {
                            view = deviceAdapter.getViewByPosition(index, R.id.dev_display_root);
                            if (view != null && view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0
                                    && !device.getDevInfo().isBaseStationDevice()) {
                                break;
                            }
                        }
                        index++;
                    }
                    if (view == null || guideShown) {
                        return;
                    }
                    List<MdXmDevice> currentDevices = devices;
                    // The guide needs at least one online device in the list.
                    if (currentDevices != null && currentDevices.size() != 0 && hasOnlineDevice(devices)) {
                        ImageView shareIcon = (ImageView) view.findViewById(R.id.dev_share);
                        if (shareIcon == null) {
                            return;
                        }
                        Rect rect = new HighLightCalculator(getActivity()).getLocation(binding.deviceRecycler, shareIcon);
                        int measuredWidth = binding.deviceRecycler.getMeasuredWidth();
                        int measuredHeight = binding.deviceRecycler.getMeasuredHeight();
                        Logger.write("initGuide",
                                "iv location=" + rect + ",listW=" + measuredWidth + ",listH=" + measuredHeight);
                        // Checks the icon rect against the list: top and left above 0, non-zero
                        // height and width, right and bottom within the list size. Example: list
                        // 1080x1600 and rect 900,300,980,380 passes; top 300 is below 800, so the
                        // tip goes under the icon.
                        int top = rect.top;
                        if (top > 0) {
                            int left = rect.left;
                            if (left > 0) {
                                int bottom = rect.bottom;
                                if (top != bottom) {
                                    int right = rect.right;
                                    if (left != right && right <= measuredWidth && bottom <= measuredHeight) {
                                        try {
                                            HighLight light = activity.getHighLight();
                                            light.reset();
                                            light.prepare();
                                            light.anchor(activity.findViewById(R.id.main_root_container));
                                            light.intercept(true);
                                            // Closing the guide marks it shown in memory and in
                                            // the preference, so it appears once per install.
                                            light.setOnRemoveCallback(new HighLight.OnRemoveCallback() {
                                                @Override
                                                public void onRemove() {
                                                    FragmentDeviceListV3.guideShown = true;
                                                    FragmentDeviceListV3.this.activity.putBooleanPref("sp_key_device_guide", true);
                                                }
                                            });
                                            // Place the tip below the icon in the upper half, above it otherwise
                                            if (rect.top < measuredHeight / 2) {
                                                light.addHighLight(shareIcon, R.layout.highlight_listshare_guide_up,
                                                        new HighLight.OnPosCallback() {
                                                    @Override
                                                    public void getPos(float rightMargin, float bottomMargin, RectF rectF,
                                                                       HighLight.MarginInfo marginInfo) {
                                                        marginInfo.rightMargin = rightMargin;
                                                        // Top margin = real screen height - bottomMargin -
                                                        // half the icon height, which places the tip layout
                                                        // below the icon.
                                                        marginInfo.topMargin = ScreenUtil.getRealHeight(FragmentDeviceListV3.this.activity)
                                                                - bottomMargin - rectF.height() / 2.0F;
                                                        Logger.write("FragmentDeviceListV3",
                                                                "getScreenInfo height:"
                                                                + ScreenUtil.getScreenInfo(FragmentDeviceListV3.this.activity).height);
                                                        Logger.info("PwLog: ",
                                                                "FragmentDeviceListV3getScreenInfo height:"
                                                                + ScreenUtil.getScreenInfo(FragmentDeviceListV3.this.activity).height);
                                                        Logger.write("FragmentDeviceListV3",
                                                                "getRealHight height:"
                                                                + ScreenUtil.getRealHeight(FragmentDeviceListV3.this.activity));
                                                        Logger.info("PwLog: ",
                                                                "FragmentDeviceListV3getRealHight height:"
                                                                + ScreenUtil.getRealHeight(FragmentDeviceListV3.this.activity));
                                                    }
                                                });
                                            } else {
                                                light.addHighLight(shareIcon, R.layout.highlight_listshare_guide_down,
                                                        new HighLight.OnPosCallback() {
                                                    @Override
                                                    public void getPos(float rightMargin, float bottomMargin, RectF rectF,
                                                                       HighLight.MarginInfo marginInfo) {
                                                        marginInfo.rightMargin = rightMargin;
                                                        // Bottom margin is raised by the icon height so the
                                                        // tip sits above the icon.
                                                        marginInfo.bottomMargin = bottomMargin + rectF.height();
                                                    }
                                                });
                                            }
                                            light.show();
                                            return;
                                        } catch (StackOverflowError ex) {
                                            ex.printStackTrace();
                                            return;
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        Logger.write("initGuide", "iv location invalid.");
                    }
                    return;
                }
            }
        }
    }


    // Persists the cached cloud results and the time the cloud dialog was last shown
    private void saveCloudInformation(XmCloudInformation information) {
        // Callers pass a part of a cloudResultMap entry, so the priority change is already in the
        // map when it is saved, and getForcePopDeviceId stops forcing this offer.
        if (information.getPriority() == 1) {
            information.setPriority(0);
        }
        // Keyed by uuid; cameras the SDK no longer knows are left out.
        Map map = new HashMap<>();
        for (Integer integer : cloudResultMap.keySet()) {
            int intValue = integer;
            Logger.debug("FragmentDeviceListV3", "xmFindDevice: 112");
            if (xmSystem.xmFindDevice(intValue) != null) {
                map.put(xmSystem.xmFindDevice(intValue).getmUuid(), cloudResultMap.get(integer));
            }
        }
        Gson gson = new Gson();
        PrefsStore.putString(AppContextHolder.getInstance().getContext(),
                "SP_KEY_QueryCloudInformation_Json" + SdkRegistry.getInstance().xmGetCurAccount().getmUserId(), gson.toJson(map));
        // This is the time showCloudAndValueAddDialog compares with the per-user interval.
        PrefsStore.putLong(AppContextHolder.getInstance().getContext().getApplicationContext(),
                String.format(Locale.getDefault(), "SP_KEY_LAST_SHOW_DIALOG_TIME-%d", Integer.valueOf(account.getmUserId())),
                System.currentTimeMillis());
    }


    /**
     * Each call appends, so one camera can be listed several times.
     */
    private void recordCameraId(int cameraId) {
        cameraIds.add(Integer.valueOf(cameraId));
        Logger.debug("FragmentDeviceListV3", "xmFindDevice: 5");
        xmSystem.xmFindDevice(cameraId).getmOwnerType();
    }

    private PwInfoDialog noticeDialog;

    private PwInfoDialog promptDialog;

    private PwInfoDialog alertDialog;


    /**
     * Set to the chosen country code just before adding a device.
     */
    public static String currentDeviceUuid = "";



    /**
     * Syncs a LAN camera's clock by its IP before playback. Trace: retryCount 0 to 4 retry on
     * error and 5 closes loading, so six attempts at most; success opens the player.
     */
    private void syncDeviceTime(final MdXmDevice device, final int retryCount) {
        xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId())
                .xmSyncLanIPCTime(device.getDevInfo().getmIpcIp(),
                new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        Logger.info("playDevice onErr xmSyncLanIPCTime: " + xmErrInfo.toString());
                        if (retryCount < 5) {
                            syncDeviceTime(device, retryCount + 1);
                        } else {
                            activity.closeLoading();
                        }
                    }

                    @Override
                    public void onSuc() {
                        activity.closeLoading();
                        Logger.info("playDevice success on xmSyncLanIPCTime");
                        openDevicePlay(device);
                    }
                });
    }


    private boolean isConnectedToApWifi() {
        final String tag = "[FragmentDeviceListV3]checkIsConApWifi() ";
        Logger.info(tag + "called, stack=[" + Logger.getStackInfo() + "].");
        final String curConnectSSID = deviceManagerHelper.getSsid();
        Logger.info(tag + "ssid=[" + curConnectSSID + "].");
        if (TextUtils.isEmpty(curConnectSSID)) {
            return false;
        }
        // A camera access point is recognised only by an SSID starting with IPC365.
        return curConnectSSID.startsWith("IPC365");
    }



    /**
     * Reconnects to the device's own server; errors are dispatched to the activity, and a false
     * return closes loading at once.
     */
    private void reconnectToDevServer(MdXmDevice device) {
        activity.showLoading();
        logging.Logger.log("sysRelocate, device server code: " + device.getDevInfo().getmServerCode());
        boolean isSuccess =
                xmSystem.xmConnectToDevServer(device.getDevInfo().getmCameraId(), new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        activity.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
                    }
                });
        logging.Logger.logf("qiehuanfuwuqi", "reconnect:" + isSuccess);
        if (!isSuccess) {
            activity.closeLoading();
        }
    }


    /**
     * 检查通知权限，如无权限则提示用户去开启。
     *
     * @param callback 权限检查后的结果回调。
     */
    private void checkNotificationPermission(@Nullable PermissionCallback<Boolean> callback) {
        final String tag = "[FragmentDeviceListV3][Push]checkNotificationPermission";
        // Logs the reason and passes only the boolean on, when a callback was given.
        final ResultCallback<Boolean, String> resultCallback = (result, msg) -> {
            Logger.info(tag + " finished. msg=[" + msg + "].");
            if (callback != null) {
                callback.onResult(result);
            }
        };
        final Application application = activity.getApplication();
        boolean isGranted;
        if (LocationUtil.isAtLeastAndroid13()) {
            isGranted = ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS")
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            isGranted = NotificationUtil.areNotificationsEnabled(activity);
        }
        // Enabled notifications clear the stored request time and report false, meaning no request
        // was made.
        if (isGranted) {
            String reason = "notification enabled";
            markNotificationPermissionRequested(application);
            resultCallback.onResult(false, reason);
            return;
        }
        // get last show time.
        long lastShowTime = getNotificationPermissionRequest(application);
        // Any earlier request time stops it, so the prompt appears at most once until
        // notifications are enabled and the time cleared.
        if (lastShowTime > 0) {
            String reason = "notification disabled, last request time=[" + WeekStorage.format(lastShowTime) + "]";
            resultCallback.onResult(false, reason);
            return;
        }
        // 检查后修改值，避免连续弹出两次。
        synchronized (lock) {
            // Re-read under the lock, since another caller may have written it after the first
            // check.
            lastShowTime = getNotificationPermissionRequest(application);
            if (lastShowTime > 0) {
                String reason =
                        "notification disabled, last request time=[" + WeekStorage.format(lastShowTime) + "]";
                resultCallback.onResult(false, reason);
                return;
            }
            lastShowTime = System.currentTimeMillis();
            // update request time.
            saveNotificationPermissionRequest(application, lastShowTime);
        }

        PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setContent(R.string.notification_permission_content);
        dialog.setConfirmButton(R.string.goto_set, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                // Android 13 and later: runtime request 273 with an explanation popup, reported
                // true; earlier versions open the notification settings, reported false.
                if (LocationUtil.isAtLeastAndroid13()) {
                    if (firstCardState == null) {
                        firstCardState = new PermissionPopupHelper();
                    }
                    firstCardState.showAtView2(activity, binding.rootView, "Notification");
                    requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 273);
                    String reason = "dialog confirm click, request permission";
                    resultCallback.onResult(true, reason);
                } else {
                    SettingsIntents.openAppNotificationSettings(activity);
                    String reason = "dialog confirm click, goto notification setting";
                    resultCallback.onResult(false, reason);
                }
            }
        });
        dialog.setCancelButton(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                String reason = "dialog cancel click";
                resultCallback.onResult(false, reason);
            }
        });
        dialog.show();
    }



    /**
     * 初始化检测到其他国家服务器时的提示pop
     */
    private void showServerTipPopup() {
        logging.Logger.logf("v2DeviceListFrag", "initServerTipPop switchServer");
        View contentv = LayoutInflater.from(activity).inflate(R.layout.result_popupwindow_layout, null);
        TextView resultTv = contentv.findViewById(R.id.tv_result);
        resultTv.setGravity(Gravity.CENTER);
        resultTv.setText(R.string.server_differenet_tip);
        // Built here but shown only by togglePopupWindow.
        popupWindow = new PopupWindow(contentv, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow可获得焦点
        popupWindow.setFocusable(true);
        // 设置 PopupWindow可触摸
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        ColorDrawable dw = new ColorDrawable(0x0000000);
        popupWindow.setBackgroundDrawable(dw);
        // Undoes the dimming that togglePopupWindow applied.
        popupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 1.0f;
            activity.getWindow().setAttributes(lp);
        });
    }


    /**
     * Saves the server code and the relogin flag, then relocates; success saves the code again,
     * sets result 2 and finishes the activity, and an error dispatches it or toasts.
     */
    final void relocateServer(final String serverCode) {
        activity.showLoading();
        logging.Logger.d("Reloc in fragmentDeviceListV3", "===sysRelocate=======" + serverCode);
        RegionResolver.saveCountryCode(serverCode);
        getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0)
                .edit().putBoolean("NeedReLogin", true).apply();
        logging.Logger.log("switch server code NeedRelogin: " + getActivity().getSharedPreferences(
                "SHAREDPERENCES_NAME", 0).getBoolean("NeedReLogin", false));
        boolean isSuccess = xmSystem.xmReLocateCountry(new OnXmListener<String>() {
            @Override
            public void onSuc(final String countryCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logging.Logger.logf("sysRelocate, SP_KEY_DevToServerCode: setServerCode: %s",
                                countryCode);
                        RegionResolver.saveCountryCode(serverCode);
                        activity.setResult(2);
                        activity.finish();
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                logging.Logger.d("Reloc", "===onErr(=======" + xmErrInfo.toString());
                if (!activity.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastUtil.show(activity, R.string.operate_err);
                }
                activity.closeLoading();
            }
        });
        // A false return means no callback will close the loading view, so it is closed here.
        if (!isSuccess) {
            activity.closeLoading();
        }
    }


    /**
     * Dismisses the ad-permission popup once its request has returned.
     */
    private void closeAdPermissionHelper() {
        if (adPermissionHelper != null) {
            Logger.info("[FragmentDeviceListV3]closeAdPermissionHelper() call dismiss.");
            adPermissionHelper.dismiss();
            adPermissionHelper = null;
        }
    }


    /**
     * Low-power devices are left out and the rest sorted with DeviceNameComparator; a configured
     * top ad (position 1) goes first only when a device remains. Example: A online, B low power, C
     * offline plus an ad gives [ad, A, C].
     */
    private ArrayList<MultiItemEntity> buildViewDataList(List<MdXmDevice> deviceList) {
        if (deviceList == null || deviceList.isEmpty()) {
            LogUtil.i("[FragmentDeviceListV3]initViewDataList, deviceList is Empty!");
            return new ArrayList<>();
        }
        String json = GsonUtils.toJson(deviceList);
        LogUtil.i("[FragmentDeviceListV3]initViewDataList before device"
                + " size=[" + deviceList.size() + "]"
                + ", list=[" + json + "]"
                + ".");
        ArrayList<MultiItemEntity> itemList = new ArrayList<>();
        for (MdXmDevice device : deviceList) {
            if (device.getDevInfo().isLowPowerDevice()) {
                // 低功耗设备不在列表中展示。
                continue;
            }
            DeviceListItem item = new DeviceListItem(device);
            // 设置预加载状态。
            XmPreloadingActivation preloadingActivation = preloadingActivationMap.get(device.getDevInfo().getmCameraId());
            // Only cameras present in preloadingActivationMap get a preload state.
            if (preloadingActivation != null) {
                item.setPreloadActivation(preloadingActivation);
            }
            itemList.add(item);
        }

        Collections.sort(itemList, new DeviceNameComparator());

        ArrayList<MultiItemEntity> viewDataList = new ArrayList<>();
        if (!itemList.isEmpty()) {
            String sourceId = "1";
            H5AdConfig config = viewModel.getAdConfig(sourceId);
            H5AdInfo adInfo = H5AdConfig.findH5AdInfo(config);
            if (config != null && adInfo != null) {
                viewDataList.add(0, config);
                LogUtil.i("[FragmentDeviceListV3]initViewDataList insert item=[" + adInfo + "].");
            }
        }
        viewDataList.addAll(itemList);
        LogUtil.i("[FragmentDeviceListV3]initViewDataList end"
                + ", device size=[" + itemList.size() + "]"
                + ", view size=[" + viewDataList.size() + "]"
                + ".");
        return viewDataList;
    }


    /**
     * unregisterReceiver throws when the receiver is not registered, so the exception is swallowed
     * and this may run more than once. The connect-state listener is removed for every login.
     */
    private void unregisterListeners() {
        xmSystem.unregisterOnMgrConnectChangeListener(mgrConnectStateListener);
        try {
            activity.unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {
        }
    }


    final void hideLoading() {
        activity.closeLoading();
    }


    /**
     * Copies only the alarm state into the first entry with the same camera id.
     */
    private void updateDeviceAlarmState(MdXmDevice updatedDevice) {
        if (devices == null) {
            return;
        }
        for (MdXmDevice device : devices) {
            if (device.getDevInfo().getmCameraId() == updatedDevice.getDevInfo().getmCameraId()) {
                device.setmAlarmState(updatedDevice.getmAlarmState());
                break;
            }
        }
    }


    /**
     * Asks for the storage mode on a worker thread; an answer of 302 sets mode 3, and other
     * answers or errors change nothing.
     */
    private void setRecordStorageToBoth(final MdXmDevice device) {

        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                CameraUtils.getStorageMode(device, new OnXmListener<Integer>() {
                    @Override
                    public void onSuc(Integer error) {

                        if (error == 302) {
                            XmRecordStorageLocation locations = new XmRecordStorageLocation();
                            locations.setMode(3);

                            xmSystem.xmGetInfoManager(
                                    device.getDevInfo().getmCameraId()).xmSetRecordStorageLocation(locations, new OnXmSimpleListener() {
                                @Override
                                public void onSuc() {
                                    Logger.info("set device storage location to both");
                                }

                                @Override
                                public void onErr(XmErrInfo xmErrInfo) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {

                    }
                });
            }
        });
    }



    /**
     * Dismisses the notification popup once its request has returned.
     */
    private void closeNotificationPermissionHelper() {
        if (firstCardState != null) {
            Logger.info("[FragmentDeviceListV3]closeNotificationPermissionHelper() call dismiss.");
            firstCardState.dismiss();
            firstCardState = null;
        }
    }


    /**
     * Skipped without an account and for local or demo accounts; otherwise a new delegate shows
     * the interstitial for the user.
     */
    private void loadInterstitialAd() {
        final XmAccount account = xmSystem.xmGetCurAccount();
        if (account == null) {
            LogUtil.i("[FragmentDeviceListV3]loadInterstitialAd() account is null, cancel.");
            return;
        }
        if (account.isLocal()) {
            LogUtil.i("[FragmentDeviceListV3]loadInterstitialAd() localMode, cancel.");
            return;
        }
        if (account.isDemo()) {
            LogUtil.i("[FragmentDeviceListV3]loadInterstitialAd() demoMode, cancel.");
            return;
        }
        int userId = account.getmUserId();
        LogUtil.i("[FragmentDeviceListV3]loadInterstitialAd() called, userId=[" + userId + "].");
        interstitialAdDelegate = new InterstitialAdDelegate();
        interstitialAdDelegate.show(activity, userId);
    }


    /**
     * Counts devices with a cached, still valid cloud order and saves the count for the user;
     * local login and an unset list are skipped. Runs from handler message 116.
     */
    private void updateUserCloudDeviceCount() {
        if (isLocalLogin) {
            Logger.info("[FragmentDeviceListV3]updateUserCloudDeviceCount() cancel, is localMode.");
            return;
        }
        List<MdXmDevice> deviceList = devices;
        if (deviceList == null) {
            Logger.debug("[FragmentDeviceListV3]updateUserCloudDeviceCount() cancel, list not init.");
            return;
        }
        int userId = xmSystem.xmGetCurAccount().getmUserId();
        int deviceCount = 0;
        for (MdXmDevice device : deviceList) {
            if (device == null) {
                continue;
            }
            final XmDevice xmDevice = device.getDevInfo();
            if (xmDevice == null) {
                continue;
            }
            int cameraId = xmDevice.getmCameraId();
            String mac = xmDevice.getmUuid();
            // 读取缓存中的云存储信息。
            final String cloudOrderJson = CloudOrderCache.getOrderJson(userId, cameraId);
            // Devices without a cached order are not counted.
            if (TextUtils.isEmpty(cloudOrderJson)) {
                continue;
            }
            // 解析云存储信息，并判断是否在有效期内。
            XmCloudeOrderInfo orderInfo = null;
            try {
                orderInfo = (new Gson()).fromJson(cloudOrderJson, XmCloudeOrderInfo.class);
                Logger.info("[FragmentDeviceListV3]updateUserCloudDeviceCount() mac=[" + mac + "]"
                        + ", cloudOrder=[" + cloudOrderJson + "]"
                        + ".");
            } catch (Exception ex) {
                Logger.error("[FragmentDeviceListV3]updateUserCloudDeviceCount() parse fail"
                        + ", mac=[" + mac + "]"
                        + ", str=[" + cloudOrderJson + "]"
                        + ".", ex);
                // Unparseable cached JSON is cleared, so it is not parsed again next time.
                CloudOrderCache.clearOrder(userId, cameraId);
            }
            if (orderInfo != null) {
                boolean isValid1 = orderInfo.getCloud_provider_id() != 0;
                // End times are in seconds, so now is taken in seconds. Example: now 1000 s and
                // end 1200 s with a non-zero provider counts; end 900 s does not.
                long currentTime = System.currentTimeMillis() / 1000;
                boolean isValid2 = orderInfo.getOrder_end_time() >= currentTime;
                if (isValid1 && isValid2) {
                    deviceCount++;
                }
            }
        }
        // 保存用户有效云存储设备的数量。
        CloudDeviceUtil.saveDeviceCount(activity, userId, deviceCount);
        final String tag = "[FragmentDeviceListV3]updateUserCloudDeviceCount";
        logging.Logger.log(tag
                + " user=[" + userId + "]"
                + ", count=[" + deviceCount + "]"
                + ".");
    }



    /**
     * Ignores camera 0. Optionally opens purchase, then marks the offer handled: canPause sets the
     * upgrade part to style 4, otherwise a cloud part in style 1 becomes 3. The result is saved
     * per device and the whole map per user, and the row refreshed.
     */
    final void refreshCloudInfo(int cameraId, boolean canPause, boolean openCloudPurchase) {
        if (cameraId == 0) {
            return;
        }
        if (openCloudPurchase) {
            openCloudPurchaseByCamera(cameraId, canPause);
        }
        if (cloudResultMap != null && cloudResultMap.size() > 0) {
            XmCloudResult xmCloudResult = cloudResultMap.get(cameraId);
            if (xmCloudResult != null) {
                if (canPause) {
                    xmCloudResult.getUpdate().setStyle(4);
                } else {
                    XmCloudInformation cloud = xmCloudResult.getCloud();
                    if (cloud.getStyle() == 1) cloud.setStyle(3);
                }

                XmDevice device = xmSystem.xmFindDevice(cameraId);
                if (device != null) {
                    String mac = device.getmUuid();
                    Gson gson = new Gson();
                    if (StringUtils.isValid(mac))
                        PrefsStore.putString(AppContextHolder.getInstance().getContext(),
                                "SP_KEY_QueryCloudInformation_Json" + SdkRegistry.getInstance().xmGetCurAccount().getmUserId() + mac,
                                gson.toJson(xmCloudResult)
                        );

                }
                // Keyed by uuid; cameras the SDK no longer knows are left out.
                Map<String, XmCloudResult> cloudMap = new HashMap<>();
                Iterator iterator = cloudResultMap.keySet().iterator();
                while (iterator.hasNext()) {
                    Integer key = (Integer) iterator.next();
                    Logger.logWithTag("FragmentDeviceListV3", "xmFindDevice: 4");
                    if (xmSystem.xmFindDevice(key) != null)
                        cloudMap.put(xmSystem.xmFindDevice(key).getmUuid(), cloudResultMap.get(key));
                }
                Gson gson = new Gson();
                PrefsStore.putString(AppContextHolder.getInstance().getContext(),
                        "SP_KEY_QueryCloudInformation_Json" + SdkRegistry.getInstance().xmGetCurAccount().getmUserId(),
                        gson.toJson(cloudMap)
                );
            }
        }

        // Runs even when nothing was marked, so the row still shows the current result.
        refreshCloudQueryResult(cameraId);
    }


    /**
     * Confirm binds in the current country if its server matches the account's, otherwise asks to
     * log in again; the cancel button opens the country list, and result 101 switches to the
     * chosen country.
     */
    private void showChangeCountryDialog() {
        logging.Logger.logf("FragmentDeviceListV3", "showChangeCountryDialog() called");
        changeCountryDialog = new PwInfoDialog(getActivity());
        changeCountryDialog.reset();
        View view = LayoutInflater.from(activity).inflate(R.layout.item_text_stle1, null);
        TextView tvTip = view.findViewById(R.id.tv_content);
        String regionCode = RegionResolver.getCountryCode();
        CountryCodeManager.getInstance().init(activity);
        String countryName = CountryCodeManager.getInstance().getCountryName(regionCode);
        tvTip.setText(AppContextHolder.getInstance().getContext().getResources().getString(R.string.bind_device_in_this_country) + countryName);
        changeCountryDialog.setCustomView(view);
        changeCountryDialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                String currentServerCode = xmSystem.xmGetServerCode();
                // Same server: bind here. A different server needs a new login in that region.
                if (DevParaParser.getInstance().getServerCodeForCountry(regionCode).equals(currentServerCode)) {
                    currentDeviceUuid = regionCode;
                    startAddDevice();
                } else {
                    showMustReLoginDialog(CountryCodeManager.getInstance().getCountryName(regionCode));
                }
            }
        });
        changeCountryDialog.setTopMarginDp(15);
        changeCountryDialog.setCancelButton(R.string.iot_change_region,
                new DialogCancelListener() {
                    @Override
                    public void onCancel() {
                        CountryListParams data = new CountryListParams(false);
                        ActivityNavigator.launchCountryChoice(activity, data,
                                new BaseActivity.ActivityResultListener() {
                                    @Override
                                    public void onActivityResultReceived(int requestCode,
                                                                         int resultCode,
                                                                         Intent data) {
                                        switch (resultCode) {
                                            case 101: {
                                                String countryCode = data.getStringExtra(
                                                        "countryCode");
                                                switchCountryServer(countryCode);
                                            }
                                            break;
                                        }
                                    }
                                });
                    }
                });
        changeCountryDialog.setPaddingDp(15);
        changeCountryDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // 处理回退按钮点击事件。
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    final String tag = "[FragmentDeviceListV3]onKey() ";
                    LogUtil.i(tag + "KeyEvent.KEYCODE_BACK: keyEvent=[" + keyEvent + "].");
                    // Acts on key release only, so one back press closes this dialog once.
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        if (changeCountryDialog.isShowing()) {
                            changeCountryDialog.dismiss();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changeCountryDialog.show();
            }
        });
    }


    /**
     * Skipped without an account and for local or demo accounts; the ad loads into the container
     * views with a new delegate.
     */
    private void loadNativeAd() {
        final XmAccount account = xmSystem.xmGetCurAccount();
        if (account == null) {
            LogUtil.i("[FragmentDeviceListV3]loadNativeAd() cancel, account is null.");
            return;
        }
        if (account.isLocal() || account.isDemo()) {
            LogUtil.i("[FragmentDeviceListV3]loadNativeAd() cancel"
                    + ", account is local or demo"
                    + ", account=[" + account + "]"
                    + ".");
            return;
        }
        int userId = account.getmUserId();
        LogUtil.i("[FragmentDeviceListV3]loadNativeAd() called, userId=[" + userId + "].");
        nativeAdDelegate = new NativeAdDelegate(3);
        nativeAdDelegate.loadAd(activity, binding.adContainerParent, binding.adContainer, userId);
    }



    /**
     * Returns 0 when the list is null or no device has the uuid; callers treat 0 as not found.
     */
    private int getCameraIdByUuid(String uuid) {
        if (devices == null) {
            return 0;
        }
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDevInfo().getmUuid().equals(uuid)) {
                return devices.get(i).getDevInfo().getmCameraId();
            }
        }
        return 0;
    }


    /**
     * Only a DeviceManager controller supports removal; the cached snapshot is deleted with it.
     */
    final void refreshDeviceState(int cameraId) {
        if (deviceManager instanceof DeviceManager) {
            ((DeviceManager) deviceManager).removeDevice(cameraId);
            deleteCachedSnapshot(cameraId);
        }
    }


    final void clearDeviceData(int cameraId, String deviceId) {
        // 清理缓存的截图。
        deleteCachedSnapshot(cameraId);
        //清除缓存时间制
        activity.putBooleanPref("TimeZone" + account.getmUserId() + "_" + cameraId, false);
        // Also clears the shared brightness key, which is not per camera, for every removed
        // device.
        activity.removePref("TimeZone" + account.getmUserId() + "_" + cameraId);
        activity.removePref("ManualModeBrightness");
        // 移除设备的信息管理类
        xmSystem.reMoveInfoManager(cameraId);

        // 清理数据库中该设备的记录。
        DeviceDaoProvider.getAlarmDao(activity.getApplicationContext())
                .removeByDeviceId(xmSystem.xmGetCurAccount().getmUserId(), cameraId);
        // 删除设备的云存储信息。
        BizCloudStoreUtil.removeCloudInformation(activity, cameraId, deviceId);
    }


    /**
     * On a new thread an empty push token is sent for the user, then both services are logged out.
     */
    private void logoutAccount() {
        activity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 登出前清空推送token。
                final XmAccount account = xmSystem.xmGetCurAccount();
                if (account != null) {
                    String userName = account.getmUsername();
                    String pushCloseToken = "";
                    xmSystem.XmSetPushToken(
                            new XmParamPushToken(userName, account.getmTokenType(), pushCloseToken));
                }
                xmSystem.xmLogout();
                xmSystem.xmIotLogout();
                activity.applyEnterTransition();
            }
        }).start();
    }


    /**
     * Same server as the account: saves the country and starts adding; a different server asks for
     * a new login with the country's name.
     */
    private void switchCountryServer(String countryNameCode) {
        activity.showLoading();
        String selectedCountryServerCode =
                DevParaParser.toServerCode(countryNameCode);
        logging.Logger.i("compare servercode, current login servercode: %s, selected country server code: %s",
                xmSystem.xmGetServerCode(), selectedCountryServerCode);
        if (!selectedCountryServerCode.equals(xmSystem.xmGetServerCode())) {
            logging.Logger.log("selected country servercode not equals to current servercode, "
                    + "===showMustReLoginDialog=======");
            CountryCodeManager.getInstance().init(activity);
            showMustReLoginDialog(
                    CountryCodeManager.getInstance().getCountryName(countryNameCode));
        } else {
            logging.Logger.log("selected country servercode equals to current servercode, go bind");
            RegionResolver.saveCountryCode(countryNameCode);
            currentDeviceUuid = countryNameCode;
            startAddDevice();
        }
        activity.closeLoading();
    }


    private PwInfoDialog tipDialog;

    DeviceListCallback adapterClickListener = new DeviceListListener(this);


    private void deleteDevice(XmDevice device) {
        if(null == device){
            Logger.log("[FragmentDeviceListV3]DeviceUnBind() fail, device = ["+device+"]");
            return;
        }

        int mCameraId = device.getmCameraId();
        Logger.log("[FragmentDeviceListV3]DeviceUnBind() dev = [" + mCameraId + "]");
        activity.showLoading();
        String uuid =  device.getmUuid();
        Logger.log("DeviceUnBind  mCameraid:" + mCameraId + ",device.getmUuid:" + device.getmUuid());
        // The result goes to DeviceDeleteListener with the camera id, uuid and device.
        xmSystem.xmDeleteDevice(mCameraId, device.getmUuid(), new DeviceDeleteListener(this, mCameraId, uuid, device));
    }


    /**
     * Removes the first matching entry from devices and from the adapter, then rechecks cloud
     * coverage of the remaining rows.
     */
    final void removeDeviceFromList(int cameraId){
        LogUtil.i("[FragmentDeviceListV3]deleteDeviceUI cameraId=[" + cameraId + "].");
        if (devices == null) {
            return;
        }
        Iterator<MdXmDevice> iterator = devices.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getDevInfo().getmCameraId() == cameraId) {
                iterator.remove();
                LogUtil.i("[FragmentDeviceListV3]deleteDeviceUI cameraId=[" + cameraId + "] remove item from devs.");
                break;
            }
        }
        List<MultiItemEntity> adapterDataList = deviceAdapter.getData();
        for (int i = 0; i < adapterDataList.size(); i++) {
            MultiItemEntity item = ListUtils.getItem(adapterDataList, i);
            if (item instanceof DeviceListItem) {
                if (((DeviceListItem) item).device.getDevInfo().getmCameraId() == cameraId) {
                    deviceAdapter.remove(i);
                    LogUtil.i("[FragmentDeviceListV3]deleteDeviceUI cameraId=[" + cameraId + "] remove item from adapter.");
                    break;
                }
            }
        }
        filterDevicesAndQueryCloud();
    }


    /**
     * Copies only listed uuids with a new record. Example: uuids u1,u2 and a new map with only u1
     * updates u1 and keeps the old u2 record; then every stored record is pushed onto its row.
     */
    private synchronized void merge4GDeviceParams(Map<String, Xm4GDeviceParam> oldMap, Map<String, Xm4GDeviceParam> newMap, String uuids) {
        Logger.log("4GCardInfo merge4GDeviceParams oldMap: " + new Gson().toJson(oldMap));
        Logger.log("4GCardInfo merge4GDeviceParams newMap: " + new Gson().toJson(newMap));
        synchronized (device4GParams) {
            String[] split = uuids.split(",");
            for (int i = 0; i < split.length; i++) {
                if (newMap.get(split[i]) != null) {
                    oldMap.put(split[i], newMap.get(split[i]));
                }
            }
            for (String key : oldMap.keySet()) {
                int cameraId = getCameraIdByUuid(key);
                if (cameraId == 0) {
                    continue;
                }
                DeviceListItem deviceItem = deviceAdapter.getDeviceItem(cameraId);
                if (deviceItem != null) {
                    deviceItem.setFourGParam(oldMap.get(key));
                }
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.log("mAdapterDeviceList.notifyDataSetChanged() 1");
                deviceAdapter.notifyDataSetChanged();
            }
        });
    }



    /**
     * Shown from the UI thread; cancel does nothing.
     */
    final void showPwInfoDialog(DialogConfirmListener l) {
        PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setMessage(R.string.content_manual_echo_show_default_psw)
                .setPositiveButton(R.string.confirm, l)
                .setNegativeButton(R.string.cancel, new DialogCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }


    /**
     * The snapshot lives at <capture dir for user and camera>/<camera id>.jpg.
     */
    final void deleteCachedSnapshot(int toDeleteCameraId) {
        final String toDeletePicPath = StoragePaths.getDeviceCaptureDir(account.getmUsername(), toDeleteCameraId) + File.separator + toDeleteCameraId + ".jpg";
        File toDeletePicFile = new File(toDeletePicPath);
        if (toDeletePicFile.exists()) {
            toDeletePicFile.delete();
        }
    }


    /**
     * The result goes to DeviceUiDeleteListener, which receives the camera id.
     */
    private void removeShareUser(int cameraId, int mUserId) {
        activity.showLoading();
        Logger.logWithTag("AAAAA","V3DeviceListFragment ===netTaskRemoveShareUser=== :" + cameraId + "," + mUserId);
        xmSystem.xmDeleteShareDevice(cameraId, mUserId, new DeviceUiDeleteListener(this, cameraId));

    }


    /**
     * Releases both ad delegates, closing the interstitial and destroying the native ad.
     */
    private void destroyAllAd2(){
        LogUtil.i("[FragmentDeviceListV3]destroyAllAd() call.");
        if(interstitialAdDelegate != null){
            interstitialAdDelegate.onClose();
            interstitialAdDelegate = null;
        }
        if(nativeAdDelegate != null){
            nativeAdDelegate.onDestroy();
            nativeAdDelegate = null;
        }
    }


    final void onClickDevToPlay(MdXmDevice dev, int checkStep) {

        Logger.log( "=====onClickDevToPlay===== step:" + checkStep);
        if(dev == null){
            return;
        }

        // Without Wi-Fi or mobile data only the no-network dialog shows.
        if (!(deviceManagerHelper.isWifiConnected() || deviceManagerHelper.isMobileConnected())){
             Logger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay showNetUnConnectNetDialog: " );
             showNoNetDialog();
             return;
        }

        Logger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay xmCheckDevIsCommonServer: 5" );

        // A camera on a different server cannot play until the user logs in again there.
        if(!xmSystem.xmCheckDevIsCommonServer(dev.getDevInfo().getmCameraId())){
            Logger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay showServerChangeDialog: " );
            showServerChangeDialog(dev);
            return;
        }



        Logger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay dev.isOnline(): " + dev.isOnline() );
        if(!dev.isOnline()){

            // Offline in local login opens Wi-Fi settings so the user can join the camera's
            // network.
            if(isLocalLogin){
                SettingsIntents.openWifiSettings(self);
            }else{
                int camid = dev.getDevInfo().getmCameraId();
                DeviceListItem item= deviceAdapter.getDeviceItem(camid);
                Logger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay item.mCloudState: " + item.itemState );
                // State 4 comes from syncCloudOrderState when the order has a cloud provider, so
                // an offline camera with cloud storage opens its cloud page instead of a toast.
                if(item.itemState >= 4){
                    openDevCloudIfOnline(camid);
                }else{
                    ToastUtil.showToast(activity, R.string.camera_is_not_online);
                }
            }
            return ;
        }

        // Each step falls through to the checks that follow it.
        switch (checkStep) {
            case 0: // nothing checked yet
                Logger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay: PlayCheckStep_NoChecked" );

                // On mobile data the user is asked first; the resume button calls back with step
                // 1.
                if(deviceManagerHelper.isMobileConnected()){
                     showCellularResumeDialog(dev);
                     return;
                 }
            case 1: // playing over mobile data confirmed
                Logger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay: PlayCheckStep_PlayInMobileNetChecked" );
                if(!dev.isUnUpgradeRemind()){

                    Logger.log("=====CheckHaveDeviceUpgrade=====1");
                    // The upgrade prompt ends this method. Its continue-playing button comes
                    // back at step 2 and playDevice2 runs then.
                    if( checkHaveDeviceUpgradeFromLocal(dev)){
                        Logger.log("=====CheckHaveDeviceUpgrade=====2");
                        if(StringUtils.isValidVersion(dev.getmHaveVersion())){
                            checkDeviceUpgrade(dev);
                            return;
                        }
                    }
                }
            case 2: // upgrade check ignored
                Logger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay: PlayCheckStep_PlayIgnoreUpgradeChecked" );
        }

        Logger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay playDevice(dev): " );
        playDevice2(dev);

    }


    final void refreshDeviceItem(int cameraId) {
        refreshDevice(cameraId);
    }


    /**
     * Owner type 3 plays over the LAN: connect with a ten-second timeout (message 115), then sync
     * the camera's clock, whose success opens the player. Other types open the player directly.
     */
    private void playDevice2(final MdXmDevice dev) {
        if(dev == null){
            return;
        }
        if(!dev.isOnline()){
            ToastUtil.showToast(activity, R.string.camera_is_not_online);
            return;
        }

        if (dev.getDevInfo().getmOwnerType() == 3) {
            XmDevice xmDevice = dev.getDevInfo();
            XmMgrBaseConnect mgr = new XmMgrBaseConnect(2, xmDevice.getmIpcIp(), xmDevice.getmIpcTcpPort(), xmDevice.getmCameraId());
            Logger.log("playDevice xmSetMgrConnect mgr: " + new Gson().toJson(mgr));
            activity.showLoading();
            // Timeout message in case the LAN connection never answers
            handler20.sendEmptyMessageDelayed(115, 10000L);
            xmSystem.xmSetLanMgrConnect(mgr, new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo errInfo) {
                    Logger.log("playDevice onErr info: " + new Gson().toJson(errInfo));
                    handler20.removeMessages(115);
                    activity.closeLoading();
                    ToastUtil.showToast(getActivity(), R.string.communication_failed);
                }

                @Override
                public void onSuc() {
                    handler20.removeMessages(115);
                    syncDeviceTime(dev, 0);
                }
            });
        } else {
            openDevicePlay(dev);
        }
    }



    /**
     * From the adapter rows, keeps unshared, non-4G devices whose version passes checkVersionCode
     * or cannot be read; if every kept device has a valid stored order, the cloud guide popup
     * count for the user is reset to 0.
     */
    private void filterDevicesAndQueryCloud() {
        if (deviceAdapter.getData().size() == 0) {
            return;
        }
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                List<MultiItemEntity> adapterDataList = deviceAdapter.getData();
                List<MdXmDevice> devices = new ArrayList<>();

                Logger.log("filterDevicesAndQueryCloud adapterDataList.size() 1: " + adapterDataList.size());

                for (MultiItemEntity item : adapterDataList) {
                    if (!(item instanceof DeviceListItem)) {
                        continue;
                    }
                    MdXmDevice mdXmDevice = ((DeviceListItem) item).device;
                    int mCameraId = mdXmDevice.getDevInfo().getmCameraId();
                    if (mdXmDevice.getDevInfo().isShared() || SdkRegistry.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, mCameraId)) {
                        Logger.log("filterDevicesAndQueryCloud mdXmDevice(" + mCameraId + ")  is shared or 4g device.");
                        continue;
                    }
                    IXmInfoManager xmGetInfoManager = SdkRegistry.getInstance().xmGetInfoManager(mCameraId);
                    if (xmGetInfoManager == null) {
                        devices.add(mdXmDevice);
                        continue;
                    }
                    String xmGetCameraVersion = xmGetInfoManager.xmGetCameraVersion();
                    Logger.log("filterDevicesAndQueryCloud cameraId: " + mCameraId + ", name: " + mdXmDevice.getDevInfo().getmName() + ", version: " + xmGetCameraVersion);
                    if (TextUtils.isEmpty(xmGetCameraVersion)) {
                        devices.add(mdXmDevice);
                        continue;
                    }
                    int checkVersionCode = CloudFeatureUtils.checkVersionCode;
                    Logger.log("filterDevicesAndQueryCloud checkVersion: " + CloudFeatureUtils.isVersionAtLeast(checkVersionCode, xmGetCameraVersion));
                    if (CloudFeatureUtils.isVersionAtLeast(checkVersionCode, xmGetCameraVersion)) {
                        devices.add(mdXmDevice);
                    }
                }

                Logger.log("filterDevicesAndQueryCloud devices.size() 2: " + devices.size());

                if (devices.size() == 0) {
                    return;
                }

                boolean allDeviceHasCloud = true;
                for (MdXmDevice device : devices) {
                    IXmInfoManager infoManager = xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId());
                    String order = infoManager == null ? null : infoManager.xmGetCloudOrderFromSp();
                    Logger.log("filterDevicesAndQueryCloud cameraId = " + device.getDevInfo().getmCameraId() + ", order = " + order);
                    if (TextUtils.isEmpty(order)) {
                        allDeviceHasCloud = false;
                        break;
                    }
                    XmCloudeOrderInfo xmCloudeOrderInfo = new Gson().fromJson(order, XmCloudeOrderInfo.class);
                    int mCloudProviderId = xmCloudeOrderInfo.getCloud_provider_id();
                    int orderEndTime = xmCloudeOrderInfo.getOrder_end_time();
                    long timestamp = System.currentTimeMillis() / 1000L;
                    // An order counts only with a non-zero provider, a non-zero end and an end not
                    // yet passed in seconds; the first device failing this ends the check.
                    if (mCloudProviderId == 0 || orderEndTime == 0 || timestamp > orderEndTime) {
                        allDeviceHasCloud = false;
                        break;
                    }
                }
                Logger.log("allDeviceHasCloud = " + allDeviceHasCloud);
                if (allDeviceHasCloud) {
                    int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
                    CloudGuideLocalDataBean bean = CloudGuideStore.get(userId);
                    if (bean != null) {
                        Logger.log("allDeviceHasCloud, reset popupCount");
                        bean.setPopupCount(0);
                        CloudGuideStore.save(userId, bean);
                    }
                }
            }
        });
    }



    /**
     * Queries one device's offers with tag C-BG and merges them into cloudResultMap; a camera
     * without a result stops here.
     */
    private void refreshCloudAndValueAdded2(MdXmDevice dev, boolean ignoreDialog) {
        int mCameraId = dev.getDevInfo().getmCameraId();
        Logger.log("refreshCloudAndValueAdded(one device):开始进入新增设备后的刷新弹窗逻辑:deviceId=" + mCameraId);
        List<MdXmDevice> notifyDevList = new ArrayList<>();

        notifyDevList.add(dev);
        Map<Integer, XmCloudResult> resultMap = BizCloudStoreUtil.
                queryCloudInformation(getActivity(), xmSystem.xmGetServerCode(),
                false, "C-BG", notifyDevList);
        Logger.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded(one device) resultMap: " + resultMap);
        if (cloudResultMap == null) {
            cloudResultMap = resultMap;
        } else {
            cloudResultMap.putAll(resultMap);
        }
        if (!cloudResultMap.containsKey(dev.getDevInfo().getmCameraId())) {
            Logger.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded(one device) return:!resultMap.containsKey(device.getDevInfo().getmCameraId()) " + dev.getDevInfo().getmCameraId());
            return;
        }

        XmCloudResult xmCloudResult = cloudResultMap.get(mCameraId);
        // An offer whose cloud function is B is shown directly unless ignoreDialog; other offers
        // go through the timed choice in showCloudAndValueAddDialog.
        if (xmCloudResult != null && xmCloudResult.getCloud() != null && "B".equals(xmCloudResult.getCloud().getFunction())) {
            refreshCloudState(dev.getDevInfo().getmCameraId());
            if (ignoreDialog) {
                return;
            }
            Logger.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded(one device) 直接弹窗 ");
            showCloudDialog(dev.getDevInfo().getmCameraId(), xmCloudResult);
        } else {
            Logger.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded(one device) 需要根据逻辑来弹窗 ");

            refreshCloudState(dev.getDevInfo().getmCameraId());
            showCloudAndValueAddDialog();
        }

    }


    public void showMustReLoginDialog(final String serverName) {
        Logger.log("showMustReLoginDialog switchServer in FragmentDeviceListV3");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PwInfoDialog dialog = new PwInfoDialog(getContext());
                dialog.setCancelable(false);
                dialog.setMessage(R.string.add_relocate_tip)
                        .setPositiveButton(R.string.login_again, new DialogConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The server code is resolved from the country name given by the
                                // caller.
                                String serverCode = CountryCodeManager.getInstance().resolveServer(serverName);
                                relocateServer(serverCode);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
            }
        });

    }


    /**
     * Builds the adapter from the current list. Local login gets the AP empty view with its Wi-Fi
     * and manual-bind links; cloud login gets the empty view that holds the no-device ad. Cloud
     * coverage is checked two seconds later.
     */
    public void initAdapter() {
        List<MultiItemEntity> itemList = buildViewDataList(devices);
        deviceAdapter = new AdapterDeviceList(activity, isLocalLogin, new ArrayList<>(itemList), adapterClickListener);
        RecyclerSetup.setup(activity, binding.deviceRecycler, deviceAdapter);
        if (isLocalLogin) {
            deviceAdapter.setEmptyView(R.layout.layout_item_device_empty_ap);
            TextView tvGotoGuid = deviceAdapter.getEmptyView().findViewById(R.id.tv_goto_apset_guid);
            Paint tp = tvGotoGuid.getPaint();
            tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // 抗锯齿
            tp.setAntiAlias(true);
            deviceAdapter.getEmptyView().findViewById(R.id.btn_rebind).setOnClickListener(new ClickListener(){
                @Override
                public void onSingleClick(View v) {
                    Logger.log("[FragmentDeviceListV3]onThrottleClick btn_rebind.");
                    SettingsIntents.openWifiSettings(self);
                    activity.applyExitTransition();
                }
            });
            deviceAdapter.getEmptyView().findViewById(R.id.tv_goto_apset_guid).setOnClickListener(new ClickListener(){
                @Override
                public void onSingleClick(View v) {
                    Logger.log("[FragmentDeviceListV3]onThrottleClick tv_goto_apset_guid.");
                    startManualBind();
                }
            });
        } else {
            @LayoutRes int emptyRes = R.layout.layout_item_device_empty;
            View emptyView = LayoutInflater.from(activity).inflate(emptyRes, binding.deviceRecycler, false);
            deviceAdapter.setEmptyView(emptyView);

            adViewHolder = new AdViewHolder(emptyView);
        }
        Logger.log("mAdapterDeviceList.notifyDataSetChanged() 3");
        deviceAdapter.notifyDataSetChanged();
        handler20.postDelayed(new Runnable() {
            @Override
            public void run() {
                filterDevicesAndQueryCloud();
            }
        }, 2000L);

    }


	
    /**
     * A controller already held means only the adapter is rebuilt. Otherwise the controller is
     * taken from the registry, searched, observed and read, then rows, device info, LED modes and
     * (after 1.5 s) cloud offers are loaded.
     */
    public void initMonitor() {
        Logger.logWithTag("FragmentDeviceListV3", "initMonitor currentTimeMillis: " + System.currentTimeMillis());

        if (deviceManager != null) {
            initAdapter();
            return;
        }
        deviceManager = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (deviceManager != null) {
            deviceManager.searchLanDevices();
        }
        Logger.log("initMonitor mMonitor: " + deviceManager);
        if (deviceManager == null) {
            initAdapter();
        } else {
            deviceManager.addObserver(devStateObserver);
            Logger.logWithTag("FragmentDeviceListV3", "initMonitor getMonitorDevs 1: " );
            devices = deviceManager.getAllDevices();
            Logger.log("XmDeviceMonitor initMonitor getMonitorDevs mDevs: " + devices);
            initAdapter();
            if (devices != null) {
                Logger.log("XmDeviceMonitor initMonitor getMonitorDevs mDevs.size(): " + devices.size());
                refreshDevicesInfo();
                refreshLedCtrlMode();
                Logger.log("filterRefreshCloudAndValueAddedDevices 1");
                handler20.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterCloudDevices();
                    }
                }, 1500L);
            }
            FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    // Wait up to 60 s for the device list, then load each device's status
                    long currentTime = System.currentTimeMillis();
                    // Polls once a second for up to 60 s; still null after that ends the task,
                    // otherwise refreshDevice runs for every camera id.
                    while (devices == null && System.currentTimeMillis() - currentTime < 60000L) {
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (devices == null) {
                        return;
                    }
                    for (Iterator iterator = devices.iterator(); iterator.hasNext(); ) {
                        MdXmDevice dev = (MdXmDevice) iterator.next();
                        int mCameraId = dev.getDevInfo().getmCameraId();
                        refreshDevice(mCameraId);
                    }
                }
            });
        }

        // Cloud login updates the empty-list guide image through message 103.
        if (!isLocalLogin) {

            handler20.sendEmptyMessage(103);
        }
    }


    /**
     * A missing account finishes the activity. The rest sets up refresh, the controller and
     * search, delayed 4G status and timer starts, the notification check, the server tip popup and
     * the ad config observer.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.logWithTag("FragmentDeviceListV3", "life: ===onActivityCreated===");
        account = xmSystem.xmGetCurAccount();
        if (account == null) {
            activity.finish();
            return;
        }
        deviceManagerHelper = new DeviceHelper(getActivity());
        if (isLocalLogin) {
            connectedBssid = deviceManagerHelper.getWifiBSSID();
        }
        setupPullRefresh();

        initMonitor();
        if (isLocalLogin) {
            Logger.logWithTag("FragmentDeviceListV3", "onToDevSetting onActivityCreated startSearchDevInLan 1: " );
            startSearchDevInLan();
        }

        // Cloud login refreshes 4G online state after 200 ms and 4G card data after three seconds,
        // when the card timer also starts.
        if (!isLocalLogin) {
            if(deviceManager != null){
                Logger.logWithTag("FragmentDeviceListV3", "mAdapterDeviceList.onActivityCreated.mMonitor.login4GMgr()==1111" );
                handler20.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh4GOnlineStatus();
                    }
                }, 200L);
            }
            handler20.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshCloudStatesThrottled();
                    startTimer();
                }
            }, 3000);

            checkNotificationPermission(new PermissionCallback<Boolean>(){
                @Override
                public void onResult(Boolean b) {
                    Logger.log("[FragmentDeviceListV3]checkNotificationEnabled.onCallback() request=[" + b + "].");
                    if(b == null || !b){
                        if(TextUtils.equals("othermarket", "googleplay")){
                            Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                                @Override
                                public boolean queueIdle() {
                                    requestAdPermissions2(getActivity());
                                    return false;
                                }
                            });
                        }
                    }
                }
            });
        }

        showServerTipPopup();

        observeH5AdConfig(getViewLifecycleOwner());
    }

    private static final String TAG = "FragmentDeviceListV3";

    // message id
    private static final int HANDLER_TimeOut = 115;


    private static final int HANDLER_ShowEmptyTip = 103;

    private static final int HANDLER_ShowMgrDisconnect = 104;

    private static final int HANDLER_ShowNoNet = 105;

    private static final int HANDLER_HideNoNet = 106;

    private static final int HANDLER_RELOGIN = 107;

    private static final int HANDLER_FRESH_DEVLIST = 100;

    private static final int HANDLER_ShowUpgrade = 101;

    private static final int HANDLER_LogOut = 102;

    // requestCode
    private static final int REQUEST_ORDER = 100;

    /**
     * Same code as the purchase page opened by openCloudPurchase.
     */
    private static final int REQUSET_PurchaseGuide = 101;


    /**
     * Only logs; the base class does the work.
     */
    @Override
    public void onAttach(Activity context) {
        Logger.verbose("FragmentDeviceListV3", "life: ===onAttach===");
        super.onAttach(context);
    }


    /**
     * A missing account finishes the activity before any view is touched. Then the view holder,
     * title, add and quit buttons, click and network listeners, the scroll guide listener (only if
     * the guide was never shown) and the LAN search listener are set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.verbose("FragmentDeviceListV3", "life: ===onViewCreated===");
        account = xmSystem.xmGetCurAccount();
        if (account == null) {
            activity.finish();
            return;
        }
        binding = new DeviceListViews(view);

        activity.addEventListener(this);
        if (account.isDemo()) {
            binding.titleText.setText(R.string.demo_camera);
        } else {
            binding.titleText.setText(R.string.my_camera);
        }

        binding.addLayout.setVisibility(View.VISIBLE);
        if (isLocalLogin) {
            binding.quitText.setVisibility(View.VISIBLE);
            binding.addButton.setVisibility(View.GONE);
        } else {
            binding.quitText.setVisibility(View.GONE);
            binding.addButton.setVisibility(View.VISIBLE);
        }

        setupClickListeners();
        registerListeners();

        scrollGuideListener = new ScrollGuideListener();
        boolean guide = activity.getBooleanPref("sp_key_device_guide", false);
        if (!guide) {
            binding.deviceRecycler.getViewTreeObserver().addOnScrollChangedListener(scrollGuideListener);
        }

        binderManager = xmSystem.xmGetExtraBinderManager();
        binderManager.xmAddLanSearchListener(lanSearchListener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.verbose("FragmentDeviceListV3", "life: ===onCreateView===");

        return inflater.inflate(R.layout.fragment_devicelist_v3, container, false);
    }


    /**
     * Camera id returned by the page, 0 when absent. Each request code refreshes what its page may
     * have changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult requestCode: " + requestCode + ", resultCode" + resultCode);

        int cameraId = 0;
        if (data != null) {
            cameraId = data.getIntExtra("KEY_RETURN_CAMERAID", 0);
        }
        if (requestCode == REQUEST_ORDER) {
            if (orderCameraId != 0) {

                Logger.info("[FragmentDeviceListV3]onActivityResult REQUEST_ORDER:" + REQUEST_ORDER + ",request_cameraid:" + orderCameraId);

                recordCameraId(orderCameraId);
                refreshAllCloudStates();
            }
        } else if (requestCode == REQUSET_PurchaseGuide) {
            if (cloudCameraId != 0) {

                Logger.info("[FragmentDeviceListV3]onActivityResult REQUEST_Purchase_Guide:" + REQUSET_PurchaseGuide + ",purchase_guide_cameraid:" + cloudCameraId);

                recordCameraId(cloudCameraId);
                // A returned camera id refreshes only that camera; none refreshes all.
                if (cameraId == 0) {
                    Logger.info("[FragmentDeviceListV3][Cloud]onActivityResult freshCloudStateAll().");
                    refreshAllCloudStates();
                } else {
                    Logger.info("[FragmentDeviceListV3][Cloud]onActivityResult: freshCloudStateSingle(" + cameraId + ")");
                    refreshCloudState(cameraId);
                }
            }
        } else if (requestCode == 102) {
            Logger.debug(TAG, "freshCloudState: 7");
            refreshAllCloudStates();
        } else if (requestCode == 104) {
            refreshLedCtrlMode();
        } else if (requestCode == 105) {
            // Result 1 deletes the camera named in the extra; 1002 reloads the LAN cache in local
            // login.
            if (resultCode == 1) {
                if (data != null) {
                    int cameraid = data.getIntExtra("cameraId", 0);
                    XmDevice device = xmSystem.xmFindDevice(cameraid);
                    Logger.debug("RESULT_DELETE_DEVICE", "device.getmDevType(): " + device.getmDevType());
                    Logger.debug("serverCode", "DeviceUnBind: " + 3);
                    deleteDevice(device);
                }
            } else if (resultCode == 1002) {
                if (isLocalLogin) {
                    Logger.debug(TAG, "onToDevSetting showLocalCacheDevices 1: ");
                    refreshDeviceAdapter();
                }
            }
        } else if (requestCode == 107) {
            activity.closeLoading();
            if (resultCode == Activity.RESULT_OK) {
                startAddDevice();
            }
        }
    }


    /**
     * The view model is set up from the account; an uninitialised one sends 107 for relogin and
     * skips the rest. Otherwise the login mode and the region's cloud config are read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.verbose("FragmentDeviceListV3", "life: ===onCreate===");
        viewModel = new ViewModelProvider(this).get(DeviceListViewModel.class);
        // 获取当前账号
        XmAccount mAccount = xmSystem.xmGetCurAccount();
        viewModel.initData(mAccount);
        //非会话正常，先跳回到登录界面
        if (!viewModel.isInitialized()) {
            handler20.sendEmptyMessage(HANDLER_RELOGIN);
            Logger.info("FragmentDeviceListV3 === onCreate === CurAccount == null");
            return;
        }
        // 获取当前的登录状态，主要是区分是白云登录还是局域网登录
        isLocalLogin = mAccount.isLocal();
        // The region code decides which cloud config instance is used.
        String regionCode = viewModel.getRegionCode();
        Logger.info("FragmentDeviceListV3 === onCreate === isLocalLogin == " + isLocalLogin);
        cloudConfig = CloudConfigManager.getInstance(getContext(), regionCode);
    }


    /**
     * Ads and custom ad info load only once the main message queue is idle after setup.
     */
    @Override
    protected void onMessageQueueIdle() {
        super.onMessageQueueIdle();
        LogUtil.i("[FragmentDeviceListV3]onAfterUIInit() called.");
        loadNativeAd();
        loadInterstitialAd();

        viewModel.requestCustomAdInfo();
    }


    @Override
    public void onResume() {
        Logger.info("[FragmentDeviceListV3][Lifecycle]onResume() call.");
        if (isLocalLogin) {
            Logger.info("[FragmentDeviceListV3]onResume() checkIsConApWifi=[" + isConnectedToApWifi() + "] inLocalLogin.");
        }
        if (nativeAdDelegate != null) {
            nativeAdDelegate.onResume();
        }
        super.onResume();
        // A camera left pending by another screen gets its cloud state refreshed once, then the
        // pending id is cleared.
        int cameraId = RefreshCache.pendingCameraId();
        if (cameraId != 0) {
            refreshCloudState(cameraId);
            RefreshCache.clearPending();
        }
    }


    /**
     * The offer dialog is tried again on every start unless one of the two offer dialogs is
     * showing.
     */
    @Override
    public void onStart() {
        super.onStart();

        Logger.info("[FragmentDeviceListV3][Lifecycle]onStart(). cloudDialog " + (cloudInfoDialog == null ? "null" : "not null") + ".");
        if (imageDialog == null || !imageDialog.isShowing()) {
            if (cloudInfoDialog == null || !cloudInfoDialog.isShowing()) {
                showCloudAndValueAddDialog();
            }
        }
    }


    /**
     * Ads are released before the base call; then listeners, handler messages, timers, the
     * observer, the scroll listener, cloud checks and the LAN search listener are removed.
     */
    @Override
    public void onDestroy() {
        destroyAllAd2();
        super.onDestroy();
        Logger.verbose("FragmentDeviceListV3", "life: ===onDestroy===");
        unregisterListeners();
        // A refresh still queued (116 comes 5 s after each redraw) must not run once the list is
        // gone, e.g. after a sign-out left no current account.
        handler20.removeCallbacksAndMessages(null);
        if (cloudCheckTimer != null) {
            cloudCheckTimer.stop();
        }
        if (cardChangeTimer != null) {
            cardChangeTimer.stop();
        }
        if (deviceManager != null) {
            deviceManager.deleteObserver(devStateObserver);
        }
        if (binding != null && binding.deviceRecycler != null && scrollGuideListener != null) {
            binding.deviceRecycler.getViewTreeObserver().removeOnScrollChangedListener(scrollGuideListener);
        }
        // Stops the check once per recorded id, duplicates included.
        if (cameraIds != null) {
            for (Integer cameraId : cameraIds) {
                xmSystem.xmGetInfoManager(cameraId).stopCheckIsBuyCloudToday();
            }
        }
        if (binderManager != null && lanSearchListener != null) {
            binderManager.xmRemoveLanSearchListener(lanSearchListener);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.verbose("FragmentDeviceListV3", "life: ===onHiddenChanged===" + hidden);
    }


    @Override
    public void onPause() {
        super.onPause();
        Logger.verbose("FragmentDeviceListV3", "life: ===onPause===");
    }


    @Override
    public void onStop() {
        super.onStop();
        Logger.verbose("FragmentDeviceListV3", "life: ===onStop===");
    }


    /**
     * Request 273 (notifications) closes its popup and moves on to the ad permission request; 274
     * closes the ad popup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.info("[FragmentDeviceListV3]onRequestPermissionsResult() requestCode=[0x" + Integer.toHexString(requestCode)
                + "], permissions=[" + Arrays.toString(permissions) + "], grantResults=[" + Arrays.toString(grantResults) + "]");
        if (requestCode == 273) {
            closeNotificationPermissionHelper();
            requestAdPermissions2(getActivity());
            return;
        }
        if (requestCode == 274) {
            closeAdPermissionHelper();
        }
    }


    @Override
    public boolean onErrorCode(int code, int extra) {
        return false;
    }


    /**
     * Fetches the announcement with loading shown; an upgrade sends message 100 with its title and
     * text, while none or an error sends 101 with empty text.
     */
    public void checkDeviceUpgrade(MdXmDevice device) {
        Logger.info("=====CheckHaveDeviceUpgradeMSG=====");
        this.activity.showLoading();
        cloudConfig.fetchAnnouncement(new CloudConfig.AnnouncementCallback() {
            @Override
            public void onError() {
                FragmentDeviceListV3.this.activity.closeLoading();
                FragmentDeviceListV3.this.sendDeviceMessage(device, 101, "", "");
            }

            @Override
            public void onResult(boolean hasUpgrade, String title, String content) {
                FragmentDeviceListV3.this.activity.closeLoading();
                if (hasUpgrade) {
                    FragmentDeviceListV3.this.sendDeviceMessage(device, 100, title, content);
                    return;
                }
                FragmentDeviceListV3.this.sendDeviceMessage(device, 101, "", "");
            }
        });
    }


    /**
     * Looks up the fragment's views once; the ids come from fragment_devicelist_v3.
     */
    static class DeviceListViews {
        private FrameLayout deleteLayout;
        private AutoFitTextView deleteAllText;
        private AutoFitTextView titleText;
        private RelativeLayout addLayout;
        private TextView quitText;
        private ImageView addButton;
        private RelativeLayout tabClick;
        private RelativeLayout netTipLayout;
        private TextView netTipText;
        private SuperSwipeRefreshLayout refreshLayout;
        private RecyclerView deviceRecycler;
        private ImageView guideImage;
        private ViewGroup adContainerParent;
        private FrameLayout adContainer;
        private View rootView;

        public DeviceListViews(View rootView) {
            this.rootView = rootView;
            deleteLayout = rootView.findViewById(R.id.v2_tv_delete_layout);
            deleteAllText = rootView.findViewById(R.id.v2_tv_delete_all);
            titleText = rootView.findViewById(R.id.v2_tv_title);
            addLayout = rootView.findViewById(R.id.v2_tv_addlayout);
            quitText = rootView.findViewById(R.id.tv_quit);
            addButton = rootView.findViewById(R.id.v2_tv_addbtn);
            tabClick = rootView.findViewById(R.id.tab_click);
            netTipLayout = rootView.findViewById(R.id.rl_netormgr_tip);
            netTipText = rootView.findViewById(R.id.tv_netormgr_tip);
            refreshLayout = rootView.findViewById(R.id.vRefreshLayout);
            deviceRecycler = rootView.findViewById(R.id.vDeviceList);
            guideImage = rootView.findViewById(R.id.iv_guide);
            adContainerParent = rootView.findViewById(R.id.ad_container_parent);
            adContainer = rootView.findViewById(R.id.ad_container);
        }
    }


    /**
     * Handles only connectivity changes, and only while the helper reports Wi-Fi connected: no
     * network marks all offline and shows the tip, a connection refreshes devices and updates the
     * tip, and local login reacts to a BSSID change.
     */
    private class DeviceBroadcastReceiver extends BroadcastReceiver {
        /**
         * 接收网络状态变化的广播
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "OnNetWorkChangeReciever onReceive intent.getAction(): " + intent.getAction());
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // Wi-Fi state broadcasts are ignored; only connectivity changes are handled
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Wi-Fi state broadcasts are ignored; only connectivity changes are handled
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean isWifiConnected = deviceManagerHelper.isWifiConnected();
                Logger.info("OnNetWorkChangeReciever onReceive mNetUtil.isWifiConnected=[" + isWifiConnected + "].");
                if (isWifiConnected) {
                    boolean isWifiDisconnected = false;
                    boolean isMobileDisconnected = false;
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (wifiNetInfo != null && wifiNetInfo.getState() != NetworkInfo.State.DISCONNECTED && wifiNetInfo.getState() != NetworkInfo.State.UNKNOWN) {
                        isWifiDisconnected = false;
                    } else {
                        isWifiDisconnected = true;
                    }


                    if (mobNetInfo != null && mobNetInfo.getState() != NetworkInfo.State.DISCONNECTED && mobNetInfo.getState() != NetworkInfo.State.UNKNOWN) {
                        isMobileDisconnected = false;
                    } else {
                        isMobileDisconnected = true;
                    }

                    Logger.infoFormat("FragmentDeviceListV3", "OnNetWorkChangeReciever onReceive isWifiDisconnected: %b, isMobileDisconnected: %b", isWifiDisconnected, isMobileDisconnected);
                    // Both networks down marks every device offline and shows the no-network tip
                    // (105).
                    if (isWifiDisconnected && isMobileDisconnected) {
                        Logger.debug("OnNetWorkChangeReciever", "no network avaliable.");
                        if (deviceManager != null) {
                            deviceManager.markAllOffline();
                        }
                        handler20.sendEmptyMessage(HANDLER_ShowNoNet); //显示网络不可用
                    }
                    // The first connection while devices are listed also restarts the search once,
                    // tracked by isFirstLoad.
                    if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
                        if (deviceManager != null && devices != null && devices.size() > 0) {
                            deviceManager.refreshDevices();
                            if (isFirstLoad) {
                                isFirstLoad = false;
                                Logger.debug(TAG, "onReceive mMonitor.refresh(): 7");
                                if (deviceManager instanceof XmDeviceMonitor) {
                                    deviceManager.restartSearch();
                                } else {
                                    deviceManager.searchLanDevices();
                                }
                            }
                        }
                        // Cloud login without a manager connection shows the reconnecting tip;
                        // otherwise the tip bar is hidden.
                        if (!(xmSystem.isXmMgrConnected()) && !isLocalLogin) {
                            Logger.info("MgrConnectStateChange ShowMgrDisconnect: 3");
                            handler20.sendEmptyMessage(HANDLER_ShowMgrDisconnect);
                        } else {
                            handler20.sendEmptyMessage(HANDLER_HideNoNet);
                        }
                    }
                    if (isLocalLogin) {
                        Logger.debug(TAG, "OnNetWorkChangeReciever onReceive mConncectWifiBSSID: " + connectedBssid);
                        Logger.debug(TAG, "OnNetWorkChangeReciever onReceive mNetUtil.getWifiBSSID(): " + deviceManagerHelper.getWifiBSSID());
                        // A different Wi-Fi in local login marks all devices offline and searches
                        // again if the new network is a camera AP.
                        if (StringUtils.isNotEmpty(connectedBssid) && !connectedBssid.equals(deviceManagerHelper.getWifiBSSID())) {
                            deviceManager.markAllOffline();
                            boolean isConn = isConnectedToApWifi();
                            if (isConn) {
                                Logger.debug(TAG, "onToDevSetting refresh: 3");
                                Logger.debug(TAG, "onReceive mMonitor.refresh(): 8");

                                if (deviceManager instanceof XmDeviceMonitor) {
                                    ((XmDeviceMonitor) deviceManager).restartSearch();
                                } else {
                                    deviceManager.searchLanDevices();
                                }
                            }
                        }
                        connectedBssid = deviceManagerHelper.getWifiBSSID(); // 保存当前连接的wifi bssid
                    }
                }
            }
        }
    }


    /**
     * Holds the fragment weakly, so a queued message cannot keep a destroyed fragment alive.
     */
    private static class DeviceListHandler extends WeakHandler<FragmentDeviceListV3> {
        private DeviceListHandler(FragmentDeviceListV3 fragment) {
            super(fragment);
        }

        // schedule a delayed refresh, replacing any pending one
        private void scheduleDelayedRefresh() {
            // Debounce. Example: 100 at 0 s and 110 at 3 s leave one 116 due at 8 s.
            removeMessages(116);
            sendEmptyMessageDelayed(116, 5000L);
        }

        @Override
        public void handleMessage(FragmentDeviceListV3 fragment, Message msg) {
            Logger.info("in XmDevListHandler safeHandleMessage: " + msg);
            switch (msg.what) {
                case HANDLER_ShowEmptyTip:
                    fragment.updateEmptyViewVisibility();
                    break;
                case HANDLER_ShowMgrDisconnect:
                    Logger.info("in XmDevListHandler :ShowMgrDisconnect");
                    if (fragment != null && fragment.binding != null && fragment.binding.netTipLayout != null && fragment.binding.netTipText != null) {
                        Logger.info("in XmDevListHandler :ShowMgrDisconnect set tip");
                        fragment.binding.netTipLayout.setVisibility(View.VISIBLE);
                        fragment.binding.netTipText.setText(R.string.mgr_disconnected_reconnecting);
                    }
                    break;
                case HANDLER_ShowNoNet:
                    fragment.binding.netTipLayout.setVisibility(View.VISIBLE);
                    fragment.binding.netTipText.setText(R.string.your_phone_have_no_net);
                    break;
                case HANDLER_HideNoNet:
                    fragment.binding.netTipLayout.setVisibility(View.GONE);
                    break;
                case HANDLER_RELOGIN:
                    fragment.showReLoginDialog();
                    break;
                case HANDLER_FRESH_DEVLIST:
                    Logger.info("mAdapterDeviceList.notifyDataSetChanged() 4 " + "RefreshDevList");
                    fragment.deviceAdapter.notifyDataSetChanged();
                    scheduleDelayedRefresh();
                    break;
                case HANDLER_ShowUpgrade:
                    fragment.showUpgradeDialog((DeviceMessage) msg.obj, msg.arg1);
                    break;
                // Opens the login screen, then finishes the other activities and this one.
                case HANDLER_LogOut:
                    if (fragment != null && fragment.getActivity() != null) {
                        Activity activity = fragment.getActivity();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        ActivityHelper.finishOthers(activity);
                        activity.finish();
                    }
                    break;
                case 113:
                    Logger.info("mAdapterDeviceList.notifyDataSetChanged() 6");
                    fragment.deviceAdapter.notifyDataSetChanged();
                    break;
                case 110:
                    Logger.info("mAdapterDeviceList.notifyDataSetChanged() 5");
                    fragment.deviceAdapter.notifyDataSetChanged();
                    scheduleDelayedRefresh();
                    break;
                case HANDLER_TimeOut:
                    Logger.debug("FragmentDeviceListV3", "onToDevSetting safeHandleMessage: " + "HANDLER_TimeOut");
                    ToastUtil.show(AppContextHolder.getInstance().getContext(), R.string.communication_failed);
                    fragment.hideLoading();
                    break;
                // The delayed count from scheduleDelayedRefresh.
                case 116:
                    fragment.updateUserCloudDeviceCount();
                    break;
                default:
                    break;

            }
        }
    }


    /**
     * Schedules the share guide after scrolls, unless it is running, has been shown, is stored as
     * shown, or the fragment is not visible to the user.
     */
    class ScrollGuideListener implements ViewTreeObserver.OnScrollChangedListener {

        @Override
        public void onScrollChanged() {
            Logger.debug("ScrollChange", "===onScrollChanged=== " + refreshing);
            if (refreshing || guideShown) {
                return;
            }
            // 判断是否展示过引导层
            boolean hasGuide = activity.getBooleanPref("sp_key_device_guide", false);
            if (hasGuide) {
                return;
            }
            if (!FragmentDeviceListV3.this.getUserVisibleHint()) {
                return;
            }

            handler20.removeCallbacks(guideRunnable);
            handler20.postDelayed(guideRunnable, 100);
        }

    }


    // online devices first, then by name
    public static class DeviceNameComparator implements Comparator<MultiItemEntity> {
        /**
         * English rules are used for name order, whatever the phone's locale.
         */
        private RuleBasedCollator collator = null;

        public DeviceNameComparator() {
            collator = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);
        }

        @Override
        public int compare(MultiItemEntity lhs, MultiItemEntity rhs) {
            // Non-device items, such as the top ad, sort before device rows and keep their order
            // among themselves.
            if (!(lhs instanceof DeviceListItem) && !(rhs instanceof DeviceListItem)) {
                return 0;
            }
            if (!(lhs instanceof DeviceListItem)) {
                return -1;
            }
            if (!(rhs instanceof DeviceListItem)) {
                return 1;
            }
            DeviceListItem item1 = (DeviceListItem) lhs;
            DeviceListItem item2 = (DeviceListItem) rhs;
            MdXmDevice device1 = item1.device;
            MdXmDevice device2 = item2.device;
            //比较两个字符串的排序关系
            CollationKey key1 = collator.getCollationKey(device1.getDevInfo().getmName());
            CollationKey key2 = collator.getCollationKey(device2.getDevInfo().getmName());
            // Online rows come before offline ones, then names in collator order. Example: offline
            // Alpha, online Zeta and online Beta sort as Beta, Zeta, Alpha.
            if (!device1.isOnline() && device2.isOnline()) {
                return 1;// device1在device2之后显示
            } else if (device1.isOnline() && !device2.isOnline()) {
                return -1;
            } else if (device1.isOnline() && device2.isOnline()) {
                return collator.compare(key1.getSourceString(), key2.getSourceString());
            } else if (!device1.isOnline() && (!device1.isOnline())) {
                return collator.compare(key1.getSourceString(), key2.getSourceString());
            }
            return 0;
        }
    }
}
