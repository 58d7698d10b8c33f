package com.pelrelio.activity.main.device;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import app.puwell.util.log.LogUtil;
import anim.ActivityHelper;
import cloudstore.BizCloudStoreUtil;
import app.config.DevParaParser;
import download.FileDownloader;
import listener.ErrorCodeListener;
import log.Logger;
import app.device.DeviceController;
import navigation.ActivityNavigator;
import result.ResultCode;
import app.files.StoragePaths;
import app.task.FetchTask;
import trace.TraceLog;
import util.RegionResolver;
import util.ToastUtil;
import com.pelrelio.R;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.activity.device.DeviceApSettingActivity;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.widget.dialog.PwImageDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudInformation;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmSchedule;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备列表Fragment
 */

public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, ErrorCodeListener {

    /**
     * Holds the device and the title and text for the code 100 upgrade dialog.
     */
    private class DeviceMessage {
        MdXmDevice device;
        String title;
        String content;
    }

    DeviceController deviceManager;
    List<MdXmDevice> devices;
    AdapterDeviceList deviceAdapter;
    XmAccount account;
    Map<Integer, XmCloudResult> cloudResultMap;

    boolean isLocalLogin;

    private PwInfoDialog fourthInfoDialog;


    int cloudCameraId;

    private PwInfoDialog cloudInfoDialog;//展示弹框
    private PwInfoDialog infoDialog2;
    private PwInfoDialog apPasswordDialog;
    private PopupWindow popupWindow;

    private PwInfoDialog cellularDialog;
    private PwInfoDialog noNetDialog;
    private PwInfoDialog infoDialog3;
    private PwInfoDialog confirmDialog;
    private PwImageDialog imageDialog;

    private final Object lock = new Object();
    private boolean isFirstLoad = true;

    /**
     * 保存4G设备参数列表
     */
    private volatile Map<String, Xm4GDeviceParam> device4GParams = new HashMap<>();

    /**
     * 保存设备内部4G参数列表,和服务器对比使用
     */
    private volatile Map<String, Xm4GDeviceParam> ipc4GDevInfo = new HashMap<>();

    /**
     * Used for the delayed cloud dialogs, the post-add refresh and the message 115 timeout.
     */
    Handler handler20 = new DeviceListHandler(this);

    private boolean isCloudChecking = false;

    private PwInfoDialog thirdInfoDialog;

    final void openDevCloudIfOnline(final int cameraId) {
        activity.showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo result) {
                activity.closeLoading();
                // A provider id of zero or less is treated like an error, with the same "not
                // online" toast and no page opened.
                if (result.getCloud_provider_id() <= 0) {
                    ToastUtil.show(activity, R.string.camera_is_not_online);
                    return;
                }

                Intent intent = new Intent(getActivity(), DevCloudActivity.class);
                intent.putExtra("device_camera_id", cameraId);
                // Request code 102 is shared with openDevCloud, so both return through the same
                // result handling.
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
     * Three paths end in the same confirm/cancel handling. No image URL gives the text dialog. A
     * cached image gives the image dialog. Otherwise the image is downloaded first, and a failed
     * download falls back to the text dialog. A null result shows nothing.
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
            // The cache name is the last path segment of the URL, e.g. ".../img/promo.png" gives
            // files/CloudImage/promo.png. Two URLs with the same final segment share one file, and
            // an existing file is never downloaded again.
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
                            // This check only logs. The image dialog is still shown below even
                            // when the file is missing.
                            if (downloadedFile.exists()) {
                                LogUtil.i("[showCloudDialog] Downloaded file exists, size: " + downloadedFile.length() + " bytes");
                            } else {
                                LogUtil.e("[showCloudDialog] Downloaded file does not exist: " + fileName);
                            }
                            // The listener thread is not assumed to be the main thread, so the
                            // dialog is posted to the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showCloudImageDialog(fileName, XmCloudResult.getCloud(), new com.pelrelio.widget.dialog.DialogConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            handleCloudDialogChoice(cameraId, false, true);
                                        }
                                    }, new com.pelrelio.widget.dialog.DialogCancelListener() {
                                        @Override
                                        public void onCancel() {
                                            handleCloudDialogChoice(cameraId, false, false);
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
                                        handleCloudDialogChoice(cameraId, false, true);
                                    }
                                }, new com.pelrelio.widget.dialog.DialogCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        handleCloudDialogChoice(cameraId, false, false);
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
                                handleCloudDialogChoice(cameraId, false, true);
                            }
                        }, new com.pelrelio.widget.dialog.DialogCancelListener() {
                            @Override
                            public void onCancel() {
                                handleCloudDialogChoice(cameraId, false, false);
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
                    handleCloudDialogChoice(cameraId, false, true);
                }
            }, new com.pelrelio.widget.dialog.DialogCancelListener() {
                @Override
                public void onCancel() {
                    handleCloudDialogChoice(cameraId, false, false);
                }
            });
        }
    }

    /**
     * Returns the first camera in cloudResultMap that has a result, is found by xmSystem and is
     * one's own device (owner type 0). It must also be online in the device list and have cloud
     * priority 1. Map iteration order decides which camera wins when several qualify. Returns -1
     * when none does, or when the map is null or empty.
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
                    // getCloud() must be non-null for every entry that reaches this point.
                    if (cloudResult.getCloud().getPriority() == 1) {
                        return cameraId;
                    }
                    // Stops scanning this camera once an online match is found, whatever its
                    // priority. An offline match keeps scanning in case the list holds the same id
                    // again.
                    break;
                }
            }
        }
        return -1;
    }

    final void showCloudImageDialog(String path, XmCloudInformation cloudInformation, com.pelrelio.widget.dialog.DialogConfirmListener confirmListener, com.pelrelio.widget.dialog.DialogCancelListener cancelListener) {
        Logger.debug("FragmentDeviceListV3", "showCloudInformationDialog:");
        // The 100 ms delay runs the dialog on handler20's thread after the caller returns. The
        // dialog is created once and reused, with path and listeners replaced on every call.
        // saveCloudInformation runs only after the dialog is shown.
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
        // Returns 0 when no activity is attached, so callers see it the same as "never requested".
        if (activity == null) {
            return 0;
        }
        return activity.getLongPref("sp_notification_permission_request");
    }

    final void showCloudInfoDialog(XmCloudInformation cloudInformation, com.pelrelio.widget.dialog.DialogConfirmListener confirmListener, com.pelrelio.widget.dialog.DialogCancelListener cancelListener) {
        Logger.debug("FragmentDeviceListV3", "showCloudInformationDialog:");
        // Same delay and reuse rule as the image dialog. Title, text and both buttons are set
        // again on every call.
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

    final void openStoragePurchase(final MdXmDevice device) {
        // Runs on a FetchTask worker because the server fetch and the device query below block.
        // The steps are: cached params by UUID, then a server fetch for a missing one, then a
        // device query when online. A mismatch while offline stops here. Otherwise it opens the
        // purchase page.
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
                        // The cache is only merged when the server returned a value for this UUID,
                        // so a failed fetch is retried on the next call.
                        merge4GDeviceParams(device4GParams, map, xmDevice.getmUuid());
                    }
                }

                // An offline device is never queried, so its device-side params can come only from
                // the ipc4GDevInfo cache.
                if (deviceParamInfo == null && device.isOnline()) {
                    deviceParamInfo = xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId())
                            .XmGet4gDeviceParams(xmSystem.xmGetCurAccount().getmUserId());
                }
                if (deviceParam != null && deviceParamInfo != null) {
                    // Compared only when both the server value and the device value are known. An
                    // online device with a differing IMSI or CGSN still goes on to the purchase
                    // page, so only an offline device is stopped here. Both getters on the server
                    // value must be non-null.
                    if (!deviceParam.getImsi().equals(deviceParamInfo.getImsi()) || (!deviceParam.getCgsn().equals(deviceParamInfo.getCgsn()))) {
                        if (!device.isOnline()) {
                            ToastUtil.showLong(activity, R.string.offline);
                            activity.closeLoading();
                            return;
                        }
                    }
                }

                // An unknown device side becomes empty strings, so the IMSI and CGSN extras are
                // never null.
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
     * A shared device (owner type 1) gets the "relieve share" text and, on confirm, only removes
     * this account from the share. An own device is deleted. The device must exist when the dialog
     * is built.
     */
    final void showUnbindDialog(int cameraId) {
        int content = R.string.continue_to_unbind_the_camera;
        XmDevice xmDevice = deviceManager.getDeviceByCameraId(cameraId).getDevInfo();
        if (xmDevice.getmOwnerType() == 1) {
            content = R.string.present_camera_will_be_relieve_share;
        }
        infoDialog2 = activity.showDialog(R.string.dialog_title, content, null, null, new com.pelrelio.widget.dialog.DialogConfirmListener() {
            @Override
            public void onConfirm() {
                TraceLog.info("==mDeviceUnbindDialog== ");
                // Looked up again because the list can change while the dialog is open. A device
                // that has since gone does nothing.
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

    final void startManualBind() {
        RequestBindBase request = new RequestBindBase(0, 1);
        request.setNeedNext(false);
        ActivityNavigator.launchManualBindDetail((BaseActivity) getActivity(), request, new BaseActivity.ActivityResultListener() {

            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                ActivityNavigator.dispatchResult(ResultCode.RESULT_BIND_MANUAL_NEXT);
            }
        });
    }

    private void showUpgradeDialog(final DeviceMessage deviceMessage, int code) {
        thirdInfoDialog = new PwInfoDialog(activity);
        // Code 100 shows the given title and text and offers ignoring this version. Code 101 shows
        // fixed text without that option. Any other code shows an empty dialog. The close button
        // is hidden, so a button must be used.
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
                    // The camera is stopped before the version is ignored, so it does not keep
                    // playing behind the dismissed dialog.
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
        // The flag and callback are cleared before the permission check, so they are cleared even
        // when adding is refused.
        xmDeviceManager.setFlag(false);
        xmDeviceManager.setCallback(null);
        boolean permission = xmSystem.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev);
        if (!permission) {
            ToastUtil.showLong(getActivity(), R.string.you_do_not_have_this_permission);
            return;
        }
        ActivityNavigator.launchChooseDeviceType(activity, new BaseActivity.ActivityResultListener() {

            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                // The LAN search and LED refresh wait 1 s after any result. A cloud refresh and
                // the timer restart follow only for result codes 101 or 1.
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
                // Connection type 2 to the camera's IP and TCP port. A failure only shows a toast.
                final XmMgrBaseConnect lanMgrConnect = new XmMgrBaseConnect(2,
                        device.getmIpcIp(), device.getmIpcTcpPort(), device.getmCameraId());
                activity.showLoading();
                // Message 115 fires after 10 s only if neither callback has answered, since both
                // remove it first.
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
                        // Posted to the main handler so the activity starts on the main thread
                        // whatever thread onSuc arrives on.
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
        // Recorded as soon as the dialog shows, whether or not the user confirms.
        lastCameraId = device.getmCameraId();
    }

    final void checkCameraVersion(int cameraId) {
        activity.showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new CloudSupportListener(this, cameraId));
    }

    private void refreshDeviceAdapter() {
        List<DeviceListItem> items = getCachedDeviceItems();
        if (items != null && !items.isEmpty()) {
            // A trailing item with a null device is appended only when there are real items, so an
            // empty list stays empty.
            items.add(new DeviceListItem(null));
        }
        TraceLog.debug("FragmentDeviceListV3", "onToDevSetting mAdapterDeviceList.replaceData: 3");
        deviceAdapter.replaceData(items);
    }

    private int lastCameraId;

    final void openDevCloud(int cameraId) {
        Intent intent = new Intent(getActivity(), DevCloudActivity.class);
        intent.putExtra("device_camera_id", cameraId);
        startActivityForResult(intent, 102);
        ActivityHelper.applyTransition(getActivity());
    }

    final void openCloudPurchase(int cameraId, XmCloudInformation cloudInformation) {
        Intent intent = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
        intent.putExtra("device_camera_id", cameraId);
        // Unlike the 4G path, which passes 0, the sign here comes from the cloud information's
        // URL_set.
        intent.putExtra("sp_key_cloud_sign", cloudInformation.getURL_set());
        startActivityForResult(intent, 101);
        // Kept so the result for request 101 can be matched to the camera whose purchase page was
        // opened.
        cloudCameraId = cameraId;
        ActivityHelper.applyTransition(getActivity());
    }

    private void showServerChangeDialog(final MdXmDevice device) {
        Logger.debug("deviceListFra", "showServerChangeDialog switchServer");

        fourthInfoDialog = new PwInfoDialog(activity);
        fourthInfoDialog.setContent(R.string.if_you_want_to_play_the_camera_you_need_to_relogin);

        fourthInfoDialog.setConfirmButton(R.string.login_again, new com.pelrelio.widget.dialog.DialogConfirmListener() {
            @Override
            public void onConfirm() {
                // commit() writes synchronously, so the re-login flag is stored before the region
                // changes and the reconnect starts.
                activity.getSharedPreferences("SHAREDPERENCES_NAME", 0).edit().putBoolean("NeedReLogin", true).commit();
                XmDevice xmDevice = device.getDevInfo();
                // The country comes from the device's server code, so the account moves to the
                // region of that device.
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

    private void openCloudPurchaseByCamera(int cameraId, boolean isUpdate) {
        Intent intent = new Intent(activity, ActivityCloudStoragePurchase.class);
        intent.putExtra("device_camera_id", cameraId);
        if (isUpdate) {
            // cloudResultMap must hold this camera, with a non-null update or cloud part depending
            // on isUpdate. The echoshow extra repeats isUpdate.
            intent.putExtra("sp_key_cloud_sign", cloudResultMap.get(cameraId).getUpdate().getURL_set());
        } else {
            intent.putExtra("sp_key_cloud_sign", cloudResultMap.get(cameraId).getCloud().getURL_set());
        }
        intent.putExtra("echoshow", isUpdate);
        startActivity(intent);
    }

    private void showCellularResumeDialog(final MdXmDevice device) {
        cellularDialog = new PwInfoDialog(activity);
        cellularDialog.setContent(R.string.the_cellular_network_whether_to_continue_to_play);
        cellularDialog.setConfirmButton(R.string.resume_play, new com.pelrelio.widget.dialog.DialogConfirmListener() {
            @Override
            public void onConfirm() {
                // A null device only closes the dialog without playing.
                if (device != null) {
                    onClickDevToPlay(device, 1);
                }
            }
        });
        cellularDialog.show();
    }

    final void openDeviceSetting(MdXmDevice device) {
        Intent intent = new Intent(getActivity(), DeviceSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("device_camera_id", device.getDevInfo().getmCameraId());
        intent.putExtras(bundle);
        self.startActivityForResult(intent, 105);
        ActivityHelper.applyTransition(getActivity());
    }

    private void showNoNetDialog() {
        noNetDialog = new PwInfoDialog(activity);
        noNetDialog.setContent(R.string.your_phone_have_no_net);
        noNetDialog.hideCloseButton();
        noNetDialog.setConfirmButton(R.string.confirm, new com.pelrelio.widget.dialog.DialogConfirmListener() {
            @Override
            public void onConfirm() {
                // Guards the dismiss so a second confirm on a closed dialog does nothing.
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

    private void checkWifiAndContinue() {
        // Without an AP WiFi connection the account is logged out at once. Otherwise the user must
        // confirm first.
        if (!isConnectedToApWifi()) {
            logoutAccount();
            return;
        }

        confirmDialog = activity.showDialog(R.string.reminder, R.string.do_not_connect_wifi_to_the_camera, null, null, new com.pelrelio.widget.dialog.DialogConfirmListener() {
            @Override
            public void onConfirm() {
                logoutAccount();
            }
        }, null);
        confirmDialog.show();
    }

    final void openDeviceSchedule(MdXmDevice device) {
        XmSchedule schedule = device.getDevInfo().getSchedule();
        // A device without a schedule gets an empty one for its camera with onlyGet set to 1. The
        // result listener ignores the outcome.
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
}
