/*
 * Drives the waiting screen for access-point camera binding. startBinding starts a countdown and
 * an ApBindThread, which reads the Wi‑Fi gateway into the host's shared XmBindInfo and asks the
 * binder manager to begin. Depending on bindWay and ap_adding_ver, the worker then either probes
 * the camera at that address, or waits for a newer user-rights timestamp and polls the device list
 * for the target uuid. Results arrive through bindListener, the countdown or that poll, and the
 * handlers that end binding call stopBinding, whose flags end the countdown and the polling loops.
 * UI work goes through BindMessageHandler or runOnUiThread and ends in a dialog, a
 * rename-and-version step, or the main screen.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceDataSource;
import com.pelrelio.activity.addDevice.AddDeviceNavigator;
import com.pelrelio.activity.addDevice.BoundDeviceInfo;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceConfigFailuredActivity;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.BindIpUtil;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.dialog.RenameDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmDevParamsFromAp;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.model.xmVerifyAccountREQ;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IDeviceBindFilter;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import app.device.DeviceController;
import app.device.MonitorRegistry;
import app.locale.CloudConfig;
import app.locale.CloudConfigManager;
import app.wifi2.WifiConnector;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import prefs.PrefsStore;

import util.ActivityUtils;
import common.AppKeys;
import util.DeviceHelper;
import util.StringUtils;
import util.ToastUtil;

import logging.Logger;

import navigation.ActivityNavigator;
import navigation.SettingsIntents;

import status.ApAddingStatus;

import timer.CountdownTimer;

/**
 * Expects a host activity that implements AddDeviceDataSource and AddDeviceNavigator, since
 * onCreate and the worker read the bind request and XmBindInfo from it. Create it through
 * newInstance so that ssid and bindWay arrive as arguments.
 */
public class BindIpcApStartFragment extends BaseFragment {

    /**
     * 等待界面
     */
    private static class BindWaitViews {
        // 界面资源
        public static final int LAYOUT = R.layout.iot_ap_bind_wait;

        // 界面控件
        private ImageButton backButton;
        private RelativeLayout titleLayout;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private ImageButton moreButton;
        /**
         * Counts down: setProgressMax fills it and turns on reverse, and each MSG_PROGRESS lowers
         * it to the number of ticks still remaining.
         */
        private PwRoundProgressBar progressBar;
        private TextView promptText;

        /**
         * 绑定界面控件
         *
         * @param view 界面
         */
        public void bindViews(View view) {
            // Must run before any other method of this holder, since they all use these fields;
            // onViewCreated calls it right after inflation.
            titleLayout = view.findViewById(R.id.vTitleAll);
            backButton = view.findViewById(R.id.btn_bar_back);
            titleIcon = view.findViewById(R.id.iv_title_icon);
            titleText = view.findViewById(R.id.tv_bar_title);
            moreButton = view.findViewById(R.id.vMore);

            progressBar = view.findViewById(R.id.vProgress);
            promptText = view.findViewById(R.id.vPrompt);
        }

        /**
         * 设置进度条总时间
         *
         * @param max 总时间
         */
        public void setProgressMax(int max) {
            progressBar.setMax(max);
            // The bar starts full, so with reverse on it drains from max toward zero as the timer
            // reports the remaining ticks.
            progressBar.setProgress(max);
            progressBar.setReverse(true);
        }

        /**
         * 提示正在连接
         */
        public void showWaitPrompt() {
            promptText.setText(R.string.wait_for_device_connect);
        }

        /**
         * Same as setProgressMax followed by showWaitPrompt; onViewCreated calls it with
         * progressMax (180 for device type 3, 70 otherwise).
         */
        public void initProgress(int max) {
            setProgressMax(max);
            promptText.setText(R.string.wait_for_device_connect);
        }
    }

    /**
     * Runs the blocking part of binding off the UI thread; with bindWay 6 and ap_adding_ver 1 it
     * stays inside pollUserRightChange until bindStopped is set.
     */
    private class ApBindThread extends Thread {

        public ApBindThread() {
        }

        @Override
        public void run() {
            // The gateway of the current DHCP lease is taken as the camera's address;
            // probeBindStatus later reads it back from bindIpInt.
            WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

            //计算IP
            final XmBindInfo xmBindInfo = hostActivity.getData();
            // Device type 3 stores the gateway as converted by BindIpUtil.convertIp; every other
            // type stores DhcpInfo.gateway unchanged.
            if (hostActivity.getBindRequest().deviceType == 3) {
                xmBindInfo.bindIpInt = BindIpUtil.convertIp(dhcpInfo.gateway);
            } else {
                xmBindInfo.bindIpInt = dhcpInfo.gateway;
            }
            new Gson().toJson(xmBindInfo);

            //设置绑定版本
            int localApV = xmBindInfo.ap_adding_ver;
            // Version 1 needs app_ack, padding, the account user name and the session id filled in
            // before the binder manager sees the info.
            if (xmBindInfo.ap_adding_ver == 1) {
                xmBindInfo.app_ack = 0;
                xmBindInfo.padding = "0";
                xmBindInfo.user_name = SdkRegistry.getInstance().xmGetCurAccount().getmUsername();
                xmBindInfo.session = xmSystem.XmGetSessionId();
            }


            //绑定管理器
            if (binderManager == null) {
                binderManager = xmSystem.xmGetBinderManager();
            }
            // Attached before any work call, so bindListener receives the outcomes of
            // beforeIpcApWork and beginIpcApWork.
            binderManager.setOnBindListener(bindListener);

            //根据绑定版本执行操作
            if (bindWay == 6) {
                // A false return ends the attempt at once: binding is stopped and the
                // connect-failed dialog offers another bind way.
                if (!binderManager.beforeIpcApWork(getContext(), xmBindInfo, 2)) {
                    stopBinding();
                    showConnectFailed();
                    return;
                }
                // ap_adding_ver is read again after the call, so the value the info holds now
                // picks the branch; values other than 0 and 1 do nothing further.
                localApV = xmBindInfo.ap_adding_ver;
                // Version 0 probes the camera at the gateway address and begins the IPC AP work
                // only when probeBindStatus returns 1; version 1 sets app_ack to 1, repeats
                // beforeIpcApWork, then blocks in pollUserRightChange.
                if (localApV == 0) {
                    //old
                    dispatchBindState(xmBindInfo);
                } else if (localApV == 1) {
                    //new
                    xmBindInfo.app_ack = 1;
                    // The return value of this second call is not checked; success on this path is
                    // detected by pollUserRightChange and pollDevicesUntilBound.
                    binderManager.beforeIpcApWork(getContext(), xmBindInfo, 2);
                    //等待用户权限更新
                    pollUserRightChange();
                }
            } else {
                // Other bind ways pass 1 as the last argument and rely on bindListener for the
                // outcome; only a false return is handled here.
                if (!binderManager.beforeIpcApWork(getContext(), xmBindInfo, 1)) {
                    stopBinding();
                    showConnectFailed();
                }
            }
        }
    }

    /**
     * Some callbacks move to messageHandler before touching the UI, while addedSuccess and
     * onDevConnectMgrErr do their work on whatever thread calls them.
     */
    OnXmBindListener bindListener = new OnXmBindListener() {

        /**
         * 添加失败回调
         */
        @Override
        public void addErr(final String devId, XmErrInfo xmErr) {
            Logger.label("123456", "addErr");
            // Only error code 500010 is acted on: binding stops and the cloud region check picks
            // the manufacturer dialog. Other codes are ignored and the countdown keeps running.
            if (xmErr.errCode == 500010L) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (binderManager != null) {
                            binderManager.exitAllWork();
                        }
                        stopBinding();

                        checkCloudDevice(devId);
                    }
                });
            }
        }

        /**
         * 添加的设备已经被其他用户添加
         */
        @Override
        public void addedByOther(String deviceId, String deviceName) {
            Logger.label("123456", "addedByOther");
            // Work is only paused here; stopBinding still calls exitAllWork in its background
            // step.
            if (binderManager != null) {
                binderManager.pauseWork();
            }
            stopBinding();
            // The dialog naming the device is shown by BindMessageHandler, which drops it if the
            // fragment is not visible.
            sendStateMessage(MSG_DEVICE_ADDED_BY_OTHER, new BoundDeviceInfo(deviceId, deviceName));
        }

        /**
         * 添加设备被自己添加
         */
        @Override
        public void addedBySelf(final String deviceId, String deviceName) {
            Logger.label("123456", "addedBySelf");
            WifiConnector.postEvent(getContext());
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (binderManager != null) {
                        binderManager.exitAllWork();
                    }
                    stopBinding();

                    // Outside reconnect mode this only shows the reconnect-success toast and opens
                    // the main screen.
                    if (!reconnectMode) {
                        ToastUtil.show(getContext(), R.string.reconnect_camera_suc);
                        sendStateMessage(MSG_LAUNCH_MAIN, null);
                    } else {
                        // In reconnect mode the uuid is looked up in boundDevices: a known device
                        // that xmFindDevice returns runs the full post-bind chain, one it does not
                        // return gets only the rename dialog, and an unknown uuid gets the toast
                        // and the main screen.
                        int cameraId = findCameraIdByUuid(deviceId);
                        if (cameraId != 0) {
                            //找到cameraId弹出重名弹窗
                            XmDevice xmDevice = xmSystem.xmFindDevice(findCameraIdByUuid(deviceId));
                            if (xmDevice != null) {
                                onDeviceReady(xmDevice);
                            } else {
                                // xmFindDevice found nothing, so the rename dialog opens directly
                                // with the union step and the encryption step both off.
                                showRenameDialog(cameraId, false, false);
                            }
                        } else {
                            ToastUtil.show(getContext(), R.string.reconnect_camera_suc);
                            sendStateMessage(MSG_LAUNCH_MAIN, null);
                        }
                    }
                }
            });
        }

        /**
         * 添加成功(新绑定的设备)
         *
         * @param device xmDevice
         */
        @Override
        public void addedSuccess(XmDevice device) {
            Logger.label("123456", "addedSuccess");
            WifiConnector.postEvent(getContext());
            if (binderManager != null) {
                binderManager.exitAllWork();
            }
            stopBinding();

            // The new device's info manager has its cached states reset before anything reads from
            // it.
            final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
            if (infoManager != null) {
                infoManager.xmResetCacheStates();
            }

            // Reconnect mode refreshes the LAN device search and goes straight to the main screen
            // with no rename step.
            if (reconnectMode) {
                DeviceController devMonitor = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
                if (devMonitor != null) {
                    devMonitor.searchLanDevices();
                }
                sendStateMessage(MSG_LAUNCH_MAIN, null);
                ToastUtil.showShort(getContext(), R.string.reconnect_camera_suc);
            } else {
                //设置时间
                WifiConnector.syncTimezone(device);
                // Cloud info is refreshed 2000 ms later, after syncTimezone has been issued.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (infoManager != null) {
                            infoManager.updateCloudInfoBackGround(device);
                        }
                    }
                }, 2000);
                // Result code 1 is set on the host before the rename-and-version chain starts.
                activity.setResult(1);
                onDeviceReady(device);
                // Devices with the Brightness_A feature get their LED brightness set from app
                // value 0.
                if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, device.getmCameraId())) {
                    setLedBrightness(device.getmCameraId(), 0);
                }
            }
        }

        // Linear scan of the list taken at view creation; the last matching entry wins, and 0
        // means no match or no list, which callers treat as not found.
        private int findCameraIdByUuid(String uuid) {
            int cameraId = 0;
            if (boundDevices != null && boundDevices.size() > 0) {
                for (MdXmDevice mdXmDevice : boundDevices) {
                    if (mdXmDevice.getDevInfo().getmUuid().equals(uuid)) {
                        cameraId = mdXmDevice.getDevInfo().getmCameraId();
                    }
                }
            }
            return cameraId;
        }

        // Only a toast: binding is not stopped, so the countdown still decides the outcome unless
        // another callback arrives.
        @Override
        public void onDevConnectMgrErr(String reason) {
            Logger.label("123456", "onDevConnectMgrErr");
            ToastUtil.show(getContext(), R.string.add_failed);
        }
    };

    /**
     * Codes handled by BindMessageHandler. MSG_LAUNCH_MAIN_AND_UNION needs an Integer camera id in
     * obj, MSG_DEVICE_ADDED_BY_OTHER a BoundDeviceInfo, and MSG_PROGRESS the remaining ticks in
     * arg1.
     */
    private static final int MSG_DEVICE_ADDED_BY_OTHER = 7;
    private static final int MSG_LAUNCH_MAIN = 11;
    private static final int MSG_LAUNCH_MAIN_AND_UNION = 12;
    private static final int MSG_PROGRESS = 1000;
    private static final int MSG_BIND_FAILED = 1001;

    /**
     * Argument keys written by newInstance and read in onCreate.
     */
    private static final String ARG_BINDWAY = "arg_bindway";
    private static final String ARG_SSID = "arg_ssid";

    String ssid;
    /**
     * Comes from the arguments and is forced to 6 when the host's bind request says 6. It selects
     * the beforeIpcApWork branch and the failed-way tag reported on retry.
     */
    int bindWay;

    /**
     * Null when no monitor is registered under TAG_DEV_MONITOR.
     */
    private List<MdXmDevice> boundDevices;  //获取被添加的设备

    BindWaitViews waitViews;
    DeviceHelper dataHelper;
    /**
     * Both fields hold the same host object, cast twice in onAttach; both stay null if either cast
     * fails.
     */
    AddDeviceDataSource hostActivity;
    AddDeviceNavigator stepperActivity;
    private DeviceController devMonitor;
    /**
     * Set in onViewCreated for reconnect mode or fetched by ApBindThread; stopBinding calls
     * exitAllWork on it, so it must be set before stopBinding runs.
     */
    IXmBinderManager binderManager;
    private CloudConfig cloudRegionHelper;

    private int progressMax;
    /**
     * Ticks since the countdown started; BindTimerTask, startBinding and stopBinding all reset it.
     */
    private int elapsedSeconds = 0;
    private BindTimerTask timerTask;
    private ApBindThread bindThread;
    /**
     * Created with the fragment, so it uses the looper of the thread that constructs the fragment;
     * worker and binder threads post UI work through it.
     */
    private BindMessageHandler messageHandler = new BindMessageHandler(this);
    /**
     * stopped is cleared by startBinding and read by the countdown; bindStopped is set only by
     * stopBinding and ends probeBindStatus, pollUserRightChange and pollDevicesUntilBound.
     */
    private boolean stopped;
    boolean bindStopped;
    /**
     * Makes handleAddSuccess run only once, even when several device-list replies name the target
     * uuid.
     */
    private final AtomicBoolean boundDeviceHandled = new AtomicBoolean(false);

    // 是否为重连界面
    boolean reconnectMode = false;

    /**
     * Both casts must succeed for the fragment to work: a failure is only printed, and onCreate
     * reads hostActivity right away.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            hostActivity = (AddDeviceDataSource) activity;
            stepperActivity = (AddDeviceNavigator) activity;
        } catch (Exception e) {
            e.printStackTrace();
            //malformed activity
        }
    }

    /**
     * The countdown length is fixed here, before onViewCreated builds the timer with it: 180 ticks
     * for device type 3 and 70 otherwise. Without arguments, ssid stays null and bindWay stays 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            ssid = bundle.getString(ARG_SSID);
            bindWay = bundle.getInt(ARG_BINDWAY);
            // The host's bind request overrides the argument only when it asks for bind way 6; any
            // other value leaves the argument as passed.
            if (hostActivity.getBindRequest().bindWay == 6) {
                bindWay = 6;
            }
        }
        if (hostActivity.getBindRequest().deviceType == 3) {
            progressMax = 180;
        } else {
            progressMax = 70;
        }
    }


    /**
     * Use this to create the fragment, since onCreate reads ssid and bindWay only from these
     * arguments.
     */
    public static Fragment newInstance(String ssid, int bindWay) {
        Fragment fragment = new BindIpcApStartFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SSID, ssid);
        bundle.putInt(ARG_BINDWAY, bindWay);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 创建界面
     *
     * @param inflater 系统用
     * @param container 系统用
     * @param savedInstanceState 系统用
     * @return 界面
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(BindWaitViews.LAYOUT, container, false);
    }

    /**
     * Order matters: the views must exist before initProgress and setupQuitButton, and timerTask,
     * cloudRegionHelper, reconnectMode and devMonitor must be set before startBinding launches the
     * worker.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初始化控件
        waitViews = new BindWaitViews();
        waitViews.bindViews(view);
        waitViews.initProgress(progressMax);
        waitViews.moreButton.setVisibility(View.INVISIBLE);
        waitViews.titleText.setText(R.string.add_device_set_camera);
        setupQuitButton();
        // 倒计时界面
        timerTask = new BindTimerTask(progressMax);
        dataHelper = new DeviceHelper(activity);

        // An empty login country falls back to "CN" when choosing the cloud config that
        // checkCloudDevice uses.
        String country = xmSystem.xmGetUserLoginCountry();
        if (TextUtils.isEmpty(country)) {
            country = "CN";
        }
        cloudRegionHelper = CloudConfigManager.getInstance(getContext(), country);

        reconnectMode = app.isReconnecting();
        // In reconnect mode filter returns false only for the stored reconnect uuid; it returns
        // true for any other id, and for every id when no uuid is stored.
        if (reconnectMode) {
            binderManager = xmSystem.xmGetBinderManager();
            if (binderManager != null) {
                //设置绑定过滤器
                binderManager.setDeviceFilter(new IDeviceBindFilter() {
                    @Override
                    public boolean filter(String s) {
                        String uuid = app.getReconnectUuid();
                        return TextUtils.isEmpty(uuid) || !s.equals(uuid);
                    }
                });
            }
        }

        /*
         * 获取全局设备列表
         */
        devMonitor = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        // devMonitor stays null when nothing is registered under TAG_DEV_MONITOR;
        // pollDevicesUntilBound calls it.
        if (devMonitor != null) {
            boundDevices = devMonitor.getAllDevices();
        }

        /*
        启动计时
         */
        startBinding();
    }

    /**
     * Reads stopped, not bindStopped, so after a later startBinding the countdown runs again.
     */
    private boolean isBindStopped() {
        return stopped;
    }

    /**
     * Resets the countdown state, starts the timer with 1000 and true, then launches a fresh
     * ApBindThread. Only stopped is cleared; bindStopped keeps any earlier value.
     */
    private void startBinding() {
        stopped = false;
        elapsedSeconds = 0;
        timerTask.start(1000, true);
        // 开始搜索绑定
        bindThread = new ApBindThread();
        bindThread.start();
        // 显示等待连接提示
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitViews.showWaitPrompt();
            }
        });
    }

    /**
     * Asynchronous: the flags are set and the timer and binder work are stopped on a background
     * task, so callers carry on before bindStopped becomes true; the loading indicator covers that
     * gap. Each call repeats exitAllWork.
     */
    private void stopBinding() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                activity.showLoading();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Once bindStopped is set, each polling loop ends at its next check; their waits
                // between checks are 1 s or 3 s.
                bindStopped = true;
                stopped = true;

                // 停止更新进度条
                elapsedSeconds = 0;
                timerTask.stop();

                binderManager.exitAllWork();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                activity.closeLoading();
            }
        }.execute();
    }

    /**
     * 添加成功
     *
     * @param device device
     */
    private void handleAddSuccess(XmDevice device) {
        // Mirrors bindListener.addedSuccess but leaves out stopBinding, because
        // pollDevicesUntilBound calls stopBinding just before calling this.
        Logger.label("123456", "addedSuccess");
        WifiConnector.postEvent(getContext());
        if (binderManager != null) {
            binderManager.exitAllWork();
        }

        final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
        if (infoManager != null) {
            infoManager.xmResetCacheStates();
        }

        if (reconnectMode) {
            DeviceController devMonitor = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
            if (devMonitor != null) {
                devMonitor.searchLanDevices();
            }
            sendStateMessage(MSG_LAUNCH_MAIN, null);
            ToastUtil.showShort(getContext(), R.string.reconnect_camera_suc);
        } else {
            //设置时间
            WifiConnector.syncTimezone(device);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (infoManager != null) {
                        infoManager.updateCloudInfoBackGround(device);
                    }
                }
            }, 2000);
            activity.setResult(1);
            onDeviceReady(device);
            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, device.getmCameraId())) {
                setLedBrightness(device.getmCameraId(), 0);
            }
        }
    }

    /**
     * Runs on ApBindThread and blocks for up to 20 polls in probeBindStatus. State 1 begins IPC AP
     * work on this thread, states 2 to 5 stop binding and show a dialog on the UI thread, and
     * state 0, returned after a stop, does nothing.
     */
    private void dispatchBindState(final XmBindInfo xmBindInfo) {
        int bindState = probeBindStatus();
        // Example: a camera that answers with the target MAC but not the password status records 4
        // on every poll, so after the 20th poll the reset dialog appears, about 20 s in.
        if (bindState == 1) {
            binderManager.beginIpcApWork(getContext(), xmBindInfo, 2);
        } else if (bindState == 2) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopBinding();
                    showNetworkSwitchFailed();
                }
            });
        } else if (bindState == 3) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopBinding();
                    showWifiPasswordError();
                }
            });
        } else if (bindState == 4) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopBinding();
                    showBindNeedReset();
                }
            });
        } else if (bindState == 5) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopBinding();
                    showNetworkSwitchFailed();
                }
            });
        }
    }

    /**
     * Blocks ApBindThread, checking once per second whether the account's rights last_modify_time
     * exceeds the value stored under ABS_LAST_MODIFY_TIME plus the user name. The first newer
     * value hands over to pollDevicesUntilBound and then ends this loop.
     */
    private void pollUserRightChange() {
        while (!bindStopped) {
            try {
                XmUserRightABS xmUserRightABS = xmSystem.XmGetUserRightABS();
                // A null rights object just waits for the next round.
                if (xmUserRightABS != null) {
                    int lastModifyTime = PrefsStore.getInt(
                            activity,
                            "ABS_LAST_MODIFY_TIME" + xmSystem.xmGetCurAccount().getmUsername()
                    );
                    xmUserRightABS.getLast_modify_time();
                    xmUserRightABS.getLast_modify_time();
                    if (xmUserRightABS.getLast_modify_time() > lastModifyTime) {
                        pollDevicesUntilBound();
                        break;
                    }
                }
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询设备绑定状态
     *
     * @return 1 服务器可达，2 连不到设备，3 路由器密码错误，4 需重置设备，5 设备不匹配，0 已停止
     */
    private int probeBindStatus() {
        XmBindInfo xmBindInfo = hostActivity.getData();
        int ip = xmBindInfo.bindIpInt;
        int bindState = 0;
        int seconds = 0;
        // At most 20 polls, one second apart. An interrupt skips the increment, so that pass does
        // not count.
        while (!bindStopped && seconds < 20) {
            try {
                XmDevParamsFromAp xmDevParamsFromAp = null;
                // Camera parameters are fetched only when the IPC server at the gateway address
                // accepts on port 23456; otherwise the phone's own network is checked instead.
                if (SdkRegistry.getInstance().XmCheckConnectIPCServer(ip, 23456)) {
                    xmDevParamsFromAp = SdkRegistry.getInstance().XmGetIpcMacAndDevType(ip);
                }
                Objects.toString(xmDevParamsFromAp);

                // No camera reply: if VerifyNetwork accepts the account with its encoded password,
                // polling stops with 1; otherwise 2 is recorded and polling goes on.
                if (xmDevParamsFromAp == null) {
                    String userName = SdkRegistry.getInstance().xmGetCurAccount().getmUsername();
                    String userPsw = SdkRegistry.getInstance().xmGetCurAccount().getmPsw();

                    xmVerifyAccountREQ req = new xmVerifyAccountREQ();
                    req.setUser_name(userName);
                    req.setPass(AppKeys.encodePassword(userPsw));
                    boolean nw = SdkRegistry.getInstance().VerifyNetwork(req);
                    if (nw) {
                        bindState = 1;
                        break;
                    } else {
                        bindState = 2;
                    }
                } else {
                    // A reply whose MAC equals the bind uuid stops with 3 only for the
                    // router-password status; any other status records 4 and keeps polling. A
                    // missing or different MAC stops at once with 5.
                    if (xmDevParamsFromAp.getMac() != null && xmDevParamsFromAp.getMac().equals(xmBindInfo.uuid)) {
                        int bindResultInt = xmDevParamsFromAp.getAp_adding_status();
                        int wrongPasswordInt = ApAddingStatus.AAS_ROUTER_PASSWORD_ERR.ordinal();
                        if (bindResultInt == wrongPasswordInt) {
                            //密码错误
                            bindState = 3;
                            break;
                        } else {
                            bindState = 4;
                        }
                    } else {
                        //绑定结果不对
                        bindState = 5;
                        break;
                    }
                }

                Thread.sleep(1000);
                seconds++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A stop during or after the loop overrides whatever was found, so callers see 0. Example:
        // a first pass with a failed verification and a second that succeeds returns 1 after about
        // 1 s.
        if (bindStopped) {
            bindState = 0;
        }
        return bindState;
    }

    /**
     * 成功后跳转到智能识别或者首页
     */
    private void onDeviceReady(XmDevice device) {
        activity.showLoading();
        Gson gson = new Gson();
        gson.toJson(device);
        // isLens_360 can only become true for device type 2 that has the 360union feature and
        // lacks the zoom feature.
        boolean isLens_360 = false;
        if (device.getmDevType() == 2) {
            if (!xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Zoom_Camera, device.getmCameraId()) && xmSystem.xmCheckFeature(XmFeatureAction.Feature_360union, device.getmCameraId())) {
                isLens_360 = true;
            }
            //检测是否为电机机型
            boolean isEleDevice = xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, device.getmCameraId());
            if (isEleDevice) {
                //电机摄像机延迟3秒
                final boolean lens360 = isLens_360;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDeviceVersion(device, lens360);
                    }
                }, 3000);
                // The early return keeps the immediate loadDeviceVersion below from also running
                // for lens-rotate cameras.
                return;
            }
        }

        loadDeviceVersion(device, isLens_360);
    }

    /**
     * Drops the cached info manager for the camera and fetches a new one, so the version query
     * starts from reset cache states. DeviceVersionCallback then picks the rename dialog variant,
     * retrying failed queries; with no manager nothing further happens.
     */
    private void loadDeviceVersion(final XmDevice device, final boolean isLens_360) {
        xmSystem.reMoveInfoManager(device.getmCameraId());
        final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
        Objects.toString(infoManager);
        if (infoManager != null) {
            infoManager.xmResetCacheStates();
            infoManager.xmGetCameraVersion(new DeviceVersionCallback(this, infoManager, device, isLens_360));
        }
    }

    /**
     * Last step after naming: either applies the encryption setting first, or closes loading and
     * opens the main screen, adding the union screen for the camera when isLens_360 is true.
     */
    private void afterNameStep(boolean needChangeEncodePsw, boolean isLens_360, int cameraId) {
        Logger.label("BindIpcApStartFragment", "time2:" + System.currentTimeMillis());
        if (needChangeEncodePsw) {
            //设置加密信息
            setEncryptionThenContinue(isLens_360, cameraId);
        } else {
            activity.closeLoading();
            if (isLens_360) {
                sendStateMessage(MSG_LAUNCH_MAIN_AND_UNION, cameraId);
            } else {
                sendStateMessage(MSG_LAUNCH_MAIN, null);
            }
        }
    }

    /**
     * 在浏览器中打开厂商信息
     *
     * @param url 厂商信息页面url
     * @return 是否成功
     */
    private boolean openUrlInBrowser(String url) {
        boolean succeed = true;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent is started, and the host finished, only when some activity can handle it;
        // otherwise nothing is started and false goes back to the caller.
        if (ActivityUtils.canHandle(getContext(), intent)) {
            startActivity(intent);

            activity.applyExitTransition();
            activity.finish();
        } else {
            succeed = false;
        }
        return succeed;
    }

    /**
     * With a URL, confirm opens it in a browser and the host finishes either way, while cancel
     * goes to the failure page. Without one, a single confirm button goes to the failure page.
     */
    final void showManufacturerError(final boolean hasUrl, final String url, final String uuid) {
        PwInfoDialog dialog = new PwInfoDialog(getContext());
        dialog.setCancelable(false);
        dialog.setMessageText(getString(R.string.add_device_err_manufacturer));
        //提供链接，跳转摄像头公司页面
        if (hasUrl) {
            //确认字
            dialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    if (!openUrlInBrowser(url)) {
                        activity.finish();
                        activity.applyEnterTransition();
                    }
                }
            });
            //取消字
            dialog.setCancelButton(R.string.cancel, new DialogCancelListener() {
                @Override
                public void onCancel() {
                    gotoFailurePage();
                }
            });
        } else {
            dialog.hideCancelButton();
            //确认
            dialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    gotoFailurePage();
                }
            });
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Replaces this screen with AddDeviceConfigFailuredActivity after posting the Wi‑Fi connector
     * event.
     */
    private void gotoFailurePage() {
        WifiConnector.postEvent(getContext());
        startActivity(new Intent(getContext(), AddDeviceConfigFailuredActivity.class));
        activity.finish();
        activity.applyExitTransition();
    }

    /**
     * The message is the bound-by-other text with the device id appended. Its only button stops
     * binding, then finishes the host with result 2 through messageHandler.
     */
    private void showBoundByOther(BoundDeviceInfo info) {
        PwInfoDialog dialog = new PwInfoDialog(getContext());
        dialog.setCancelable(false);
        String text = getString(R.string.add_device_bound_by_other) + info.deviceId;
        dialog.hideCancelButton();
        dialog.setMessageText(text);
        dialog.setConfirmButton(R.string.add_device_quit, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                WifiConnector.postEvent(getContext());
                stopBinding();
                if (binderManager != null) {
                    binderManager.exitAllWork();
                }
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.setResult(2);
                        activity.finish();
                        activity.applyEnterTransition();
                    }
                });
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Applies an XmEncryption of level 1 and type 0 with empty strings. Success and error lead to
     * the same navigation, so a failed setting never blocks the user; without an info manager it
     * navigates directly.
     */
    private void setEncryptionThenContinue(final boolean isLens_360, final int cameraId) {
        XmEncryption xmEncryption = new XmEncryption();
        xmEncryption.setLevel(1);
        xmEncryption.setType(0);
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
        if (infoManager != null) {
            infoManager.xmSetEncryptionInfo(xmEncryption, "", "", new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    activity.closeLoading();
                    if (isLens_360) {
                        sendStateMessage(MSG_LAUNCH_MAIN_AND_UNION, cameraId);
                    } else {
                        sendStateMessage(MSG_LAUNCH_MAIN, null);
                    }
                }

                @Override
                public void onSuc() {
                    activity.closeLoading();
                    if (isLens_360) {
                        sendStateMessage(MSG_LAUNCH_MAIN_AND_UNION, cameraId);
                    } else {
                        sendStateMessage(MSG_LAUNCH_MAIN, null);
                    }
                }
            });
        } else {
            if (isLens_360) {
                sendStateMessage(MSG_LAUNCH_MAIN_AND_UNION, cameraId);
            } else {
                sendStateMessage(MSG_LAUNCH_MAIN, null);
            }
        }
    }

    /**
     * Converts the app brightness to the device scale and sends it with mode 100, both as the
     * value and as the first of six values (the rest stay 0). The result is not acted on.
     */
    private void setLedBrightness(final int cameraId, int progress) {
        int sendBrightnessIPC = XmLedBright.tranBrightnessApp2Ipc(progress);
        XmLedBright xmLedBright = new XmLedBright();
        xmLedBright.setMode(100);
        xmLedBright.setValue(sendBrightnessIPC);
        int[] values = new int[6];
        values[0] = sendBrightnessIPC;
        xmLedBright.setValues(values);
        xmSystem.xmGetInfoManager(cameraId).xmSetLmParam(xmLedBright, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {

            }

            @Override
            public void onSuc() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stopping here ends the countdown, the binder work and the polling loops when the screen is
     * destroyed, whatever state binding is in.
     */
    @Override
    public void onDestroy() {
        stopBinding();
        super.onDestroy();
    }

    /**
     * 显示连接网络失败
     */
    private void showConnectFailed() {
        //错误选择框
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown unless the fragment is visible when this runnable runs on the
                // UI thread.
                if (isVisible()) {
                    final PwInfoDialog dialog = new PwInfoDialog(activity);
                    dialog.withTitle(R.string.dialog_title)
                            .setMessage(R.string.iot_connect_fail)
                            .setConfirmButtonText(AppContextHolder.getInstance().getContext().getResources().getString(R.string.confirm), new DialogConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // The choose-way screen gets device type 3 carried over and
                                    // the failed way tagged "Aa" for bind way 1 and "Ab" for any
                                    // other. The host then finishes with result 1.
                                    RequestBindBase wayRequestData = new RequestBindBase(0);
                                    if (hostActivity.getBindRequest().deviceType == 3) {
                                        wayRequestData.deviceType = 3;
                                    }
                                    if (bindWay == 1) {
                                        wayRequestData.setFailedWayAtLast("Aa");
                                    } else {
                                        wayRequestData.setFailedWayAtLast("Ab");
                                    }
                                    ActivityNavigator.launchChooseWay(activity, wayRequestData, new BaseActivity.ActivityResultListener() {
                                        @Override
                                        public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                                        }
                                    });
                                    activity.setResult(1);
                                    activity.finish();
                                    activity.applyEnterTransition();
                                }
                            });
                    dialog.setClosable(false);
                    dialog.show();
                }
            }
        });
    }

    /**
     * The caller has already stopped binding; confirm opens the system Wi‑Fi settings and closes
     * only the dialog, so the host stays open.
     */
    private void showNetworkSwitchFailed() {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setMessage(R.string.network_switch_failed);
        dialog.hideCancelButton();
        dialog.setConfirmButton(R.string.app_msg_ok, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                SettingsIntents.openWifiSettings(self);
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The caller has already stopped binding; confirm moves the stepper one step back through
     * stepperActivity.last.
     */
    private void showWifiPasswordError() {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setMessage(R.string.wifi_password_error);
        dialog.hideCancelButton();
        dialog.setConfirmButton(R.string.app_msg_ok, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                //返回新设置密码
                stepperActivity.last();
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Every exit continues with afterNameStep: cancel and an empty name skip renaming, and a
     * non-empty name is applied first by renameDevice. needChangeEncodePsw and isLens_360 pass
     * through unchanged.
     */
    final void showRenameDialog(final int cameraId, final boolean isLens_360, final boolean needChangeEncodePsw) {
        final RenameDialog dialog = new RenameDialog(activity, "", cameraId);
        dialog.setListeners(new DialogCancelListener() {
            @Override
            public void onCancel() {
                activity.closeLoading();
                afterNameStep(needChangeEncodePsw, isLens_360, cameraId);
            }
        }, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                String name = dialog.getInputName();
                // An empty input leaves the current name as it is.
                if (!StringUtils.isNotEmpty(name)) {
                    afterNameStep(needChangeEncodePsw, isLens_360, cameraId);
                } else {
                    renameDevice(cameraId, isLens_360, needChangeEncodePsw, name);
                }
            }
        });
        dialog.show();
    }

    /**
     * A rename failure does not block the flow: the host's dispatchEvent gets the first chance to
     * handle the error, a toast appears if it does not, and afterNameStep runs in both outcomes.
     */
    private void renameDevice(final int cameraId, final boolean isLens_360, final boolean needChangeEncodePsw, final String name) {
        activity.showLoading();
        Logger.label("BindIpcApStartFragment", "time1:" + System.currentTimeMillis());
        xmSystem.xmGetInfoManager(cameraId).xmModifyDeviceName(name, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                activity.closeLoading();
                if (!activity.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastUtil.showShort(getContext(), R.string.rename_dev_fail);
                }
                afterNameStep(needChangeEncodePsw, isLens_360, cameraId);
            }

            @Override
            public void onSuc() {
                activity.closeLoading();
                afterNameStep(needChangeEncodePsw, isLens_360, cameraId);
            }
        });
    }

    /**
     * The caller has already stopped binding; confirm dismisses the dialog and finishes the host.
     */
    private void showBindNeedReset() {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setMessage(R.string.bind_failed_need_reset);
        dialog.hideCancelButton();
        dialog.setConfirmButton(R.string.app_msg_ok, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Holds the fragment weakly so that queued messages do not keep it alive. Messages that arrive
     * when the fragment is gone or not visible are dropped, MSG_BIND_FAILED included.
     */
    private static class BindMessageHandler extends Handler {
        WeakReference<BindIpcApStartFragment> fragmentRef;

        BindMessageHandler(BindIpcApStartFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.label("BindIpcApStartFragment", "===handleMessage=== msg:" + msg.what);
            if (fragmentRef.get() == null) {
                return;
            }
            if (!fragmentRef.get().isVisible()) {
                return;
            }
            switch (msg.what) {
                case MSG_PROGRESS:
                    fragmentRef.get().waitViews.progressBar.setProgress(msg.arg1);
                    break;
                // obj must be the Integer camera id. The main screen is started with CLEAR_TOP and
                // SINGLE_TOP, and the union screen is then started with isFromAddFinish set to
                // true.
                case MSG_LAUNCH_MAIN_AND_UNION: {
                    fragmentRef.get().activity.closeLoading();
                    Logger.label("BindIpcApStartFragment", "time3:" + System.currentTimeMillis());
                    Intent intent = new Intent(fragmentRef.get().getContext(), V2MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    fragmentRef.get().activity.startActivity(intent);
                    fragmentRef.get().activity.applyEnterTransition();
                    Logger.label("BindIpcApStartFragment", "time4:" + System.currentTimeMillis());
                    Intent gotoUnion = new Intent(fragmentRef.get().getContext(), GotoUnionActivity.class);
                    gotoUnion.putExtra("isFromAddFinish", true);
                    gotoUnion.putExtra("device_camera_id", (int)msg.obj);

                    fragmentRef.get().activity.startActivity(gotoUnion);
                    fragmentRef.get().activity.applyEnterTransition();
                    Logger.label("BindIpcApStartFragment", "time5:" + System.currentTimeMillis());
                    break;
                }
                // Plain success route: starts the main screen with CLEAR_TOP and SINGLE_TOP and
                // nothing after it.
                case MSG_LAUNCH_MAIN:
                    Intent intent = new Intent(fragmentRef.get().getContext(), V2MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    fragmentRef.get().activity.startActivity(intent);
                    fragmentRef.get().activity.applyEnterTransition();
                    break;
                // Timeout posted by BindTimerTask: stops binding and offers a retry or another
                // bind way.
                case MSG_BIND_FAILED:
                    fragmentRef.get().stopBinding();
                    fragmentRef.get().showRetryDialog();
                    break;
                case MSG_DEVICE_ADDED_BY_OTHER:
                    fragmentRef.get().showBoundByOther((BoundDeviceInfo) msg.obj);
                    break;
            }
        }
    }

    /**
     * 计时线程
     */
    private class BindTimerTask extends CountdownTimer {
        /**
         * Holds the total tick count passed in, which is progressMax; it never changes after
         * construction.
         */
        int remainingSeconds;

        public BindTimerTask(int millisInFuture) {
            // The base timer is built with true and a thread name; start(1000, true) in
            // startBinding is what drives onTick.
            super(true, "BindIpcAPStartSetTimer");
            remainingSeconds = millisInFuture;
            elapsedSeconds = 0;
        }

        /**
         * Example with 70: tick 1 sends 69 to the bar, and tick 70 sends 0, then stops the timer
         * and posts MSG_BIND_FAILED. A stop seen at the start of a tick halts the timer with no
         * message.
         */
        @Override
        public void onTick() {
            int count = elapsedSeconds;
            if (isBindStopped()) {
                timerTask.stop();
                return;
            }
            elapsedSeconds++;
            // 更新进度条
            Message message = messageHandler.obtainMessage();
            message.what = MSG_PROGRESS;
            // Ticks left, total minus elapsed: for device type 3 the first tick gives 180 - 1 =
            // 179.
            message.arg1 = remainingSeconds - elapsedSeconds;
            messageHandler.sendMessage(message);

            // 超时判断
            if (elapsedSeconds >= remainingSeconds) {
                timerTask.stop();
                elapsedSeconds = 0;

                messageHandler.sendEmptyMessage(MSG_BIND_FAILED);
            }
        }
    }

    /**
     * The message suggests trying again when addTypeList holds fewer than two entries, and another
     * way when it is null or longer. Confirm reports the failed way ("Aa" for 1, "Ab" for 6, "Ao"
     * for 0, none otherwise) to the choose-way screen and finishes with result 1; cancel only
     * finishes.
     */
    private void showRetryDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        List<String> addTypeList = ScanningQRCodeActivity2.addTypeList;
        if (addTypeList != null && addTypeList.size() < 2) {
            dialog.setMessage(R.string.add_fail_try_again);
        } else {
            dialog.setMessage(R.string.add_fail_try_to_other_way);
        }
        // 终止绑定
        dialog.setCancelButton(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                activity.finish();
            }
        });
        // 进入绑定方式选择界面，记录失败的绑定方式
        dialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                RequestBindBase wayRequestData = new RequestBindBase(0);
                if (hostActivity.getBindRequest().deviceType == 3) {
                    wayRequestData.deviceType = 3;
                }
                if (bindWay == 1) {
                    wayRequestData.setFailedWayAtLast("Aa");
                } else if (bindWay == 6) {
                    wayRequestData.setFailedWayAtLast("Ab");
                } else if (bindWay == 0) {
                    wayRequestData.setFailedWayAtLast("Ao");
                }
                ActivityNavigator.launchChooseWay(activity, wayRequestData, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                    }
                });
                activity.setResult(1);
                activity.finish();
                activity.applyEnterTransition();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 设置退出按钮
     */
    private void setupQuitButton() {
        waitViews.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PwInfoDialog dialog = new PwInfoDialog(getContext());
                dialog.setMessage(R.string.sure_to_quit_the_distribution_network);
                dialog.setCancelButton(R.string.cancel, new DialogCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
                dialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        stopBinding();
                        activity.finish();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Shows loading and asks the cloud config about the uuid; CloudRegionCallback closes loading
     * and picks the manufacturer dialog. With no cloud config it returns after showing loading.
     */
    private void checkCloudDevice(String uuid) {
        activity.showLoading();
        CloudConfig regionHelper = cloudRegionHelper;
        if (regionHelper == null) {
            return;
        }
        regionHelper.checkJump(uuid, new CloudRegionCallback(this, uuid));
    }

    /**
     * Runs on ApBindThread and requests the device list every 3000 ms until bindStopped is set.
     * Each reply is scanned for the uuid held in the host's XmBindInfo.
     */
    private void pollDevicesUntilBound() {
        while (!bindStopped) {
            try {
                devMonitor.getDeviceList(new OnXmListener<List<XmDevice>>() {
                    @Override
                    public void onSuc(List<XmDevice> xmDevices) {
                        Gson gson = new Gson();
                        gson.toJson(xmDevices);
                        String uuid = hostActivity.getData().uuid;
                        gson.toJson(xmDevices);
                        for (XmDevice device : xmDevices) {
                            String did = device.getmUuid();
                            // compareAndSet comes last in the condition, so the flag is taken only
                            // for the matching uuid, and only the first match stops binding and
                            // runs handleAddSuccess.
                            if (did.equals(hostActivity.getData().uuid) && boundDeviceHandled.compareAndSet(false, true)) {
                                //这个才是我需要的设备了
                                stopBinding();
                                handleAddSuccess(device);
                            }
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        Objects.toString(xmErrInfo);
                    }
                });
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callable from any thread: BindMessageHandler handles the message on the looper that
     * messageHandler was created on.
     */
    private void sendStateMessage(int what, Object obj) {
        Message message = messageHandler.obtainMessage();
        message.what = what;
        message.obj = obj;
        message.sendToTarget();
    }
}
