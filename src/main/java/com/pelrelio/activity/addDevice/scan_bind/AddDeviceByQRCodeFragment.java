/*
 * Finds and binds a newly configured IoT device while a countdown runs on screen. When the view is
 * created, a background BindPollingThread starts and a QRCodeCountdownTimer is started with an
 * interval of 1000. The thread asks the backend for a device uuid under a key built from the user
 * id and SSID, waiting 1000 ms between tries. When a uuid is found in a bindable state, the thread
 * binds it and posts navigation to the Wi-Fi step onto the main thread. Each timer tick sends the
 * remaining count to ProgressHandler, which redraws the round progress bar. The shared stopped
 * flag ends polling; it is set on a successful bind, on destroy, or after 50 ticks.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceDataSource;
import com.pelrelio.activity.addDevice.AddDeviceNavigator;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmIotBindState;

import java.lang.ref.WeakReference;

import app.wifi.Md5Hash;
import util.StringUtils;
import util.ToastUtil;
import logging.Logger;
import timer.CountdownTimer;

public class AddDeviceByQRCodeFragment extends BaseFragment {

    AddDeviceDataSource dataProvider;
    AddDeviceNavigator stepController;
    private boolean stopped = false;
    /**
     * Uuid of the device most recently found by the polling thread; notifyBindSuccess hands it to
     * the Wi-Fi selection step.
     */
    private String iotUuid = "";
    private Handler handler6 = new ProgressHandler(this);
    /**
     * Count of timer ticks so far, from 0 up to 50; stopScanning and the timer constructor reset
     * it to 0.
     */
    private int progress = 0;
    private PwRoundProgressBar progressBar;
    CountdownTimer timer;

    /**
     * Runs on the polling thread and returns false only when the state lookup gives null or the
     * bind call returns null, so polling goes on. States 2 and other unknown values only show a
     * toast but still return true, so the caller stops scanning anyway.
     */
    private boolean bindIotDevice(String iotUuid) {
        boolean ret = true;
        XmIotBindState bindState = xmSystem.xmGetIotBindState(iotUuid);
        if (null == bindState) {
            ret = false;
        } else {
            // 0 and 1: device can be bound; 2: already bound by another account
            if (bindState.getBindState() == 0 || bindState.getBindState() == 1) {
                Logger.debug("AddDeviceByQRCodeFragmentTAG","bindIOTDevice bindState:" + bindState.getBindState());
                // Called from the polling thread, the field and the parameter hold the same uuid,
                // because the thread assigns the field just before calling here.
                boolean result = xmSystem.xmBindIotDevice(this.iotUuid, iotUuid) != null;
                if (result) {
                    // The navigation is posted to the main thread because this method runs on the
                    // polling thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyBindSuccess();
                        }
                    });
                } else {
                    ret = false;
                }
            } else if (bindState.getBindState() == 2) {
                ToastUtil.show(activity,"devise is already bind by others!");
            } else {
                ToastUtil.show(activity,"bind fail!");
            }
        }
        return ret;
    }

    private void notifyBindSuccess() {
        stepController.selectWifi(iotUuid);
    }

    class BindPollingThread extends Thread{
        public  BindPollingThread(){

        }
        @Override
        public void run() {
            XmBindInfo info = dataProvider.getData();
            // The lookup key depends only on userId and ssid, so it stays the same for every
            // iteration of the loop.
            String qrCode = Md5Hash.md5WithId(info.userId,info.ssid);
            // The loop ends only through stopped (set by stopScanning, onDestroy or the countdown
            // running out) or a successful bind.
            while (!stopped){
                String iotUuid = xmSystem.xmGetIotUuidBykey(qrCode);
                // An empty uuid means no device has registered under the key yet, so the loop only
                // sleeps and asks again.
                if(StringUtils.isNotEmpty(iotUuid)){
                    AddDeviceByQRCodeFragment.this.iotUuid = iotUuid;
                    boolean result = bindIotDevice(iotUuid);
                    if(result){
                        //停止扫描
                        stopScanning();
                        break;
                    }
                }
                try {
                    Thread.sleep(1000);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stopping the timer here means no later tick can reach 50 and show the not-found toast after
     * a successful bind.
     */
    void stopScanning() {
        stopped = true;
        this.progress = 0;
        timer.stop();
    }

    private class QRCodeCountdownTimer extends CountdownTimer {
        public QRCodeCountdownTimer() {
            super(true, "QRCodeSetTimer");
            progress = 0;
        }
        @Override
        public void onTick() {
            progress++;
            Message msg = handler6.obtainMessage();
            msg.what = 3;
            // arg1 carries the ticks left. After 10 ticks, for example, progress is 10 and the bar
            // is set to 40 of its maximum of 50.
            msg.arg1 = 50 - progress;
            handler6.sendMessage(msg);
            // On the 50th tick the timer stops itself, and message 8 marks the scan as stopped and
            // reports that no device was found.
            if (progress >= 50) {
                timer.stop();
                handler6.sendEmptyMessage(8);
            }
        }
    }

    /**
     * The handler is static and reaches the fragment through a WeakReference, so queued messages
     * do not keep the fragment alive.
     */
    private static class ProgressHandler extends Handler{
        WeakReference<AddDeviceByQRCodeFragment> fragmentRef;
        ProgressHandler(AddDeviceByQRCodeFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    fragmentRef.get().progressBar.setProgress(msg.arg1);
                    break;
                case 8:
                    fragmentRef.get().stopped = true;
                    ToastUtil.show(fragmentRef.get().activity, "device not found!");
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_add_device_config_and_search, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host activity does not implement both interfaces, the exception is only
            // printed and the fields stay null.
            dataProvider= (AddDeviceDataSource) activity;
            stepController = (AddDeviceNavigator) activity;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        ImageButton btnBack = rootView.findViewById(R.id.btn_bar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stepController.last();
            }
        });

        AutoFitTextView tvTitle = rootView.findViewById(R.id.tv_bar_title);
        tvTitle.setText(R.string.add_scan_qr);
        progressBar = (PwRoundProgressBar) findViewById2(R.id.add_device_config_progress);
        // A maximum of 50 matches the 50 ticks of the countdown. The bar starts full and, drawn in
        // reverse, empties as time runs out.
        progressBar.setMax(50);
        progressBar.setProgress(50);
        progressBar.setReverse(true);
        new BindPollingThread().start();
        timer = new QRCodeCountdownTimer();
        timer.start(1000,true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting stopped lets the polling thread leave its loop when it next checks the flag, at
        // most one sleep later.
        stopped = true;
        timer.stop();
    }
}
