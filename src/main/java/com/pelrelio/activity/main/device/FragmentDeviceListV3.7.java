package com.pelrelio.activity.main.device;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ads.InterstitialAdDelegate;
import app.ads.NativeAdDelegate;
import app.puwell.util.log.LogUtil;
import appdata.CloudGuideStore;
import appdata.CountryCodeManager;

import callback.BooleanCallback;

import click.ClickListener;

import cloudfeature.CloudFeatureUtils;

import cloudstore.BizCloudStoreUtil;

import collections.ListUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.CloudGuideLocalDataBean;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import listener.ErrorCodeListener;

import logger.Logger;

import logutil.NewLogUtil;

import app.device.DeviceController;
import app.device.MonitorRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import navigation.SettingsIntents;

import recycler.RecyclerSetup;

import app.files.StoragePaths;

import app.task.FetchTask;

import util.DeviceHelper;
import util.StringUtils;
import util.ToastUtil;

public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, ErrorCodeListener {

    private boolean isCloudChecking = false;

    // ==========================> UI Component
    DeviceListViews binding;

    private AdViewHolder adViewHolder = null;

    // ==========================> Initial Data
    // Login information
    XmAccount account;
    int cloudCameraId;
    boolean isLocalLogin;
    private boolean isFirstLoad = true;

    // Device manager
    DeviceController deviceManager;
    private DeviceHelper deviceManagerHelper;
    private String connectedBssid;

    // ==========================> Other
    private final Object lock = new Object();
    private PwInfoDialog cellularDialog;
    private PopupWindow popupWindow;
    private ScrollGuideListener scrollGuideListener;

    private InterstitialAdDelegate bannerAdController;

    private NativeAdDelegate cloudStateListener;

    private PwInfoDialog tipDialog;

    /**
     * Views are looked up once from the empty view. An id missing from that layout leaves its
     * field null.
     */
    private static class AdViewHolder {
        public final View rootView;
        public ConstraintLayout adLayout;
        public AppCompatImageView adImage;
        public AppCompatImageView closeButton;
        public LinearLayout helpButton;

        public TextView helpText;

        public AdViewHolder(@NonNull View v) {
            this.rootView = v;
            this.adLayout = v.findViewById(R.id.h5_ad_layout);
            this.adImage = v.findViewById(R.id.vImage);
            this.closeButton = v.findViewById(R.id.vClose);
            this.helpButton = v.findViewById(R.id.btn_video_help);
            this.helpText = v.findViewById(R.id.tv_video_help);
        }
    }

    Handler handler20 = new DeviceListHandler(this);

    // adapter
    AdapterDeviceList deviceAdapter;
    DeviceListCallback adapterClickListener = new DeviceListListener(this);

    List<MdXmDevice> devices;
    /**
     * Written only inside merge4GDeviceParams while holding its lock.
     */
    private volatile Map<String, Xm4GDeviceParam> device4GParams = new HashMap<>();

    /**
     * Stays null until the first single-device cloud refresh fills it.
     */
    Map<Integer, XmCloudResult> cloudResultMap;

    /**
     * A null device is only logged; no loading indicator is shown. Otherwise loading stays up
     * until the unbind listener answers.
     */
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
        xmSystem.xmDeleteDevice(mCameraId, device.getmUuid(), new DeviceUnbindListener(this, mCameraId, uuid, device));
    }

    /**
     * The field list and the adapter data are separate lists, because initAdapter hands the
     * adapter a copy. Both must be updated, and each loses only its first matching entry. When
     * devices is null the method returns before the adapter is touched.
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
        // The cloud check is run again because the remaining devices may now all have active cloud
        // orders.
        filterDevicesAndQueryCloud();
    }

    /**
     * Only uuids named in the comma-separated list with a non-null entry in newMap overwrite
     * oldMap; every other entry of oldMap keeps its value. Example: uuids "a,b" with newMap
     * holding only "a" updates "a" and leaves "b" as it was.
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
            // Every entry of oldMap is pushed onto its adapter item, not just the ones updated. A
            // camera id of 0 from the uuid lookup is skipped, and so is a camera with no item in
            // the adapter.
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
        // The redraw is posted to the UI thread, so this method can be called from a worker
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.log("mAdapterDeviceList.notifyDataSetChanged() 1");
                deviceAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * The dialog is built on the calling thread and shown on the UI thread. Cancel only closes it.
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
     * The snapshot path is the capture directory followed by "<cameraId>.jpg", so camera 1234
     * gives ".../1234.jpg". A missing file is ignored.
     */
    final void deleteCachedSnapshot(int toDeleteCameraId) {
        final String toDeletePicPath = StoragePaths.getDeviceCaptureDir(account.getmUsername(), toDeleteCameraId) + File.separator + toDeleteCameraId + ".jpg";
        File toDeletePicFile = new File(toDeletePicPath);
        if (toDeletePicFile.exists()) {
            toDeletePicFile.delete();
        }
    }

    /**
     * The listener gets the camera id so that item can be removed from the list once the share is
     * deleted.
     */
    private void removeShareUser(int cameraId, int mUserId) {
        activity.showLoading();
        NewLogUtil.logWithTag("AAAAA","V3DeviceListFragment ===netTaskRemoveShareUser=== :" + cameraId + "," + mUserId);
        xmSystem.xmDeleteShareDevice(cameraId, mUserId, new DeviceUiDeleteListener(this, cameraId));

    }

    /**
     * Fields are set to null after closing, so a second call does nothing.
     */
    private void destroyAllAd2(){
        LogUtil.i("[FragmentDeviceListV3]destroyAllAd() call.");
        if(bannerAdController != null){
            bannerAdController.onClose();
            bannerAdController = null;
        }
        if(cloudStateListener != null){
            cloudStateListener.onDestroy();
            cloudStateListener = null;
        }
    }

    /**
     * The checks run in a fixed order: network, server, online state, then the confirmation steps.
     * Each failing check shows its own dialog or toast and returns before playback is reached.
     */
    final void onClickDevToPlay(MdXmDevice dev, int checkStep) {

        Logger.log( "=====onClickDevToPlay===== step:" + checkStep);
        if(dev == null){
            return;
        }

        if (!(deviceManagerHelper.isWifiConnected() || deviceManagerHelper.isMobileConnected())){
             Logger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay showNetUnConnectNetDialog: " );
             showNoNetDialog();
             return;
        }

        Logger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay xmCheckDevIsCommonServer: 5" );

        if(!xmSystem.xmCheckDevIsCommonServer(dev.getDevInfo().getmCameraId())){
            Logger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay showServerChangeDialog: " );
            showServerChangeDialog(dev);
            return;
        }



        Logger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay dev.isOnline(): " + dev.isOnline() );
        if(!dev.isOnline()){

            if(isLocalLogin){
                SettingsIntents.openWifiSettings(self);
            }else{
                int camid = dev.getDevInfo().getmCameraId();
                DeviceListItem item= deviceAdapter.getDeviceItem(camid);
                Logger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay item.mCloudState: " + item.itemState );
                // For an offline device on a remote login, an item state of 4 or more opens the
                // cloud view; a lower state only shows the offline toast.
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

                if(deviceManagerHelper.isMobileConnected()){
                     showCellularResumeDialog(dev);
                     return;
                 }
            case 1: // playing over mobile data confirmed
                Logger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay: PlayCheckStep_PlayInMobileNetChecked" );
                if(!dev.isUnUpgradeRemind()){

                    Logger.log("=====CheckHaveDeviceUpgrade=====1");
                    // The upgrade prompt does not end this method. After checkDeviceUpgrade2 the
                    // switch still falls through and playDevice2 runs.
                    if( checkDeviceUpgrade(dev)){
                        Logger.log("=====CheckHaveDeviceUpgrade=====2");
                        if(StringUtils.isValidVersion(dev.getmHaveVersion())){
                            checkDeviceUpgrade2(dev);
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
        addDeviceItemFor(cameraId);
    }

    /**
     * Online state is checked again here because this method can be reached after dialogs, not
     * only straight from onClickDevToPlay.
     */
    private void playDevice2(final MdXmDevice dev) {
        if(dev == null){
            return;
        }
        if(!dev.isOnline()){
            ToastUtil.showToast(activity, R.string.camera_is_not_online);
            return;
        }

        // Owner type 3 needs a LAN management connection and a time sync before playing. Every
        // other owner type opens playback directly.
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
                    // Both callbacks remove message 115 so the 10 s timeout does not fire after
                    // the LAN connect has already answered.
                    handler20.removeMessages(115);
                    activity.dismissLoading();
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
     * The empty check runs on the caller's thread, so no task is submitted when the adapter holds
     * no data.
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
                    // Shared and 4G devices never count toward the cloud check.
                    if (mdXmDevice.getDevInfo().isShared() || XmSystem.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, mCameraId)) {
                        NewLogUtil.log("filterDevicesAndQueryCloud mdXmDevice(" + mCameraId + ")  is shared or 4g device.");
                        continue;
                    }
                    IXmInfoManager xmGetInfoManager = XmSystem.getInstance().xmGetInfoManager(mCameraId);
                    // Devices with no info manager or no known version are kept. A device with a
                    // known version is kept only when the version check passes.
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
                    Logger.log("filterDevicesAndQueryCloud checkVersion: " + CloudFeatureUtils.checkVersion(checkVersionCode, xmGetCameraVersion));
                    if (CloudFeatureUtils.checkVersion(checkVersionCode, xmGetCameraVersion)) {
                        devices.add(mdXmDevice);
                    }
                }

                Logger.log("filterDevicesAndQueryCloud devices.size() 2: " + devices.size());

                // With no candidate devices, popupCount is left unchanged.
                if (devices.size() == 0) {
                    return;
                }

                boolean allDeviceHasCloud = true;
                for (MdXmDevice device : devices) {
                    IXmInfoManager infoManager = xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId());
                    String order = infoManager == null ? null : infoManager.xmGetCloudOrderFromSp();
                    NewLogUtil.log("filterDevicesAndQueryCloud cameraId = " + device.getDevInfo().getmCameraId() + ", order = " + order);
                    if (TextUtils.isEmpty(order)) {
                        allDeviceHasCloud = false;
                        break;
                    }
                    XmCloudeOrderInfo xmCloudeOrderInfo = new Gson().fromJson(order, XmCloudeOrderInfo.class);
                    int mCloudProviderId = xmCloudeOrderInfo.getCloud_provider_id();
                    int orderEndTime = xmCloudeOrderInfo.getOrder_end_time();
                    // The current time is taken in seconds so it can be compared with
                    // order_end_time. For example, 1,000,000 ms gives 1,000 s, and an end time of
                    // 999 counts as expired.
                    long timestamp = System.currentTimeMillis() / 1000L;
                    // A provider id of 0 or an end time of 0 also counts as no cloud. One such
                    // device stops the loop and keeps popupCount.
                    if (mCloudProviderId == 0 || orderEndTime == 0 || timestamp > orderEndTime) {
                        allDeviceHasCloud = false;
                        break;
                    }
                }
                NewLogUtil.log("allDeviceHasCloud = " + allDeviceHasCloud);
                // popupCount is reset to 0 only when every candidate device has a valid, unexpired
                // order, and only if a stored record already exists.
                if (allDeviceHasCloud) {
                    int userId = XmSystem.getInstance().xmGetCurAccount().getmUserId();
                    CloudGuideLocalDataBean bean = CloudGuideStore.get(userId);
                    if (bean != null) {
                        NewLogUtil.log("allDeviceHasCloud, reset popupCount");
                        bean.setPopupCount(0);
                        CloudGuideStore.save(userId, bean);
                    }
                }
            }
        });
    }


    private void refreshCloudAndValueAdded2(MdXmDevice dev, boolean ignoreDialog) {
        int mCameraId = dev.getDevInfo().getmCameraId();
        Logger.log("refreshCloudAndValueAdded(one device):开始进入新增设备后的刷新弹窗逻辑:deviceId=" + mCameraId);
        List<MdXmDevice> notifyDevList = new ArrayList<>();

        notifyDevList.add(dev);
        Map<Integer, XmCloudResult> resultMap = BizCloudStoreUtil.
                queryCloudInformation(getActivity(), xmSystem.xmGetServerCode(),
                false, "C-BG", notifyDevList);
        Logger.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded(one device) resultMap: " + resultMap);
        // The first result map is adopted as is. Later results are merged into it, so a camera's
        // entry is replaced only when a new result for it arrives.
        if (cloudResultMap == null) {
            cloudResultMap = resultMap;
        } else {
            cloudResultMap.putAll(resultMap);
        }
        // Without a result for this camera, the cloud state is not refreshed and no dialog is
        // shown.
        if (!cloudResultMap.containsKey(dev.getDevInfo().getmCameraId())) {
            Logger.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded(one device) return:!resultMap.containsKey(device.getDevInfo().getmCameraId()) " + dev.getDevInfo().getmCameraId());
            return;
        }

        XmCloudResult xmCloudResult = cloudResultMap.get(mCameraId);
        // Only function "B" shows the cloud dialog directly, and ignoreDialog suppresses only that
        // dialog. Every other result refreshes the state and goes through
        // showCloudAndValueAddDialog.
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
        NewLogUtil.log("showMustReLoginDialog switchServer in FragmentDeviceListV3");
        // The dialog is built and shown on the main handler, so this method can be called from any
        // thread. It cannot be cancelled, so it closes only through one of its buttons.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PwInfoDialog dialog = new PwInfoDialog(getContext());
                dialog.setCancelable(false);
                dialog.setMessage(R.string.add_relocate_tip)
                        .setPositiveButton(R.string.login_again, new DialogConfirmListener() {
                            @Override
                            public void onConfirm() {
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

    public void initAdapter() {
        List<MultiItemEntity> itemList = buildViewDataList(devices);
        // The adapter gets its own copy of the item list, which is why removeDeviceFromList edits
        // both lists.
        deviceAdapter = new AdapterDeviceList(activity, isLocalLogin, new ArrayList<>(itemList), adapterClickListener);
        RecyclerSetup.setup(activity, binding.deviceRecycler, deviceAdapter);
        // Local login gets the empty view with rebind and manual bind links. Otherwise a plain
        // empty view is inflated and its views are kept in adViewHolder.
        if (isLocalLogin) {
            deviceAdapter.setEmptyView(R.layout.layout_item_device_empty_ap);
            TextView tvGotoGuid = deviceAdapter.getEmptyView().findViewById(R.id.tv_goto_apset_guid);
            Paint tp = tvGotoGuid.getPaint();
            tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // 抗锯齿
            tp.setAntiAlias(true);
            deviceAdapter.getEmptyView().findViewById(R.id.btn_rebind).setOnClickListener(new ClickListener(){
                @Override
                public void onThrottleClick(View v) {
                    NewLogUtil.log("[FragmentDeviceListV3]onThrottleClick btn_rebind.");
                    SettingsIntents.openWifiSettings(self);
                    activity.rebind();
                }
            });
            deviceAdapter.getEmptyView().findViewById(R.id.tv_goto_apset_guid).setOnClickListener(new ClickListener(){
                @Override
                public void onThrottleClick(View v) {
                    NewLogUtil.log("[FragmentDeviceListV3]onThrottleClick tv_goto_apset_guid.");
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
        // The cloud check runs 2 s after the adapter is built, once the list has been filled.
        handler20.postDelayed(new Runnable() {
            @Override
            public void run() {
                filterDevicesAndQueryCloud();
            }
        }, 2000L);

    }

	
    public void initMonitor() {
        Logger.logWithTag("FragmentDeviceListV3", "initMonitor currentTimeMillis: " + System.currentTimeMillis());

        // With a controller already present, only the adapter is rebuilt, so the observer is not
        // registered a second time.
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
            // devices can still be null here. The adapter is built from it either way, and the
            // refreshes below run only when it is not null.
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
                    // Polls once a second for at most 60 s, about 60 checks. If devices is still
                    // null after that, no status is loaded.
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
                        loadDeviceStatus(mCameraId);
                    }
                }
            });
        }

        if (!isLocalLogin) {

            // Message 103 is sent only for remote login.
            handler20.sendEmptyMessage(103);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        NewLogUtil.logWithTag("FragmentDeviceListV3", "life: ===onActivityCreated===");
        account = xmSystem.xmGetCurAccount();
        // Without a current account the activity is closed and no other setup runs. Later code
        // such as the snapshot path reads the account's username.
        if (account == null) {
            activity.finish();
            return;
        }
        deviceManagerHelper = new DeviceHelper(getActivity());
        // The connected BSSID is read only for local login.
        if (isLocalLogin) {
            connectedBssid = deviceManagerHelper.getConnectedBssid();
        }
        setupPullRefresh();

        initMonitor();
        if (isLocalLogin) {
            Logger.logWithTag("FragmentDeviceListV3", "onToDevSetting onActivityCreated startSearchDevInLan 1: " );
            startSearchDevInLan();
        }

        if (!isLocalLogin) {
            if(deviceManager != null){
                Logger.logWithTag("FragmentDeviceListV3", "mAdapterDeviceList.onActivityCreated.mMonitor.login4GMgr()==1111" );
                // The 4G online refresh waits 200 ms. The cloud states and the timer start after
                // 3000 ms, and only for remote login.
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

            checkNotificationPermission(new BooleanCallback<Boolean>(){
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

}
