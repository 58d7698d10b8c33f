/*
 * Drives a smart-config pairing session for an IoT device while showing a countdown. On view
 * creation it reads bind data from the host activity and the local Wi-Fi IP. startConfig then
 * builds a payload of packet lengths and starts three threads: one broadcasts UDP packets whose
 * lengths carry the payload, one sends an AirKiss message through xmSystem every second, and one
 * polls for a device uuid and binds it. A ProgressTimer posts progress to UiHandler each tick and,
 * when the count runs out, asks it to show a retry dialog. All loops share the volatile stopped
 * flag, which startConfig clears before starting the threads and stopConfig sets to end them.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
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

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceDataSource;
import com.pelrelio.activity.addDevice.AddDeviceNavigator;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmIotBindState;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import app.wifi.Md5Hash;
import logging.Logger;
import timer.CountdownTimer;
import util.DeviceHelper;
import util.StringUtils;
import util.ToastUtil;

public class BindSmartConfigStartFragment extends BaseFragment {

    /**
     * Created by a field initializer with the no-argument Handler constructor, so it runs on the
     * Looper of the thread that builds the fragment. The WeakReference keeps queued messages from
     * holding the fragment alive. Messages that arrive after the fragment is collected, or while
     * it is not visible, are dropped, so a timeout in that state shows no retry dialog.
     */
    private static class UiHandler extends Handler {
        WeakReference<BindSmartConfigStartFragment> fragmentRef;

        UiHandler(BindSmartConfigStartFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        public void handleMessage(Message msg) {
            if (this.fragmentRef.get() != null && this.fragmentRef.get().isVisible()) {
                switch (msg.what) {
                    // Code 1000 carries the remaining tick count in arg1, sent by
                    // ProgressTimer.onTick; code 1001 is the timeout signal.
                    case 1000:
                        this.fragmentRef.get().waitViews.progressBar.setProgress(msg.arg1);
                        return;
                    case 1001:
                        this.fragmentRef.get().showRetryDialog();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * bindViews must run before any other method here, or every view field is still null.
     */
    private static class WaitViewHolder {
        public static final int layoutId = R.layout.iot_frag_smart_bind_wait;
        private ImageButton backButton;
        private ImageButton moreButton;
        private PwRoundProgressBar progressBar;
        private TextView promptText;
        private RelativeLayout titleBar;
        private ImageView titleIcon;
        private AutoFitTextView titleText;

        private WaitViewHolder() {
        }

        public void bindViews(View view) {
            this.titleBar = (RelativeLayout) view.findViewById(R.id.vTitleAll);
            this.backButton = (ImageButton) view.findViewById(R.id.btn_bar_back);
            this.titleIcon = (ImageView) view.findViewById(R.id.iv_title_icon);
            this.titleText = (AutoFitTextView) view.findViewById(R.id.tv_bar_title);
            this.moreButton = (ImageButton) view.findViewById(R.id.vMore);
            this.progressBar = (PwRoundProgressBar) view.findViewById(R.id.vProgress);
            this.promptText = (TextView) view.findViewById(R.id.vPrompt);
        }

        /**
         * Sets the bar to full. The later progress values from UiHandler are remaining counts, so
         * they fall from maxValue to 0.
         */
        public void setProgressMax(int maxValue) {
            this.progressBar.setMax(maxValue);
            this.progressBar.setProgress(maxValue);
            this.progressBar.setReverse(true);
        }

        public void showWaitPrompt() {
            this.promptText.setText(R.string.wait_for_device_connect);
        }

        /**
         * Used both at view setup and by stopConfig, so a stopped session shows a full bar and the
         * waiting prompt again.
         */
        public void resetProgress(int timeout) {
            setProgressMax(timeout);
            this.promptText.setText(R.string.wait_for_device_connect);
        }
    }

    /**
     * Constructed once in onViewCreated. Its constructor zeroes elapsedSeconds, the shared count
     * that startConfig and stopConfig also reset.
     */
    private class ProgressTimer extends CountdownTimer {
        public ProgressTimer() {
            super(true, "BindSmartConfigStartSetTimer");
            BindSmartConfigStartFragment.this.elapsedSeconds = 0;
        }

        /**
         * Each tick raises elapsedSeconds and posts the remaining count. With timeoutSeconds at
         * 100, the first tick posts 99 and the hundredth posts 0. That tick then stops the timer,
         * zeroes the count and posts 1001 for the retry dialog. A tick that sees stopped set only
         * stops the timer and posts nothing.
         */
        public void onTick() {
            if (BindSmartConfigStartFragment.this.stopped) {
                BindSmartConfigStartFragment.this.countdownTimer.stop();
                return;
            }
            int maxValue = BindSmartConfigStartFragment.this.timeoutSeconds;
            BindSmartConfigStartFragment.this.elapsedSeconds++;
            Message message = BindSmartConfigStartFragment.this.uiHandler.obtainMessage();
            message.what = 1000;
            message.arg1 = maxValue - BindSmartConfigStartFragment.this.elapsedSeconds;
            BindSmartConfigStartFragment.this.uiHandler.sendMessage(message);
            if (BindSmartConfigStartFragment.this.elapsedSeconds >= maxValue) {
                BindSmartConfigStartFragment.this.countdownTimer.stop();
                BindSmartConfigStartFragment.this.elapsedSeconds = 0;
                BindSmartConfigStartFragment.this.uiHandler.sendEmptyMessage(1001);
            }
        }
    }

    /**
     * Until stopped is set, asks xmSystem once a second to send the AirKiss message with the
     * manager IP, user id and domain from bindInfo. An interrupt during the sleep is only logged,
     * and the loop goes on.
     */
    class AirKissSender extends Thread {
        public AirKissSender() {
        }

        public void run() {
            String managerIp = BindSmartConfigStartFragment.this.bindInfo.mgrIp;
            int userId = BindSmartConfigStartFragment.this.bindInfo.userId;
            String domain = BindSmartConfigStartFragment.this.bindInfo.domain;
            while (!BindSmartConfigStartFragment.this.stopped) {
                BindSmartConfigStartFragment.this.xmSystem.xmSendAirkissUDPMsgToIotDevice("", BindSmartConfigStartFragment.this.bindInfo.mgrIp, BindSmartConfigStartFragment.this.bindInfo.userId, BindSmartConfigStartFragment.this.bindInfo.domain);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Polls xmSystem once a second for a device uuid, keyed by an MD5 of the user id and SSID.
     */
    class ConnectionPoller extends Thread {
        public ConnectionPoller() {
        }

        public void run() {
            XmBindInfo info = BindSmartConfigStartFragment.this.dataProvider.getData();
            String md5Code = Md5Hash.md5WithId(info.userId, info.ssid);
            while (!BindSmartConfigStartFragment.this.stopped) {
                String uuid = BindSmartConfigStartFragment.this.xmSystem.xmGetIotUuidBykey(md5Code);
                // A valid uuid is stored in deviceUuid before bindIotDevice runs. Only a true
                // result ends the polling and stops the whole session. A false result keeps
                // polling with the same key after the usual one-second sleep.
                if (StringUtils.isValid(uuid)) {
                    BindSmartConfigStartFragment.this.deviceUuid = uuid;
                    if (BindSmartConfigStartFragment.this.bindIotDevice(uuid)) {
                        BindSmartConfigStartFragment.this.stopConfig();
                        return;
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one broadcast packet per entry of packetLengths, 4 ms apart, and repeats the whole
     * sequence until stopped is set. The packets reuse a 512-byte zero buffer, so each length must
     * lie between 0 and 512. A null or empty array makes the thread return at once without opening
     * a socket.
     */
    private class BroadcastSender extends Thread {
        private final byte[] buffer = new byte[512];
        DatagramPacket packet;
        int[] packetLengths;

        public BroadcastSender(int[] lengths) {
            this.packetLengths = lengths;
        }

        public void run() {
            if (this.packetLengths != null && this.packetLengths.length != 0) {
                // The socket field holds only one socket, so one left by an earlier sender is
                // closed before a new one is opened.
                if (BindSmartConfigStartFragment.this.socket != null) {
                    try {
                        BindSmartConfigStartFragment.this.socket.close();
                    } catch (Exception e) {
                    }
                }
                try {
                    BindSmartConfigStartFragment.this.socket = new DatagramSocket();
                    BindSmartConfigStartFragment.this.socket.setBroadcast(true);
                    try {
                        // The packet starts with length 0, and setLength below gives each packet
                        // its size. Packets go to the limited broadcast address on port 10000.
                        this.packet = new DatagramPacket(this.buffer, 0, InetAddress.getByName("255.255.255.255"), 10000);
                        // The data is carried in the lengths of the broadcast packets
                        while (!BindSmartConfigStartFragment.this.stopped) {
                            for (int i = 0; i < this.packetLengths.length; i++) {
                                try {
                                    this.packet.setLength(this.packetLengths[i]);
                                    BindSmartConfigStartFragment.this.socket.send(this.packet);
                                    Thread.sleep(4);
                                } catch (InterruptedException e2) {
                                    e2.printStackTrace();
                                    // An interrupt ends the session for every thread through
                                    // stopConfig. The finally block still closes the socket.
                                    BindSmartConfigStartFragment.this.stopConfig();
                                    return;
                                } catch (IOException e3) {
                                    e3.printStackTrace();
                                    // An IOException abandons only the current pass. The while
                                    // loop then starts the sequence again from the first length.
                                    break;
                                }
                            }
                        }
                    } catch (UnknownHostException e4) {
                        e4.printStackTrace();
                        BindSmartConfigStartFragment.this.stopConfig();
                    } finally {
                        // Closes the socket on every exit from the send loop, including the return
                        // after an interrupt.
                        BindSmartConfigStartFragment.this.socket.close();
                    }
                } catch (SocketException e5) {
                    e5.printStackTrace();
                    BindSmartConfigStartFragment.this.stopConfig();
                }
            }
        }
    }

    /**
     * Base added to every encoded payload byte. IP groups of 0..63 become 48..111, and the header
     * byte 0 becomes 49.
     */
    static int offset = 48;
    AirKissSender airKissSender;
    XmBindInfo bindInfo;
    AddDeviceNavigator bindCallback;
    ConnectionPoller uuidPoller;
    private BroadcastSender broadcaster;
    private ProgressTimer countdownTimer;
    AddDeviceDataSource dataProvider;
    String deviceUuid;
    private int elapsedSeconds;
    int localIp;
    DeviceHelper netHelper;
    private DatagramSocket socket;
    /**
     * Shared by the UI thread, the timer and the three worker threads. It is volatile so that a
     * write by stopConfig is seen by each loop on its next check.
     */
    private volatile boolean stopped;
    /**
     * Number of timer ticks before the retry dialog; it is also the progress bar maximum.
     */
    private int timeoutSeconds = 100;
    private UiHandler uiHandler = new UiHandler(this);
    WaitViewHolder waitViews;

    /**
     * Looks up the bind state for the polled uuid. States 0 and 1 lead to xmBindIotDevice, and a
     * successful bind posts notifyBindSuccess to the handler. State 2 and any other state show a
     * toast and still return true, which stops the poller. False is returned only when the state
     * lookup or the bind call yields null, and the poller then tries again.
     */
    private boolean bindIotDevice(String deviceUuid) {
        XmIotBindState xmIotBindState = this.xmSystem.xmGetIotBindState(deviceUuid);
        if (xmIotBindState == null) {
            return false;
        }
        if (xmIotBindState.getBindState() == 0 || xmIotBindState.getBindState() == 1) {
            Logger.debug("BindSmartConfigStartFragmentTAG", "bindIOTDevice bindState:" + xmIotBindState.getBindState());
            if (this.xmSystem.xmBindIotDevice(this.deviceUuid, deviceUuid) == null) {
                return false;
            }
            this.uiHandler.post(new Runnable() {
                public void run() {
                    BindSmartConfigStartFragment.this.notifyBindSuccess();
                }
            });
        } else if (xmIotBindState.getBindState() == 2) {
            ToastUtil.showToast(this.activity, "devise is already bind by others!");
        } else {
            ToastUtil.showToast(this.activity, "bind fail!");
        }
        return true;
    }

    /**
     * Hands the bound uuid to the host activity's navigator. It is reached through uiHandler, so
     * it runs on the handler's thread rather than the poller's.
     */
    private void notifyBindSuccess() {
        this.bindCallback.selectWifi(this.deviceUuid);
    }

    /**
     * Stops every thread before asking the user. Cancel just closes the activity, while confirm
     * first sets result code 3, so the caller can tell the two choices apart.
     */
    private void showRetryDialog() {
        stopConfig();
        PwInfoDialog dialog = new PwInfoDialog(this.activity);
        dialog.setMessage(R.string.iot_retry_with_ap);
        dialog.setNegativeButton(R.string.cancel, new DialogCancelListener() {
            public void onCancel() {
                BindSmartConfigStartFragment.this.activity.finish();
                BindSmartConfigStartFragment.this.activity.applyEnterTransition();
            }
        });
        dialog.setPositiveButton(R.string.confirm, new DialogConfirmListener() {
            public void onConfirm() {
                BindSmartConfigStartFragment.this.activity.setResult(3);
                BindSmartConfigStartFragment.this.activity.finish();
                BindSmartConfigStartFragment.this.activity.applyEnterTransition();
            }
        });
        dialog.show();
    }

    /**
     * The back button only asks for confirmation. The session keeps running while the dialog is
     * open and stops only when the user confirms.
     */
    private void setupCancelButton() {
        this.waitViews.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PwInfoDialog dialog = new PwInfoDialog(BindSmartConfigStartFragment.this.getContext());
                dialog.setMessage(R.string.sure_to_quit_the_distribution_network);
                dialog.setNegativeButton(R.string.cancel, new DialogCancelListener() {
                    public void onCancel() {
                    }
                });
                dialog.setPositiveButton(R.string.confirm, new DialogConfirmListener() {
                    public void onConfirm() {
                        BindSmartConfigStartFragment.this.stopConfig();
                        BindSmartConfigStartFragment.this.activity.finish();
                    }
                });
                dialog.show();
            }
        });
    }

    public static BindSmartConfigStartFragment createInstance() {
        return new BindSmartConfigStartFragment();
    }

    /**
     * Needs bindInfo, localIp and countdownTimer already set, as onViewCreated does. stopped must
     * be false before the threads start: each loop checks it first and would exit at once after an
     * earlier stopConfig.
     */
    void startConfig() {
        this.elapsedSeconds = 0;
        this.countdownTimer.start(1000L, true);
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                BindSmartConfigStartFragment.this.waitViews.showWaitPrompt();
            }
        });
        int[] lengths = buildAirKissData();
        StringBuilder sb = new StringBuilder();
        for (int length : lengths) {
            sb.append(String.format("%d ", new Object[]{Integer.valueOf(length)}));
        }
        Logger.debug("1234567", sb.toString());
        this.stopped = false;
        this.broadcaster = new BroadcastSender(lengths);
        this.broadcaster.start();
        this.uuidPoller = new ConnectionPoller();
        this.airKissSender = new AirKissSender();
        this.uuidPoller.start();
        this.airKissSender.start();
    }

    /**
     * Sets stopped so all three worker loops end after their current send or sleep, stops the
     * timer and resets the progress view on the UI thread. It can be called from any thread,
     * including the workers themselves.
     */
    void stopConfig() {
        this.stopped = true;
        this.elapsedSeconds = 0;
        this.countdownTimer.stop();
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                BindSmartConfigStartFragment.this.waitViews.resetProgress(BindSmartConfigStartFragment.this.timeoutSeconds);
            }
        });
    }

    // Payload layout: two header bytes, the encoded local IP, then the password bytes
    public int[] buildAirKissData() {
        // Example: a 4-byte password gives a 12-byte array. Byte 0 is 49, byte 1 is 12 + 48 = 60,
        // bytes 2 to 7 come from the IP and bytes 8 to 11 from the password. Byte 1 wraps negative
        // once the array passes 79 bytes, that is, with a password over 71 bytes. getBytes uses
        // the platform default charset.
        String ssid = this.bindInfo.ssid;
        String pwstr = this.bindInfo.password;
        byte[] pwdata = this.bindInfo.password.getBytes();
        byte[] ipdata = encodeIpAddress(this.localIp);
        byte[] airkissdata = new byte[(pwdata.length + 2 + ipdata.length)];
        airkissdata[0] = (byte) (offset + 1);
        airkissdata[1] = (byte) (airkissdata.length + offset);
        int i = 2;
        int i2 = 0;
        while (i2 < ipdata.length) {
            airkissdata[i] = ipdata[i2];
            i2++;
            i++;
        }
        int j = 0;
        while (j < pwdata.length) {
            airkissdata[i] = pwdata[j];
            j++;
            i++;
        }
        // xmGenAirKissData combines the SSID bytes with this payload into the array of lengths
        // that BroadcastSender sends.
        return this.xmSystem.xmGenAirKissData(this.bindInfo.ssid.getBytes(), airkissdata);
    }

    /**
     * The host activity must implement both AddDeviceDataSource and AddDeviceNavigator. If a cast
     * fails, the error is only logged, the fields stay null, and onViewCreated then fails when it
     * reads the bind data.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.dataProvider = (AddDeviceDataSource) activity;
            this.bindCallback = (AddDeviceNavigator) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(WaitViewHolder.layoutId, container, false);
    }

    /**
     * Stops the session so the worker threads and the timer do not outlive the fragment.
     */
    public void onDestroy() {
        stopConfig();
        super.onDestroy();
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.waitViews = new WaitViewHolder();
        this.waitViews.bindViews(view);
        this.waitViews.resetProgress(this.timeoutSeconds);
        this.waitViews.promptText.setText(R.string.wait_for_device_connect);
        // INVISIBLE, not GONE, so the button keeps its space in the title bar.
        this.waitViews.moreButton.setVisibility(View.INVISIBLE);
        this.waitViews.titleText.setText(R.string.add_device_set_camera);
        setupCancelButton();
        // Order matters: the timer, bindInfo and localIp must all be set before startConfig, which
        // is called last.
        this.countdownTimer = new ProgressTimer();
        this.netHelper = new DeviceHelper(this.activity);
        this.bindInfo = this.dataProvider.getData();
        Context appContext = this.activity.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService("connectivity");
        // Network type 1 is ConnectivityManager.TYPE_WIFI. Without a Wi-Fi connection localIp
        // stays 0, and encodeIpAddress then yields six bytes of 48.
        if (connectivityManager.getNetworkInfo(1).isConnected()) {
            WifiInfo wifiInfo = ((WifiManager) appContext.getSystemService("wifi")).getConnectionInfo();
            if (wifiInfo != null) {
                this.localIp = wifiInfo.getIpAddress();
            }
        }
        startConfig();
    }

    // Splits the IP into five 6-bit groups and a final 2-bit group, each shifted by offset
    public byte[] encodeIpAddress(int ip) {
        byte[] result = new byte[6];
        for (int i = 0; i < 5; i++) {
            result[i] = (byte) ((((ip >>> (32 - ((i + 1) * 6))) & 63) + offset));
        }
        result[5] = (byte) (((ip & 3) + offset));
        return result;
    }
}
