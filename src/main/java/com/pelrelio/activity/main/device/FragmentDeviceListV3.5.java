package com.pelrelio.activity.main.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import app.puwell.util.log.LogUtil;

import applog.AppLog;

import codec.StringCodec;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.activity.photo.ShowUnionPicActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.base.ChannelChecker;
import com.pelrelio.entity.web.H5AdConfig;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.HighLight.HighLightCalculator;
import com.pelrelio.widget.dialog.CopyTextDialog;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.un.utilax.livedata.ObserverCheck;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudInformation;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import devicecount.DeviceCounter;
import app.device.DeviceController;
import errcode.ErrorCodeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import modlog.ModLog;
import prefs.PrefsStore;
import transition.ActivityHelper;
import util.ActivityUtils;
import util.DeviceHelper;
import util.RegionResolver;
import util.ScreenUtils;
import util.StringUtils;
import util.ToastUtil;

/**
 * Device list screen. forceRefresh is static, so a forced refresh set by a pull is visible to
 * every instance and to code outside this fragment. guideShown is static too, so the share guide
 * is attempted at most once per process even if the fragment is recreated.
 */
public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, ErrorCodeListener {
    public static boolean forceRefresh;
    static boolean guideShown;
    DeviceListViews binding;
    AdapterDeviceList deviceAdapter;
    XmAccount account;
    private IXmExtraBinderManager binderManager;
    CopyTextDialog copyTextDialog;
    Map<Integer, XmCloudResult> cloudResultMap;
    private DeviceHelper deviceManagerHelper;
    List<MdXmDevice> devices;
    DeviceController deviceManager;
    private PwInfoDialog fourthInfoDialog;
    private PwInfoDialog cellularDialog;
    private PwInfoDialog noNetDialog;
    private PwInfoDialog infoDialog2;
    private PwInfoDialog reLoginDialog;
    private PwInfoDialog refreshFailedDialog;
    private PopupWindow popupWindow;
    boolean isLocalLogin;
    private ScrollGuideListener scrollGuideListener;
    int currentPosition;
    private final Object lock = new Object();
    private DeviceListViewModel viewModel = null;
    Handler handler = new DeviceListHandler(this);
    /**
     * Time of the previous pull to refresh. Starting at 0 makes the first pull always fall outside
     * the 10 s window.
     */
    private long firstTimestamp = 0L;
    /**
     * Counts pulls toward a forced refresh. Reset to 0 when one fires, and to 1 when a pull starts
     * a new window.
     */
    private long continuousRefreshCount = 0L;
    /**
     * Filled by recordCameraId. The same id can appear more than once.
     */
    private List<Integer> cameraIds = new ArrayList<>();
    private boolean isCloudChecking = false;

    /**
     * Payload for handler message 101. It travels in Message.obj, with arg1 set separately by
     * sendDeviceMessage.
     */
    private class DeviceMessage {
        MdXmDevice device;
        String title;
        String content;
    }

    /**
     * Local logins never get this dialog. The dialog is built once and reused, and it cannot be
     * cancelled, so the only way out is logging in again.
     */
    private void showReLoginDialog() {
        AppLog.print("showReLoginDialog the_mgr_connect_out_of_time isLocalLogin: " + isLocalLogin);
        if (!isLocalLogin) {
            if (reLoginDialog == null) {
                reLoginDialog = new PwInfoDialog(activity);
                reLoginDialog.setMessageRes(R.string.the_mgr_connect_out_of_time);
                reLoginDialog.hideCancelButton();
                reLoginDialog.setConfirmButton(R.string.login_again, new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // commit writes synchronously, so the NeedReLogin flag is stored before
                        // the logout calls below run.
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
                // Any exception from show is swallowed, so the dialog may simply not appear.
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
     * Does nothing for local logins or while a previous dialog is still showing. Otherwise a new
     * dialog is built on every call rather than reused.
     */
    private void showRefreshFailedDialog() {
        if (!isLocalLogin) {
            AppLog.debug("FragmentDeviceListV3", "showRefreshFailedDialog refreshFailedDialog: " + refreshFailedDialog);
            if (refreshFailedDialog != null && refreshFailedDialog.isShowing()) {
                return;
            } else {
                AppLog.debug("FragmentDeviceListV3", "showRefreshFailedDialog: 3");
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
            intent = new Intent(getActivity().getApplicationContext(), GotoUnionActivity.class);
        } else {
            intent = new Intent(getActivity().getApplicationContext(), ShowUnionPicActivity.class);
            intent.putExtra("FromID", GotoUnionActivity.class.getName());
        }
        intent.putExtra("device_camera_id", device.getDevInfo().getmCameraId());
        startActivity(intent);
        activity.applyOpenTransition();
    }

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
            // 17 is Gravity.CENTER, centring the popup over the list.
            popupWindow.showAtLocation(binding.listView, 17, 0, 0);
        }
    }

    private void openCloudStoragePurchase(int cameraid) {
        Intent cloudIntent = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
        cloudIntent.putExtra("device_camera_id", cameraid);
        cloudIntent.putExtra("echoshow", true);
        startActivity(cloudIntent);
    }

    /**
     * An empty PW_CONFIG_SDK_IDENTIFIER_STRING skips the copy dialog and opens the purchase page
     * directly.
     */
    private void showCopyAccountDialog(int cameraid) {
        String appkey = ActivityUtils.getConfigString(getActivity(), "PW_CONFIG_SDK_IDENTIFIER_STRING");
        ModLog.write("FragmentDeviceListV3", "AppTypePrefix:" + appkey);
        if (TextUtils.isEmpty(appkey)) {
            openCloudStoragePurchase(cameraid);
        } else {
            String accountString = StringCodec.encrypt(xmSystem.xmGetCurAccount().getmUsername());

            // The dialog is built once, with the first account string. Later calls refresh its
            // label and listeners, so copy and OK always use this call's account and camera id.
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

            // Shown through runOnUiThread so a call from another thread does not touch the dialog
            // off the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    copyTextDialog.show();
                }
            });
        }
    }

    /**
     * Sorts the adapter's list in place and always returns true.
     */
    private boolean sortAdapterData() {
        sortDevices(deviceAdapter.getData());
        return true;
    }

    // Marks the cached cloud result of the camera with style 4 and persists the cached results
    final void updateCloudStyle(int cameraId) {
        // A camera id of 0 is ignored, as is any camera with no cached result.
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
                        // The single-result entry is keyed by user id plus uuid. It is written
                        // only when the device is found and its uuid is valid.
                        if (StringUtils.isValid(uuid)) {
                            PrefsStore.putString(AppContextHolder.getInstance().getContext(),
                                    "SP_KEY_QueryCloudInformation_Json" + XmSystem.getInstance().xmGetCurAccount().getmUserId() + uuid,
                                    gson.toJson(result));
                        }
                    }
                    // The whole map is rewritten, keyed by uuid. Cameras that xmFindDevice no
                    // longer knows are left out of the stored copy.
                    Map map = new HashMap<>();
                    for (Integer integer : cloudResultMap.keySet()) {
                        int intValue = integer;
                        AppLog.debug("FragmentDeviceListV3", "xmFindDevice: 112");
                        if (xmSystem.xmFindDevice(intValue) != null) {
                            map.put(xmSystem.xmFindDevice(intValue).getmUuid(), cloudResultMap.get(integer));
                        }
                    }
                    Gson gson = new Gson();
                    PrefsStore.putString(AppContextHolder.getInstance().getContext(),
                            "SP_KEY_QueryCloudInformation_Json" + XmSystem.getInstance().xmGetCurAccount().getmUserId(),
                            gson.toJson(map));
                }
            }
        }
    }

    private void sendDeviceMessage(MdXmDevice device, int arg1, String title, String content) {
        DeviceMessage deviceMessage = new DeviceMessage();
        deviceMessage.device = device;
        deviceMessage.title = title;
        deviceMessage.content = content;
        // Delivered through handler rather than run inline. DeviceListHandler decides what message
        // 101 does.
        Message message = handler.obtainMessage(101);
        message.obj = deviceMessage;
        message.arg1 = arg1;
        handler.sendMessage(message);
    }

    // Copies the given device's state into the matching entry of the device list
    private void updateDeviceInList(MdXmDevice device) {
        List<MdXmDevice> deviceList = devices;
        if (deviceList != null) {
            Iterator<MdXmDevice> iterator = deviceList.iterator();
            MdXmDevice listDevice;
            // Stops at the first entry with the same camera id, so only that entry is updated. A
            // null list or no match leaves the list untouched.
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                listDevice = iterator.next();
            } while (listDevice.getDevInfo().getmCameraId() != device.getDevInfo().getmCameraId());
            listDevice.initWithDev(device);
        }
    }

    private void observeH5AdConfig(@NonNull LifecycleOwner owner) {
        viewModel.adRefreshSignal.observe(owner, new ObserverCheck<Long>() {
            private Long lastValue;

            @Override
            public void onValueChanged(Long value) {
                // Skips repeated values. lastValue starts as null, so a null first value is also
                // skipped.
                if (Objects.equals(lastValue, value)) {
                    LogUtil.i("[FragmentDeviceListV3]liveH5AdConfig observe value=[" + value + "], not changed.");
                    return;
                }
                lastValue = value;
                // The count is only logged; the three ads are set whatever the device count is.
                final int deviceSize = DeviceCounter.count(devices);

                // Ad config keys: "5" feeds the empty view, "1" the top panel and "4" the image
                // dialog.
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

    private void startTimer() {
        // Stopped first so that a call while the timer is running starts it again with the 2000 ms
        // period rather than adding a second run.
        cardChangeTimer.stop();
        AppLog.debug("FragmentDeviceListV3", "XmTimer start 4: ");
        cardChangeTimer.start(2000L, true);
    }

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
                AppLog.debug("FragmentDeviceListV3", "onToDevSetting vRefreshLayout onRefresh: ");
                AppLog.print("AAAAA V3DeviceListFragment->mDevicelistview->onRefresh");

                // Local login refreshes only the LAN search and skips all cloud refreshes. The
                // spinner is cleared after 1.5 s.
                if (isLocalLogin) {
                    AppLog.debug("FragmentDeviceListV3", "onToDevSetting onRefresh startSearchDevInLan 4: ");
                    deviceManager.searchLanDevices();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            binding.refreshLayout.setRefreshing(false);
                        }
                    }, 1500L);
                    return;
                }
                if (deviceManager != null) {
                    long currentTime = System.currentTimeMillis();
                    AppLog.print("onRefresh currentTime: " + currentTime);
                    AppLog.print("onRefresh lastRefreshByABSTime: " + firstTimestamp);
                    // Counted before the check, so the second pull is the one that sees a count of
                    // 2. Example: pulls at t and t+4000 ms give a count of 2 and a gap of 4000 <
                    // 10000, which forces the refresh. A third pull at t+6000 ms brings the count
                    // back to only 1, so it takes the normal path.
                    continuousRefreshCount++;
                    AppLog.print("onRefresh continuousRefreshCount: " + continuousRefreshCount);
                    // A second pull within 10 seconds forces a full refresh
                    if (currentTime - firstTimestamp < 10000L && continuousRefreshCount > 1L) {
                        forceRefresh = true;
                        AppLog.print("onRefresh forceRefresh");
                        firstTimestamp = System.currentTimeMillis();
                        continuousRefreshCount = 0L;
                        deviceManager.searchLanDevices();
                    } else {
                        AppLog.print("onRefresh not ForceRefresh");
                        // A pull outside the window becomes the first of a new pair.
                        continuousRefreshCount = 1L;
                        deviceManager.restartSearch();
                    }
                    // The window is always measured from the previous pull, not from the first
                    // pull of a pair.
                    firstTimestamp = currentTime;

                    refreshAllCloudStates();
                    refreshCloudStatesThrottled();
                    refreshLedCtrlMode();
                }
                // Local login returned above, so this always runs here. The spinner clears after 1
                // s even when deviceManager is null.
                if (!isLocalLogin) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            binding.refreshLayout.setRefreshing(false);
                            AppLog.print("startGetLowPowerDevice: 2");
                        }
                    }, 1000L);
                }
            }
        });
    }

    private void sortDevices(List<MultiItemEntity> list) {
        Collections.sort(list, new DeviceNameComparator());
    }

    /**
     * An empty list gives false.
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

    private void setupClickListeners() {
        this.binding.countryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isLocalLogin) {
                    checkWifiAndContinue();
                } else {
                    showChangeCountryDialog2();
                }
            }
        });

        GestureDetector.SimpleOnGestureListener mListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (deviceManagerHelper.isWifiConnected()) {
                    String ssid = deviceManagerHelper.getSsid();
                    AppLog.print("[FragmentDeviceListV3]onDoubleTap() v2TvTitle toast ssid=[" + ssid + "]");
                    ToastUtil.showText(getActivity(), ssid);
                } else {
                    ToastUtil.showRes(getActivity(), R.string.communication_failed);
                }

                return true;
            }
        };
        GestureDetector gestureDetector = new GestureDetector(getActivity(), mListener);

        // Returning true consumes every touch on the title, so only the double tap reaches
        // anything.
        binding.titleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    final void startSearchDevInLan() {
        AppLog.debug("FragmentDeviceListV3", "onToDevSetting startSearchDevInLan: ");
        ModLog.write("FragmentDeviceListV3", "===startSearchDevInLan===");
        // When a LAN search is not possible, cached devices are shown instead.
        if (!canSearchLan()) {
            ModLog.write("FragmentDeviceListV3", "===startSearchDevInLan=== err2");
            AppLog.debug("FragmentDeviceListV3", "onToDevSetting showLocalCacheDevices 2: ");
            showLocalCacheDevices();
            return;
        }
        // Set before the search starts. Only an error clears it; success leaves it true.
        isCloudChecking = true;
        AppLog.debug("FragmentDeviceListV3", "onToDevSetting xmBeginSearchDevInLan 1: ");
        binderManager.xmBeginSearchDevInLan(getActivity(), new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo info) {
                ModLog.write("FragmentDeviceListV3", "===startSearchDevInLan=== XmErrInfo:" + info.errCode);
                FragmentDeviceListV3.this.isCloudChecking = false;
                AppLog.debug("FragmentDeviceListV3", "onToDevSetting showLocalCacheDevices 3: ");
            }

            @Override
            public void onSuc() {
                ModLog.write("FragmentDeviceListV3", "===startSearchDevInLan=== onSuc");
                FragmentDeviceListV3.this.isCloudChecking = true;
            }
        });
    }

    /**
     * The ignored version is stored per camera id. With nothing stored, the default "" means any
     * non-null version counts as an upgrade, while a null version never does.
     */
    private boolean checkHaveDeviceUpgradeFromLocal(MdXmDevice device) {
        int cameraId = device.getDevInfo().getmCameraId();
        String haveVersion = device.getmHaveVersion();
        String lastIgnoreVersion = activity.getPrefString("ignore_upgrade_version_" + cameraId, "");
        AppLog.print("checkHaveDeviceUpgradeFromLocal() dev:" + cameraId + ",HaveVersion:" + haveVersion
                + ",lastIgnoreVersion:" + lastIgnoreVersion);
        if (haveVersion == null) {
            return false;
        }
        return !haveVersion.equals(lastIgnoreVersion);
    }

    // Shows the one-time guide that highlights the share button of the first suitable device
    private void initGuide() {
        if (!isLocalLogin && ChannelChecker.isGuideEnabled()) {
            List<MdXmDevice> deviceList = devices;
            if (deviceList != null && deviceList.size() > 0 && deviceAdapter != null && !guideShown) {
                BaseActivity baseActivity = activity;
                int index = 0;
                // Reads the stored flag into the static field. Once it is true, neither this
                // instance nor a new one tries again.
                if (!(guideShown = baseActivity.getPrefBoolean("sp_key_device_guide", false))) {
                    View view;
                    // Picks the first device the user may share whose row view is laid out with a
                    // non-zero size and is not a base station. If none qualifies, view stays null
                    // and no guide is shown.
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
                    // The guide needs at least one online device, even though the chosen row
                    // itself may be offline.
                    if (currentDevices != null && currentDevices.size() != 0 && hasOnlineDevice(devices)) {
                        ImageView shareIcon = (ImageView) view.findViewById(R.id.dev_share);
                        if (shareIcon == null) {
                            return;
                        }
                        Rect rect = new HighLightCalculator(getActivity()).getLocation(binding.listView, shareIcon);
                        int measuredWidth = binding.listView.getMeasuredWidth();
                        int measuredHeight = binding.listView.getMeasuredHeight();
                        ModLog.write("initGuide",
                                "iv location=" + rect + ",listW=" + measuredWidth + ",listH=" + measuredHeight);
                        // The icon rectangle must have top and left above 0, non-zero height and
                        // width, and fit inside the list's measured size. Otherwise only "iv
                        // location invalid." is logged.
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
                                            // The guide is marked shown only when it is removed.
                                            // If it fails to show, the next call tries again.
                                            light.setOnRemoveCallback(new HighLight.OnRemoveCallback() {
                                                @Override
                                                public void onRemove() {
                                                    FragmentDeviceListV3.guideShown = true;
                                                    FragmentDeviceListV3.this.activity.putPrefBoolean("sp_key_device_guide", true);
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
                                                        // Example: real height 2000, bottomMargin 1500 and
                                                        // an icon 80 high give topMargin 2000 - 1500 - 40 =
                                                        // 460.
                                                        marginInfo.topMargin = ScreenUtils.getRealHeight(FragmentDeviceListV3.this.activity)
                                                                - bottomMargin - rectF.height() / 2.0F;
                                                        ModLog.write("FragmentDeviceListV3",
                                                                "getScreenInfo height:"
                                                                + ScreenUtils.getScreenInfo(FragmentDeviceListV3.this.activity).height);
                                                        AppLog.info("PwLog: ",
                                                                "FragmentDeviceListV3getScreenInfo height:"
                                                                + ScreenUtils.getScreenInfo(FragmentDeviceListV3.this.activity).height);
                                                        ModLog.write("FragmentDeviceListV3",
                                                                "getRealHight height:"
                                                                + ScreenUtils.getRealHeight(FragmentDeviceListV3.this.activity));
                                                        AppLog.info("PwLog: ",
                                                                "FragmentDeviceListV3getRealHight height:"
                                                                + ScreenUtils.getRealHeight(FragmentDeviceListV3.this.activity));
                                                    }
                                                });
                                            } else {
                                                light.addHighLight(shareIcon, R.layout.highlight_listshare_guide_down,
                                                        new HighLight.OnPosCallback() {
                                                    @Override
                                                    public void getPos(float rightMargin, float bottomMargin, RectF rectF,
                                                                       HighLight.MarginInfo marginInfo) {
                                                        marginInfo.rightMargin = rightMargin;
                                                        // Example: bottomMargin 800 and an icon 80 high give
                                                        // 880, which lifts the tip a full icon height.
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
                        ModLog.write("initGuide", "iv location invalid.");
                    }
                    return;
                }
            }
        }
    }

    // Persists the cached cloud results and the time the cloud dialog was last shown
    private void saveCloudInformation(XmCloudInformation information) {
        // A priority of 1 is lowered to 0 before saving; other priorities are left as they are.
        if (information.getPriority() == 1) {
            information.setPriority(0);
        }
        // Same uuid-keyed map as in updateCloudStyle. Cameras that xmFindDevice cannot find are
        // dropped from the stored copy.
        Map map = new HashMap<>();
        for (Integer integer : cloudResultMap.keySet()) {
            int intValue = integer;
            AppLog.debug("FragmentDeviceListV3", "xmFindDevice: 112");
            if (xmSystem.xmFindDevice(intValue) != null) {
                map.put(xmSystem.xmFindDevice(intValue).getmUuid(), cloudResultMap.get(integer));
            }
        }
        Gson gson = new Gson();
        PrefsStore.putString(AppContextHolder.getInstance().getContext(),
                "SP_KEY_QueryCloudInformation_Json" + XmSystem.getInstance().xmGetCurAccount().getmUserId(), gson.toJson(map));
        // %d is formatted with the default locale, so its digits become part of the key. Whatever
        // reads this key must build it the same way.
        PrefsStore.putLong(AppContextHolder.getInstance().getContext().getApplicationContext(),
                String.format(Locale.getDefault(), "SP_KEY_LAST_SHOW_DIALOG_TIME-%d", Integer.valueOf(account.getmUserId())),
                System.currentTimeMillis());
    }

    private void recordCameraId(int cameraId) {
        // The camera must be known to xmFindDevice; a null result throws on the next line.
        cameraIds.add(Integer.valueOf(cameraId));
        AppLog.debug("FragmentDeviceListV3", "xmFindDevice: 5");
        xmSystem.xmFindDevice(cameraId).getmOwnerType();
    }
}
