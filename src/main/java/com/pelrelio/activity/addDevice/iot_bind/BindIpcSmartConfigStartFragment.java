/*
 * Runs the camera Wi-Fi provisioning screen: it starts the binder manager sending the SSID and
 * password, shows a two-phase countdown on a reversed round progress bar, and finishes the host
 * activity with a result code once binding succeeds, fails or is abandoned. Timer ticks, Wi-Fi
 * broadcasts and binder callbacks all post messages to MainHandler, which does the UI work on one
 * looper. The shared sendWorkDone flag chooses which timer stopTimers and resumeTimers act on, and
 * every dialog pauses the binder and timers, then resumes them unless the user quit. After a
 * successful add, the device version is loaded, a rename dialog is offered, encryption may be set,
 * and only then is MSG_BIND_DONE or MSG_BIND_DONE_UNION sent.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceDataSource;
import com.pelrelio.activity.addDevice.AddDeviceNavigator;
import com.pelrelio.activity.addDevice.AddDeviceSetPswActivity;
import com.pelrelio.activity.addDevice.BoundDeviceInfo;
import com.pelrelio.activity.addDevice.WifiStateBroadcastReciever;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceConfigFailuredActivity;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.ResultChecker;
import com.pelrelio.myutil.TimezoneUtils;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.dialog.RenameDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.model.XmTimezone;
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
import logging.Logger;
import prefs.PrefsStore;
import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;
import app.task.FetchTask;
import timer.CountdownTimer;
import util.ActivityUtils;
import util.StringUtils;
import util.ToastUtil;
import app.wifi2.WifiConnector;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public class BindIpcSmartConfigStartFragment extends BaseFragment {

    private static final String TAG = "BindIpcSmartConfigStartFragmentTAG";

    /**
     * Message codes handled by MainHandler; the arg2 values 9 and 10 on progress messages are a
     * separate tag that tells the send-phase and wait-phase timers apart.
     */
    private static final int MSG_WIFI_CHANGED = 0;
    private static final int MSG_CONFIG_TIME_OUT = 1;
    private static final int MSG_UPDATE_PROGRESS = 3;
    private static final int MSG_SMATRLINK_ERROR = 4;
    private static final int MSG_SET_PSW = 5;
    private static final int MSG_ADD_BY_OTHER = 7;
    private static final int MSG_SET_DONE = 8;
    private static final int MSG_BIND_DONE = 11;
    private static final int MSG_BIND_DONE_UNION = 12;

    private Button nextButton;
    private TextView tipView;
    private IXmBinderManager iXmBinderManager;
    private WifiStateBroadcastReciever wifiReceiver;
    private PwInfoDialog wifiChangedDialog;
    private PwRoundProgressBar progressBar;
    private CountdownTimer setTimer;
    private CountdownTimer configureTimer;
    //任务发送完成标志
    private boolean sendWorkDone = false;
    //是否是重连摄像机
    private boolean reconnecting = false;
    /**
     * Device registry from MonitorRegistry; in this code it is read only in initViews to take the
     * devices snapshot.
     */
    private DeviceController devMonitor;
    /**
     * Snapshot of the known devices, taken once in initViews and searched by findCameraId, so
     * devices added after that moment are not found.
     */
    private List<MdXmDevice> devices;
    /**
     * Set by onStop so that onStart resumes work only after a real stop, and not on the first
     * start that follows onViewCreated.
     */
    private boolean stoppedBefore = false;
    /**
     * True for a local account; such accounts only push Wi-Fi settings with beginJustConfigWifi
     * and then go to the wired tip page instead of waiting for the device to bind.
     */
    private boolean localDevice;
    /**
     * Built during field initialisation, so a default Handler is tied to the looper of the thread
     * that constructs the fragment; sendStep and both timers deliver through it.
     */
    private Handler handler4 = new MainHandler(this);
    /**
     * Starts at 0 and counts version-request retries across the whole screen; VersionCallback
     * compares it with maxRetry.
     */
    int retryCount;
    int maxRetry = 3; //版本号重试次数
    private int retryLimit = 3;
    /**
     * Shared guard for addedBySelf and addedSuccess, so whichever callback arrives first handles
     * the success and any later success callback is ignored.
     */
    private boolean addedHandled = false;
    /**
     * Set once a success path has called exitAllWork, so onStop and onStart no longer pause or
     * continue a binder that has already ended.
     */
    private boolean binderExited = false;
    private BindListener bindListener = new BindListener();
    /**
     * Start of provisioning; addedSuccess compares the current time with it to report adds that
     * take 10 s or more.
     */
    private long startTime = 0L;
    /**
     * Tick counter shared by both timers; SetTimer's constructor and startConfigureWait reset it
     * to 0 before each phase.
     */
    private int progress = 0;
    /**
     * Set when the back dialog's quit button is pressed, so the dialog's dismiss listener does not
     * resume work that is being torn down.
     */
    private boolean quitRequested = false;
    /**
     * Same role as quitRequested, but for the failure dialog.
     */
    private boolean quitConfirmed = false;
    /**
     * Country policy for the login country, used by checkCountry when the binder reports error
     * 500010.
     */
    private CloudConfig countryPolicy;

    /**
     * Both references are the host activity, cast in onAttach; the host must implement both
     * interfaces, because onViewCreated reads the bind info from addDeviceHost.
     */
    AddDeviceDataSource addDeviceHost;
    AddDeviceNavigator addDeviceListener;

    public static BindIpcSmartConfigStartFragment newInstance() {
        return new BindIpcSmartConfigStartFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a current account the activity is closed before initViews runs, so views, timers
        // and the receiver stay null; onDestroy tolerates that through its try block and null
        // checks.
        if (xmSystem.xmGetCurAccount() == null) {
            activity.finish();
            return;
        }

        String keyCountry = xmSystem.xmGetUserLoginCountry();
        if (TextUtils.isEmpty(keyCountry)) {
            // An empty login country falls back to "CN" when the cloud config is looked up.
            keyCountry = "CN";
        }

        countryPolicy = CloudConfigManager.getInstance(getContext(), keyCountry);
        localDevice = xmSystem.xmGetCurAccount().isLocal();
        initViews();
        // Must come after initViews, which creates the receiver.
        wifiReceiver.register();
        //配网埋点
        ModuleManager.startModule(ModuleType.AddDev, new StringPair("bindbegin", ""));
        startTime = System.currentTimeMillis();
        reconnecting = app.isReconnecting();
        // When reconnecting, a device filter is installed that compares every reported mac with
        // the saved reconnect uuid.
        if (reconnecting) {
            if (iXmBinderManager != null) {
                iXmBinderManager.setDeviceFilter(new IDeviceBindFilter() {
                    @Override
                    public boolean filter(String mac) {
                        String uuid = app.getReconnectUuid();
                        // Returns true for any mac that differs from the reconnect uuid, and for
                        // every mac when no uuid is saved; it returns false only on an exact
                        // match.
                        if (TextUtils.isEmpty(uuid) || !mac.equals(uuid)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        }
        XmBindInfo bindInfo = addDeviceHost.getData();
        if (iXmBinderManager != null && !localDevice) {
            // origLen is the password length in bytes in the platform default charset (UTF-8 on
            // Android), not in characters; an empty or null password is replaced with "" and
            // counts as 0.
            int origLen = 0;
            if (!TextUtils.isEmpty(bindInfo.password)) {
                origLen = bindInfo.password.getBytes().length;
            } else {
                bindInfo.password = "";
            }
            // Bind type 3 always uses the QR-code link, whatever the password length.
            if (bindInfo.getIpc_bind_type() == 3) {
                iXmBinderManager.beginWork(getContext(), bindInfo.ssid, bindInfo.password, XmLinkType.Scan_QR_Code);
            } else {

                // Passwords over 40 bytes use SmartLink and all others use MixLink; for example,
                // 41 ASCII characters give SmartLink, while 14 three-byte UTF-8 characters (42
                // bytes) also give SmartLink despite having only 14 characters.
                if (origLen > 40) {
                    iXmBinderManager.beginWork(getContext(), bindInfo.ssid, bindInfo.password, XmLinkType.SmartLink);
                } else {
                    iXmBinderManager.beginWork(getContext(), bindInfo.ssid, bindInfo.password, XmLinkType.MixLink);
                }
            }
        } else if (iXmBinderManager != null && localDevice) {
            iXmBinderManager.beginJustConfigWifi(getContext(), bindInfo.ssid, bindInfo.password);
        }
        // Starts the send phase; each tick of SetTimer counts progress up toward 50.
        setTimer.start(1000L, true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that implements neither interface leaves both fields null after the caught
        // exception.
        try {
            addDeviceHost  = (AddDeviceDataSource) activity;
            addDeviceListener = (AddDeviceNavigator) activity;
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_add_device_config_and_search, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        // The receiver may be null or unregistered if onViewCreated returned early, so any
        // exception here is swallowed.
        try {
            wifiReceiver.unregister();
        } catch (Exception e) {

        }
        // Ends all binder work and removes the listener and filter, so the binder manager no
        // longer calls back into this fragment after it is destroyed.
        if (iXmBinderManager != null) {
            iXmBinderManager.exitAllWork();
            iXmBinderManager.setOnBindListener(null);
            iXmBinderManager.setDeviceFilter(null);
        }
        stopTimers();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Resumes only after a previous onStop paused the work, and only while no success path has
        // exited the binder; the first onStart is skipped because onViewCreated already began the
        // work.
        if (iXmBinderManager != null && !binderExited && stoppedBefore) {
            iXmBinderManager.continueWork();
            resumeTimers();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Pauses sending and freezes the current phase's countdown while the fragment is not
        // visible.
        if (iXmBinderManager != null && !binderExited) {
            stoppedBefore = true;
            iXmBinderManager.pauseWork();
            stopTimers();
        }
        super.onStop();
    }
    private void initViews() {
        TextView title = (TextView) findViewById2(R.id.tv_bar_title);
        title.setText(R.string.add_device_set_camera);
        tipView = (TextView) findViewById2(R.id.add_device_config_tip);
        nextButton = (Button) findViewById2(R.id.btn_dingdong_next);
        // The next button jumps straight to the end of the send phase; local accounts see it at
        // once, while other accounts see it only from tick 30 of SetTimer.
        nextButton.setOnClickListener(this);
        if (localDevice) {
            nextButton.setVisibility(View.VISIBLE);
        }
        TextView mFailText = (TextView) findViewById2(R.id.add_device_heard_fail);
        mFailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mFailText.setOnClickListener(this);
        findViewById2(R.id.btn_bar_back).setOnClickListener(this);
        progressBar = (PwRoundProgressBar) findViewById2(R.id.add_device_config_progress);
        // The bar starts full and is reversed, and each timer tick sets it to the remaining count,
        // so it drains from 50 to 0 in the send phase and then from 70 to 0 in the wait phase.
        progressBar.setMax(50);
        progressBar.setProgress(50);
        progressBar.setReverse(true);
        wifiReceiver = new WifiStateBroadcastReciever(getContext());
        wifiReceiver.setCallback(new WifiStateListener());
        // The binder listener is attached here, before onViewCreated calls beginWork, so no early
        // callback is lost.
        iXmBinderManager = xmSystem.xmGetBinderManager();
        iXmBinderManager.setOnBindListener(bindListener);
        // SetTimer's constructor also resets progress to 0.
        setTimer = new SetTimer();
        configureTimer = new ConfigureTimer();

        // Non-cancelable dialog, shown by MSG_WIFI_CHANGED; its only button finishes the host with
        // result 3.
        wifiChangedDialog = new PwInfoDialog(getContext());
        wifiChangedDialog.setCancelable(false);
        wifiChangedDialog.clearButtons();
        wifiChangedDialog.setTitleText(R.string.add_device_wifi_changed);
        wifiChangedDialog.setPositiveButton(null, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                activity.setResult(3);
                activity.finish();
                activity.applyEnterTransition();
            }
        });

        devMonitor = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (devMonitor != null) {
            devices = devMonitor.getAllDevices();
        }
    }
    private void showBackDialog() {
        // Reset on every opening so that a quit from an earlier back dialog does not block
        // resuming this time.
        quitRequested = false;
        stopTimers();
        if (iXmBinderManager != null) {
            iXmBinderManager.pauseWork();
        }
        PwInfoDialog dialog = new PwInfoDialog(getContext());
        // Dismissal after Continue, or any dismissal without Quit, resumes the binder and the
        // current phase timer.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!quitRequested) {
                    if (iXmBinderManager != null) {
                        iXmBinderManager.continueWork();
                    }
                    resumeTimers();
                }
            }
        });
        dialog.setPositiveButton(AppContextHolder.getInstance().getContext().getResources().getString(R.string.add_device_quit), new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                // Set before the dismiss listener runs, so quitting does not resume anything.
                quitRequested = true;
                activity.showLoading();
                // exitAllWork runs on a worker thread behind a loading indicator; setResult(6) and
                // finish are posted back to the main handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (iXmBinderManager != null) {
                            iXmBinderManager.exitAllWork();
                        }

                        activity.closeLoading();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.setResult(6);
                                activity.finish();
                            }
                        });
                    }
                }).start();
            }
        });
        dialog.setNegativeButton(AppContextHolder.getInstance().getContext().getResources().getString(R.string.add_device_continue), new DialogCancelListener() {
            @Override
            public void onCancel() {
                resumeTimers();
            }
        });
        dialog.setTitleText(R.string.add_device_config_back);
        // The dialog is shown only while the host activity is still alive.
        if (!activity.isActivityDestroyed()) {
            dialog.show();
        }
    }

    /**
     * Used only for local accounts when the send phase ends: it stops all binder work and the send
     * timer, then opens the wired tip page under request code 8, which onActivityResult handles.
     */
    private void openWiredTip() {
        if (iXmBinderManager != null) {
            iXmBinderManager.exitAllWork();
        }
        if (setTimer != null) {
            setTimer.stop();
        }
        Intent wiredTip = new Intent(getContext(), AddDeviceByWiredTipActivity.class);
        startActivityForResult(wiredTip, 8);
    }

    private class SetTimer extends CountdownTimer {

        public SetTimer() {
            super(true, "BindIpcSmartConfigStartSetTimer");
            progress = 0;
        }

        @Override
        public void onTick() {
            // Worked example: the first tick gives arg1 = 49, tick 30 gives 20 and makes the next
            // button visible, and tick 50 gives 0, stops the timer and sends MSG_SET_DONE.
            progress++;
            Message message = handler4.obtainMessage();
            message.what = MSG_UPDATE_PROGRESS;
            message.arg1 = 50 - progress;
            // Tag 9 marks a send-phase message, so MainHandler can drop any that are still queued
            // after sendWorkDone becomes true.
            message.arg2 = 9;
            handler4.sendMessage(message);
            if (progress >= 30) {
                // The button change is posted to the handler rather than made directly, so it runs
                // on the handler's looper; it is posted again on every tick from 30 onward.
                handler4.post(new Runnable() {
                    @Override
                    public void run() {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                });
            }
            if (progress >= 50) {
                setTimer.stop();
                handler4.sendEmptyMessage(MSG_SET_DONE);
            }
        }
    }

    /**
     * Moves from the send phase to the wait phase on a worker thread, because exitSendWork is
     * called there with a loading indicator shown.
     */
    private void startConfigureWait() {
        activity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //停止发送
                sendWorkDone = true;
                // Setting sendWorkDone before this makes stopTimers and resumeTimers act on
                // configureTimer from now on.
                iXmBinderManager.exitSendWork();
                setTimer.stop();
                activity.closeLoading();
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Drops progress messages still queued from the send phase, hides the next
                        // button and refills the bar to the new maximum of 70 before the wait
                        // timer counts it down.
                        handler4.removeMessages(MSG_UPDATE_PROGRESS);
                        nextButton.setVisibility(View.GONE);
                        progressBar.setMax(70);
                        progressBar.setProgress(70);
                        progress = 0;
                    }
                });
                // Started from the worker thread; progress is reset to 0 in the runnable posted
                // just before.
                configureTimer.start(1000L, true);
            }
        }).start();
    }

    private void openFailedPage() {
        // Sends the WifiConnector event first, then shows the failure page and finishes the host
        // with result 2.
        WifiConnector.postEvent(getContext());
        Intent intent = new Intent(getContext(), AddDeviceConfigFailuredActivity.class);

        startActivity(intent);
        activity.setResult(2);
        activity.finish();
    }

    /**
     * Opened from the "heard fail" link: it pauses the binder and the current timer, and on Quit
     * ends all work and finishes with result 7.
     */
    private void showFailureDialog() {
        if (iXmBinderManager != null) {
            iXmBinderManager.pauseWork();
        }
        stopTimers();

        PwInfoDialog dialog = new PwInfoDialog(getContext());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // quitConfirmed keeps this dismiss listener from resuming after the user chose
                // Quit.
                if (!quitConfirmed) {
                    if (iXmBinderManager != null) {
                        iXmBinderManager.continueWork();
                    }
                    resumeTimers();
                }
            }
        });
        dialog.setPositiveButton(AppContextHolder.getInstance().getContext().getResources().getString(R.string.add_device_quit), new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                activity.setResult(7);
                if (iXmBinderManager != null) {
                    iXmBinderManager.exitAllWork();
                }
                quitConfirmed = true;
                activity.finish();
            }
        });
        dialog.setNegativeButton(R.string.add_device_continue, new DialogCancelListener() {
            @Override
            public void onCancel() {
                if (iXmBinderManager != null) {
                    iXmBinderManager.continueWork();
                }
                resumeTimers();
            }
        });
        dialog.setTitleText(R.string.add_device_config_back);
        dialog.show();
    }

    private class ConfigureTimer extends CountdownTimer {

        public ConfigureTimer() {
            super(true, "BindIpcSmartConfigStartConfigureTimer");
        }

        @Override
        public void onTick() {
            // Wait-phase countdown: tick 1 sends arg1 = 69 with tag 10, and tick 70 sends 0, stops
            // the timer and posts MSG_CONFIG_TIME_OUT.
            progress++;
            Message message = handler4.obtainMessage();
            message.what = MSG_UPDATE_PROGRESS;
            message.arg1 = 70 - progress;
            message.arg2 = 10;
            handler4.sendMessage(message);

            if (progress >= 70) {
                configureTimer.stop();
                handler4.sendEmptyMessage(MSG_CONFIG_TIME_OUT);
            }
        }
    }

    private class WifiStateListener implements WifiStateBroadcastReciever.WifiStateCallback {

        @Override
        public void onWifiStateChanged(boolean enabled) {
            Logger.log(TAG, "onWifiEnableChanged:" + enabled);
            // Disabling Wi-Fi and losing the connection both queue MSG_WIFI_CHANGED, but only
            // while the Wi-Fi changed dialog is not already on screen.
            if (!enabled && !wifiChangedDialog.isShowing()) {
                Message message = handler4.obtainMessage();
                message.what = MSG_WIFI_CHANGED;
                handler4.sendMessage(message);
            }
        }

        @Override
        public void onWifiConnectionChanged(boolean connected) {
            Logger.log(TAG, "onWifiConnectivityChanged:" + connected);
            if (!connected && !wifiChangedDialog.isShowing()) {
                Message message = handler4.obtainMessage();
                message.what = MSG_WIFI_CHANGED;
                handler4.sendMessage(message);
            }
        }
    }

    /**
     * With showBack, Confirm tries to open the given URL and Cancel opens the failure page;
     * without it, the only button opens the failure page.
     */
    final void showManufacturerError(boolean showBack, final String url, final String uuid) {
        PwInfoDialog dialog = new PwInfoDialog(getContext());
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.add_device_err_manufacturer));
        if (showBack) {
            dialog.setPositiveButton(R.string.confirm, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    // When no app can open the URL, the host is still finished with result 6.
                    if (!tryOpenUrl(url)) {
                        activity.setResult(6);
                        activity.finish();
                    }
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogCancelListener() {
                @Override
                public void onCancel() {
                    openFailedPage();
                }
            });
        } else {
            dialog.clearButtons();
            dialog.setPositiveButton(R.string.confirm, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    openFailedPage();
                }
            });
        }
        dialog.show();
    }
    private boolean tryOpenUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The URL is opened only when ActivityUtils.canHandleIntent reports a handler; the host
        // then finishes with result 6 and true is returned.
        if (ActivityUtils.canHandleIntent(getContext(), intent)) {
            activity.startActivity(intent);
            activity.setResult(6);
            activity.finish();
            return true;
        }
        return false;
    }

    private void stopTimers() {
        // Both timers must exist, since initViews creates them; sendWorkDone picks the send-phase
        // timer before the switch and the wait-phase timer after it.
        if (setTimer != null && configureTimer != null) {
            if (!sendWorkDone) {
                setTimer.stop();
            } else {
                configureTimer.stop();
            }
        }
    }

    private void resumeTimers() {
        if (setTimer != null && configureTimer != null) {
            // Restarts the current phase with the same 1000L argument used for the first start;
            // progress is not reset, so the countdown continues from where it stopped.
            if (!sendWorkDone) {
                setTimer.start(1000L, true);
            } else {
                configureTimer.start(1000L, true);
            }
        }
    }

    /**
     * Holds the fragment only weakly, so messages still queued do not keep a destroyed fragment in
     * memory; each message is dropped once the fragment is collected.
     */
    private static class MainHandler extends Handler {
        WeakReference<BindIpcSmartConfigStartFragment> fragmentRef;

        MainHandler(BindIpcSmartConfigStartFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    //发送完成后忽略设置计时器的进度
                    if (msg.arg2 == 9 && fragmentRef.get().sendWorkDone) {
                        break;
                    }
                    fragmentRef.get().progressBar.setProgress(msg.arg1);
                    break;
                case MSG_WIFI_CHANGED:
                    // Losing Wi-Fi pauses the binder and the current timer before the blocking
                    // dialog is shown.
                    fragmentRef.get().iXmBinderManager.pauseWork();
                    fragmentRef.get().stopTimers();
                    fragmentRef.get().wifiChangedDialog.show();
                    break;
                case MSG_SET_DONE:
                    // The end of the send phase, or a press on next, leads local accounts to the
                    // wired tip page and all others to the wait phase.
                    if (fragmentRef.get().localDevice) {
                        fragmentRef.get().openWiredTip();
                    } else {
                        fragmentRef.get().startConfigureWait();
                    }
                    break;
                case MSG_CONFIG_TIME_OUT:
                    // The wait phase ran out: the failure page is started for result with request
                    // code 0, the host finishes with result 2, and the add is reported as out of
                    // time.
                    Toast.makeText(fragmentRef.get().activity, R.string.add_device_failured, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(fragmentRef.get().activity, AddDeviceConfigFailuredActivity.class);
                    fragmentRef.get().startActivityForResult(intent, 0);
                    fragmentRef.get().activity.setResult(2);
                    fragmentRef.get().activity.finish();
                    fragmentRef.get().activity.applyExitTransition();
                    ModuleManager.finishOutOfTime(ModuleType.AddDev, true);
                    break;
                case MSG_SMATRLINK_ERROR:
                    Toast.makeText(fragmentRef.get().activity, R.string.add_device_failured, Toast.LENGTH_SHORT).show();
                    Intent intent1 = new Intent(fragmentRef.get().activity, AddDeviceConfigFailuredActivity.class);
                    fragmentRef.get().activity.startActivity(intent1);
                    fragmentRef.get().activity.finish();
                    fragmentRef.get().activity.applyExitTransition();
                    break;
                // msg.obj must be Serializable; it is passed to the set-password page under the
                // key "xmdevice" before the host finishes with result 1.
                case MSG_SET_PSW:
                    Intent intent2 = new Intent(fragmentRef.get().activity, AddDeviceSetPswActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("xmdevice", (Serializable) msg.obj);
                    intent2.putExtras(bundle);
                    fragmentRef.get().activity.startActivity(intent2);
                    fragmentRef.get().activity.setResult(1);
                    fragmentRef.get().activity.finish();
                    fragmentRef.get().activity.applyExitTransition();
                    break;
                case MSG_ADD_BY_OTHER:
                    fragmentRef.get().showBoundByOther((BoundDeviceInfo) msg.obj);
                    break;
                case MSG_BIND_DONE:
                    fragmentRef.get().activity.setResult(1);
                    fragmentRef.get().activity.finish();
                    fragmentRef.get().activity.applyEnterTransition();
                    break;
                // msg.obj holds the camera id, boxed by sendStep and unboxed by the cast to int;
                // it is sent to GotoUnionActivity together with the isFromAddFinish flag.
                case MSG_BIND_DONE_UNION:
                    fragmentRef.get().activity.setResult(1);
                    fragmentRef.get().activity.finish();
                    Intent intent4 = new Intent(fragmentRef.get().activity, GotoUnionActivity.class);
                    intent4.putExtra("isFromAddFinish",true);
                    intent4.putExtra("device_camera_id",(int)msg.obj);
                    fragmentRef.get().activity.startActivity(intent4);
                    fragmentRef.get().activity.applyEnterTransition();
                    break;
            }
        }
    }

    public class BindListener implements OnXmBindListener {

        @Override
        public void addedByOther(String uuid, String model) {
            Logger.log(TAG, "PwAddDevListener addedByOther:" + uuid);
            if (iXmBinderManager != null) {
                iXmBinderManager.pauseWork();
            }
            stopTimers();
            sendStep(MSG_ADD_BY_OTHER, new BoundDeviceInfo(uuid, model));
        }

        @Override
        public void addedBySelf(String uuid, String msg) {
            Logger.log(TAG, "PwAddDevListener addedBySelf:" + uuid);
            // Only the first success callback continues; the work itself is posted to handler4 so
            // that it runs on that handler's looper.
            if (addedHandled) {
                return;
            }
            addedHandled = true;
            WifiConnector.postEvent(getContext());
            handler4.post(new Runnable() {
                @Override
                public void run() {
                    if (iXmBinderManager != null) {
                        iXmBinderManager.exitAllWork();
                        binderExited = true;
                    }
                    stopTimers();
                    // When not reconnecting, this path shows the success toast and finishes at
                    // once, without any version or rename step.
                    if (!reconnecting) {
                        ToastUtil.showToastInfo(getContext(), R.string.reconnect_camera_suc);
                        sendStep(MSG_BIND_DONE, null);
                    } else {
                        // A result of 0 means the uuid is not in the devices snapshot, which leads
                        // to a direct finish.
                        int cameraID = findCameraId(uuid);
                        if (cameraID != 0) {
                            XmDevice xmDevice = xmSystem.xmFindDevice(findCameraId(uuid));
                            if (xmDevice != null) {
                                loadDeviceVersion(xmDevice);
                            } else {
                                // The id is known but xmFindDevice returns no device, so the
                                // rename dialog is offered without the encryption step.
                                showRenameDialog(cameraID, false, false);
                            }
                        } else {
                            ToastUtil.showToastInfo(getContext(), R.string.reconnect_camera_suc);
                            sendStep(MSG_BIND_DONE, null);
                        }
                    }

                }
            });
        }

        @Override
        public void addErr(String uuid, XmErrInfo errInfo) {
            Logger.log(TAG, "PwAddDevListener addErr:" + uuid);
            //Err 500010代表国家政策限制
            if (errInfo.errCode == 500010) {
                handler4.post(new Runnable() {
                    @Override
                    public void run() {
                        if (iXmBinderManager != null) {
                            iXmBinderManager.exitAllWork();
                        }
                        stopTimers();
                        // Sending stops before the country policy decides which manufacturer-error
                        // dialog appears.
                        checkCountry(uuid);
                    }
                });
            }
        }

        @Override
        public void onDevConnectMgrErr(String uuid) {
            Logger.log(TAG, "PwAddDevListener onDevConnectMgrErr:" + uuid);
            // Only a toast is shown; the binder work and the timers keep running.
            ToastUtil.showToastInfo(getContext(), R.string.add_failed);
        }

        @Override
        public void addedSuccess(final XmDevice device) {
            Logger.log(TAG, "PwAddDevListener addedSuccess");
            if (addedHandled) {
                return;
            }
            addedHandled = true;
            WifiConnector.postEvent(getContext());
            if (iXmBinderManager != null) {
                iXmBinderManager.exitAllWork();
                binderExited = true;
            }
            stopTimers();
            // Example: a success 12 s after startTime reports the add as out of time with false,
            // while one after 8 s reports nothing here.
            if (System.currentTimeMillis() - startTime >= 10 * 1000) {
                ModuleManager.finishOutOfTime(ModuleType.AddDev, false);
            }
            final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
            if (infoManager != null) {
                // Clears cached states so that later requests for this camera fetch fresh data.
                infoManager.xmResetCacheStates();
            }
            // A reconnect only needs a new LAN search before finishing; the timezone, cloud,
            // version and brightness steps are skipped.
            if (reconnecting) {
                DeviceController monitor = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
                if (monitor != null) {
                    monitor.searchLanDevices();
                }
                sendStep(MSG_BIND_DONE, null);
                ToastUtil.showToast(getContext(), R.string.reconnect_camera_suc);
                return;
            }
            syncTimezone(device);
            // The cloud info update waits 2 s on the main handler, while the timezone sync waits 4
            // s on its own worker.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (infoManager != null) {
                        infoManager.updateCloudInfoBackGround(device);
                    }
                }
            }, 2000);
            loadDeviceVersion(device);
            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, device.getmCameraId())) {
                // Cameras with the Brightness_A feature get their brightness set to 0; the result
                // of that call is ignored.
                setBrightness(device.getmCameraId(), 0);
            }
        }
    }

    private void setBrightness(int cameraID, int brightness) {
        // The app-side brightness is converted by XmLedBright.tranBrightnessApp2Ipc; the six-slot
        // values array carries that value in slot 0 and leaves the other slots 0.
        int ipcValue = XmLedBright.tranBrightnessApp2Ipc(brightness);
        XmLedBright ldb = new com.nordaren.core.model.XmLedBright();
        ldb.setMode(100);
        ldb.setValue(ipcValue);
        int[] value = new int[6];
        value[0] = ipcValue;
        ldb.setValues(value);
        xmSystem.xmGetInfoManager(cameraID).xmSetLmParam(ldb, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
            }
        });
    }

    /**
     * Sets encryption level 1, type 0 with empty strings; success, error and a missing info
     * manager all end the same way, so this step never stops the finish.
     */
    private void setEncryption(final boolean union, final int cameraId) {
        XmEncryption xmEncryption = new XmEncryption();
        xmEncryption.setLevel(1);
        xmEncryption.setType(0);
        IXmInfoManager iXmInfoManager = xmSystem.xmGetInfoManager(cameraId);
        if (iXmInfoManager != null) {
            iXmInfoManager.xmSetEncryptionInfo(xmEncryption, "", "", new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    activity.closeLoading();
                    if (union) {
                        sendStep(MSG_BIND_DONE_UNION, cameraId);
                        return;
                    }
                    sendStep(MSG_BIND_DONE, null);
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    activity.closeLoading();
                    if (union) {
                        sendStep(MSG_BIND_DONE_UNION, cameraId);
                        return;
                    }
                    sendStep(MSG_BIND_DONE, null);

                }
            });
        } else {
            if (union) {
                sendStep(MSG_BIND_DONE_UNION, cameraId);
                return;
            }
            sendStep(MSG_BIND_DONE, null);
        }
    }

    private void syncTimezone(final XmDevice device) {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 4 s on a FetchTask worker; an interrupt or any other exception is
                    // printed, and then no timezone is sent.
                    Thread.sleep(4000);
                    // The phone's zone is mapped to a zone type through XmTimezone.TimeZoneArrays;
                    // the outcome of the set call is ignored.
                    int myTimeZone = TimezoneUtils.getZoneType(XmTimezone.TimeZoneArrays);
                    final XmTimezone xmTimezone = new XmTimezone();
                    xmTimezone.setZoneType(myTimeZone);
                    xmSystem.xmGetInfoManager(device.getmCameraId()).xmSetTimezoneType(new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                        }

                        @Override
                        public void onErr(XmErrInfo errInfo) {
                        }
                    }, xmTimezone);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /*设备被第三方绑定，则继续之前的流程*/
    private void showBoundByOther(BoundDeviceInfo item) {
        PwInfoDialog dialog = new PwInfoDialog(getContext());
        dialog.setCancelable(false);

        String content = getString(R.string.add_device_bound_by_other);
        // The bound device id is appended directly to the localized message.
        content = content + item.deviceId;
        dialog.clearButtons();
        dialog.setMessage(content);
        dialog.setButton(R.string.add_device_quit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quit ends all work and finishes with result 5; the finish is posted to handler4.
                WifiConnector.postEvent(getContext());
                stopTimers();
                if (iXmBinderManager != null) {
                    iXmBinderManager.exitAllWork();
                }
                handler4.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.setResult(5);
                        activity.finish();
                    }
                });
            }
        });
        dialog.setPositiveButton(R.string.add_device_continue, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                // Continue undoes the pause made in addedByOther by restarting the current phase
                // timer and resuming the binder.
                resumeTimers();
                if (iXmBinderManager != null) {
                    iXmBinderManager.continueWork();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dingdong_next:
                // Routes through the handler, so a press on next behaves exactly like the send
                // timer reaching 50.
                sendStep(MSG_SET_DONE, null);
                break;
            case R.id.btn_bar_back:
                showBackDialog();
                break;
            case R.id.add_device_heard_fail:
                showFailureDialog();
                break;
            default:
                break;
        }
    }

    private void sendStep(int what, Object obj) {
        // Taking the message from handler4 means sendToTarget delivers it to MainHandler on
        // handler4's looper, so callers may be on worker threads.
        Message message = handler4.obtainMessage();
        message.what = what;
        message.obj = obj;
        message.sendToTarget();
    }

    /**
     * Cancelling, or confirming a blank name, skips the rename; either way finishSetup runs with
     * the same union and setEncryption flags.
     */
    final void showRenameDialog(final int cameraId, final boolean union, final boolean setEncryption) {
        final RenameDialog dialog = new RenameDialog(activity, "", cameraId);
        dialog.setListeners(new DialogCancelListener() {
            @Override
            public void onCancel() {
                finishSetup(setEncryption, union, cameraId);
            }
        }, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                String name = dialog.getInputName();
                // The name counts as blank when StringUtils.hasText rejects it.
                if (!StringUtils.hasText(name)) {
                    finishSetup(setEncryption, union, cameraId);
                    return;
                }
                renameDevice(cameraId, union, setEncryption, name);
            }
        });
        dialog.show();
    }

    /**
     * With setEncryption true, the finish waits for setEncryption's callback; otherwise
     * MSG_BIND_DONE_UNION carries the camera id, or MSG_BIND_DONE carries null.
     */
    private void finishSetup(boolean setEncryption, boolean union, int cameraId) {
        if (setEncryption) {
            setEncryption(union, cameraId);
        } else {
            if(union) {
                sendStep(MSG_BIND_DONE_UNION, cameraId);
            } else {
                sendStep(MSG_BIND_DONE, null);
            }
        }
    }

    private void renameDevice(final int cameraId, final boolean union, final boolean setEncryption, String name) {
        activity.showLoading();
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
        infoManager.xmModifyDeviceName(name, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                activity.closeLoading();
                finishSetup(setEncryption, union, cameraId);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                activity.closeLoading();
                // dispatchEvent may handle the error itself; only when it does not is the
                // rename-failed toast shown, and setup continues in both cases.
                if (!activity.dispatchEvent(errInfo.errId, errInfo.errCode)) {
                    ToastUtil.showToast(getContext(), R.string.rename_dev_fail);
                }
                finishSetup(setEncryption, union, cameraId);
            }
        });
    }

    private class CountryCallback implements CloudConfig.JumpCallback {

        private final String uuid;

        CountryCallback(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public void onResult(boolean showBack, String url, String golanguage) {
            activity.closeLoading();
            if (showBack) {
                // The saved policy country falls back to "CN"; for any other country the
                // golanguage value replaces the URL before the text check.
                String curBatchCountry = PrefsStore.getString(getContext(), "curkeyCountryPolitical");
                if (TextUtils.isEmpty(curBatchCountry)) {
                    curBatchCountry = "CN";
                }

                if(!curBatchCountry.equals("CN")) {
                    url = golanguage;
                }
                // Example: for a non-CN country with an empty golanguage, the dialog has no URL
                // option and leads only to the failure page.
                if (StringUtils.hasText(url)) {
                    final String finalUrl = url;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showManufacturerError(true, finalUrl, uuid);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showManufacturerError(false, "", uuid);
                        }
                    });
                }
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showManufacturerError(false, "", uuid);
                    }
                });
            }

        }

        @Override
        public void onError() {
            activity.closeLoading();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showManufacturerError(false, "", uuid);
                }
            });
        }
    }

    private void checkCountry(String uuid) {
        // The loading indicator is shown before the policy check; countryPolicy is set in
        // onViewCreated.
        activity.showLoading();
        if (countryPolicy == null) {
            return;
        }
        countryPolicy.checkJump(uuid, new CountryCallback(uuid));
    }

    /**
     * Scans the snapshot taken in initViews; if several entries match, the last one wins, and the
     * result is 0 when the list is null or empty or nothing matches.
     */
    private int findCameraId(String uuid) {
        int cameraID = 0;
        if (devices != null && devices.size() > 0) {
            for (MdXmDevice item : devices) {
                if (item.getDevInfo().getmUuid().equals(uuid)) {
                    cameraID = item.getDevInfo().getmCameraId();
                }
            }
        }
        return cameraID;
    }

    //判断是否要进行设置,加载设备版本信息
    private class VersionCallback implements OnXmListener<String> {

        private final XmDevice device;
        private final boolean union;

        VersionCallback(XmDevice device, boolean union) {
            this.device = device;
            this.union = union;
        }

        @Override
        public void onSuc(String myString) {
            activity.closeLoading();
            // When ResultChecker.check(0, ...) accepts the version string, the rename dialog skips
            // encryption; any other answer routes the finish through setEncryption.
            if (ResultChecker.check(0, myString)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showRenameDialog(device.getmCameraId(), union, false);
                    }
                });
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showRenameDialog(device.getmCameraId(), union, true);
                    }
                });
            }
        }

        @Override
        public void onErr(XmErrInfo errInfo) {
            // retryCount grows after each retry is posted, so errors seen at counts 0 to 3 retry
            // (four retries in all), and the fifth error falls back to the rename dialog with
            // encryption.
            if (retryCount <= maxRetry) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadDeviceVersion(device);
                        retryCount++;
                    }
                });
                return;
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.closeLoading();
                        showRenameDialog(device.getmCameraId(), union, true);
                    }
                });
            }
        }
    }

    /**
     * Marks devType 2 devices that have 360union but not zoom as union. Lens-rotate devices wait
     * 3 s on a worker thread first. The cached info manager is then dropped so the version
     * request uses a fresh one.
     */
    final void loadDeviceVersion(final XmDevice device) {
        // The loading indicator shown here is closed by VersionCallback.
        activity.showLoading();
        new Gson().toJson(device);
        boolean union = false;
        if (device.getmDevType() == 2) {
            if (!xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Zoom_Camera, device.getmCameraId()) && xmSystem.xmCheckFeature(XmFeatureAction.Feature_360union, device.getmCameraId())) {
                union = true;
            }
            if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, device.getmCameraId())) {
                final boolean finalUnion = union;
                FetchTask.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An interrupt only cuts the 3 s wait short; the version request is
                            // still sent from this worker thread.
                            Thread.sleep(3 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        requestCameraVersion(device, finalUnion);
                    }
                });
                return;
            }
        }
        requestCameraVersion(device, union);
    }

    private void requestCameraVersion(XmDevice device, boolean union) {
        // No request is sent if no info manager is returned.
        xmSystem.reMoveInfoManager(device.getmCameraId());
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
        if (infoManager != null) {
            infoManager.xmResetCacheStates();

            infoManager.xmGetCameraVersion(new VersionCallback(device, union));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child page returning result 1 makes this host finish with result 2, whatever the
        // request code.
        if (resultCode == 1) {
            activity.setResult(2);
            activity.finish();
        }

        // Request code 8 is the wired tip page: result 50 finishes the host without setting a
        // result, and 101 to 103 finish it with result 101.
        if (requestCode == 8) {
            switch (resultCode) {
                case 50: {
                    activity.finish();
                    break;
                }
                case 101:
                case 102:
                case 103: {
                    activity.setResult(101);
                    activity.finish();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
