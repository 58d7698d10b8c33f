package com.pelrelio.activity.main.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.NativeAdDelegate;
import app.puwell.util.log.LogUtil;
import applog.AppLog;
import cache.RefreshCache;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.PwImageDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;

import app.locale.CloudConfig;
import app.locale.CloudConfigManager;
import handler.WeakHandler;
import helper.ActivityHelper;
import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import listener.ErrorCodeListener;
import logging.Logger;
import monitor.DeviceMonitor;
import app.device.XmDeviceMonitor;
import util.DeviceHelper;
import util.StringUtils;
import util.ToastUtil;

public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, ErrorCodeListener {
    public static boolean forceRefresh = false;
    private static final String TAG = "FragmentDeviceListV3";
    // message id
    private static final int HANDLER_TimeOut = 115;

    private static final int HANDLER_ShowEmptyTip = 103;
    private static final int HANDLER_ShowMgrDisconnect = 104;
    private static final int HANDLER_ShowNoNet = 105;
    private static final int HANDLER_HideNoNet = 106;
    private static final int HANDLER_RELOGIN = 107;
    /**
     * Message ids and request codes reuse the values 100 and 101, but they live in separate
     * namespaces (Message.what versus startActivityForResult codes), so they never meet.
     */
    private static final int HANDLER_FRESH_DEVLIST = 100;
    private static final int HANDLER_ShowUpgrade = 101;
    private static final int HANDLER_LogOut = 102;
    // requestCode
    private static final int REQUEST_ORDER = 100;
    private static final int REQUSET_PurchaseGuide = 101;

    /**
     * Static, so once set it holds for every instance of this fragment in the process, and the
     * scroll listener then does nothing.
     */
    static boolean guideShown = false;
    private boolean isFirstLoad = true;

    /**
     * 表示使用局域网登录
     */
    boolean isLocalLogin;

    private String connectedBssid;

    /**
     * 表示需要返回刷新购买贷款的cameraId
     **/
    private int orderCameraId;
    int cloudCameraId;

    AdapterDeviceList deviceAdapter;
    List<MdXmDevice> devices;
    XmAccount account;
    DeviceMonitor deviceManager;

    private PwInfoDialog cloudInfoDialog;
    private PwInfoDialog infoDialog2;
    private PwInfoDialog infoDialog3;
    private PwInfoDialog eleventhInfoDialog;
    private PwImageDialog imageDialog;
    private DeviceHelper deviceManagerHelper;
    private NativeAdDelegate cloudStateListener;
    private PopupWindow popupWindow;
    private PwInfoDialog cellularDialog;

    private CloudConfig imageLoader;
    private ScrollGuideListener cloudOrderStore;
    private DeviceListViewModel viewModel = null;
    private boolean refreshing = false;
    /**
     * The flag is raised while showGuide() runs so that scroll changes caused by laying out the
     * guide are ignored by ScrollGuideListener instead of scheduling it again.
     */
    private Runnable guideRunnable = () -> {
        refreshing = true;
        showGuide();
        refreshing = false;
    };

    Handler handler20 = new DeviceListHandler(this);
    DeviceListViews binding;
    private List<Integer> cameraIds = new ArrayList<>();
    private boolean isCloudChecking = false;

    private IXmExtraBinderManager binderManager;

    @Override
    public void onAttach(Activity context) {
        AppLog.verbose("FragmentDeviceListV3", "life: ===onAttach===");
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLog.verbose("FragmentDeviceListV3", "life: ===onViewCreated===");
        account = xmSystem.xmGetCurAccount();
        // Without an account the activity is finished before binding and the listeners are
        // created; onDestroy therefore null-checks binding and binderManager.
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

        cloudOrderStore = new ScrollGuideListener();
        // The scroll listener is only attached while the guide preference is unset; the listener
        // still re-reads the preference because it can become true after attaching.
        boolean guide = activity.getBooleanPref("sp_key_device_guide", false);
        if (!guide) {
            binding.deviceRecycler.getViewTreeObserver().addOnScrollChangedListener(cloudOrderStore);
        }

        binderManager = xmSystem.xmGetExtraBinderManager();
        binderManager.xmAddLanSearchListener(lanSearchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.verbose("FragmentDeviceListV3", "life: ===onCreateView===");

        return inflater.inflate(R.layout.fragment_devicelist_v3, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult requestCode: " + requestCode + ", resultCode" + resultCode);

        // Zero means "no camera" for every id here; with no result data the returned id stays 0.
        int cameraId = 0;
        if (data != null) {
            cameraId = data.getIntExtra("KEY_RETURN_CAMERAID", 0);
        }
        if (requestCode == REQUEST_ORDER) {
            if (orderCameraId != 0) {

                Logger.info("[FragmentDeviceListV3]onActivityResult REQUEST_ORDER:" + REQUEST_ORDER + ",request_cameraid:" + orderCameraId);

                addCameraId(orderCameraId);
                refreshAllCloudStates();
            }
        } else if (requestCode == REQUSET_PurchaseGuide) {
            if (cloudCameraId != 0) {

                Logger.info("[FragmentDeviceListV3]onActivityResult REQUEST_Purchase_Guide:" + REQUSET_PurchaseGuide + ",purchase_guide_cameraid:" + cloudCameraId);

                addCameraId(cloudCameraId);
                // With no camera returned from the purchase guide, all cloud states are refreshed;
                // otherwise only that camera is refreshed.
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
            // Result 1 carries the camera id of a device to delete; 1002 only matters under LAN
            // login, where the list is rebuilt from the local cache.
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
            // Loading is closed whatever the result, so cancelling also dismisses it; adding a
            // device proceeds only on RESULT_OK.
            activity.closeLoading();
            if (resultCode == Activity.RESULT_OK) {
                startAddDevice();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.verbose("FragmentDeviceListV3", "life: ===onCreate===");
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
        String regionCode = viewModel.getRegionCode();
        Logger.info("FragmentDeviceListV3 === onCreate === isLocalLogin == " + isLocalLogin);
        imageLoader = CloudConfigManager.getInstance(getContext(), regionCode);
    }

    @Override
    protected void onMessageQueueIdle() {
        super.onMessageQueueIdle();
        LogUtil.i("[FragmentDeviceListV3]onAfterUIInit() called.");
        loadNativeAd3();
        loadInterstitialAd2();

        viewModel.requestCustomAdInfo();
    }

    @Override
    public void onResume() {
        AppLog.info("[FragmentDeviceListV3][Lifecycle]onResume() call.");
        if (isLocalLogin) {
            Logger.info("[FragmentDeviceListV3]onResume() checkIsConApWifi=[" + isConnectedToApWifi() + "] inLocalLogin.");
        }
        if (cloudStateListener != null) {
            cloudStateListener.onResume();
        }
        super.onResume();
        // A camera id left pending in RefreshCache is refreshed once and then cleared, so the next
        // resume does not repeat it.
        int cameraId = RefreshCache.pendingCameraId();
        if (cameraId != 0) {
            refreshCloudState(cameraId);
            RefreshCache.clearPending();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        AppLog.info("[FragmentDeviceListV3][Lifecycle]onStart(). cloudDialog " + (cloudInfoDialog == null ? "null" : "not null") + ".");
        // The cloud dialog is offered on each start only when neither it nor the image dialog is
        // already showing, so dialogs do not stack.
        if (imageDialog == null || !imageDialog.isShowing()) {
            if (cloudInfoDialog == null || !cloudInfoDialog.isShowing()) {
                showCloudAndValueAddDialog();
            }
        }
    }

    @Override
    public void onDestroy() {
        cleanUp();
        super.onDestroy();
        AppLog.verbose("FragmentDeviceListV3", "life: ===onDestroy===");
        unregisterListeners();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (otherCountdownTimer != null) {
            otherCountdownTimer.cancel();
        }
        if (deviceManager != null) {
            deviceManager.deleteObserver(devStateObserver);
        }
        if (binding != null && binding.deviceRecycler != null && cloudOrderStore != null) {
            binding.deviceRecycler.getViewTreeObserver().removeOnScrollChangedListener(cloudOrderStore);
        }
        // Every camera id collected through addCameraId has its daily cloud purchase check stopped
        // here.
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
        AppLog.verbose("FragmentDeviceListV3", "life: ===onHiddenChanged===" + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.verbose("FragmentDeviceListV3", "life: ===onPause===");
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.verbose("FragmentDeviceListV3", "life: ===onStop===");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.info("[FragmentDeviceListV3]onRequestPermissionsResult() requestCode=[0x" + Integer.toHexString(requestCode)
                + "], permissions=[" + Arrays.toString(permissions) + "], grantResults=[" + Arrays.toString(grantResults) + "]");
        // Request 273 applies the result and continues the pending flow, then returns; 274 only
        // applies its result.
        if (requestCode == 273) {
            applyPermissionResult();
            proceedAfterPermission(getActivity());
            return;
        }
        if (requestCode == 274) {
            applyOtherPermissionResult();
        }
    }

    @Override
    public boolean onErrorCode(int code, int extra) {
        return false;
    }

    /**
     * Loading is closed on both paths. Message 100 carries the upgrade title and content, while
     * 101 is sent both when there is no upgrade and when the check fails.
     */
    public void checkDeviceUpgrade(MdXmDevice device) {
        Logger.info("=====CheckHaveDeviceUpgradeMSG=====");
        this.activity.showLoading();
        imageLoader.checkUpgrade(new CloudConfig.UpgradeCallback() {
            @Override
            public void onFailed() {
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
     * Caches the views of an ad item so they are looked up once.
     */
    private static class AdViewHolder {

        public final View rootView;
        public ConstraintLayout adLayout;
        public AppCompatImageView adImage;
        public AppCompatImageView closeButton;
        public LinearLayout helpButton;
        public TextView helpText;

        public AdViewHolder(@NonNull View view) {
            this.rootView = view;
            adLayout = (ConstraintLayout) view.findViewById(R.id.h5_ad_layout);
            adImage = (AppCompatImageView) view.findViewById(R.id.vImage);
            closeButton = (AppCompatImageView) view.findViewById(R.id.vClose);
            helpButton = (LinearLayout) view.findViewById(R.id.btn_video_help);
            helpText = (TextView) view.findViewById(R.id.tv_video_help);
        }
    }

    /**
     * Holds the views found once in onViewCreated; every field is null until then.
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

    private class DeviceBroadcastReceiver extends BroadcastReceiver {
        /**
         * 接收网络状态变化的广播
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "OnNetWorkChangeReciever onReceive intent.getAction(): " + intent.getAction());
            // Only CONNECTIVITY_ACTION is acted on, and only while the helper reports Wi-Fi as
            // connected.
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // Wi-Fi state broadcasts are ignored; only connectivity changes are handled
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Wi-Fi state broadcasts are ignored; only connectivity changes are handled
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean isWifiConnected = deviceManagerHelper.isWifiConnected();
                AppLog.info("OnNetWorkChangeReciever onReceive mNetUtil.isWifiConnected=[" + isWifiConnected + "].");
                if (isWifiConnected) {
                    boolean isWifiDisconnected = false;
                    boolean isMobileDisconnected = false;
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // A network counts as disconnected when its info is null or its state is
                    // DISCONNECTED or UNKNOWN; CONNECTING still counts as up.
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

                    AppLog.infoFormat("FragmentDeviceListV3", "OnNetWorkChangeReciever onReceive isWifiDisconnected: %b, isMobileDisconnected: %b", isWifiDisconnected, isMobileDisconnected);
                    // With neither network up, every device is marked offline before the
                    // no-network tip is shown.
                    if (isWifiDisconnected && isMobileDisconnected) {
                        AppLog.debug("OnNetWorkChangeReciever", "no network avaliable.");
                        if (deviceManager != null) {
                            deviceManager.markAllOffline();
                        }
                        handler20.sendEmptyMessage(HANDLER_ShowNoNet); //显示网络不可用
                    }
                    // The device list is refreshed only when some network is connected and at
                    // least one device is listed.
                    if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
                        if (deviceManager != null && devices != null && devices.size() > 0) {
                            deviceManager.refreshDevices();
                            // The LAN search is restarted only on the first such broadcast after
                            // this fragment is created.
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
                        // The server-disconnected tip applies only to cloud login; otherwise a
                        // connection hides the tip.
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
                        // Under LAN login a change of Wi-Fi BSSID marks all devices offline and
                        // searches again when on the device AP. On the first broadcast the stored
                        // BSSID is empty, so it is only recorded.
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
     * Carries the device and the upgrade text to showUpgradeDialog through Message.obj.
     */
    private class DeviceMessage {
        MdXmDevice device;
        String title;
        String content;
    }

    /**
     * Dispatches the message ids above to the fragment on the handler's thread.
     */
    private static class DeviceListHandler extends WeakHandler<FragmentDeviceListV3> {
        private DeviceListHandler(FragmentDeviceListV3 fragment) {
            super(fragment);
        }

        // schedule a delayed refresh, replacing any pending one
        private void scheduleDelayedRefresh() {
            removeMessages(116);
            sendEmptyMessageDelayed(116, 5000L);
        }

        @Override
        public void safeHandleMessage(FragmentDeviceListV3 fragment, Message msg) {
            Logger.info("in XmDevListHandler safeHandleMessage: " + msg);
            switch (msg.what) {
                case HANDLER_ShowEmptyTip:
                    fragment.updateEmptyViewVisibility();
                    break;
                case HANDLER_ShowMgrDisconnect:
                    Logger.info("in XmDevListHandler :ShowMgrDisconnect");
                    // Only this case checks the fragment and its views before touching them.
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
                // Ids 100 and 110 redraw the list and schedule the delayed refresh; 113 only
                // redraws.
                case HANDLER_FRESH_DEVLIST:
                    Logger.info("mAdapterDeviceList.notifyDataSetChanged() 4 " + "RefreshDevList");
                    fragment.deviceAdapter.notifyDataSetChanged();
                    scheduleDelayedRefresh();
                    break;
                case HANDLER_ShowUpgrade:
                    fragment.showUpgradeDialog((DeviceMessage) msg.obj, msg.arg1);
                    break;
                // Starts login, finishes the other activities, then finishes this one, so the user
                // lands on a fresh login screen.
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
                    // The application context is used for the toast, so it does not depend on this
                    // fragment's activity.
                    ToastUtil.show(AppContextHolder.getInstance().getContext(), R.string.communication_failed);
                    fragment.hideLoading();
                    break;
                case 116:
                    fragment.delayedRefresh();
                    break;
                default:
                    break;

            }
        }
    }

    class ScrollGuideListener implements ViewTreeObserver.OnScrollChangedListener {

        @Override
        public void onScrollChanged() {
            AppLog.debug("ScrollChange", "===onScrollChanged=== " + refreshing);
            if (refreshing || guideShown) {
                return;
            }
            // 判断是否展示过引导层
            boolean hasGuide = activity.getBooleanPref("sp_key_device_guide", false);
            if (hasGuide) {
                return;
            }
            // The guide is only scheduled while this fragment is visible to the user.
            if (!FragmentDeviceListV3.this.getUserVisibleHint()) {
                return;
            }

            // Removing before posting coalesces a burst of scroll events into one guide call, run
            // 100 ms after the last scroll change.
            handler20.removeCallbacks(guideRunnable);
            handler20.postDelayed(guideRunnable, 100);
        }

    }

    // online devices first, then by name
    public static class DeviceNameComparator implements Comparator<MultiItemEntity> {
        private RuleBasedCollator collator = null;

        public DeviceNameComparator() {
            // A fixed English locale keeps the list order the same whatever the phone's language
            // is.
            collator = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);
        }

        @Override
        public int compare(MultiItemEntity lhs, MultiItemEntity rhs) {
            // Entries that are not DeviceListItem sort before all device items, and two such
            // entries compare equal.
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
            // Online devices come before offline ones; within the same online state, names are
            // ordered by the English collator. For example, an offline "Attic" sorts after an
            // online "Kitchen", and with both online "attic" sorts before "Bedroom", since the
            // primary letter difference decides before case.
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
