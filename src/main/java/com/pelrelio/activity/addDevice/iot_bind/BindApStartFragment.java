/*
 * Runs the timed wait while a device joins through access-point binding. On view creation it
 * starts a once-a-second countdown and a background thread; the thread sends the host activity's
 * bind info, then polls each second for a device id stored under an MD5 key of user id and SSID.
 * When an id appears, the thread checks its bind state and either binds it and passes the id to
 * the navigator, or raises the failed dialog. The timer, the thread and the UI share the volatile
 * stopped flag. Failures go through the handler to the main thread, and a timeout that arrives
 * while the fragment is hidden is shown later in onResume.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceDataSource;
import com.pelrelio.activity.addDevice.AddDeviceNavigator;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.AppContextHolder;
import helpers.IpUtil;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.core.model.XmIotDevice;
import com.nordaren.core.sys.SdkRegistry;

import app.wifi.Md5Hash;

import java.lang.ref.WeakReference;

import timer.CountdownTimer;
import util.DeviceHelper;
import util.StringUtils;
import util.ToastUtil;

public class BindApStartFragment extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_ssid = "arg_ssid";
    private static final String ARG_type = "ARG_BindType";
    /**
     * Message codes for uiHandler: the first carries the remaining seconds in arg1, the second
     * opens the failed dialog.
     */
    private static final int MSG_Set_UI_CountTime = 1000;
    private static final int MSG_Misc_BindFailed = 1001;
    /**
     * Wait limit in seconds and also the progress ring's maximum, so the ring falls from 120 to 0
     * as elapsedSeconds climbs.
     */
    private int timeoutSeconds = 120;
    /**
     * Ticks since the last start; set back to 0 by the timer constructor, startBinding,
     * stopBinding and the timeout branch.
     */
    private int elapsedSeconds = 0;

    BindWaitViewHolder viewHolder;
    AddDeviceDataSource dataHost;
    String ssid;
    /**
     * Written by the polling thread when a device id is found, and later read on the main thread
     * by notifyBindSuccess.
     */
    String bindDeviceId;
    DeviceHelper bindHelper;
    AddDeviceNavigator navigator;
    BindWaitThread bindThread;
    private BindCountdownTimer timer;
    /**
     * Volatile because the main thread and the timer write it while the polling thread reads it;
     * once it is true, the loop exits at its next check.
     */
    private volatile boolean stopped;
    /**
     * Set on timeout before the failed message is sent; whichever of handleMessage or onResume
     * runs first clears it and shows the dialog, so the dialog appears once.
     */
    private volatile boolean bindFailedPending;
    /**
     * Read from the arguments; only 1 and 6 change the address in the bind info, and any other
     * value keeps what the host put there.
     */
    int bindType;

    /**
     * Created with the fragment, so it uses the looper of the thread that constructs the fragment.
     */
    private FragmentHandler uiHandler = new FragmentHandler(this);

    /**
     * Holds the fragment weakly so queued messages don't keep it alive after it is gone.
     */
    private static class FragmentHandler extends Handler{
        WeakReference<BindApStartFragment> fragmentRef = null;
        FragmentHandler(BindApStartFragment fragment){
            fragmentRef = new WeakReference<BindApStartFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the fragment is gone or hidden are dropped, not kept; a
            // timeout failure survives this only through bindFailedPending.
            if(fragmentRef.get()==null
                    || !fragmentRef.get().isVisible()){
                return;
            }
            switch (msg.what) {
                case MSG_Set_UI_CountTime:
                    int time = msg.arg1;
                    // arg1 is the remaining time, e.g. 120 - 5 = 115 after five ticks.
                    fragmentRef.get().viewHolder.progressBar.setProgress(time);
                    break;
                case MSG_Misc_BindFailed:
                    // Cleared first so that onResume does not open the same dialog again.
                    fragmentRef.get().bindFailedPending = false;
                    fragmentRef.get().showAddFailedDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs off the main thread because the send and the polling calls block; startBinding creates
     * a new one each time.
     */
    class BindWaitThread extends Thread {

        @Override
        public void run() {
            // The host's shared bind-info object, so the address and port set below stay in it
            // after this fragment is gone.
            XmBindInfo info = dataHost.getData();

            if (bindType == 1) {
                // the device is reached through the gateway of the current Wi-Fi
                WifiManager wifiManager = (WifiManager) getContext().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                // DhcpInfo.gateway is an IPv4 address packed into an int; intToIp turns it into
                // dotted text for bindIp.
                info.bindIpInt = dhcpInfo.gateway;
                info.bindIp = IpUtil.intToIp(info.bindIpInt);
                info.bindPort = 18002;
            } else if (bindType == 6) {
                // Fixed address and port for this type, stored both as an int and as text.
                info.bindIpInt = IpUtil.ipToInt("192.168.10.254");
                info.bindIp = "192.168.10.254";
                info.bindPort = 19002;
            }

            String bindIp = info.bindIp;
            // If the send fails, the wait is torn down and the connect-fail dialog closes the
            // activity on confirm.
            boolean sended = SdkRegistry.getInstance().sendApBindInfo(info);
            if(!sended){
                stopBinding();
                showConnectFailDialog();
                return;
            }
            // Built from the SSID inside the bind info, not from this fragment's ssid argument.
            String key = Md5Hash.md5WithId(info.userId, info.ssid);
            // Runs until timeout, quit, destroy or a handled result from tryBindDevice sets
            // stopped.
            while (!isStopped()) {
                String deviceId = xmSystem.xmGetIotUuidBykey(key);
                if (StringUtils.isNotEmpty(deviceId)) {
                    bindDeviceId = deviceId;
                    //trigger bind
                    if (tryBindDevice(deviceId)) {
                        stopBinding();
                        return;
                    }
                }
                // An interrupt is only logged and the loop goes on; only the stopped flag ends it.
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true when polling should end: after a successful bind, or for state 2 or any other
     * unhandled state, both of which also send the failed message. Returns false when the state or
     * the bind call comes back null, so the caller retries.
     */
    private boolean tryBindDevice(String deviceId) {
        XmIotBindState bindState = xmSystem.xmGetIotBindState(deviceId);
        if (bindState == null) {
            return false;
        }
        if (bindState.getBindState() == 0 || bindState.getBindState() == 1) {
            //ok, try bind it;
            XmIotDevice qrcode = xmSystem.xmBindIotDevice(bindDeviceId, deviceId);
            if (qrcode == null) {
                return false;
            }
            // A quit or timeout during the bind call skips the success navigation but still ends
            // the loop.
            if (isStopped()) {
                return true;
            }
            // post runs the Runnable directly, bypassing handleMessage's visibility check, so the
            // navigator is called even if the fragment is hidden.
            uiHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            notifyBindSuccess();
                        }
                    }
            );
            return true;
        } else if (bindState.getBindState() == 2) {
            // Still returns true below, so the wait loop stops; the failed dialog is raised here.
            uiHandler.sendEmptyMessage(MSG_Misc_BindFailed);
            ToastUtil.show(activity, "devise is already bind by others!");
        } else {
            // bindFailedPending stays false here, so only handleMessage, and only while the
            // fragment is visible, shows this dialog.
            uiHandler.sendEmptyMessage(MSG_Misc_BindFailed);
            ToastUtil.show(activity, "bind fail!");
        }

        return true;
    }

    /**
     * In BindProcessActivity this opens the rename dialog, which finishes the activity.
     */
    private void notifyBindSuccess() {
        navigator.selectWifi(bindDeviceId);
    }

    private class BindCountdownTimer extends CountdownTimer {

        public BindCountdownTimer() {
            super(true, "BindAPStartSetTimer");
            elapsedSeconds = 0;
        }

        @Override
        public void onTick() {
            // Stops itself once binding was stopped elsewhere, e.g. after a successful bind.
            if (isStopped()) {
                timer.stop();
                return;
            }
            int maxsecond = timeoutSeconds;
            elapsedSeconds += 1;
            Message touiMsg = uiHandler.obtainMessage();
            touiMsg.what = MSG_Set_UI_CountTime;
            // E.g. tick 120 sends 0, and the check below then trips the timeout.
            touiMsg.arg1 = maxsecond - elapsedSeconds;
            uiHandler.sendMessage(touiMsg);
            // Reaching the limit stops the polling thread and the timer and shows the failed
            // dialog once.
            if (elapsedSeconds >= maxsecond) {
                // Unlike stopBinding, this does not reset the ring, so it stays at 0 while the
                // dialog is shown.
                stopped = true;
                timer.stop();
                elapsedSeconds = 0;
                bindFailedPending = true;
                uiHandler.sendEmptyMessage(MSG_Misc_BindFailed);
            }
        }
    }

    /**
     * Confirming stops the wait and closes the whole activity, not just this step.
     */
    private void setupQuitListener() {
        viewHolder.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PwInfoDialog dialog = new PwInfoDialog(getContext());
                dialog.setMessage(R.string.sure_to_quit_the_distribution_network);
                dialog.setNegativeButton(R.string.cancel, new DialogCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });
                dialog.setPositiveButton(R.string.confirm, new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        stopBinding();
                        activity.finish();
                        activity.applyEnterTransition();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Cancel stops and closes the activity; try again stops and returns one step through
     * navigator.last.
     */
    private void showAddFailedDialog() {
        PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setMessage(R.string.add_failed);
        dialog.setNegativeButton(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                stopBinding();
                activity.finish();
            }
        });
        dialog.setPositiveButton(R.string.try_again, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                stopBinding();
                navigator.last();
            }
        });
        dialog.show();
    }

    /**
     * Caches views from the wait layout; bindViews must run before any other method.
     */
    private static class BindWaitViewHolder {
        public static final int layoutId = R.layout.iot_ap_bind_wait;

        private RelativeLayout titleBar;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private ImageButton moreButton;

        private PwRoundProgressBar progressBar;
        private TextView promptText;

        public void bindViews(View root) {
            titleBar = (RelativeLayout) root.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) root.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) root.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView) root.findViewById(R.id.tv_bar_title);
            moreButton = (ImageButton) root.findViewById(R.id.vMore);

            progressBar = (PwRoundProgressBar) root.findViewById(R.id.vProgress);
            promptText = (TextView) root.findViewById(R.id.vPrompt);
        }

        /**
         * Starts the ring full at max before the countdown lowers it.
         */
        public void setProgressMax(int max) {
            progressBar.setMax(max);
            progressBar.setProgress(max);
            progressBar.setReverse(true);
        }

        public void showWaitPrompt() {
            promptText.setText(R.string.wait_for_device_connect);
        }

        public void resetProgress(int maxTime) {
            setProgressMax(maxTime);
            showWaitPrompt();
        }
    }

    /**
     * Needs timer to exist, as onViewCreated makes it before calling this. The prompt is set
     * through runOnUiThread, so it runs on the main thread whatever thread calls.
     */
    void startBinding() {
        stopped = false;
        elapsedSeconds = 0;
        timer.start(1000L, true);
        bindThread = new BindWaitThread();
        bindThread.start();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewHolder.showWaitPrompt();
            }
        });
    }

    /**
     * Called from the polling thread, dialogs and onDestroy. The old thread is not joined; it
     * exits on its next stopped check. Needs timer and viewHolder, so it only works after
     * onViewCreated.
     */
    void stopBinding() {
        stopped = true;
        elapsedSeconds = 0;
        timer.stop();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewHolder.resetProgress(timeoutSeconds);
            }
        });
    }

    boolean isStopped() {
        return stopped;
    }

    /**
     * ssid and type travel in the arguments bundle, which Android restores when it recreates the
     * fragment.
     */
    public static Fragment newInstance(String ssid,int type) {
        Fragment fragment = new BindApStartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ssid, ssid);
        args.putInt(ARG_type, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If the host lacks either interface, the cast exception is only logged and the unassigned
     * fields stay null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            dataHost = (AddDeviceDataSource) activity;
            navigator = (AddDeviceNavigator) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, bindType stays 0 and neither address branch in the thread applies.
        Bundle bundle = getArguments();
        if (bundle != null) {
            ssid = bundle.getString(ARG_ssid);
            bindType = bundle.getInt(ARG_type);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(BindWaitViewHolder.layoutId, container, false);
    }

    /**
     * Called from the polling thread, so the dialog is built on the main thread. It is skipped if
     * the fragment is not visible, and confirm is the only way out, which closes the activity.
     */
    private void showConnectFailDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVisible()) {
                    PwInfoDialog dialog = new PwInfoDialog(activity);
                    dialog.setTitle(R.string.dialog_title)
                            .setMessage(R.string.iot_connect_fail)
                            .setPositiveButton(AppContextHolder.getInstance().getContext()
                                    .getResources().getString(R.string.confirm), new DialogConfirmListener() {
                            @Override
                            public void onConfirm() {
                                stopBinding();
                                activity.finish();
                                activity.applyEnterTransition();
                            }
                        });
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows a timeout failure whose message was dropped while the fragment was hidden.
        if (bindFailedPending) {
            bindFailedPending = false;
            showAddFailedDialog();
        }
    }

    @Override
    public void onDestroy() {
        // Ends the timer and the polling loop before the fragment goes away.
        stopBinding();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHolder = new BindWaitViewHolder();
        viewHolder.bindViews(view);
        // The ring starts full at timeoutSeconds.
        viewHolder.resetProgress(timeoutSeconds);
        viewHolder.moreButton.setVisibility(View.INVISIBLE);
        viewHolder.titleText.setText(R.string.add_device_set_camera);
        setupQuitListener();
        // Must exist before startBinding, which starts it.
        timer = new BindCountdownTimer();
        bindHelper = new DeviceHelper(activity);
        startBinding();
    }
}
