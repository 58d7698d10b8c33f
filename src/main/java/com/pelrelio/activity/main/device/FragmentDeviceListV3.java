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
import applog.AppLog;
import callback.ErrorCodeListener;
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
import debuglog.DebugLog;
import app.device.DeviceController;
import app.device.DeviceManager;
import app.device.MonitorRegistry;
import app.device.OperationResult;
import network.WifiUtils;
import support.PermissionPopupHelper;
import app.files.StoragePaths;
import app.task.FetchTask;
import timer.CountdownTimer;
import utils.CacheUtil;
import utils.PageState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, ErrorCodeListener {
    /**
     * Static, so the value is shared by every instance of this fragment and outlives any single
     * one.
     */
    public static String sharedText = "";
    public static boolean needRefresh;
    static boolean guideShown;
    private final Object lock = new Object();
    private PageState pageState;
    private List<MdXmDevice> devices;
    DeviceController deviceManager;
    AdapterDeviceList deviceAdapter;
    XmAccount account;
    private boolean isFirstLoad = true;
    private IXmExtraBinderManager binderManager;
    int lastLanDeviceId;
    boolean isSetLanDeviceLanAndTime = false;
    boolean isLocalLogin;
    private int pending4GCameraId;
    /**
     * volatile makes a newly assigned map visible to the timer thread. It does not guard reads and
     * writes of the map's contents.
     */
    private volatile Map<String, Xm4GDeviceParam> device4GParams = new HashMap<>();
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
    private String connectedBssid;
    private int orderCameraId;
    int cloudCameraId;
    private int lastCameraId;
    DeviceListState listState;
    private ArrayList<DeviceListItem> listItems;
    Map<Integer, XmCloudResult> cloudResultMap;
    private CloudConfig cloudConfig;
    private NativeAdDelegate nativeAdDelegate;
    private InterstitialAdDelegate interstitialAdDelegate;
    private PermissionPopupHelper firstCardState = null;
    private PermissionPopupHelper adPermissionHelper = null;
    Map<Integer, Integer> cameraSwitchMap;
    private Map<Integer, Integer> cameraCheckCache;
    private PwImageDialog imageDialog;
    private PwInfoDialog apPasswordDialog;
    private PwInfoDialog infoDialog;
    private DeviceListViewModel viewModel = null;
    private AdViewHolder adViewHolder = null;
    Set<Integer> onlineCameraIds = new HashSet<>();
    DeviceListCallback deviceCallback = new DeviceListCallbackImpl(this);
    int refreshCount = 0;
    private boolean refreshing = false;
    /**
     * While showGuide runs, refreshing is true, so any scroll callback it triggers returns early
     * in ScrollGuideListener and does not queue the guide again.
     */
    private Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            refreshing = true;
            showGuide();
            refreshing = false;
        }
    };
    private OnXmMgrConnectStateChangeListener mgrConnectStateListener = new OnXmMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean connected) {
            AppLog.info("OnXmMgrConnectStateChangeListener", "onChange: " + connected);
            if (!connected) {
                if (pageState != null && pageState.isResumed()) {
                    AppLog.info("MgrConnectStateChange", "onChange ShowMgrDisconnect");
                    // A disconnect only shows after 1000 ms, and only while the page is resumed. A
                    // reconnect within that window cancels message 104 before it is handled.
                    handler20.sendEmptyMessageDelayed(104, 1000L);
                }
                return;
            }
            AppLog.info("MgrConnectStateChange", "onChange removeMessages ShowMgrDisconnect");
            // The pending 104 must be removed before 106 is sent, or a stale disconnect can be
            // handled after the reconnect.
            handler20.removeMessages(104);
            handler20.sendEmptyMessage(106);
        }
    };
    private DeviceListReceiver deviceListReceiver = new DeviceListReceiver();
    Handler handler20 = new DeviceListHandler(this);
    Map<Integer, XmPreloadingActivation> preloadingActivationMap = new HashMap<>();
    private long firstTimestamp = 0;
    private long lastTimestamp = 0;
    /**
     * Each tick queues every current device's camera id through addCameraId. A null device list is
     * skipped.
     */
    CountdownTimer cloudCheckTimer = new CountdownTimer(false, "DeviceListXmTimer") {
        @Override
        public void doInTask() {
            if (devices != null) {
                for (int i = 0; i < devices.size(); i++) {
                    DebugLog.log("serverCode", "doInTask: checkIsBuyCloudToday");
                    addCameraId(devices.get(i).getDevInfo().getmCameraId());
                }
            }
        }
    };
    private List<Integer> cameraIds = new ArrayList<>();
    int refreshTick = 0;
    private Observer devStateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            AppLog.info("mDevStateObserver", "update data: " + data);
            AppLog.info("mDevStateObserver", "update isLocalLogin: " + isLocalLogin);
            // For a local login, any notification just redraws the whole list; observable and data
            // are ignored.
            if (isLocalLogin) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.print("mAdapterDeviceList.notifyDataSetChanged() 12");
                        deviceAdapter.notifyDataSetChanged();
                    }
                });
                return;
            }
            AppLog.info("mDevStateObserver", "update observable: " + observable);
            if (observable != null) {
                // 处理10000异常转化
                if (data instanceof Integer) {
                    DebugLog.print("mDevStateObserver data instanceof Integer: " + data);
                    // 10000 is turned into message 107 and returns before 103 is sent, so that
                    // value never takes the normal update path.
                    if ((int) data == 10000) {
                        DebugLog.print("the_mgr_connect_out_of_time mDevStateObserver data instanceof Integer: " + data);
                        handler20.sendEmptyMessage(107);
                        return;
                    }
                }
                // Every other update with a non-null observable sends 103 before its type is
                // examined.
                handler20.sendEmptyMessage(103);
                boolean isChangeMsg = data instanceof OperationResult;
                AppLog.info("mDevStateObserver", "update data instanceof XmDeviceChangeMsg: " + isChangeMsg);
                if (isChangeMsg) {
                    OperationResult msg = (OperationResult) data;
                    AppLog.info("mDevStateObserver", "update msg.getChangeType: " + msg.getChangeType());
                    // A bind change only records the camera id. The next MdXmDevice update for
                    // that id fires bindEvent, and the cloud refresh runs once that device is
                    // online.
                    if (msg.isBindChange()) {
                        pending4GCameraId = msg.getCameraId();
                        return;
                    }
                    if (msg.getChangeType() == 3) {// 数据更新
                        AppLog.info("mDevStateObserver", "update: CHANGE_UPDATE");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler20.sendEmptyMessage(100);
                            }
                        });
                    } else if (msg.getChangeType() == 4) {// 返回错误
                        AppLog.info("mDevStateObserver", "update: showRefreshFailedDialog");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showRefreshFailedDialog();
                            }
                        });
                    } else if (msg.getChangeType() == 5) {// 报警开关变更
                        AppLog.info("mDevStateObserver", "update: CHANGE_ALARM_SWITCH_STATE");
                        Bundle bundle = msg.getData();
                        if (null != bundle) {
                            MdXmDevice dev = (MdXmDevice) bundle.getSerializable("alarmSwitchStateChanged");
                            AppLog.info("mDevStateObserver", "update dev: " + new Gson().toJson(dev));
                            updateDeviceAlarmState(dev);
                            AppLog.info("mDevStateObserver", "update dev.getDevInfo().getParentId(): " + dev.getDevInfo().getParentId());

                            DeviceListItem deviceItem = deviceAdapter.getDeviceItem(dev.getDevInfo().getmCameraId());
                            if (null == deviceItem) {
                                DebugLog.print("mDevStateObserver CHANGE_ALARM_SWITCH_STATE camera: " + msg.getCameraId() + " is not exist!");
                                return;
                            }
                            // The row index is captured here, before the notify is posted to the
                            // UI thread.
                            int position = deviceAdapter.indexOfItem(deviceItem);
                            AppLog.info("mDevStateObserver", "update position: " + position);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    deviceAdapter.notifyItemChanged(position);
                                }
                            });
                        }
                    } else if (msg.getChangeType() != 6 && msg.isNameChange()) {// 触发更新设备名称的处理
                        int devId = msg.getData().getInt("deviceId");
                        DeviceListItem deviceItem = deviceAdapter.getDeviceItem(devId);
                        if (null != deviceItem && null != deviceItem.device && null != deviceItem.device.getDevInfo()) {
                            int position = deviceAdapter.indexOfItem(deviceItem);
                            MdXmDevice dev = deviceManager.getDeviceByCameraId(devId);
                            if (null == dev) {
                                return;
                            }
                            // The name is copied into the existing list item in place, so only
                            // that row needs notifying.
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
                    AppLog.info("mDevStateObserver", "data instanceof MdXmDevice");
                    MdXmDevice device = (MdXmDevice) data;
                    updateDeviceInList(device);
                    if (device.getDevInfo().getmCameraId() == pending4GCameraId) {
                        if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, device.getDevInfo().getmCameraId())) {
                            // bindEvent runs through FetchTask rather than on the observer's
                            // thread.
                            FetchTask.submit(new Runnable() {
                                @Override
                                public void run() {
                                    BizCloudStoreUtil.bindEvent(activity, xmSystem.xmGetServerCode(), device, false, null);
                                }
                            });
                        }
                    }
                    if (device.isOnline()) {
                        AppLog.info("mDevStateObserver", "update: freshCloudState(dev.getDevInfo().getmCameraId()");
                        refreshLedCtrlMode();
                        // pending4GCameraId is cleared only when the device is online. An offline
                        // update leaves it pending for a later update.
                        if (device.getDevInfo().getmCameraId() == pending4GCameraId) {
                            DebugLog.print("refreshOneDeviceCloudInformation 2");
                            refreshCloudAndValueAddedDevice(device, false);
                            pending4GCameraId = 0;
                        }
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sortAdapterData();
                            handler20.sendEmptyMessage(100);
                        }
                    });
                } else {
// 数据整体更新
                    LogUtil.i("mDevStateObserver fresh data from Observer getMonitorDevs()");
                    // Full refresh: this assumes the observable is a DeviceController. The item
                    // list is built on this thread and only swapped into the adapter on the UI
                    // thread.
                    devices = ((DeviceController) observable).getAllDevices();
                    if (null == devices || devices.isEmpty()) {
                        LogUtil.i("FragmentDevicesListV3 fresh data from Observer, mDevs is Empty!");
                    }
                    ArrayList<MultiItemEntity> items = buildViewDataList(devices);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != deviceAdapter) {
                                LogUtil.d("[FragmentDeviceListV3]onToDevSetting mAdapterDeviceList.replaceData: 1");
                                deviceAdapter.replaceData(items);
                            }
                            LogUtil.i("mDevStateObserver freshCloudState()");
                            refreshAllCloudStates();
                        }
                    });
                    // Recording storage is set only for devices that are online at this refresh.
                    for (MdXmDevice device : devices) {
                        if (device.isOnline()) {
                            setRecordStorageToBoth(device);
                        }
                    }
                }
            }
        }
    };
    IXmOnLanSearchDevListener lanSearchListener = new IXmOnLanSearchDevListener() {
        @Override
        public void onSearchedLanDev(XmDevice device) {
            isCloudChecking = false;
            boolean isLocal = xmSystem.xmGetCurAccount().isLocal();
            DebugLog.log(FragmentDeviceListV3.class.getSimpleName(), "onToDevSetting onSearchedLanDev xmGetCurAccount().isLocal(): " + isLocal);
            if (isLocal) {
                boolean conApWifi = isConnectedToApWifi();
                DebugLog.log(FragmentDeviceListV3.class.getSimpleName(), "onToDevSetting onSearchedLanDev checkIsConApWifi(): " + conApWifi);
                if (conApWifi) {
                    DebugLog.log(FragmentDeviceListV3.class.getSimpleName(), "onToDevSetting onSearchedLanDev lastLanDeviceId: " + lastLanDeviceId + ", dev.getmCameraId(): " + device.getmCameraId());
                    // The time zone is synced once per camera id. A search result for a different
                    // id than lastLanDeviceId clears the flag, so that device is synced too.
                    if (lastLanDeviceId != device.getmCameraId()) {
                        isSetLanDeviceLanAndTime = false;
                    }
                    DebugLog.log(FragmentDeviceListV3.class.getSimpleName(), "onToDevSetting onSearchedLanDev isSetLanDeviceLanAndTime: " + isSetLanDeviceLanAndTime);
                    if (!isSetLanDeviceLanAndTime) {
                        syncTimezone(device);
                        isSetLanDeviceLanAndTime = true;
                    }
                    DebugLog.log(FragmentDeviceListV3.class.getSimpleName(), "onToDevSetting onSearchedLanDev 7: ");
                    List<XmDevice> cameras = null;
                    List<XmDevice> listDevices = null;
                    DeviceController mDeviceManager = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
                    if (mDeviceManager instanceof DeviceManager) {
                        DeviceManager deviceManager = (DeviceManager) mDeviceManager;
                        String lanDevicesDir = StoragePaths.getLanDevicesDir("" + account.getmUserId());
                        // If the cached object is not a List, the ClassCastException is caught and
                        // the cache is treated as empty.
                        Object object = CacheUtil.read(lanDevicesDir);
                        try {
                            if (object != null) {
                                listDevices = (List<XmDevice>) object;
                            }
                        } catch (Exception e) {
                            listDevices = null;
                        }
                        if (listDevices != null && !listDevices.isEmpty()) {
                            // Walks backwards so that removing an index does not shift entries
                            // still to be visited. Every cached entry with the same uuid is
                            // dropped, not just the first one.
                            for (int i = listDevices.size() - 1; i >= 0; i--) {
                                if (listDevices.get(i).getmUuid().equals(device.getmUuid())) {
                                    listDevices.remove(i);
                                }
                            }
                        } else {
                            listDevices = new ArrayList<>();
                        }
                        // A copy, so listDevices keeps excluding the searched device while the
                        // cache gets it appended.
                        cameras = new ArrayList<>(listDevices);
                        // AP Wi-Fi is checked again here. If it dropped since the first check, the
                        // device is left out of the written cache.
                        if (isConnectedToApWifi()) {
                            cameras.add(device);
                        }
                        CacheUtil.write(cameras, lanDevicesDir);
                        // Only a DeviceManager gets the cache update and addDevice. For any other
                        // controller, listDevices stays null and the list holds only the manager's
                        // matching entries.
                        deviceManager.addDevice(device);
                    }
                    DebugLog.log("serverCode", "xmOnLanSearchDevListener: getMonitorDevs");
                    DebugLog.log(FragmentDeviceListV3.class.getSimpleName(), "onSearchedLanDev getMonitorDevs 3: ");
                    List<MdXmDevice> mdXmDevices = mDeviceManager.getAllDevices();
                    DebugLog.log(FragmentDeviceListV3.class.getSimpleName(), "onSearchedLanDev mdXmDevices.size(): " + mdXmDevices.size());
                    DebugLog.print("onSearchedLanDev mdXmDevices.size(): " + mdXmDevices.size());
                    DebugLog.log(FragmentDeviceListV3.class.getSimpleName(), "onToDevSetting onSearchedLanDev mdXmDevices: " + new Gson().toJson(mdXmDevices));
                    // Rebuilt from scratch: the manager's entry for the searched camera first,
                    // then the remaining cached LAN devices.
                    listItems = new ArrayList<>();
                    for (MdXmDevice dev : mdXmDevices) {
                        if (dev.getDevInfo().getmCameraId() == device.getmCameraId()) {
                            DeviceListItem deviceEntity = new DeviceListItem(dev);
                            listItems.add(deviceEntity);
                        }
                    }
                    // listDevices had the searched device removed by uuid, so this loop never
                    // lists it a second time. The searched device only comes from the manager
                    // match above.
                    if (null != listDevices) {
                        DebugLog.log(FragmentDeviceListV3.class.getSimpleName(), "onSearchedLanDev listDevices.size(): " + listDevices.size());
                        DebugLog.print("onSearchedLanDev listDevices.size(): " + listDevices.size());
                        for (XmDevice dev : listDevices) {
                            MdXmDevice lanDev = new MdXmDevice(dev, false, "", "", 0, false);
                            DeviceListItem deviceEntity = new DeviceListItem(lanDev);
                            listItems.add(deviceEntity);
                        }
                    }
                    if (null != listItems && !listItems.isEmpty()) {
                        // The null-device item is appended as the last entry, and only when at
                        // least one real item exists.
                        listItems.add(new DeviceListItem(null));
                    }
                    handler20.post(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.log(FragmentDeviceListV3.class.getSimpleName(), "onToDevSetting mAdapterDeviceList.replaceData: 2");
                            deviceAdapter.replaceData(listItems);
                            fetchLedCommonParams(device);
                        }
                    });
                    // The password dialog is posted 1500 ms later, only when
                    // getCurrentWifiSecurity returns 0 and the device differs from lastCameraId.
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
    private boolean isCloudChecking = false;
    private long lastCheckTime = 0;
    /**
     * Keyed by device uuid. A value is present only for devices whose IPC card info differed from
     * the server's.
     */
    private Map<String, Boolean> fourGChangeCache = new HashMap<>();
    private int cardChangeTicks = 0;
    CountdownTimer cardChangeTimer = new CountdownTimer(false, "DeviceList4GCardChangeTimer") {
        @Override
        public void doInTask() {
            DebugLog.print("4GCardChangeTimer  doInTask");
            // Stops on the first tick after cardChangeTicks passes 15, i.e. after 16 increments.
            // That final tick still runs the comparison below.
            if (cardChangeTicks > 15) {
                cardChangeTimer.stop();
            } else {
                cardChangeTicks++;
            }
            if (ipc4GDevInfo == null || device4GParams == null) {
                return;
            }
            DebugLog.print("4GCardInfo doInTask m4GDevInfoFromIPC: " + new Gson().toJson(ipc4GDevInfo));
            DebugLog.print("4GCardInfo doInTask m4GDevInfoFromServer: " + new Gson().toJson(device4GParams));
            // Devices are matched by uuid key across the IPC and server maps. A uuid is flagged
            // when its IMSI or CGSN differs.
            for (String s : ipc4GDevInfo.keySet()) {
                for (String value : device4GParams.keySet()) {
// 判断和服务器的imsi,cgsn不匹配的摄像头才去更新对应状态
                    if (s.equals(value) && (!(ipc4GDevInfo.get(s).getImsi()).equals(device4GParams.get(value).getImsi()) || !(ipc4GDevInfo.get(s).getCgsn()).equals(device4GParams.get(value).getCgsn()))) {
                        // A uuid is put as false only once. An existing entry, whether true or
                        // false, is never overwritten by later ticks.
                        if (fourGChangeCache.get(s) == null) {
                            DebugLog.print("put uuid :" + s);
                            fourGChangeCache.put(s, false);
                        }
                    }
                }
            }
            // Called on every tick, whether or not a new uuid was flagged.
            showNext4GCardChangedDialog();
        }
    };

    /**
     * Views are looked up once here, so later uses need no findViewById.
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



    class ScrollGuideListener implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onScrollChanged() {
            AppLog.debug("ScrollChange", "===onScrollChanged=== " + refreshing);
            // Skipped while the guide is being shown, once it was shown, when the preference is
            // set, or when the fragment is not visible.
            if (refreshing || guideShown || activity.getSpBoolean("sp_key_device_guide", false) || !getUserVisibleHint()) {
                return;
            }
            // Debounce: each scroll event replaces the pending post, so a burst of scrolls runs
            // showGuide once, 100 ms after the last event.
            handler20.removeCallbacks(guideRunnable);
            handler20.postDelayed(guideRunnable, 100l);
        }
    }


}
