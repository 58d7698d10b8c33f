/*
 * Runs an IoT device pairing screen. It starts a config provider with the Wi-Fi name and password,
 * then waits for the provider's send-ready and bind-info callbacks. After that, one background
 * thread sends a UDP message each second, and another polls for a device uuid keyed by an MD5 of
 * user id plus Wi-Fi name. A found uuid has its bind state checked, is bound and leads to a rename
 * dialog; a bad state, a bind-failed callback or the countdown running out ends in a failure
 * dialog. Threads, timer and callbacks share volatile flags, and setting finished ends both worker
 * loops.
 */
package com.pelrelio.activity.addDevice.addiot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmIotBindState;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import util.StringUtils;
import util.ToastUtil;

import logging.Logger;

import iotconfig.DeviceActionListener;
import iotconfig.DeviceItem;
import iotconfig.BindInfo;

import configprovider.ConfigProvider;

import timer.CountdownTimer;

public class AddIOTDeviceActivity extends BaseActivity implements DeviceItem {
    /**
     * True while sending is active: startSending sets it, stopSending clears it, and onClick and
     * onDestroy read it.
     */
    private boolean paused = false;
    private Button actionButton;
    private PwRoundProgressBar progressBar;
    /**
     * Countdown length in timer ticks, also used as the progress bar maximum.
     */
    private int totalSeconds = 120;
    private int elapsedSeconds = 0;
    private TextView tipText;
    private String keyType;
    private int udpPort;
    private String udpMessage;
    private int userId;
    private String ssid;
    private String psw;
    private String keySeed = "";
    private PollUuidThread pollThread;
    private String deviceUuid = "";
    /**
     * Set on quit, destroy, bind failure, a found uuid or timeout; both worker loops exit once
     * they see it.
     */
    private volatile boolean finished;
    private String region = "";
    private UdpSendThread udpThread;
    private boolean udpThreadStarted;
    private boolean pollThreadStarted;
    private String bindSecret;
    private volatile boolean sendReady;
    private String bindId;
    private volatile boolean bindReceived;
    private SetTimer setTimer;
    private WeakHandler handler24 = new WeakHandler(this);
    private int pingPort;
    protected DeviceActionListener sdk;
    /**
     * Counts UDP sends; the poll thread waits until at least two have gone out.
     */
    private int sendCount = 0;

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_bar_back) {
            showQuitDialog();
        } else if (i == R.id.btn_begin) {
            // Because paused means active, a click starts sending when idle and stops it when
            // running.
            if (!paused) {
                startSending();
            } else {
                stopSending();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_iotdevice);
        Logger.label("AddIOTDeviceActivityTAG", "=onCreate=");
        sdk = ConfigProvider.get();
        if (getIntent() != null) {
            ssid = getIntent().getStringExtra("ssid");
            psw = getIntent().getStringExtra("psw");
            keyType = getIntent().getStringExtra("keyType");
        }
        initViews();
        initConstants();
        setTimer = new SetTimer();
        udpThread = new UdpSendThread();
        pollThread = new PollUuidThread();

        // Both threads start at once but idle until the provider callbacks set sendReady and
        // bindReceived.
        udpThread.start();
        pollThread.start();

        //开始发送
        startSending();
    }

    class UdpSendThread extends Thread {

        public UdpSendThread() {
            super();
        }

        @Override
        public void run() {
            udpThreadStarted = true;
            while (true) {
                if (finished) {
                    break;
                }
                // Sends once per second while both gates hold, otherwise rechecks after about 1
                // ms; each send bumps sendCount, which gates polling.
                if (bindReceived && sendReady) {
                    sendUdpMessage(udpMessage, udpPort, userId, region);

                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        Thread.sleep(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void showRenameDialog() {
        PwInfoDialog dialog = new PwInfoDialog(this);
        dialog.setDialogTitle(R.string.name_your_camera);
        dialog.setInputMode(true, AddIOTDeviceActivity.this.getResources().getString(R.string.do_not_support_the_special_characters), 24, null,
            "[~`!@#$%\\^&*\\(\\)_+=-\\?<>,.;:'\"\n\t" + "\\|\\\\/\\[\\]\\{\\}]");
        dialog.setEditText(deviceUuid);
        dialog.setPositiveButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                // An empty input skips the rename, and either button still finishes with result 1.
                if (StringUtils.isNotEmpty(dialog.getInputText())) {
                    String name = dialog.getInputText();
                    xmSystem.xmRenameIotDevice(xmSystem.xmGetIotDeviceCameraId(deviceUuid), name);
                }

                setResult(1);
                finish();
                applyEnterTransition();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                setResult(1);
                finish();
                applyEnterTransition();
            }
        });
        dialog.show();
    }

    /**
     * 失败dialog
     */
    private void showAddFailedDialog() {
        PwInfoDialog dialog = new PwInfoDialog(this);
        dialog.setContentText(R.string.add_failed);
        dialog.hideNegativeButton();
        dialog.setPositiveButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                // Result code 7 marks a failed add.
                setResult(7);
                onBackPressed();
                applyEnterTransition();
            }
        });
        dialog.show();
    }

    @Override
    public void onBindFailed() {
        // Clearing both gates and setting finished stops sending and polling before the failure
        // dialog appears.
        bindReceived = false;
        sendReady = false;
        finished = true;

        showAddFailedDialog();
    }

    @Override
    public void onSendReady() {
        sendReady = true;
    }

    @Override
    public void onBindInfo(BindInfo info) {
        bindReceived = true;
        bindId = info.getBindId();
        // This message is what UdpSendThread sends once sendReady also holds.
        udpMessage = info.getUdpMessage();
        bindSecret = info.getBindSecret();
    }

    class PollUuidThread extends Thread {
        public PollUuidThread() {
            super();
        }

        @Override
        public void run() {
            String uuid, key;
            pollThreadStarted = true;
            while (true) {
                if (finished) {
                    break;
                }
                // Polls only after two sends; with sendCount at 1 it just sleeps another second.
                if (bindReceived && sendReady && sendCount >= 2) {
                    // The key is the MD5 hex of the user id and ssid joined as one string.
                    key = buildKey(userId, ssid);
                    uuid = xmSystem.xmGetIotUuidBykey(key);
                    if (StringUtils.isNotEmpty(uuid)) {
                        deviceUuid = uuid;
                        // bindDevice runs on this thread, so its UI work goes through handler24.
                        bindDevice(uuid);
                        finished = true;
                        break;
                    }

                }

                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void bindDevice(String uuid) {
        XmIotBindState result = xmSystem.xmGetIotBindState(uuid);
        if (result == null) {
            handler24.sendEmptyMessage(1001);
            ToastUtil.show(this, "bind fail!");
        } else {
            // 2: bound by another account; 0 / 1: bindable
            if (result.getBindState() == 2) {
                handler24.sendEmptyMessage(1001);
                ToastUtil.show(this, "devise is already bind by others!");
                return;
            } else if (result.getBindState() == 1 || result.getBindState() == 0) {
                // deviceUuid was set to this same uuid by the poll thread just before the call.
                xmSystem.xmBindIotDevice(deviceUuid, uuid);
                handler24.post(new Runnable() {
                    @Override
                    public void run() {
                        showRenameDialog();
                    }
                });
            } else {
                result.getBindState();
                handler24.sendEmptyMessage(1001);
                ToastUtil.show(this, "bind fail!");
            }
        }
    }

    private void showQuitDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(this);
        dialog.setContentText(R.string.add_device_config_back);
        dialog.setPositiveButton(R.string.add_device_quit, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                // Setting finished before leaving stops both worker loops; result code 6 marks a
                // quit.
                finished = true;
                setResult(6);
                onBackPressed();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private static class WeakHandler extends Handler {
        /**
         * A weak reference, so queued messages do not hold the activity; each case checks it for
         * null.
         */
        WeakReference<AddIOTDeviceActivity> activityRef;

        WeakHandler(AddIOTDeviceActivity activity) {
            activityRef = new WeakReference<AddIOTDeviceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    if (activityRef.get() != null) {
                        // arg1 carries the remaining ticks computed in SetTimer.
                        activityRef.get().progressBar.setProgress(msg.arg1);
                    }
                    break;
                case 1001:
                    // 1001 comes from a timeout or a bad bind state: reset the button text to
                    // "Start", stop sending and show the failure dialog.
                    if (activityRef.get() != null) {
                        activityRef.get().actionButton.setText("开始");
                        activityRef.get().stopSending();
                        activityRef.get().showAddFailedDialog();
                    }
                    break;
            }
        }
    }


    private boolean sendUdpMessage(String udpMsg, long port, long userID, String region) {

        // Counted before the send, whatever the send returns.
        sendCount++;
        boolean ret = xmSystem.xmSendUDPMsgToIotDevice(udpMsg, port, userID, region);

        return ret;
    }

    private String buildKey(int userID, String ssid) {
        // For example, userID 42 and ssid "Home" give md5("42Home").
        String ret = md5(userID + ssid);

        return ret;
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_bar_title);
        title.setText("添加IOT设备");
        actionButton = (Button) findViewByIdWithClick(R.id.btn_begin);
        // The start/pause button is hidden, so sending is started by onCreate and stopped via the
        // handler.
        actionButton.setVisibility(View.GONE);
        findViewByIdWithClick(R.id.btn_bar_back);
        tipText = (TextView) findViewById(R.id.add_device_config_tip);
        progressBar = (PwRoundProgressBar) findViewById(R.id.add_device_config_progress);
        progressBar.setMax(totalSeconds);
        progressBar.setProgress(totalSeconds);
        // Starts full at totalSeconds and drops as each 1000 message arrives.
        progressBar.setReverse(true);
    }

    private void initConstants() {
        pingPort = 10000;
        keySeed = "iot123456";
        udpPort = 10000;
        // The current account id feeds both the UDP send and the lookup key.
        userId = xmSystem.xmGetCurAccount().getmUserId();
        region = "sh";
    }

    private void startSending() {
        actionButton.setText("暂停");
        // The timer starts before the provider; paused becomes true only if setListener and start
        // return without throwing.
        setTimer.start(1000, true);
        try {
            sdk.setListener(this);
            sdk.start(getApplicationContext(), psw, ssid);
            paused = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopSending() {
        actionButton.setText("开始");
        setTimer.stop();
        sdk.setListener(null);
        sdk.stop(); // 发送停止

        paused = false;
    }

    /**
     * @desc MD5 摘要
     */
    public static String md5(String str) {
        StringBuffer buf = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes("UTF-8"));
            byte b[] = md.digest();
            int i;
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so negatives gain 256 to land in 0..255; values under 16
                // get a leading zero so each byte gives two hex digits, e.g. -1 gives "ff" and 10
                // gives "0a".
                i = b[offset];
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        // If the algorithm or encoding lookup throws, nothing was appended and an empty string is
        // returned.
        return buf.toString();
    }

    private class SetTimer extends CountdownTimer {

        public SetTimer() {
            super(true, "AddIOTSetTimer");
            // Resets the shared tick count each time a timer is created.
            elapsedSeconds = 0;
        }

        @Override
        public void onTick() {
            // When finished is already set the timer is stopped, but this tick still posts its
            // progress.
            if (finished){
                setTimer.stop();
            }

            Message msg = null;

            int progress = totalSeconds;

            elapsedSeconds++;

            // 发一个定时器通知
            msg = handler24.obtainMessage();
            msg.what = 1000;
            // Remaining ticks, e.g. after 30 ticks 120 - 30 = 90.
            msg.arg1 = progress - elapsedSeconds;
            handler24.sendMessage(msg);

            // On the 120th tick it stops, marks finished so the workers exit, resets the count and
            // posts 1001 for the failure UI.
            if (elapsedSeconds >= progress) {

                setTimer.stop();
                finished = true;

                elapsedSeconds = 0;
                // 给一个超时通知
                handler24.sendEmptyMessage(1001);

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finished = true;
        sdk.setListener(null);
        // The provider is stopped here only when sending is still active, since stopSending has
        // already stopped it otherwise.
        if (paused) {
            sdk.stop();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so it shows the quit dialog instead of
                // leaving at once.
                showQuitDialog();

                return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
