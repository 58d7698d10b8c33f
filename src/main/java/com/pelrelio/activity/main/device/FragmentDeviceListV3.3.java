package com.pelrelio.activity.main.device;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ad.AdSettings;
import app.puwell.util.log.LogUtil;
import cloudstore.BizCloudStoreUtil;
import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.biz.stastistic.PwEventStatistic;
import com.pelrelio.entity.web.H5AdConfig;
import com.pelrelio.entity.web.H5AdInfo;
import com.pelrelio.entity.web.LogEventEntity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.TimezoneUtils;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import event.EventEntityBuilder;
import app.files.StoragePaths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import listener.ErrorCodeListener;
import lists.ListUtils;
import logging.Logger;
import prefs.PrefsStore;
import app.task.FetchTask;
import util.CacheUtil;
import util.ToastUtil;

public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, ErrorCodeListener {
    private final Object lock = new Object();
    AdapterDeviceList deviceAdapter;
    XmAccount xMAccount;
    DeviceListViews deviceListViews;
    private PwInfoDialog noNetDialog;
    private PwInfoDialog noNetDialog2;
    int listState;
    int refreshCount = 0;
    private DeviceListViewModel viewModel = null;
    private volatile Map<String, Xm4GDeviceParam> device4GParams = new HashMap<>();
    private volatile Map<String, Xm4GDeviceParam> ipc4GDevInfo = new HashMap<>();
    List<MdXmDevice> devices;
    Map<Integer, XmCloudResult> cloudResultMap;
    Handler handler20 = new DeviceListHandler(this);
    private boolean isCloudChecking = false;
    private Map<String, Boolean> fourGChangeCache = new HashMap<>();

    /**
     * Picks at most one device and shows either the cloud-storage dialog or the upgrade dialog for
     * it. Returns without showing anything when the result map or the device list is null or
     * empty.
     */
    private void showCloudAndValueAddDialog() {
        Logger.info("showCloudAndValueaddDialog mCloudResultMap: " + this.cloudResultMap);
        Map<Integer, XmCloudResult> map = this.cloudResultMap;
        if (map != null && !map.isEmpty()) {
            Logger.info("showCloudAndValueaddDialog mDevs: " + this.devices);
            List<MdXmDevice> deviceList = this.devices;
            if (deviceList != null && !deviceList.isEmpty()) {
                int forcePopDeviceId = getForcePopDeviceId();
                int flag = 0;
                XmCloudResult result = null;
                // Breaking out of this labelled block skips the reset at the end of the loop, so
                // forcePopDeviceId keeps the camera that was chosen.
                search:
                {
                    // A value of -1 means no device is forced. In that case the dialog is
                    // rate-limited per user and the first qualifying camera in the map's iteration
                    // order is used.
                    if (forcePopDeviceId == -1) {
                        long currentTime = System.currentTimeMillis();
                        long lastShowDialogTime = PrefsStore.getLong(AppContextHolder.getInstance().getApp().getApplicationContext(), String.format(Locale.getDefault(), "SP_KEY_LAST_SHOW_DIALOG_TIME-%d", this.xMAccount.getmUserId()));
                        long intervalInMinute = PrefsStore.getLong(AppContextHolder.getInstance().getApp().getApplicationContext(), String.format(Locale.getDefault(), "SP_KEY_SHOW_DIALOG_INTERVAL-%d", this.xMAccount.getmUserId()));
                        Logger.info("filterRefreshCloudAndValueAddedDevices currentTime: " + currentTime);
                        Logger.info("filterRefreshCloudAndValueAddedDevices lastShowDialogTime: " + lastShowDialogTime);
                        long elapsed = currentTime - lastShowDialogTime;
                        Logger.info("filterRefreshCloudAndValueAddedDevices (currentTime - lastShowDialogTime): " + elapsed);
                        // The interval is stored in minutes. For example, 30 minutes gives
                        // 1,800,000 ms, and an elapsed time up to and including that returns
                        // without a dialog.
                        long delay = intervalInMinute * 60000L;
                        Logger.info("filterRefreshCloudAndValueAddedDevices delay: " + delay);
                        if (elapsed <= delay) {
                            return;
                        }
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
                            // Only cameras whose owner type is 0 are considered.
                            if (xmSystem.xmFindDevice(forcePopDeviceId).getmOwnerType() != 0) {
                                continue;
                            }
                            Logger.info("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog mDevs.size(): " + this.devices.size());
                            for (MdXmDevice device : this.devices) {
                                if (device.getDevInfo().getmCameraId() == forcePopDeviceId) {
                                    Logger.info("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog device.isOnline(): " + device.isOnline());
                                    if (device.isOnline()) {
                                        // The cloud offer is checked before the upgrade offer.
                                        // Each one needs result code 0 and style 1.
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
                                        // The matching device is online but neither offer
                                        // qualified, so scanning stops for this camera and moves
                                        // to the next map entry.
                                        break;
                                    }
                                }
                            }
                        }
                        // This line is reached only when no camera qualified. The id is cleared
                        // and flag stays 0, so no dialog is shown.
                        forcePopDeviceId = 0;
                    } else {
                        XmCloudResult cloudResult2 = this.cloudResultMap.get(forcePopDeviceId);
                        // For a forced device, any non-null cloud result wins regardless of its
                        // code. The upgrade offer still needs result code 0.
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
                // flag 1 means the cloud dialog, 2 means the upgrade dialog, and 0 means nothing
                // is shown.
                tracing.Logger.log("FragmentDeviceListV3", "showCloudAndValueaddDialog flag:" + flag);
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
     * Shows the image ad dialog for this ad position at most once per configured interval.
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

        // The absolute difference also lets a last-shown time in the future count as elapsed
        // distance.
        long diff = Math.abs(now - last);

        // Integer division rounds down. For example, 125,000 ms gives 2 minutes, which with a
        // 2-minute interval still cancels.
        long delayTime = diff / 60000L;

        // An interval of 0 or less turns the throttle off.
        if (intervalMinutes > 0 && delayTime <= intervalMinutes) {
            LogUtil.i("[FragmentDeviceListV3]setImageDialogH5Ad cancel, last=[" + last + "], intervalMinutes=[" + intervalMinutes + "], config=[" + config + "].");
            return;
        }

        LogUtil.i("[FragmentDeviceListV3]setImageDialogH5Ad last=[" + last + "], intervalMinutes=[" + intervalMinutes + "], data=[" + h5AdInfo + "].");

        FragmentManager fragmentManager = getChildFragmentManager();
        // The tag check keeps a second copy of the dialog from stacking on top of one that is
        // already shown.
        Fragment fragment = fragmentManager.findFragmentByTag("H5_AD_IMAGE_DIALOG");
        if (fragment != null) {
            LogUtil.i("[FragmentDeviceListV3]setImageDialogH5Ad cancel, existed=[" + fragment + "].");
            return;
        }
        DialogFragment dialog = H5AdImageDialog.newInstance(config);
        dialog.show(fragmentManager, "H5_AD_IMAGE_DIALOG");

        // The last-shown time is stored only after show() has been called, so cancelled paths
        // never reset the interval.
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

    final void refreshDevice(int index) {
        // The counter is incremented before the task is queued.
        refreshCount++;
        FetchTask.submit(new DeviceRefreshTask(this, index));
    }

    /**
     * Collects the devices that have the 4G feature and loads their parameters in the background.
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
        // Joins the UUIDs with commas and no trailing comma, so ["a","b"] becomes "a,b". When no
        // device has 4G, the string is "" and the list is empty, but the load still runs.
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

    private void showTopH5Ad(H5AdConfig config) {
        H5AdInfo h5AdInfo = H5AdConfig.findH5AdInfo(config);
        if (h5AdInfo == null) {
            LogUtil.i("[FragmentDeviceListV3]setTopH5Ad ignore item=[" + config + "].");
            return;
        }

        // The top ad is inserted only when the list already holds at least one item.
        int size = ListUtils.size(deviceAdapter.getData());
        if (size <= 0) {
            LogUtil.i("[FragmentDeviceListV3]setTopH5Ad ignore, size=[" + size + "], item=[" + config + "].");
            return;
        }
        // The ad goes in at position 0, and the list scrolls to the top so it is visible.
        deviceAdapter.addData(0, config);
        deviceListViews.deviceRecycler.scrollToPosition(0);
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

    private void load4GParams(String str, List<MdXmDevice> devices) {

        // This runs off the UI thread. device4GParams is volatile because this code may replace
        // it.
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
     * Callbacks cast the host activity to V2MainActivity, so this fragment must be hosted by that
     * activity.
     */
    final void setLedControl(final int cameraId, XmLampControl lampControl, final int ledMode) {
        xmSystem.xmGetInfoManager(cameraId).xmSetIPCledCommomparas(lampControl, new OnXmSimpleListener() {
            public void onErr(XmErrInfo err) {
                ToastUtil.show(FragmentDeviceListV3.this.getActivity(), R.string.set_fail);
                ((V2MainActivity) FragmentDeviceListV3.this.getActivity()).closeLoading();
            }

            public void onSuc() {
                ((V2MainActivity) FragmentDeviceListV3.this.getActivity()).closeLoading();
                // The loading indicator is closed first, so it goes away even if the item has
                // since left the adapter.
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
     * Applies only when the device has a list item and the lamp feature.
     */
    private void fetchLedCommonParams(final XmDevice xmDevice) {
        DeviceListItem item = this.deviceAdapter.getDeviceItem(xmDevice.getmCameraId());
        if (item != null) {
            Logger.debug("FragmentDeviceListV3", "onSuc: xmCheckFeature 9");
            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Lamp_D, xmDevice.getmCameraId())) {
                final OnXmListener<XmLampControl> tmpListener = new LedModeListener(this, xmDevice, item);
                // The LAN connection has to be set up first. The lamp parameters are read only
                // from its success callback.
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

    private void saveNotificationPermissionRequest(Application application, long currentHour) {
        // Does nothing when the fragment has no activity.
        if (activity == null) {
            return;
        }
        activity.putLongPref("sp_notification_permission_request", currentHour);
    }

    /**
     * Reads the lamp mode of every online, non-shared device that has the lamp feature and a list
     * item. This runs in a background task.
     */
    private void refreshLedCtrlMode() {
        tracing.Logger.log("FragmentDeviceListV3", "freshLedCtrlMode " + tracing.Logger.getLogLevel());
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
                                // Post-decrement allows 3 retries after the first failure, so
                                // there are up to 4 attempts, each 1 second apart.
                                int retry = 3;
                                // The field holds this listener so the retry re-registers the same
                                // object and shares its retry counter.
                                OnXmListener<XmLampControl> tmpListener = this;

                                public void onSuc(XmLampControl lampControl) {
                                    tracing.Logger.log("FragmentDeviceListV3", "xmGetIPCledCommomparas mLedCtrlMode:" + lampControl.getValue(1));
                                    item.ledCtrlMode = lampControl.getValue(1);
                                    FragmentDeviceListV3.this.handler20.sendEmptyMessage(113);
                                }

                                public void onErr(XmErrInfo err) {
                                    // The handler is notified on every error, including ones that
                                    // will be retried.
                                    FragmentDeviceListV3.this.handler20.sendEmptyMessage(113);
                                    if (this.retry-- > 0) {
                                        FragmentDeviceListV3.this.handler.postDelayed(new Runnable() {
                                            public void run() {
                                                FragmentDeviceListV3.this.xmSystem.xmGetInfoManager(cameraId).xmGetIPCledCommomparas(tmpListener);
                                            }
                                        }, 1000);
                                    }
                                }
                            };
                            tracing.Logger.log("FragmentDeviceListV3", "freshLedCtrlMode 4");
                            FragmentDeviceListV3.this.xmSystem.xmGetInfoManager(cameraId).xmGetIPCledCommomparas(tmpListener);
                        }
                    }
                }
            }
        });
    }

    private void syncTimezone(final XmDevice xmDevice) {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 4 seconds before sending the zone type. Success and failure are both
                    // ignored, and exceptions, interruption included, are only printed.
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
     * Shows the first 4G-card-change dialog not yet shown. A false value means pending. The
     * iteration order follows the HashMap and is unspecified.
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
        // An empty string means every entry has already been shown.
        if (tmpUuid.equals("")) {
            return;
        }
        show4GCardChangedDialog(tmpUuid);
    }

    /**
     * Reads 4G parameters straight from each 4G camera and applies them to the list items. This
     * runs in a background task.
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
                        // A null reply gets one more try after 2 seconds. If it is still null,
                        // that camera is skipped.
                        if (param == null) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            param = FragmentDeviceListV3.this.xmSystem.xmGetInfoManager(cameraId).XmGet4gDeviceParams(FragmentDeviceListV3.this.xmSystem.xmGetCurAccount().getmUserId());
                        }
                        if (param != null) {
                            tracing.Logger.log("is4GEnable", "param!=null:" + param.getCgsn() + "," + param.getImsi());
                            // All access to ipc4GDevInfo is synchronized on the map itself.
                            synchronized (FragmentDeviceListV3.this.ipc4GDevInfo) {
                                Logger.info("get4gCardInfoFromIPC() m4GDevInfoFromIPC.put device.uuid:" +
                                        FragmentDeviceListV3.this.devices.get(i).getDevInfo().getmUuid() + ", device.camera:" + FragmentDeviceListV3.this.devices.get(i).getDevInfo().getmCameraId() + ", param.imsi:" + param.getImsi() + ", param.cgsn" + param.getCgsn());
                                FragmentDeviceListV3.this.ipc4GDevInfo.put(FragmentDeviceListV3.this.devices.get(i).getDevInfo().getmUuid(), param);
                            }
                        } else {
                            tracing.Logger.log("is4GEnable", "param==null");
                        }
                    }
                }
                // Applies every cached entry, including ones stored by earlier runs. UUIDs that
                // map to camera id 0 are skipped.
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
                // The adapter is refreshed on the UI thread once all items have been updated.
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
        int cameraId = getCameraIdByUuid(uuid);
        // A camera id of 0 means no device matches the UUID.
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
                // Confirming opens the next pending dialog, so the dialogs appear one after
                // another.
                FragmentDeviceListV3.this.showNext4GCardChangedDialog();
            }
        });
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The entry is marked as shown just before showing, so the chained lookup skips
                // this UUID.
                FragmentDeviceListV3.this.fourGChangeCache.put(uuid, true);
                dialog.show();
            }
        });
    }

    /**
     * Builds list items from the per-user LAN device cache. Returns an empty list, never null,
     * when the cache is missing or empty.
     */
    private List<DeviceListItem> fetchCachedDeviceItems() {
        List<XmDevice> cachedDevices;
        List<DeviceListItem> deviceItems = new ArrayList<>();
        Object data = CacheUtil.readObject(StoragePaths.getLanDevicesDir(this.xMAccount.getmUserId() + ""));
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

}
