/*
 * Edits a camera's sound settings: the stream-type tip switch, a network-prompt switch, and the
 * intercom, broadcast and microphone volumes. Reads are asynchronous SDK callbacks that post
 * messages to VolumeHandler, which applies them to the views. Message 0 carries the switch map, 1
 * the volume map, and 2 hides the microphone rows. The handler must exist before initViews, since
 * initViews starts the requests whose callbacks post to it. Pressing Done builds maps from the
 * current view state and sends them back in one call. On failure, the switches revert to the last
 * states loaded from the device.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.ResultChecker;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import util.ToastUtil;

import listener.ErrorCodeListener;

public class DeviceSoundControlActivity extends BaseActivity implements ErrorCodeListener {

    /**
     * 音量的控制handle;
     */
    private VolumeHandler handler12;
    /**
     * 摄像机的ID;
     */
    private int cameraId;
    /**
     * Intent extra key; when true, the video on/off and camera-online rows are hidden.
     */
    public static String LOCAL_EXTRA = "IS_LOCAL";
    private boolean isLocal = false;
    /**
     * 主,子码流的切换按钮;
     */
    private PwSwitch streamSwitch;
    private PwSwitch netVolumeSwitch;
    /**
     * 主子码流的切换;
     */
    private boolean streamTypeState;
    /**
     * Last aggregated network-prompt state loaded from the device, restored if saving fails.
     */
    private boolean netConnectState;
    /**
     * 对讲按钮进度条
     */
    private SeekBar intercomSeekBar;
    private SeekBar broadcastSeekBar;
    private SeekBar micSeekBar;
    private TextView microphoneText;
    private RelativeLayout microphoneLayout;
    private FrameLayout microphoneSeparator;

    /**
     * 向摄像机请求版本号
     */
    private void requestCameraVersion() {
        // Both a failed request and a version that passes ResultChecker.check(2, ...) lead to
        // message 2, which hides the microphone section; only a successful version that fails the
        // check keeps it.
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener<String>() {

            @Override
            public void onSuc(String s) {
                if (ResultChecker.check(2, s))
                    handler12.sendMessage(handler12.obtainMessage(2));
            }


            @Override
            public void onErr(XmErrInfo errInfo) {
                handler12.sendMessage(handler12.obtainMessage(2));
            }
        });
    }

    /**
     * 音量子控件的初始化
     */
    private void initViews() {
        setTitleResWithBack(R.string.sound_setting);
        findViewByIdWithClick(R.id.btn_common_title_next);

        AutoFitTextView tvNext = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        tvNext.setVisibility(View.VISIBLE);
        tvNext.setText(getResources().getString(R.string.done));

        microphoneText = findViewById(R.id.tv_microphone);
        microphoneLayout = findViewById(R.id.rv_microphone);
        microphoneSeparator = findViewById(R.id.sep_micro);

        // Base-station devices never show the microphone section, whatever the version check later
        // decides.
        if (xmSystem.xmFindDevice(cameraId).isBaseStationDevice()) {
            microphoneText.setVisibility(View.GONE);
            microphoneLayout.setVisibility(View.GONE);
            microphoneSeparator.setVisibility(View.GONE);
        }

        streamSwitch = (PwSwitch) findViewById(R.id.video_switch_btn);
        netVolumeSwitch = (PwSwitch) findViewById(R.id.device_connect_net_volume_switch);
        intercomSeekBar = (SeekBar) findViewById(R.id.ctrl_talk_seekBar);
        broadcastSeekBar = (SeekBar) findViewById(R.id.ctrl_broadcast_seekBar);
        micSeekBar = (SeekBar) findViewById(R.id.ctrl_mic_seekBar);

        // All three volumes are handled on a 0–100 scale; device values are written to and read
        // from the bars without scaling.
        intercomSeekBar.setMax(100);
        broadcastSeekBar.setMax(100);
        micSeekBar.setMax(100);

        //获取音量状态与摄像机,音量控制相关的东西;主要是为了获取一些信息;
        xmSystem.xmGetInfoManager(cameraId).xmGetVolumeState(
                new OnXmVolumeSwitchListener() {

                    @Override
                    public void onErr(XmErrInfo e) {
                        dispatchEvent(e.errId, e.errCode);
                    }

                    @Override
                    public void onSuc(HashMap<XmVolume.TipVolumeType, Boolean> switchList,
                                      HashMap<XmVolume.VolumeValueType, Integer> valueList) {
                        // The switches and volumes go as two separate messages, what 0 and what 1,
                        // carrying the maps as msg.obj for the handler to cast back.
                        Message msg1 = handler12.obtainMessage(0);
                        msg1.obj = switchList;
                        handler12.sendMessage(msg1);
                        Message msg2 = handler12.obtainMessage(1);
                        msg2.obj = valueList;
                        handler12.sendMessage(msg2);
                    }
                });

        this.requestCameraVersion();

        if (isLocal) {
            RelativeLayout rlVideoOnOff = (RelativeLayout) findViewById(R.id.vItemVideoOnOff);
            FrameLayout vSepSwitch = (FrameLayout) findViewById(R.id.vSepSwitch);
            RelativeLayout rlCameraOnline = (RelativeLayout) findViewById(R.id.vItemCameraOnline);
            rlVideoOnOff.setVisibility(View.GONE);
            vSepSwitch.setVisibility(View.GONE);
            rlCameraOnline.setVisibility(View.GONE);
        }

    }

    /**
     * 生成要保存的提示音开关表
     */
    private HashMap<XmVolume.TipVolumeType, Boolean> createMap2Save() {
        // Only the stream-type and network entries come from the UI. NetConnect and NetConnectErr
        // share the single network switch, while every other tip type listed is always sent as on.
        HashMap<XmVolume.TipVolumeType, Boolean> switchMap =
                new HashMap<XmVolume.TipVolumeType, Boolean>();
        switchMap.put(XmVolume.TipVolumeType.StreamType, streamSwitch.getState());
        switchMap.put(XmVolume.TipVolumeType.Welcome, true);
        switchMap.put(XmVolume.TipVolumeType.NetConnect, netVolumeSwitch.getState());
        switchMap.put(XmVolume.TipVolumeType.NetConnectErr, netVolumeSwitch.getState());
        switchMap.put(XmVolume.TipVolumeType.UpgradeStart, true);
        switchMap.put(XmVolume.TipVolumeType.UpgradeSuc, true);
        switchMap.put(XmVolume.TipVolumeType.SsidInput, true);
        switchMap.put(XmVolume.TipVolumeType.DingDong, true);
        switchMap.put(XmVolume.TipVolumeType.PswErr, true);
        return switchMap;
    }

    /**
     * 保存音量设置
     */
    private void saveVolume() {
        HashMap<XmVolume.VolumeValueType, Integer> valueMap =
                new HashMap<XmVolume.VolumeValueType, Integer>();
        valueMap.put(XmVolume.VolumeValueType.TipVolume, broadcastSeekBar.getProgress());
        valueMap.put(XmVolume.VolumeValueType.IntercomVolume, intercomSeekBar.getProgress());
        valueMap.put(XmVolume.VolumeValueType.MicVolume, micSeekBar.getProgress());

        // The volume map and the switch map go to the device together in one request.
        xmSystem.xmGetInfoManager(cameraId).xmSetVolumeSwitchAndValues(
                new OnXmSimpleListener() {

                    @Override
                    public void onErr(XmErrInfo e) {
                        // A toast appears only when dispatchEvent reports the error unhandled;
                        // either way the switches are reset to their loaded states.
                        if (!dispatchEvent(e.errId, e.errCode))
                            ToastUtil.show(DeviceSoundControlActivity.this, R.string.operate_err);
                        streamSwitch.setState(streamTypeState);
                        netVolumeSwitch.setState(netConnectState);
                    }

                    @Override
                    public void onSuc() {

                    }
                }, valueMap, createMap2Save());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                finish();
                applyEnterTransition();
                break;
            // The save runs asynchronously and the activity finishes right away, so the outcome is
            // not waited for.
            case R.id.btn_common_title_next:
                saveVolume();
                finish();
                applyEnterTransition();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_sound_control);
        // Without a current account the activity closes before the handler is created, so no
        // requests are made.
        if (null == xmSystem.xmGetCurAccount()) {
            finish();
            return;
        }
        // Created before initViews because initViews starts callbacks that post to this handler.
        handler12 = new VolumeHandler(this);
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        isLocal = getIntent().getBooleanExtra(LOCAL_EXTRA, false);
        initViews();
        addEventListener(this);
    }

    @Override
    public boolean onErrorCode(int id, int code) {
        // This activity handles no codes itself, so it always reports them as unhandled.
        return false;
    }

    /**
     * Holds the activity only weakly, so pending SDK callbacks do not keep a closed screen alive.
     */
    private static class VolumeHandler extends Handler {
        WeakReference<DeviceSoundControlActivity> activityRef;

        VolumeHandler(DeviceSoundControlActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Messages arriving after the activity has been collected are dropped here, so
            // handleMessage can assume activityRef.get() is non-null.
            if (null == activityRef.get())
                return;
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    HashMap<XmVolume.TipVolumeType, Boolean> switchMap =
                            (HashMap<XmVolume.TipVolumeType, Boolean>) msg.obj;
                    boolean con = false;
                    // 升级与其它提示音的开关只做汇总,不显示
                    boolean upgradeOn = false;
                    boolean promptOn = false;
                    for (XmVolume.TipVolumeType volumeType : switchMap.keySet()) {
                        boolean isTurnOn = false;
                        switch (volumeType) {
                            case StreamType:
                                activityRef.get().streamSwitch.setState(switchMap.get(volumeType));
                                activityRef.get().streamTypeState = activityRef.get().streamSwitch.getState();
                                break;
                            case NetConnect:
                                // The two network prompt types are ORed into one value. For
                                // example, NetConnect false and NetConnectErr true give true, so
                                // the single switch shows on if either is enabled.
                                isTurnOn = (switchMap.get(volumeType) || con);
                                con = isTurnOn;
                                break;
                            case NetConnectErr:
                                isTurnOn = (switchMap.get(volumeType) || con);
                                con = isTurnOn;
                                break;
                            case UpgradeStart:
                                isTurnOn = (switchMap.get(volumeType) || upgradeOn);
                                upgradeOn = isTurnOn;
                                break;
                            case UpgradeSuc:
                                isTurnOn = (switchMap.get(volumeType) || upgradeOn);
                                upgradeOn = isTurnOn;
                                break;
                            case DingDong:
                                isTurnOn = (switchMap.get(volumeType) || promptOn);
                                promptOn = isTurnOn;
                                break;
                            case SsidInput:
                                isTurnOn = (switchMap.get(volumeType) || promptOn);
                                promptOn = isTurnOn;
                                break;
                            case PswErr:
                                isTurnOn = (switchMap.get(volumeType) || promptOn);
                                promptOn = isTurnOn;
                                break;
                            default:
                        }
                        // This runs once per map entry, so the switch ends up with the OR of every
                        // network entry seen.
                        activityRef.get().netVolumeSwitch.setState(con);
                        activityRef.get().netConnectState = con;
                    }
                    break;
                case 1:
                    HashMap<XmVolume.VolumeValueType, Integer> valueMap =
                            (HashMap<XmVolume.VolumeValueType, Integer>) msg.obj;
                    for (XmVolume.VolumeValueType vd : valueMap.keySet()) {
                        int volumeValue;
                        switch (vd) {
                            case IntercomVolume:
                                // Values are unboxed from the map and applied as-is to the bar
                                // with a 0–100 range.
                                volumeValue = valueMap.get(vd);
                                activityRef.get().intercomSeekBar.setProgress(volumeValue);
                                break;
                            case MicVolume:
                                volumeValue = valueMap.get(vd);
                                activityRef.get().micSeekBar.setProgress(volumeValue);
                                break;
                            case TipVolume:
                                volumeValue = valueMap.get(vd);
                                activityRef.get().broadcastSeekBar.setProgress(volumeValue);
                                break;
                            default:
                        }
                    }
                    break;
                case 2:
                    activityRef.get().microphoneText.setVisibility(View.GONE);
                    activityRef.get().microphoneLayout.setVisibility(View.GONE);
                    activityRef.get().microphoneSeparator.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }
}
