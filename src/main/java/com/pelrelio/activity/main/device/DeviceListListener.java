/*
 * Turns each user action on a device list row into a permission check followed by a fragment call,
 * a local-network manager connection, a device query or an activity launch. Each callback first
 * looks at the device's owner type, online state or SDK permission, and answers a refused case
 * with a toast. Owner type 1 is refused outright by several handlers. Owner type 3 devices are
 * reached through xmSetLanMgrConnect, with a helper listener object that is given this instance.
 * Long-running paths show a loading indicator, and most of them queue message 115 on the
 * fragment's handler20 10000 ms ahead before connecting. The class keeps no state of its own
 * beyond the wrapped fragment, whose fields and methods every handler uses.
 */
package com.pelrelio.activity.main.device;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.ResetDeviceActivity;
import com.pelrelio.activity.device.DeviceLampSettingActivity;
import com.pelrelio.activity.device.ShareDeviceActivity;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmCloudInformation;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.sys.SdkRegistry;

import app.files.StoragePaths;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import transition.ActivityHelper;
import common.CacheUtil;
import util.ToastUtil;

import prefs.PrefsStore;

import security.CameraPasswordUtil;

import listener.ErrorCodeListener;

import app.puwell.util.log.LogUtil;

/**
 * The helper listeners created below receive this instance and reach the fragment through the
 * package-visible field.
 */
class DeviceListListener implements DeviceListCallback {
    final FragmentDeviceListV3 fragment;

    DeviceListListener(FragmentDeviceListV3 fragment) {
        this.fragment = fragment;
    }

    /**
     * Forces a cloud info refresh for one camera with both flags set. It is package-visible so the
     * helper objects that are handed this instance can call it.
     */
    final void refreshCloud(int cameraId) {
        this.fragment.refreshCloudInfo(cameraId, true, true);
    }

    @Override
    public void refreshList() {
        this.fragment.startManualBind();
    }

    /**
     * Sets lamp parameter 1 to level 3. Owner type 1 is refused. Owner type 3 opens a LAN manager
     * connection whose listener receives the prepared control. Every other owner type sends the
     * same control through setLedControl with level 3.
     */
    @Override
    public void onDeviceClick(MdXmDevice device) {
        if (device.getDevInfo().getmOwnerType() == 1) {
            ToastUtil.showToast(this.fragment.activity, R.string.you_do_not_have_this_permission);
            return;
        }
        ((V2MainActivity) this.fragment.getActivity()).showLoading();
        XmLampControl mXmLampControl = new XmLampControl();
        mXmLampControl.addSingleLampPara(1, 3);
        if (device.getDevInfo().getmOwnerType() == 3) {
            XmDevice dev = device.getDevInfo();
            XmMgrBaseConnect mXmMgrBaseConnect = new XmMgrBaseConnect(2, dev.getmIpcIp(), dev.getmIpcTcpPort(), dev.getmCameraId());
            this.fragment.activity.showLoading();
            // Message 115 is queued on handler20 before the connect call, so it is pending 10000
            // ms later whatever the connect callback does.
            this.fragment.handler20.sendEmptyMessageDelayed(115, 10000);
            this.fragment.xmSystem.xmSetLanMgrConnect(mXmMgrBaseConnect, new LampControlListener(this, device, mXmLampControl));
            return;
        }
        this.fragment.setLedControl(device.getDevInfo().getmCameraId(), mXmLampControl, 3);
    }

    /**
     * Same lamp flow as onDeviceClick, but with level 1 and LampSetLevel1Listener.
     */
    @Override
    public void onDeviceLongClick(MdXmDevice device) {
        if (device.getDevInfo().getmOwnerType() == 1) {
            ToastUtil.showToast(this.fragment.activity, R.string.you_do_not_have_this_permission);
            return;
        }
        ((V2MainActivity) this.fragment.getActivity()).showLoading();
        XmLampControl mXmLampControl = new XmLampControl();
        mXmLampControl.addSingleLampPara(1, 1);
        if (device.getDevInfo().getmOwnerType() == 3) {
            XmDevice dev = device.getDevInfo();
            XmMgrBaseConnect mXmMgrBaseConnect = new XmMgrBaseConnect(2, dev.getmIpcIp(), dev.getmIpcTcpPort(), dev.getmCameraId());
            this.fragment.activity.showLoading();
            this.fragment.handler20.sendEmptyMessageDelayed(115, 10000);
            this.fragment.xmSystem.xmSetLanMgrConnect(mXmMgrBaseConnect, new LampSetLevel1Listener(this, device, mXmLampControl));
            return;
        }
        this.fragment.setLedControl(device.getDevInfo().getmCameraId(), mXmLampControl, 1);
    }

    /**
     * Nothing happens until cloudResultMap exists. After that, a camera that needs a password gets
     * a prompt backed by RetryEncryptionConfirm, and any other camera has its cloud info refreshed
     * directly.
     */
    @Override
    public void onDeviceSettings(MdXmDevice device) {
        if (this.fragment.cloudResultMap != null) {
            int cameraId = device.getDevInfo().getmCameraId();
            if (CameraPasswordUtil.isPasswordRequired(this.fragment.activity, cameraId)) {
                RetryEncryptionConfirm confirm = new RetryEncryptionConfirm(this, cameraId);
                this.fragment.showPwInfoDialog(confirm);
                return;
            }
            this.refreshCloud(cameraId);
        }

    }

    @Override
    public void onItemRefresh(DeviceListItem item) {
        MdXmDevice mdXmDevice = item.device;
        // An item state of 4 or more counts as reachable and opens the cloud page. Lower states
        // only show the not-online toast.
        if (item.itemState >= 4) {
            this.fragment.openDevCloudIfOnline(mdXmDevice.getDevInfo().getmCameraId());
        } else {
            ToastUtil.showErrorToast(this.fragment.activity, R.string.camera_is_not_online);
        }
    }

    /**
     * The error listener is the host's event dispatcher when the host is a BaseActivity, and null
     * otherwise. It is passed on to playback and to the version check.
     */
    @Override
    public void onDeviceAlarmClick(MdXmDevice device) {
        ErrorCodeListener listener = null;
        FragmentActivity activity = this.fragment.getActivity();
        if (activity instanceof BaseActivity) {
            listener = ((BaseActivity) activity).getEventDispatcher();
        }
        // Online state is checked before ownership, so an offline owner-type-1 device shows the
        // offline toast rather than the permission toast.
        if (!device.isOnline()) {
            ToastUtil.showErrorToast(this.fragment.getActivity(), R.string.camera_is_not_online);
            return;
        }
        if (device.getDevInfo().getmOwnerType() == 1) {
            ToastUtil.showToast(this.fragment.activity, R.string.you_do_not_have_this_permission);
            return;
        }
        // Alarm state -1 starts playback, which is skipped if deviceManager is null. State 0
        // fetches the camera version and state 1 fetches the TF card. Any other value does
        // nothing.
        if (device.getmAlarmState() == -1) {
            if (this.fragment.deviceManager != null) {
                this.fragment.deviceManager.playDevice(device.getDevInfo().getmCameraId(), listener, true, true);
            }
        } else if (device.getmAlarmState() == 0) {
            this.fragment.activity.showLoading();
            this.fragment.xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId()).xmGetCameraVersion(new CheckFeatureListener(this, device, listener));
        } else if (device.getmAlarmState() == 1) {
            this.fragment.activity.showLoading();
            this.fragment.xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId()).xmGetTFCard(new TFCardListListener(this, device));
        }

    }

    @Override
    public void onHeaderClick(View view) {
        this.fragment.togglePopupWindow();
    }

    /**
     * Same lamp flow with level 2. The LAN branch here queues no delayed message 115 and skips
     * setLedControl through the else branch instead of returning early.
     */
    @Override
    public void onDeviceShareClick(MdXmDevice device) {
        if (device.getDevInfo().getmOwnerType() == 1) {
            ToastUtil.showToast(this.fragment.activity, R.string.you_do_not_have_this_permission);
            return;
        }
        ((V2MainActivity) this.fragment.getActivity()).showLoading();
        XmLampControl mXmLampControl = new XmLampControl();
        mXmLampControl.addSingleLampPara(1, 2);
        if (device.getDevInfo().getmOwnerType() == 3) {
            XmDevice dev = device.getDevInfo();
            XmMgrBaseConnect mXmMgrBaseConnect = new XmMgrBaseConnect(2, dev.getmIpcIp(), dev.getmIpcTcpPort(), dev.getmCameraId());
            this.fragment.activity.showLoading();
            this.fragment.xmSystem.xmSetLanMgrConnect(mXmMgrBaseConnect, new LampSetLevel2Listener(this, device, mXmLampControl));
        } else {
            this.fragment.setLedControl(device.getDevInfo().getmCameraId(), mXmLampControl, 2);
        }

    }

    /**
     * This opens device settings. It needs a devices list, owner type 3 or the Device_setActions
     * permission, a device that is not shared, and an online camera.
     */
    @Override
    public void onDeviceDeleteClick(MdXmDevice device) {
        LogUtil.print("FragmentDeviceListV3", "onToDevSetting");
        if (this.fragment.devices != null) {
            if (device.getDevInfo().getmOwnerType() == 3 || this.fragment.xmSystem.xmCheckPermisson(XmPermissonAction.Device_setActions, device.getDevInfo().getmCameraId())) {
                // Shared devices are refused even when the owner or permission check above passed.
                if (device.getDevInfo().isShared()) {
                    ToastUtil.showErrorToast(this.fragment.getActivity(), R.string.you_do_not_have_this_permission);
                    return;
                }
                Logger.info("FragmentDeviceListV3", "onToDevSetting mdXmDevice.isOnline(): " + device.isOnline());
                if (device.isOnline()) {
                    Logger.info("FragmentDeviceListV3", "onToDevSetting getmOwnerType: " + (device.getDevInfo().getmOwnerType() == 3));
                    if (device.getDevInfo().getmOwnerType() == 3) {
                        XmDevice dev = device.getDevInfo();
                        XmMgrBaseConnect mXmMgrBaseConnect = new XmMgrBaseConnect(2, dev.getmIpcIp(), dev.getmIpcTcpPort(), dev.getmCameraId());
                        this.fragment.activity.showLoading();
                        this.fragment.handler20.sendEmptyMessageDelayed(115, 10000);
                        this.fragment.xmSystem.xmSetLanMgrConnect(mXmMgrBaseConnect, new SetMgrConnectListener(this, device));
                        return;
                    }
                    Logger.info("FragmentDeviceListV3", "onToDevSetting isBaseStationDevice(): " + device.getDevInfo().isBaseStationDevice());
                    this.fragment.openDeviceSetting(device);
                } else if (device.getDevInfo().isBaseStationDevice()) {
                    ToastUtil.showToast(this.fragment.activity, R.string.offline);
                } else {
                    ToastUtil.showErrorToast(this.fragment.activity, R.string.camera_is_not_online);
                }
            } else {
                ToastUtil.showErrorToast(this.fragment.getActivity(), R.string.you_do_not_have_this_permission);
            }
        }

    }

    @Override
    public void onItemRemoved(int cameraId) {
        this.fragment.checkCameraVersion(cameraId);
    }

    /**
     * The resetting flag and the device uuid are set on the app object before ResetDeviceActivity
     * starts with request code 106, so both are in place when that activity runs.
     */
    @Override
    public void onDeviceLedClick(MdXmDevice device) {
        if (!this.fragment.xmSystem.xmCheckPermisson(XmPermissonAction.Device_setActions, device.getDevInfo().getmCameraId())) {
            ToastUtil.showErrorToast(this.fragment.getActivity(), R.string.you_do_not_have_this_permission);
        } else {
            this.fragment.app.setResetting(true);
            this.fragment.app.setResetUuid(device.getDevInfo().getmUuid());
            Intent intent = new Intent(this.fragment.getActivity(), ResetDeviceActivity.class);
            this.fragment.startActivityForResult(intent, 106);
            ActivityHelper.applyTransition(this.fragment.getActivity());
        }

    }

    /**
     * Needs owner type 3 or the Ctrl_360Union permission, and an online camera. Both branches end
     * by opening the union page.
     */
    @Override
    public void onDeviceTimerClick(MdXmDevice device) {
        if (this.fragment.devices != null) {
            if (device.getDevInfo().getmOwnerType() == 3 || this.fragment.xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_360Union, device.getDevInfo().getmCameraId())) {
                if (device.isOnline()) {
                    if (device.getDevInfo().getmOwnerType() == 3) {
                        XmDevice dev = device.getDevInfo();
                        XmMgrBaseConnect mXmMgrBaseConnect = new XmMgrBaseConnect(2, dev.getmIpcIp(), dev.getmIpcTcpPort(), dev.getmCameraId());
                        this.fragment.activity.showLoading();
                        this.fragment.handler20.sendEmptyMessageDelayed(115, 10000);
                        this.fragment.xmSystem.xmSetLanMgrConnect(mXmMgrBaseConnect, new LampStopListener(this));
                        // openUnionPage is called right after the connect request is issued,
                        // without waiting for LampStopListener to be called back.
                        this.fragment.openUnionPage(device);
                    } else {
                        this.fragment.openUnionPage(device);
                    }
                } else {
                    ToastUtil.showErrorToast(this.fragment.activity, R.string.camera_is_not_online);
                }
            } else {
                ToastUtil.showErrorToast(this.fragment.getActivity(), R.string.you_do_not_have_this_permission);
            }
        }

    }

    /**
     * Online state is checked before the Ctrl_Share permission. On success, ShareDeviceActivity
     * receives the camera id under cameraid and the uuid under uuid.
     */
    @Override
    public void onDevicePanoramaClick(MdXmDevice device) {
        LogUtil.print("AAAAAAAAAA", "onDevShare cameraId:" + device.getDevInfo().getmCameraId() + ", uuid: " + device.getDevInfo().getmUuid());
        if (this.fragment.devices != null) {
            if (!device.isOnline()) {
                ToastUtil.showErrorToast(this.fragment.activity, R.string.camera_is_not_online);
            } else if (!this.fragment.xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Share, device.getDevInfo().getmCameraId())) {
                ToastUtil.showErrorToast(this.fragment.getActivity(), R.string.you_do_not_have_this_permission);
            } else {
                Intent intent = new Intent(this.fragment.getActivity().getApplicationContext(), ShareDeviceActivity.class);
                intent.putExtra("cameraid", device.getDevInfo().getmCameraId());
                intent.putExtra("uuid", device.getDevInfo().getmUuid());
                this.fragment.startActivity(intent);
                this.fragment.activity.applyExitTransition();
            }
        }

    }

    /**
     * There are three outcomes. A camera not on the common server gets a confirm dialog. A local
     * login purges the camera from the cached LAN list and rescans. Any other login shows an
     * unbind dialog after a permission check.
     */
    @Override
    public void onPositionChanged(int cameraId) {
        Logger.info("FragmentDeviceListV3", "ivAnotherServer 5: " + SdkRegistry.getInstance().xmCheckDevIsCommonServer(cameraId));
        if (!SdkRegistry.getInstance().xmCheckDevIsCommonServer(cameraId)) {
            PwInfoDialog mPwInfoDialog = new PwInfoDialog(this.fragment.activity);
            mPwInfoDialog.setMessage(R.string.ipc_is_not_on_current_server);
            // Both button listeners receive the dialog instance along with this listener.
            mPwInfoDialog.setConfirmButton(R.string.confirm, (new PwDialogConfirmListener(this, cameraId, mPwInfoDialog)));
            mPwInfoDialog.setCancelButton(R.string.cancel, (new CancelDialogListener(this, mPwInfoDialog)));
            mPwInfoDialog.show();
        } else {
            if (this.fragment.isLocalLogin) {
                // The row state is refreshed first, and then this camera is pruned from the cached
                // LAN device list.
                this.fragment.refreshDeviceState(cameraId);
                // The cache key is the LAN devices directory for the current user id, which is
                // turned into a string by concatenating it with an empty string.
                String cacheKey = StoragePaths.getLanDevicesDir("" + this.fragment.account.getmUserId());
                Object cached = CacheUtil.readCache(cacheKey);
                List list = null;
                if (cached != null) {
                    // A cached object that is not a List makes this cast throw, and the catch
                    // treats that as having no list.
                    try {
                        list = (List) cached;
                    } catch (Exception e) {
                        list = null;
                    }
                }

                if (list != null && !list.isEmpty()) {
                    // The loop walks backwards so that each removal does not shift indexes still
                    // to be visited. For example, camera ids [5, 7, 5] with cameraId 5 remove
                    // index 2, keep index 1 and remove index 0, leaving [7].
                    for (int index = list.size() - 1; index >= 0; --index) {
                        if (((XmDevice) list.get(index)).getmCameraId() == cameraId) {
                            list.remove(index);
                        }
                    }
                } else {
                    // A missing or empty cache is replaced by an empty list, so the write below
                    // always stores a List.
                    list = new ArrayList();
                }

                CacheUtil.writeCache(list, cacheKey);
                Logger.info("FragmentDeviceListV3", "onToDevSetting onDevDelete startSearchDevInLan 2: ");
                this.fragment.startSearchDevInLan();
            } else {
                // ownerType stays -1 when the lookup chain throws, and then the method ends with
                // no dialog and no toast.
                int ownerType = -1;
                try {
                    ownerType = this.fragment.deviceManager.getDeviceByCameraId(cameraId).getDevInfo().getmOwnerType();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (ownerType >= 0) {
                    // Owner type 3 skips the Ctrl_DeleteDevice check. Any other type needs that
                    // permission before the unbind dialog appears.
                    if (ownerType == 3 || this.fragment.xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_DeleteDevice, cameraId)) {
                        this.fragment.showUnbindDialog(cameraId);
                    } else {
                        ToastUtil.showErrorToast(this.fragment.getActivity(), R.string.you_do_not_have_this_permission);
                    }
                }
            }

        }
    }

    /**
     * Opens the cloud purchase page, then refreshes the row only when the stored last-shown time
     * is more than a week old. The last-request time is read but only logged.
     */
    @Override
    public void onLedStatusRequest(DeviceListItem item) {
        MdXmDevice mdXmDevice = item.device;
        XmDevice devInfo = mdXmDevice.getDevInfo();
        int cameraId = mdXmDevice.getDevInfo().getmCameraId();
        // item.cloudResult is dereferenced without a null check here, unlike in onItemAdRefresh.
        XmCloudInformation cloudInfo = item.cloudResult.getCloud();
        this.fragment.openCloudPurchase(cameraId, cloudInfo);
        Logger.debug("onGoToCloudNew: This is a gotoCloudPageByPageSign() ");
        long currentTime = System.currentTimeMillis();
        BaseActivity activity = this.fragment.activity;
        Locale locale = Locale.getDefault();
        Object[] objects = new Object[]{SdkRegistry.getInstance().xmGetCurAccount().getmUserId(), devInfo.getmUuid()};

        // Keys combine the current account's user id and the device uuid, for example
        // SP_KEY_LAST_REQUEST_TIME-42-abc for user 42 and uuid abc. The %d specifier requires an
        // integral user id.
        long lastRequestTime = PrefsStore.getLong(activity, String.format(locale, "SP_KEY_LAST_REQUEST_TIME-%d-%s", objects));
        activity = this.fragment.activity;
        locale = Locale.getDefault();
        objects = new Object[]{SdkRegistry.getInstance().xmGetCurAccount().getmUserId(), devInfo.getmUuid()};
        long lastShowTextTime = PrefsStore.getLong(activity, String.format(locale, "SP_KEY_LAST_SHOW_TEXT_TIME-%d-%s", objects));
        Logger.debug("onGoToCloudNew lastRequestTime: " + lastRequestTime);
        Logger.debug("onGoToCloudNew lastShowTextTime: " + lastShowTextTime);
        String deviceName = devInfo.getmName();
        // For a text last shown 8 days ago, the gap is 691200000 ms, which is above 604800000, so
        // the row is restyled and redrawn.
        long lastShowText = currentTime - lastShowTextTime;
        Logger.debug("onGoToCloudNew device.getmName(): " + deviceName + ", (currentTime - lastShowTextTime): " + lastShowText + ", (lastRequestTime - lastShowTextTime): " + (lastRequestTime - lastShowTextTime));
        Logger.debug("onGoToCloudNew (7 * 24 * 60 * 60 * 1000): 604800000");
        // Only refresh the item when the text was last shown more than a week ago
        if (lastShowText > 604800000L) {
            this.fragment.updateCloudStyle(cameraId);
            // The adapter position is looked up from the item itself, so only that row is redrawn.
            int itemPosition = this.fragment.deviceAdapter.getItemPosition(item);
            this.fragment.deviceAdapter.notifyItemChanged(itemPosition);
        }

    }

    /**
     * Same as onLedStatusRequest without the time check: after the purchase page opens, the row is
     * always restyled and redrawn.
     */
    @Override
    public void onLedModeRequest(DeviceListItem item) {
        MdXmDevice device = item.device;
        int cameraId = device.getDevInfo().getmCameraId();
        XmCloudInformation cloudInfo = item.cloudResult.getCloud();
        this.fragment.openCloudPurchase(cameraId, cloudInfo);
        this.fragment.updateCloudStyle(cameraId);
        int itemPosition = this.fragment.deviceAdapter.getItemPosition(item);
        this.fragment.deviceAdapter.notifyItemChanged(itemPosition);
    }

    @Override
    public void onDeviceCloudClick(MdXmDevice device) {
        this.fragment.onClickDevToPlay(device, 0);
    }

    @Override
    public void onDeviceSchedulerClick(MdXmDevice device) {
        if (device.getDevInfo().getmOwnerType() == 1) {
            ToastUtil.showToast(this.fragment.activity, R.string.you_do_not_have_this_permission);
            return;
        }
        ((V2MainActivity) this.fragment.getActivity()).showLoading();
        XmLampControl mXmLampControl = new XmLampControl();
        mXmLampControl.addSingleLampPara(1, 0);
        if (device.getDevInfo().getmOwnerType() == 3) {
            XmDevice dev = device.getDevInfo();
            XmMgrBaseConnect mXmMgrBaseConnect = new XmMgrBaseConnect(2, dev.getmIpcIp(), dev.getmIpcTcpPort(), dev.getmCameraId());
            this.fragment.activity.showLoading();
            this.fragment.handler20.sendEmptyMessageDelayed(115, 10000);
            this.fragment.xmSystem.xmSetLanMgrConnect(mXmMgrBaseConnect, new LampSetLevel0Listener(this, device, mXmLampControl));
            return;
        }
        this.fragment.setLedControl(device.getDevInfo().getmCameraId(), mXmLampControl, 0);
    }

    /**
     * Needs owner type 3 or the Ctrl_Schedulers permission, and an online camera. Owner type 3
     * goes through the LAN connect with LampDeviceSuccessListener instead of opening the schedule
     * page directly, and no delayed message 115 is queued.
     */
    @Override
    public void onDeviceAlarmSwitch(MdXmDevice device) {
        if (this.fragment.devices != null) {
            if (device.getDevInfo().getmOwnerType() == 3 || this.fragment.xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Schedulers, device.getDevInfo().getmCameraId())) {
                if (device.isOnline()) {
                    if (device.getDevInfo().getmOwnerType() == 3) {
                        XmDevice dev = device.getDevInfo();
                        XmMgrBaseConnect mXmMgrBaseConnect = new XmMgrBaseConnect(2, dev.getmIpcIp(), dev.getmIpcTcpPort(), dev.getmCameraId());
                        this.fragment.activity.showLoading();
                        this.fragment.xmSystem.xmSetLanMgrConnect(mXmMgrBaseConnect, new LampDeviceSuccessListener(this, device));
                    } else {
                        this.fragment.openDeviceSchedule(device);
                    }
                } else {
                    ToastUtil.showErrorToast(this.fragment.activity, R.string.camera_is_not_online);
                }
            } else {
                ToastUtil.showErrorToast(this.fragment.getActivity(), R.string.you_do_not_have_this_permission);
            }
        }

    }

    /**
     * Shared devices are refused. All others go to the storage purchase page.
     */
    @Override
    public void onDeviceValueAddClick(MdXmDevice device) {
        Logger.debug("on4gMall(MdXmDevice) dev.uuid: " + device.getDevInfo().getmUuid() + ", dev.cameraId: " + device.getDevInfo().getmCameraId());
        if (device.getDevInfo().isShared()) {
            ToastUtil.showErrorToast(this.fragment.activity, R.string.you_do_not_have_this_permission);
        } else {
            this.fragment.openStoragePurchase(device);
        }

    }

    /**
     * Owner type 1 is refused first. A closed switch only shows the can-not-set-LED toast. An open
     * switch starts DeviceLampSettingActivity for a result with request code 104, passing the
     * camera id under device_camera_id.
     */
    @Override
    public void onDeviceSwitchChanged(MdXmDevice device, boolean isOpen) {
        if (device.getDevInfo().getmOwnerType() == 1) {
            ToastUtil.showToast(this.fragment.activity, R.string.you_do_not_have_this_permission);
            return;
        }
        if (!isOpen) {
            ToastUtil.showErrorToast(this.fragment.getActivity(), R.string.can_not_set_led);
        } else {
            LogUtil.print("FragmentDeviceListV3", "onGoToLedCtrlSetting");
            Intent intent = new Intent(this.fragment.getActivity(), DeviceLampSettingActivity.class);
            intent.putExtra("device_camera_id", device.getDevInfo().getmCameraId());
            this.fragment.startActivityForResult(intent, 104);
        }
    }

    /**
     * The device cloud page always opens. The row is restyled only when a cloud result and its
     * cloud info both exist and the style is not 4.
     */
    @Override
    public void onItemAdRefresh(DeviceListItem item) {
        MdXmDevice device = item.device;
        int cameraId = device.getDevInfo().getmCameraId();
        this.fragment.openDevCloud(cameraId);
        XmCloudResult cloudResult = item.cloudResult;
        if (cloudResult != null && cloudResult.getCloud() != null && item.cloudResult.getCloud().getStyle() != 4) {
            this.fragment.updateCloudStyle(cameraId);
            int itemPosition = this.fragment.deviceAdapter.getItemPosition(item);
            this.fragment.deviceAdapter.notifyItemChanged(itemPosition);
        }

    }

    /**
     * A password-protected camera gets a prompt backed by EncryptionConfirm. Any other camera has
     * its list item refreshed directly.
     */
    @Override
    public void onPositionSelected(int cameraId) {
        if (CameraPasswordUtil.isPasswordRequired(this.fragment.activity, cameraId)) {
            EncryptionConfirm confirm = new EncryptionConfirm(this, cameraId);
            this.fragment.showPwInfoDialog(confirm);
        } else {
            this.fragment.refreshDeviceItem(cameraId);
        }

    }
}
