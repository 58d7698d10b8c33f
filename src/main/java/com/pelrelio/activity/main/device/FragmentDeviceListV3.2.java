package com.pelrelio.activity.main.device;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import androidx.core.content.ContextCompat;

import ad.AdSettings;
import app.puwell.util.log.LogUtil;
import applog.AppLog;
import click.ClickListener;
import cloudstore.BizCloudStoreUtil;
import com.google.gson.Gson;
import com.pelrelio.activity.web.WebViewActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.biz.stastistic.PwEventStatistic;
import com.pelrelio.entity.web.H5AdConfig;
import com.pelrelio.entity.web.H5AdInfo;
import com.pelrelio.entity.web.LogEventEntity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;

import device.DeviceManager;
import event.EventEntityBuilder;
import feature.CloudFeatureUtils;
import image.ImageLoader;
import listener.ErrorCodeListener;
import logging.Logger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import storage.WeekStorage;
import support.PermissionPopupHelper;
import app.task.FetchTask;
import util.StringUtils;

public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, ErrorCodeListener {

    DeviceListViews binding;

    DeviceManager mDeviceManager;//设备操作管理

    AdapterDeviceList mAdapterDeviceList;

    List<MdXmDevice> mDevs;

    Map<Integer, XmCloudResult> mCloudResultMap;

    Map<Integer, Integer> mCameraSwitchMap;

    private Map<Integer, Integer> mCameraCheckMap;

    boolean isLocalLogin;
    private final Object lock = new Object();
    private PwInfoDialog mInfoDialog;
    private PwInfoDialog mInfoDialog2;
    private PermissionPopupHelper mGrantPhoneStateHelper = null;
    private AdViewHolder mDeviceEmptyViewHolder = null;
    private DeviceBroadcastReceiver mDeviceBroadcastReceiver = new DeviceBroadcastReceiver();
    Handler mHandler20 = new DeviceListHandler(this);
    private long lanSearchTimestamp = 0L;

    private void filterCloudDevices() {
        Logger.log("filterRefreshCloudAndValueAddedDevices mDevs: " + mDevs);
        if (mDevs == null || mDevs.isEmpty()) {
            return;
        }
        // Filtering runs on a FetchTask worker. The cloud query it leads to is therefore made off
        // the main thread.
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                List<MdXmDevice> devices = new ArrayList<>();
                Logger.log("filterRefreshCloudAndValueAddedDevices mDevs.size() 1: " + mDevs.size());
                for (int i = 0; i < mDevs.size(); i++) {
                    if (mDevs.get(i).getDevInfo().isShared()) {
                        AppLog.debug("shared device");
                        continue;
                    }
                    if (!mDevs.get(i).isOnline()) {
                        AppLog.debug("offline device");
                        continue;
                    }
                    String mServerCode = mXmSystem.xmGetServerCode();
                    String deviceServerCode = mDevs.get(i).getDevInfo().getmServerCode();
                    Logger.log("filterRefreshCloudAndValueAddedDevices serverCode: "
                            + mServerCode + ", deviceServerCode: " + deviceServerCode);
                    // A null server code on the system side excludes every device.
                    if (mServerCode == null || !mServerCode.equals(deviceServerCode)) {
                        continue;
                    }
                    // A device whose version can't be read yet, with no info manager or an empty
                    // version, is kept rather than dropped. The query then decides.
                    IXmInfoManager xmInfoManager = XmSystem.getInstance().xmGetInfoManager(mDevs.get(i).getDevInfo().getmCameraId());
                    if (xmInfoManager == null) {
                        devices.add(mDevs.get(i));
                        continue;
                    }
                    String version = xmInfoManager.xmGetCameraVersion();
                    Logger.log("filterRefreshCloudAndValueAddedDevices cameraId: "
                            + mDevs.get(i).getDevInfo().getmCameraId()
                            + ", name: " + mDevs.get(i).getDevInfo().getmName()
                            + ", version: " + version);

                    if (TextUtils.isEmpty(version)) {
                        devices.add(mDevs.get(i));
                        continue;
                    }
                    int cloudVersion = CloudFeatureUtils.CLOUD_VERSION;
                    Logger.log("filterRefreshCloudAndValueAddedDevices checkVersion: " + CloudFeatureUtils.isVersionSupported(cloudVersion, version));
                    if (CloudFeatureUtils.isVersionSupported(cloudVersion, version)) {
                        devices.add(mDevs.get(i));
                        continue;
                    }
                }

                Logger.log("filterRefreshCloudAndValueAddedDevices devices.size() 2: " + devices.size());
                // An empty result skips the query and leaves the earlier cached results as they
                // are.
                if (devices.size() == 0) {
                    return;
                }
                refreshCloudAndValueAddedDevices(devices);
            }
        });
    }

    private void refreshCloudAndValueAddedDevices(List<MdXmDevice> devices) {
        Map<Integer, XmCloudResult> xmCloudResultMap = BizCloudStoreUtil.queryCloudInformation(
                getActivity(), mXmSystem.xmGetServerCode(), false, "C-BG", devices);

        Logger.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded resultMap: " + xmCloudResultMap);
        // The first result map is adopted as is. Later calls use putAll, so cameras missing from a
        // new query keep their earlier results.
        if (mCloudResultMap == null) {
            mCloudResultMap = xmCloudResultMap;
        } else {
            mCloudResultMap.putAll(xmCloudResultMap);
        }
        refreshAllCloudStates();
        refreshAllCloudQueryResults();

        // The dialog comes after both refreshes so that it sees the merged results.
        showCloudAndValueAddDialog();
    }

    private void refreshDevicesInfo() {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits one second before reading mDevs. An interrupted sleep is only logged,
                    // and the refresh goes on.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mDevs != null) {
                    // Both maps are rebuilt on every run, so cameras that went offline or changed
                    // owner type drop out. Only online devices with owner type 0 get entries, each
                    // starting at 0.
                    mCameraSwitchMap = new HashMap<>();
                    mCameraCheckMap = new HashMap<>();
                    for (int i = 0; i < mDevs.size(); i++) {
                        if (mDevs.get(i).isOnline() && mDevs.get(i).getDevInfo().getmOwnerType() == 0) {
                            mCameraSwitchMap.put(mDevs.get(i).getDevInfo().getmCameraId(), 0);
                            mCameraCheckMap.put(mDevs.get(i).getDevInfo().getmCameraId(), 0);
                            Logger.log("serverCode", "frashDevicesInfo: checkIsBuyCloudToday");
                            addCameraId(mDevs.get(i).getDevInfo().getmCameraId());
                        } else {
                            Logger.log("!isOnline");
                        }
                    }
                }
            }
        });
    }

    private void refreshCloudAndValueAddedDevice(MdXmDevice item, boolean isForce) {
        Logger.log("refreshCloudAndValueAddedOneDevice device: " + item);
        // Shared devices are rejected before any background task is submitted.
        if (item.getDevInfo().isShared()) {
            return;
        }
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                IXmInfoManager xmInfoManager = XmSystem.getInstance().xmGetInfoManager(item.getDevInfo().getmCameraId());
                if (xmInfoManager != null) {
                    String version = xmInfoManager.xmGetCameraVersion();
                    Logger.log("filterRefreshCloudAndValueAddedDevices cameraId: "
                            + item.getDevInfo().getmCameraId()
                            + ", name: " + item.getDevInfo().getmName()
                            + ", version: " + version);
                    // An empty version still lets the query go on. Likewise, a missing info
                    // manager skips the version check entirely.
                    if (TextUtils.isEmpty(version)) {
                        //继续执行查询
                    } else {
                        int cloudVersion = CloudFeatureUtils.CLOUD_VERSION;
                        Logger.log("filterRefreshCloudAndValueAddedDevices checkVersion: " + !CloudFeatureUtils.isVersionSupported(cloudVersion, version));
                        if (!CloudFeatureUtils.isVersionSupported(cloudVersion, version)) {
                            return;
                        }
                    }
                }
                refreshCloudAndValueAdded2(item, isForce);
            }
        });
    }

    private void refreshCloudStatesThrottled() {
        long now = System.currentTimeMillis();

        // Throttle with a 5000 ms window. A call at t=0 runs, one at t=3000 returns, one at t=5000
        // runs again. The timestamp starts at 0, so the first call always passes.
        if (now - lanSearchTimestamp < 5000) {
            return;
        }

        // The timestamp is stored before the two fetches start, so the window counts from the call
        // and not from when the fetches finish.
        lanSearchTimestamp = System.currentTimeMillis();
        get4gCardInfoFromIpc();
        get4gCardInfo2();
    }

    private void updateEmptyViewVisibility() {
        if (mDevs == null || mDevs.size() == 0) {
            binding.guideImage.setVisibility(View.VISIBLE);
        } else {
            binding.guideImage.setVisibility(View.GONE);
        }
        // Local login always hides the guide image, whatever the device count.
        if (isLocalLogin) {
            binding.guideImage.setVisibility(View.GONE);
        }
    }


    private void refresh4GOnlineStatus() {
        AppLog.debug("FragmentDeviceListV3", "fresh4GOnlineStatus====begin==========");
        // Each cached device object replaces the device held by its adapter item. A full list
        // refresh is posted once per device.
        for (MdXmDevice mdXmDevice : mDeviceManager.getCachedDevices()) {
            DeviceListItem deviceListItem = mAdapterDeviceList.getDeviceItem(mdXmDevice.getDevInfo().getmCameraId());
            AppLog.debug("FragmentDeviceListV3", "mdXmDevice .online==============" + mdXmDevice.isOnline());
            deviceListItem.device = mdXmDevice;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapterDeviceList.notifyDataSetChanged();
                }
            });

        }
    }


    private void registerListeners() {
        mXmSystem.registerOnMgrConnectChangeListener(mConnectStateRefreshListener);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The three-argument registerReceiver with the not-exported flag is used from API 26 on.
        // Older releases take the two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            activity.registerReceiver(mDeviceBroadcastReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mDeviceBroadcastReceiver, mFilter);
        }
    }

    private void refreshAllCloudOrderStates() {
        if (mDevs == null) return;
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                MdXmDevice xmDevice;
                XmDevice devInfo;
                int cameraId;
                DeviceListItem item;
                // Null devices and null device info are skipped. A missing adapter item is handled
                // inside syncCloudOrderState, which logs and returns.
                for (int index = 0; index < mDevs.size(); index++) {
                    xmDevice = mDevs.get(index);
                    if (xmDevice == null) continue;
                    devInfo = xmDevice.getDevInfo();
                    if (devInfo == null) continue;
                    cameraId = devInfo.getmCameraId();
                    item = mAdapterDeviceList.getDeviceItem(cameraId);
                    syncCloudOrderState(cameraId, item);
                }
            }
        });
    }

    final void remove4gChangeCache(int cameraId, String key) {
        Boolean cache = mFourGChangeCache.get(key);
        if (cache != null) {
            AppLog.debug("FragmentDeviceListV3", "remove4gChangeCache:" + key);
            mFourGChangeCache.remove(key);
        }
    }

    private Map<String, Boolean> mFourGChangeCache = new HashMap<>();

    private void refreshAllCloudStates() {
        Logger.log("[FragmentDeviceListV3][Cloud]freshCloudStateAll() called, stack=[" + AppLog.stackTrace() + "].");
        // The order state refresh runs on a worker thread. The cached query results are pushed to
        // the UI right after, without waiting for it.
        refreshAllCloudOrderStates();
        refreshAllCloudQueryResults();
    }

    private void markNotificationPermissionRequested(Application app) {
        BaseActivity baseActivity = activity;
        if (baseActivity == null) {
            return;
        }
        // Clears the stored notification permission flag. Nothing happens without a host activity.
        baseActivity.removePref("sp_notification_permission_request");
    }

    /**
     * 同步刷新云订单状态
     */
    private void syncCloudOrderState(int cameraId, DeviceListItem item) {
        // 1、取出 item
        if (item == null) {
            AppLog.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, item is null. cameraId=[" + cameraId + "].");
            return;
        }
        // 2、取出 xmDevice
        MdXmDevice xmDevice = item.device;
        if (xmDevice == null) {
            AppLog.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, xmDevice is null. cameraId=[" + cameraId + "].");
            return;
        }
        // 3、取出 devInfo
        XmDevice devInfo = xmDevice.getDevInfo();
        if (devInfo == null) {
            AppLog.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, devInfo is null. cameraId=[" + cameraId + "].");
            return;
        }
        // 4、取出 mac
        String mac = devInfo.getmUuid();

        // 5、若为共享设备，则取消刷新，保留默认状态
        if (!devInfo.isOwner()) {
            AppLog.debug("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync cancel, xmDevice is shared. cameraId=[" + cameraId + "].");
            return;
        }

        // 6、在线设备
        if (xmDevice.isOnline()) {

            OnXmListener<String> listenerGetVersion = new OnXmListener<String>() {

                @Override
                public void onSuc(String version) {
                    boolean support = CloudFeatureUtils.isVersionSupported(CloudFeatureUtils.CLOUD_VERSION, version);
                    AppLog.debug("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync xmGetCameraVersionParall suc. mac=[" + mac + "], version=[" + version + "], support=[" + support + "].");

                    // 1、设备版本不支持
                    if (!support) {
                        item.setItemState(1);
                        // Every state change is followed by message 110 on mHandler20, so the
                        // handler redraws the list on its own thread instead of this callback
                        // touching the adapter.
                        mHandler20.sendEmptyMessage(110);
                        return;
                    }

                    // 2、版本支持，继续查询订单接口
                    OnXmListener<XmCloudeOrderInfo> listenerGetOrderInfo = new OnXmListener<XmCloudeOrderInfo>() {

                        @Override
                        public void onSuc(XmCloudeOrderInfo order) {
                            AppLog.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync suc. mac=[" + mac + "], order=[" + order + "].");

                            int state;

                            // With a version the device supports, a nonzero cloud provider id
                            // gives state 4. Otherwise the order string cached in preferences
                            // decides: non-empty gives 3, empty gives 2.
                            if (order.getCloud_provider_id() != 0) {
                                state = 4;
                            } else {
                                String info = mXmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderFromSp();
                                if (StringUtils.isNotEmpty(info)) state = 3;
                                else state = 2;
                            }

                            item.setItemState(state);
                            mHandler20.sendEmptyMessage(110);
                        }

                        @Override
                        public void onErr(XmErrInfo err) {
                            AppLog.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, xmGetCloudOrderInfo error. mac=[" + mac + "], err=[" + err + "].");

                            // Error code 500001 leaves the item's state untouched and sends no
                            // redraw message; any other order-query error shows state 3.
                            if (err != null && err.errCode == 500001) {
                                return;
                            }

                            item.setItemState(3);
                            mHandler20.sendEmptyMessage(110);
                        }
                    };

                    mXmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderInfo(listenerGetOrderInfo);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    String err = new Gson().toJson(xmErrInfo);
                    AppLog.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, xmGetCameraVersionParall error. mac=[" + mac + "], err=[" + err + "].");
                    // If the version query itself fails the item drops to state 0, unlike the
                    // offline path, which falls back to 1.
                    item.setItemState(0);
                    mHandler20.sendEmptyMessage(110);
                }
            };
            mXmSystem.xmGetInfoManager(cameraId).xmGetCameraVersionParall(listenerGetVersion);
        }
        // 7、离线设备
        else {
            OnXmListener<XmCloudeOrderInfo> listener = new OnXmListener<XmCloudeOrderInfo>() {

                @Override
                public void onSuc(XmCloudeOrderInfo order) {
                    AppLog.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync suc, xmUpdateCloudInfoFromServerByOfflineDev suc. mac=[" + mac + "], order=[" + order + "].");
                    int state;
                    // Offline devices can only end in state 4 (nonzero provider id) or 1, whether
                    // the server call succeeds or fails.
                    if (order.getCloud_provider_id() != 0) {
                        state = 4;
                    } else {
                        state = 1;
                    }

                    item.setItemState(state);
                    mHandler20.sendEmptyMessage(110);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    AppLog.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, xmUpdateCloudInfoFromServerByOfflineDev error. mac=[" + mac + "], err=[" + xmErrInfo + "].");
                    item.setItemState(1);
                    mHandler20.sendEmptyMessage(110);
                }
            };

            mXmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServerByOfflineDev(listener);
        }
    }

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
            // With the permission already granted, AdSettings is notified on every call, not only
            // the first.
            Logger.log("[FragmentDeviceListV3]requestAdPermissions() permission granted.");
            AdSettings.onPermissionGranted(activity);
            return;
        }

        /* 2、权限未开启 */

        /* 2.1、曾经请求过，不再提示 */
        long interval = AdSettings.getLastRequestTime(activity);
        // The prompt is shown at most once. Any stored nonzero request time ends here, even though
        // the permission is still denied.
        if (interval != 0) {
            Logger.log("[FragmentDeviceListV3]requestAdPermissions() permission denied, last request time=[" + WeekStorage.formatTime(interval) + "].");
            return;
        }

        /* 2.2、记录本次请求时间 */
        AdSettings.setLastRequestTime(activity, System.currentTimeMillis());

        /* 2.3、权限说明提示框 */
        if (mGrantPhoneStateHelper == null) mGrantPhoneStateHelper = new PermissionPopupHelper();
        mGrantPhoneStateHelper.showAtView2(activity, binding.rootView, "ReadPhoneState");

        /* 2.4、请求权限 */
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 274);
        Logger.log("[FragmentDeviceListV3]requestAdPermissions() permission request.");
    }

    private synchronized void refreshAllCloudQueryResults() {
        Logger.log("FragmentDeviceListV3", "freshCloudQureyMsg() freshCloudQureyMsg: "
                + (mCloudResultMap == null ? "null" : "size = " + mCloudResultMap.size()));

        // A null or empty result map posts nothing to the UI thread.
        if (mCloudResultMap == null || mCloudResultMap.isEmpty()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cameras with results but no list item are skipped. The adapter is redrawn once
                // after all items are set.
                for (int cameraId : mCloudResultMap.keySet()) {
                    DeviceListItem deviceListItem = mAdapterDeviceList.getDeviceItem(cameraId);
                    Logger.log("freshCloudQureyMsg() cameraId: " + cameraId + ", item: " + deviceListItem);
                    if (deviceListItem == null) {
                        continue;
                    }
                    Logger.log("freshCloudQureyMsg() cameraId: " + cameraId);
                    deviceListItem.setCloudResult(mCloudResultMap.get(cameraId));
                }

                Logger.log("freshCloudQureyMsg() mAdapterDeviceList.notifyDataSetChanged() 8");
                mAdapterDeviceList.notifyDataSetChanged();
            }
        });
    }

    private void saveIgnoredUpgradeVersion(int cameraId, String version) {
        // One key per camera. For example, camera 1234 stores under "ignore_upgrade_version_1234",
        // and a later version overwrites an earlier one.
        String key = "ignore_upgrade_version_" + cameraId;
        activity.putStringPref(key, version);
    }

    private synchronized void refreshCloudQueryResult(int cameraId) {

        AppLog.debug("FragmentDeviceListV3", "freshCloudQureyMsg(int) mCloudResultMap: "
                + (mCloudResultMap == null ? "null" : "size = " + mCloudResultMap.size()));

        if (mCloudResultMap == null || mCloudResultMap.isEmpty()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceListItem deviceListItem = mAdapterDeviceList.getDeviceItem(cameraId);
                Logger.log("freshCloudQureyMsg(int) cameraId: " + cameraId + ", item: " + deviceListItem);
                if (deviceListItem == null) {
                    return;
                }
                Logger.log("freshCloudQureyMsg(int) mCloudResultMap.get(cameraId): " + mCloudResultMap.get(cameraId));
                deviceListItem.setCloudResult(mCloudResultMap.get(cameraId));
                // Only the changed row is redrawn, at the item's current index in the adapter.
                int position = mAdapterDeviceList.indexOfItem(deviceListItem);
                mAdapterDeviceList.notifyItemChanged(position);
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
        H5AdInfo h5AdInfo = H5AdConfig.findH5AdInfo(config);

        // Without the empty-view holder nothing is shown or reported. Without ad info the ad
        // layout is hidden.
        if (mDeviceEmptyViewHolder == null) {
            LogUtil.i("[FragmentDeviceListV3]setEmptyH5Ad cancel, mDeviceEmptyViewHolder is null. config=[" + config + "].");
            return;
        }

        if (h5AdInfo == null) {
            LogUtil.i("[FragmentDeviceListV3]setEmptyH5Ad cancel, h5AdInfo is null. config=[" + config + "].");
            mDeviceEmptyViewHolder.adLayout.setVisibility(View.GONE);
            return;
        }

        LogUtil.i("[FragmentDeviceListV3]setEmptyH5Ad config=[" + config + "].");
        mDeviceEmptyViewHolder.adLayout.setVisibility(View.VISIBLE);
        // The close button stays hidden for this ad. A null image URL leaves the image view
        // unchanged.
        mDeviceEmptyViewHolder.closeButton.setVisibility(View.GONE);
        String imgUrl = h5AdInfo.getImage();
        if (imgUrl != null) {
            ImageLoader.with(getContext()).load(imgUrl).into(mDeviceEmptyViewHolder.adImage);
        }
        mDeviceEmptyViewHolder.adImage.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottleClick(View v) {
                LogUtil.i("[FragmentDeviceListV3]onThrottleClick() mDeviceEmptyViewHolder.vImage. h5AdInfo=[" + h5AdInfo + "].");
                String url = h5AdInfo.getRedirect();
                // A null redirect only skips opening the page. The click event is still reported.
                if (url != null) {
                    WebViewActivity.startLoadUrl2(activity, url);
                }

                /* 打点 */
                LogEventEntity entity = new EventEntityBuilder(app)
                        .putString("pw_ad_type", "无设备广告")
                        .putString("pw_ad_page", "设备列表页")
                        .putString("pw_ad_id", h5AdInfo.getCid())
                        .build("pw_ad_click", System.currentTimeMillis());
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
        // A display event is reported on every call that shows the ad, not once per session.
        PwEventStatistic.getInstance().reportEvent2(entity.getEventType(), entity);
    }

    private void refreshCloudState(int cameraId) {
        Logger.log("[FragmentDeviceListV3][Cloud]freshCloudStateSingle() called, stack=[" + AppLog.stackTrace() + "].");
        // The order state is resolved asynchronously. The query result for this camera is applied
        // right after it, from the cached map.
        refreshCloudOrderState(cameraId);
        refreshCloudQueryResult(cameraId);
    }

    private void refreshCloudOrderState(int cameraId) {
        if (mDevs == null) return;
        AppLog.debug("[FragmentDeviceListV3]freshCloudOrderState stack=" + AppLog.stackTrace());
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                // The adapter item is looked up on the worker thread. A null item makes
                // syncCloudOrderState log and return.
                DeviceListItem item = mAdapterDeviceList.getDeviceItem(cameraId);
                syncCloudOrderState(cameraId, item);
            }
        });
    }

}
