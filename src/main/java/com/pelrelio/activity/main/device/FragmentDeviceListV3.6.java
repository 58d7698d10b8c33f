package com.pelrelio.activity.main.device;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.puwell.util.log.LogUtil;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.entity.web.H5AdConfig;
import com.pelrelio.entity.web.H5AdInfo;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmPreloadingActivation;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.CameraUtils;
import com.pelrelio.myutil.LocationUtil;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudInformation;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import app.ads.InterstitialAdDelegate;
import app.ads.NativeAdDelegate;
import appdata.CountryCodeManager;
import appdata.PrefsStore;
import cache.CloudOrderCache;
import callback.PermissionCallback;
import callback.ResultCallback;
import cloud.CloudDeviceUtil;
import cloudstore.BizCloudStoreUtil;
import app.config.DevParaParser;
import dao.DeviceDaoProvider;
import app.device.DeviceController;
import app.device.DeviceManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import listener.ErrorCodeListener;
import logging.Logger;
import navigation.ActivityNavigator;
import navigation.SettingsIntents;
import notification.NotificationUtil;
import params.CountryListParams;
import support.PermissionPopupHelper;
import task.ThreadPool;
import time.WeekStorage;
import util.DeviceHelper;
import util.RegionResolver;
import util.StringUtils;
import util.ToastUtil;

public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, ErrorCodeListener {
    DeviceListViews binding;
    DeviceController deviceManager;
    List<MdXmDevice> devices;
    Map<Integer, XmCloudResult> cloudResultMap;
    boolean isLocalLogin;
    /**
     * Guards the read and save of the notification request time.
     */
    private final Object lock = new Object();
    private PermissionPopupHelper firstCardState = null;
    private PermissionPopupHelper adPermissionHelper = null;
    private DeviceListViewModel viewModel = null;
    private DeviceHelper deviceManagerHelper;
    private DeviceBroadcastReceiver broadcastReceiver = new DeviceBroadcastReceiver();
    XmAccount account;
    int cloudCameraId;
    private InterstitialAdDelegate bannerAdController;
    private PopupWindow popupWindow;
    private PwInfoDialog infoDialog;
    private PwInfoDialog noticeDialog;
    private PwInfoDialog promptDialog;
    private PwInfoDialog alertDialog;

    // 设备预加载激活状态。
    Map<Integer, XmPreloadingActivation> preloadingActivationMap = new HashMap<>();
    private boolean isCloudChecking = false;

    /**
     * Static, so shared by all instances. The country paths store a country code here before
     * starting add device.
     */
    public static String currentDeviceUuid = "";


    /**
     * Syncs the LAN camera's clock before playback, and playback opens only after a successful
     * sync. Starting with retryCount 0, the sync is tried up to six times (counts 0 through 5)
     * before loading is closed without playback.
     */
    private void syncDeviceTime(final MdXmDevice device, final int retryCount) {
        xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId())
                .xmSyncLanIPCTime(device.getDevInfo().getmIpcIp(),
                new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        Logger.info("playDevice onErr xmSyncLanIPCTime: " + xmErrInfo.toString());
                        // Retries at once; the loading indicator stays open across retries.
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

    /**
     * True only for a non-empty SSID starting with "IPC365"; a null or empty SSID counts as not
     * connected.
     */
    private boolean isConnectedToApWifi() {
        final String tag = "[FragmentDeviceListV3]checkIsConApWifi() ";
        Logger.info(tag + "called, stack=[" + debug.CallStackHelper.getCallStack() + "].");
        final String curConnectSSID = deviceManagerHelper.getWifiSsid();
        Logger.info(tag + "ssid=[" + curConnectSSID + "].");
        if (TextUtils.isEmpty(curConnectSSID)) {
            return false;
        }
        return curConnectSSID.startsWith("IPC365");
    }


    /**
     * When the connect call returns false, loading is closed here; onSuc leaves loading open and
     * onErr only dispatches the error.
     */
    private void reconnectToDevServer(MdXmDevice device) {
        activity.showLoading();
        debug.Logger.log("sysRelocate, device server code: " + device.getDevInfo().getmServerCode());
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
        debug.Logger.logf("qiehuanfuwuqi", "reconnect:" + isSuccess);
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
        if (isGranted) {
            String reason = "notification enabled";
            markNotificationPermissionRequested(application);
            resultCallback.onResult(false, reason);
            return;
        }
        // get last show time.
        long lastShowTime = getNotificationPermissionRequest(application);
        // Check outside the lock for the common case where a request time is already stored.
        if (lastShowTime > 0) {
            String reason = "notification disabled, last request time=[" + WeekStorage.format(lastShowTime) + "]";
            resultCallback.onResult(false, reason);
            return;
        }
        // 检查后修改值，避免连续弹出两次。
        synchronized (lock) {
            // Re-reads inside the lock and saves the time before leaving it, so two callers that
            // both passed the outer check cannot both show the dialog. The time is saved before
            // the dialog appears, so cancelling it still counts as a request.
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
                // Android 13 and later use the runtime request with a helper popup over the root
                // view; older versions can only open the system notification settings.
                if (LocationUtil.isAtLeastAndroid13()) {
                    // Created once and reused; closeNotificationPermissionHelper dismisses it and
                    // clears the field.
                    if (firstCardState == null) {
                        firstCardState = new PermissionPopupHelper();
                    }
                    firstCardState.showAtView(activity, binding.rootView, "Notification");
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
        debug.Logger.logf("v2DeviceListFrag", "initServerTipPop switchServer");
        View contentv = LayoutInflater.from(activity).inflate(R.layout.result_popupwindow_layout, null);
        TextView resultTv = contentv.findViewById(R.id.tv_result);
        resultTv.setGravity(Gravity.CENTER);
        resultTv.setText(R.string.server_differenet_tip);
        popupWindow = new PopupWindow(contentv, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow可获得焦点
        popupWindow.setFocusable(true);
        // 设置 PopupWindow可触摸
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // A background drawable lets outside touches dismiss the popup; this color is fully
        // transparent.
        ColorDrawable dw = new ColorDrawable(0x0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 1.0f;
            activity.getWindow().setAttributes(lp);
        });
    }

    /**
     * The country code and the NeedReLogin flag are saved before the relocate request, so both
     * stay saved whether the call succeeds, fails or cannot start. On success the activity
     * finishes with result code 2 on the UI thread.
     */
    final void relocateServer(final String serverCode) {
        activity.showLoading();
        debug.Logger.d("Reloc in fragmentDeviceListV3", "===sysRelocate=======" + serverCode);
        RegionResolver.saveCountryCode(serverCode);
        getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0)
                .edit().putBoolean("NeedReLogin", true).apply();
        debug.Logger.log("switch server code NeedRelogin: " + getActivity().getSharedPreferences(
                "SHAREDPERENCES_NAME", 0).getBoolean("NeedReLogin", false));
        boolean isSuccess = xmSystem.xmReLocateCountry(new OnXmListener<String>() {
            @Override
            public void onSuc(final String countryCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        debug.Logger.logf("sysRelocate, SP_KEY_DevToServerCode: setServerCode: %s",
                                countryCode);
                        RegionResolver.saveCountryCode(serverCode);
                        activity.setResult(2);
                        activity.finish();
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                debug.Logger.d("Reloc", "===onErr(=======" + xmErrInfo.toString());
                // A generic toast is shown only when the activity's dispatcher does not handle the
                // error.
                if (!activity.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastUtil.show(activity, R.string.operate_err);
                }
                activity.closeLoading();
            }
        });
        if (!isSuccess) {
            activity.closeLoading();
        }
    }

    private void closeAdPermissionHelper() {
        if (adPermissionHelper != null) {
            Logger.info("[FragmentDeviceListV3]closeAdPermissionHelper() call dismiss.");
            adPermissionHelper.dismiss();
            adPermissionHelper = null;
        }
    }

    /**
     * Builds the adapter list from devices sorted with DeviceNameComparator, with at most one ad
     * config at index 0. Null or empty input returns an empty list, and a list holding only
     * low-power devices also gets no ad item.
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
            if (preloadingActivation != null) {
                item.setPreloadActivation(preloadingActivation);
            }
            itemList.add(item);
        }

        Collections.sort(itemList, new DeviceNameComparator());

        ArrayList<MultiItemEntity> viewDataList = new ArrayList<>();
        // The ad for source id "1" is inserted only when both the config and the ad info found
        // from it exist.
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
     * and this may run more than once. The connect-state listener is removed only when the login
     * is not local.
     */
    private void unregisterListeners() {
        if (!isLocalLogin) {
            xmSystem.unregisterOnMgrConnectChangeListener(connectStateListener);
        }
        try {
            activity.unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {
        }
    }

    final void hideLoading() {
        activity.closeLoading();
    }

    /**
     * Copies only the alarm state to the first device with the same camera id; nothing happens
     * when the list is not loaded or no id matches.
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
     * Runs on the thread pool. Storage is set to mode 3 only when getStorageMode reports 302;
     * failures of both the query and the set are ignored.
     */
    private void setRecordStorageToBoth(final MdXmDevice device) {

        ThreadPool.execute(new Runnable() {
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


    private void closeNotificationPermissionHelper() {
        if (firstCardState != null) {
            Logger.info("[FragmentDeviceListV3]closeNotificationPermissionHelper() call dismiss.");
            firstCardState.dismiss();
            firstCardState = null;
        }
    }

    /**
     * Skipped without an account or for local or demo accounts. Each call creates a new delegate
     * and replaces the previous reference.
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
        bannerAdController = new InterstitialAdDelegate();
        bannerAdController.show(activity, userId);
    }

    /**
     * Counts devices whose cached cloud order has a nonzero provider id and an end time not
     * earlier than now, then saves the count for the user. The end time is compared in seconds,
     * e.g. 1234567 ms becomes 1234 s, so an order ending at 1234 still counts. Null devices,
     * missing device info and empty cache entries are skipped; a cache entry that fails to parse
     * is cleared and not counted.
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
        // Requires a current account whenever the login is not local.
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
                CloudOrderCache.clearOrder(userId, cameraId);
            }
            if (orderInfo != null) {
                boolean isValid1 = orderInfo.getCloud_provider_id() != 0;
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
        debug.Logger.log(tag
                + " user=[" + userId + "]"
                + ", count=[" + deviceCount + "]"
                + ".");
    }


    /**
     * A cameraId of 0 returns at once. With canPause the cached result's update style is set to 4;
     * otherwise a cloud style of 1 becomes 3. The changed result is then persisted twice: alone,
     * under the key with user id and MAC appended (user 12, MAC "AB" gives
     * "SP_KEY_QueryCloudInformation_Json12AB"), and as the whole map keyed by MAC under the key
     * with only the user id. The query result refresh runs even when nothing was cached.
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
                                "SP_KEY_QueryCloudInformation_Json" + XmSystem.getInstance().xmGetCurAccount().getmUserId() + mac,
                                gson.toJson(xmCloudResult)
                        );

                }
                // Cameras that xmFindDevice no longer returns are left out of the saved map.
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
                        "SP_KEY_QueryCloudInformation_Json" + XmSystem.getInstance().xmGetCurAccount().getmUserId(),
                        gson.toJson(cloudMap)
                );
            }
        }

        refreshCloudQueryResult(cameraId);
    }


    private PwInfoDialog changeCountryDialog;

    /**
     * Confirm goes straight to adding a device when the region's server code matches the server in
     * use, otherwise it asks for re-login. The cancel button opens country choice instead, and
     * only result code 101 switches server. The show call is posted to the UI thread.
     */
    private void showChangeCountryDialog() {
        debug.Logger.logf("FragmentDeviceListV3", "showChangeCountryDialog() called");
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

    private NativeAdDelegate cloudStateListener;

    /**
     * Skipped without an account or for local or demo accounts. Each call creates a new delegate
     * and replaces the previous reference.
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
        cloudStateListener = new NativeAdDelegate(3);
        cloudStateListener.loadAd(activity, binding.adContainerParent, binding.adContainer, userId);
    }


    /**
     * Returns 0 when the list is not loaded or no device has this uuid; refreshCloudInfo returns
     * early for 0.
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
     * Acts only when the controller is a DeviceManager; otherwise neither the device nor its
     * snapshot is removed.
     */
    final void refreshDeviceState(int cameraId) {
        if (deviceManager instanceof DeviceManager) {
            ((DeviceManager) deviceManager).removeDevice(cameraId);
            deleteCachedSnapshot(cameraId);
        }
    }

    /**
     * Requires account to be set. For user 12 and camera 7 the time-zone key is "TimeZone12_7"; it
     * is written false and then removed. ManualModeBrightness has no camera id in its key, so it
     * is removed for every device.
     */
    final void clearDeviceData(int cameraId, String deviceId) {
        // 清理缓存的截图。
        deleteCachedSnapshot(cameraId);
        //清除缓存时间制
        activity.putBooleanPref("TimeZone" + account.getmUserId() + "_" + cameraId, false);
        activity.removePref("TimeZone" + account.getmUserId() + "_" + cameraId);
        activity.removePref("ManualModeBrightness");
        // 移除设备的信息管理类
        xmSystem.reMoveInfoManager(cameraId);

        // 清理数据库中该设备的记录。
        DeviceDaoProvider.get(activity.getApplicationContext())
                .removeByDeviceId(xmSystem.xmGetCurAccount().getmUserId(), cameraId);
        // 删除设备的云存储信息。
        BizCloudStoreUtil.removeCloudInformation(activity, cameraId, deviceId);
    }

    /**
     * The empty push token is sent before xmLogout, while the account is still current. Loading is
     * not closed here.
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
     * A different server code requires re-login; the same one saves the country code and goes to
     * add device. Loading is closed before this returns in both cases.
     */
    private void switchCountryServer(String countryNameCode) {
        activity.showLoading();
        String selectedCountryServerCode =
                DevParaParser.toServerCode(countryNameCode);
        debug.Logger.i("compare servercode, current login servercode: %s, selected country server code: %s",
                xmSystem.xmGetServerCode(), selectedCountryServerCode);
        if (!selectedCountryServerCode.equals(xmSystem.xmGetServerCode())) {
            debug.Logger.log("selected country servercode not equals to current servercode, "
                    + "===showMustReLoginDialog=======");
            CountryCodeManager.getInstance().init(activity);
            showMustReLoginDialog(
                    CountryCodeManager.getInstance().getCountryName(countryNameCode));
        } else {
            debug.Logger.log("selected country servercode equals to current servercode, go bind");
            RegionResolver.saveCountryCode(countryNameCode);
            currentDeviceUuid = countryNameCode;
            startAddDevice();
        }
        activity.closeLoading();
    }

}
