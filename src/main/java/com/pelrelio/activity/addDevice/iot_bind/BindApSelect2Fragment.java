/*
 * Walks the user through joining the device's own Wi-Fi access point, then probes the device at
 * the phone's Wi-Fi gateway address and advances the add-device flow. onAttach derives apModeType
 * from the bind request, and onResume submits serverCheckThread to FetchTask in mode 2, or in mode
 * 1 when the current SSID matches a known device prefix. serverCheckThread polls the device server
 * about once a second and, once it answers, submits macSearchThread, which reads the device
 * parameters, stores them in the shared bind data and either moves to the next step or shows a
 * dialog. Both loops share paused, retryCount, maxRetries and threadState with the UI thread;
 * onPause stops them, and loading and dialogs are posted through StepHandler or runOnUiThread. In
 * mode 1 a connectivity receiver also opens BindProcessActivity as soon as Wi-Fi joins a matching
 * SSID.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceDataSource;
import com.pelrelio.activity.addDevice.AddDeviceNavigator;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.BindIpUtil;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmDevParamsFromAp;
import com.nordaren.core.sys.SdkRegistry;

import util.DeviceHelper;
import handler.WeakHandler;
import logging.Logger;
import navigation.SettingsIntents;
import network.WifiUtils;
import app.task.FetchTask;
import app.wifi.SsidMatcher;

/**
 * 主动连接AP，选择AP设备
 */
public class BindApSelect2Fragment extends BaseFragment {

    //==============================前台===========================================
    AddDeviceNavigator stepNavigator;
    /**
     * Host activity cast in onAttach; it supplies the bind request (deviceType, bindWay) and the
     * data object that receives the device's mac id and adding version.
     */
    AddDeviceDataSource addDeviceActivity;
    private final String logTag = "PwLog";
    /**
     * Upper bound on the one-second polls in both worker loops; it starts very large, and onResume
     * cuts it to 8 after the screen has been paused once.
     */
    private int maxRetries = 9999;
    /**
     * Shared by both loops: macSearchThread zeroes it when it starts, and onResume zeroes it after
     * a pause, so each phase gets its own budget.
     */
    private int retryCount = 0;
    /**
     * Set in onPause and cleared in onResume; both loops test it on every pass, so leaving the
     * screen stops polling within about a second and suppresses the failure dialogs.
     */
    private boolean paused = false;
    /**
     * 1 when bindWay is 1, 2 when bindWay is 6, otherwise 0; in mode 0 onResume starts no probing
     * and no receiver is registered.
     */
    private int apModeType;
    private ApConnectReceiver apReceiver;
    /**
     * Kept so that showInfoDialog does not stack a second dialog while this one is still showing.
     */
    PwInfoDialog infoDialog;

    String deviceName;
    /**
     * Drawable shown for step 1, picked per device type in initStepViews.
     */
    int stepImageId;
    DeviceHelper wifiInfo;

    /**
     * Caches the views found once in onViewCreated, so later code does not look them up again.
     */
    class ViewHolder {
        private TextView tvBarTitle;
        private TextView tvConnectWifi;
        private TextView tvStep1;
        private TextView tvStep2;
        private ImageButton btnBack;
        private Button btnGoSetting;
        private TextView tvHelp;
        private ImageView imgStep1;

        public void bindViews(View view) {
            tvBarTitle = view.findViewById(R.id.tv_bar_title);
            tvConnectWifi = view.findViewById(R.id.tv_connect_to_your_wifi);
            tvStep1 = view.findViewById(R.id.tv_step1);
            tvStep2 = view.findViewById(R.id.tv_step2);
            btnBack = view.findViewById(R.id.btn_bar_back);
            btnGoSetting = view.findViewById(R.id.btn_go_setting);
            tvHelp = view.findViewById(R.id.tv_help);
            imgStep1 = view.findViewById(R.id.img_step1);
        }
    }

    ViewHolder views;

    //==============================处理消息===========================================
    public static final int MSG_BIND_START = 100;
    public static final int MSG_BIND_FINISH = 101;

    // ===============线程 =====================================================
    //0: 未启动                  1：onAttach 完成  2：准备前往设置界面
    //3：可能在前台或者后台之间行动  4：跳转至help界面
    public int threadState = 0;

    /**
     * Lets the worker threads show or hide the loading indicator by sending a message, without
     * touching the views directly.
     */
    class StepHandler extends WeakHandler<BindApSelect2Fragment> {

        public StepHandler(BindApSelect2Fragment host) {
            super(host);
        }

        @Override
        public void handleMessage(BindApSelect2Fragment host, Message msg) {
            switch (msg.what) {
                case MSG_BIND_START:
                    host.onBindStarted();
                    break;

                case MSG_BIND_FINISH:
                    host.hideLoading();
                    break;

            }
        }
    }
    StepHandler handler3 = new StepHandler(this);

    //执行在非ui线程
    Thread serverCheckThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // State 3 means a run has already started or the flow has advanced, and 4 means the
            // user went to help, so this run returns without polling.
            if (threadState == 3 || threadState == 4) {
                return;
            }

            // The user came back from Wi-Fi settings, so loading is shown once and the state is
            // marked 3 so it is not shown again.
            if (threadState == 2) {
                handler3.sendEmptyMessage(MSG_BIND_START);
                threadState = 3;
            }

            if (threadState == 1) {
                threadState = 3;
            }

            while (!paused && retryCount < maxRetries) {
                boolean state = isApServerReachable();
                int count = retryCount;
                // paused is tested again after the probe, so a result that arrives after onPause
                // does not start the device search.
                if (state && !paused) {
                    // Hands off to the parameter search and ends this run; the search resets
                    // retryCount for its own budget.
                    FetchTask.submit(macSearchThread);
                    return;
                }
                ++retryCount;
                try {

                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Reached only on pause or when retries run out; loading is hidden either way, but the
            // tip appears only if the screen is still active.
            handler3.sendEmptyMessage(MSG_BIND_FINISH);
            if (!paused) {
                showWifiNotConnectedTip();
            }
        }
    });
    /**
     * Second phase: asks the device for its parameters once a second until an answer, a pause or
     * the retry limit ends the loop.
     */
    Thread macSearchThread = new Thread(new Runnable() {
        @Override
        public void run() {
            int state = threadState;
            int count = retryCount;
            int max = maxRetries;
            // Gives the search a fresh budget of maxRetries attempts, independent of how many
            // probes the reachability phase used.
            retryCount = 0;
            if (threadState == 2) {
                handler3.sendEmptyMessage(MSG_BIND_START);
                threadState = 3;
            }

            while (!paused && retryCount < maxRetries) {
                //获取AP端设备的macStr及devType
                XmDevParamsFromAp xmDevParamsFromAp = getApDevParams();
                // A non-null result means the device answered; the code below acts once and
                // returns.
                if (xmDevParamsFromAp != null) {
                    Logger.info("BindApSelect2Fragment", "isConnectedSmartApMode param: " + xmDevParamsFromAp.toString());
                    xmDevParamsFromAp.toString();
                    // The mac id is stored as the bind uuid, and the adding version is kept in the
                    // shared bind data for later steps.
                    addDeviceActivity.getData().uuid = xmDevParamsFromAp.getMac_id();
                    addDeviceActivity.getData().ap_adding_ver = xmDevParamsFromAp.getAp_adding_ver();
                    // The outcome depends on version and mode. Below 5, mode 1 advances and mode 2
                    // does nothing. At 5 or above, mode 2 advances and mode 1 shows the
                    // cannot-bind dialog.
                    if (!isVersionSupported(xmDevParamsFromAp.getVersion())) {//是AP模式
                        proceedIfApMode();
                    } else if (apModeType == 2) {
                        handler3.sendEmptyMessage(MSG_BIND_FINISH);
                        goToNextStep();
                    } else if (apModeType == 1) {//当前连接的是SmartApIpc
                        //不支持配对Ap，提示不能配对smart ap ipc
                        //不能配对AP_IPC
                        showInfoDialog(R.string.ap_mode_can_not_bind_smart_ap_ipc);
                    }

                    // Loading is hidden after whichever branch ran, and the loop ends on the first
                    // answer even if it did not advance.
                    handler3.sendEmptyMessage(MSG_BIND_FINISH);
                    return;
                }

                // Counts from 0, so this first holds on the fourth failed read (retryCount 3).
                // From then on loading is hidden on each failure, mode 1 advances at once, and
                // other modes keep polling.
                if (retryCount > 2) {
                    handler3.sendEmptyMessage(MSG_BIND_FINISH);
                    if (apModeType == 1) {//smartapipc版本旧
                        //如果不能通过版本号升级至AP模式，则直接前往下一步
                        goToNextStep();
                        return;
                    }
                }
                ++retryCount;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Reached only on pause or when the retry budget is used up; the cannot-bind dialog
            // appears only if the screen was not paused.
            handler3.sendEmptyMessage(MSG_BIND_FINISH);
            if (!paused) {
                showCannotBindTip();
            }
        }
    });

    /**
     * Called from worker threads, so the dialog is built on the UI thread; its single confirm
     * button only dismisses it.
     */
    private void showInfoDialog(final int stringId) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog already on screen wins, so repeated failures do not stack dialogs.
                if (infoDialog != null && infoDialog.isShowing()) {
                    return;
                }

                infoDialog = new PwInfoDialog(activity);
                infoDialog.setTitle(R.string.dialog_title);
                infoDialog.setMessage(stringId);
                infoDialog.showSingleButton();
                infoDialog.setPositiveButton(R.string.confirm, new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        infoDialog.dismiss();
                    }
                });
                infoDialog.show();
            }
        });
    }

    /**
     * Network type 2 (mobile, per the case comment) gets the turn-off-mobile-data tip; any other
     * type gets the prompt to join the device Wi-Fi.
     */
    private void showWifiNotConnectedTip() {
        switch (WifiUtils.getNetworkType(activity)) {
            case 2://移动网络
                showMobileDataTip();
                break;
            default:
                showInfoDialog(R.string.go_to_connect_ap_wifi);
                break;
        }
    }



    private void showCannotBindTip() {

        showInfoDialog(R.string.smart_ap_mode_can_not_bind_ap_ipc);
    }

    /**
     * 检查IPC端服务器是否可用
     */
    private boolean isApServerReachable() {
        DhcpInfo dhcpInfo = ((WifiManager) getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        int apServerNum = dhcpInfo.gateway;
        if (addDeviceActivity.getBindRequest().deviceType == 3) {
            apServerNum = BindIpUtil.convertIp(dhcpInfo.gateway);
        }
        Logger.info(logTag, "checkConnectApServer intIp: " + apServerNum);
        return SdkRegistry.getInstance().XmCheckConnectIPCServer(apServerNum, 23456);
    }

    //主版本号大于等于5 则不以AP模式处理，开始标准流程
    private boolean isVersionSupported(String version) {
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        boolean ret = false;
        String ver;
        if (version.toLowerCase().contains("v")) {
            ver = version.substring(version.toLowerCase().indexOf("v") + 1, version.toLowerCase().indexOf("v") + 2);
            Logger.debug("BindApSelect2Fragment", "ver:" + ver);
        } else {
            ver = version.substring(0, 1);
        }
        try {
            ret = Integer.parseInt(ver) >= 5;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Only mode 1 advances here; in other modes this is a no-op and the caller just hides loading.
     */
    private void proceedIfApMode() {
        if (apModeType == 1) {//smartapipc版本旧
            //如果不能通过版本号升级至AP模式，则直接前往下一步
            goToNextStep();
        }

    }

    private void hideLoading() {
        activity.closeLoading();

    }

    private void onBindStarted() {
        activity.showLoading();
    }

    /**
     * Settings and help also move threadState, which controls what the worker does after the user
     * returns.
     */
    private void initClickListeners() {
        views.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepNavigator.last();
            }
        });

        //前往连接手机wifi
        views.btnGoSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsIntents.openWifiSettings(self);
                activity.applyExitTransition();
                // Marks that the user left for settings, so the next serverCheckThread run shows
                // loading before polling.
                threadState = 2;
            }
        });

        views.tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BindApSelectHelpActivity.class);
                intent.putExtra("deviceTypeKey", deviceName);
                startActivity(intent);
                activity.applyExitTransition();
                // Marks a trip to help, so the serverCheckThread run submitted on return exits
                // without polling.
                threadState = 4;
            }
        });
    }

    /**
     * Same gateway-address derivation as isApServerReachable; macSearchThread treats a null return
     * as no answer yet.
     */
    private XmDevParamsFromAp getApDevParams() {
        DhcpInfo dhcpInfo = ((WifiManager) getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        int apServerNum = dhcpInfo.gateway;
        if (addDeviceActivity.getBindRequest().deviceType == 3) {
            apServerNum = BindIpUtil.convertIp(dhcpInfo.gateway);
        }
        return SdkRegistry.getInstance().XmGetIpcMacAndDevTypeNew(apServerNum);
    }

    private void initStepViews() {
        views.tvBarTitle.setText(R.string.select_device_wifi);
        views.tvHelp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        views.tvHelp.getPaint().setAntiAlias(true);//抗锯齿
        // Cleared before the type switch; an unknown deviceType falls back to the camera name and
        // image.
        deviceName = "";

        Logger.info("deviceType", "mIBindData.getRequestBindBase().deviceType: " + addDeviceActivity.getBindRequest().deviceType);
        //0 摄像头  1 灯  2 插座  3 基站  4 电池摄像头
        if (addDeviceActivity.getBindRequest().deviceType == 0) {
            deviceName = AppContextHolder.getInstance().getContext().getResources().getString(R.string.camera);
            stepImageId = R.drawable.wifi_conect_ap_ipc;
        } else if (addDeviceActivity.getBindRequest().deviceType == 1) {
            deviceName = AppContextHolder.getInstance().getContext().getResources().getString(R.string.lamp);
            stepImageId = R.drawable.wifi_conect_ap_iot;
        } else if (addDeviceActivity.getBindRequest().deviceType == 2) {
            deviceName = AppContextHolder.getInstance().getContext().getResources().getString(R.string.socket);
            stepImageId = R.drawable.wifi_conect_ap_iot;
        } else if (addDeviceActivity.getBindRequest().deviceType == 3) {
            deviceName = AppContextHolder.getInstance().getContext().getResources().getString(R.string.smart_base_station);
            stepImageId = R.drawable.wifi_conect_ap_base_station;
            Logger.info("deviceType", "BASE_STATION step1_img_id: " + stepImageId);
        } else if (addDeviceActivity.getBindRequest().deviceType == 4) {
            deviceName = AppContextHolder.getInstance().getContext().getResources().getString(R.string.smart_battery_ipc);
            stepImageId = R.drawable.wifi_conect_ap_battery_ipc;
            Logger.info("deviceType", "BASE_STATION step1_img_id: " + stepImageId);
        } else {
            deviceName = AppContextHolder.getInstance().getContext().getResources().getString(R.string.camera);
            stepImageId = R.drawable.wifi_conect_ap_ipc;
        }

        Logger.info("deviceType", "step1_img_id: " + stepImageId);

        // The chosen device name is filled into the format strings here, and the help link passes
        // the same name to BindApSelectHelpActivity.
        views.tvConnectWifi.setText(String.format(AppContextHolder.getInstance().getContext().getString(R.string.connect_to_your_camera_wifi), deviceName));
        views.tvStep1.setText("1."+String.format(AppContextHolder.getInstance().getContext().getResources().getString(R.string.step1_open_phone_setting_and_connect_to_camera_wifi), deviceName));
        views.tvStep2.setText("2."+String.format(AppContextHolder.getInstance().getContext().getResources().getString(R.string.step2_connected_suc_and_go_back_app),getResources().getString(R.string.app_name)));
        views.imgStep1.setImageResource(stepImageId);
    }

    //==============================生命周期===========================================

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        views = new ViewHolder();
        views.bindViews(view);
        wifiInfo = new DeviceHelper(activity);
        Logger.info("TAG", "onViewCreated_threadState: " + threadState);
        initStepViews();
        initClickListeners();
        Logger.logFormat("bindApSelect2Fragment mApModeType: %d", apModeType);
        if (apModeType == 1) {
            apReceiver = new ApConnectReceiver();
            WifiUtils.registerWifiReceiver(activity, apReceiver);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            addDeviceActivity = (AddDeviceDataSource) activity;
            stepNavigator = (AddDeviceNavigator) activity;
            if (addDeviceActivity.getBindRequest().bindWay == 1) {
                apModeType = 1;
            } else if (addDeviceActivity.getBindRequest().bindWay == 6) {
                apModeType = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        threadState = 1;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ap_select, container, false);
    }

    @Override
    public void onDestroy() {
        try {
            if (apModeType == 1) {
                if (apReceiver != null) {
                    activity.unregisterReceiver(apReceiver);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("BindApSelect2Fragment", "onActivityResult:BindAp");
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            maxRetries = 8;
            retryCount = 0;
        }

        if (apModeType == 1) {
            String ssid = wifiInfo.getSsid();
            if (SsidMatcher.isKnownDevicePrefix(ssid)) {
                Logger.debug("ApConnectReceiver", "ssid:" + ssid);
                FetchTask.submit(serverCheckThread);
            }
        } else if (apModeType == 2) {
            FetchTask.submit(serverCheckThread);
        }
    }

    //AP配对模式下监听手机连接WIFI的广播
    class ApConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("BindApSelectFragment2 ApConnectReceiver", "action:" + action);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean connected = mWifi.isConnected();
                if (mWifi.isConnected()) {
                    String ssid = wifiInfo.getSsid();
                    if (SsidMatcher.isKnownDevicePrefix(ssid)) {
                        Logger.debug("ApConnectReceiver", "ssid:" + ssid);
                        context.unregisterReceiver(this);
                        Intent bindProIntent = new Intent(activity, BindProcessActivity.class);
                        bindProIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        bindProIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(bindProIntent);
                    }
                }
            }
        }
    }

    /**
     * Workers call this, so it posts to the UI thread; it closes loading, advances the navigator
     * and marks the state 3.
     */
    public void goToNextStep() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.closeLoading();
                stepNavigator.next();
                threadState = 3;
            }
        });
    }

    /**
     * Builds a title-less dialog from a custom text view, with one confirm button that dismisses
     * it.
     */
    private void showMobileDataTip() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final PwInfoDialog dialog = new PwInfoDialog(activity);
                dialog.hideTitle();
                View v = LayoutInflater.from(activity).inflate(R.layout.item_textview, null);
                TextView tv = (TextView) v.findViewById(R.id.tv_content);
                tv.setText(R.string.can_not_connect_ap_please_close_mobile_data);
                dialog.setCustomContent(v);
                dialog.showSingleButton();
                dialog.setContentTextSize(15);
                dialog.setPositiveButton(R.string.confirm, new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

}
