/*
 * Lets the user switch a camera's normal, PIR and fire alarms and their in-device sounds, and
 * writes each change straight to the camera. onCreate reads the camera id and calls initViews,
 * which wires the switches and sound check groups, posts feature checks that show or hide the PIR
 * and fire groups, and then reads the camera version. The version sets newVersionSupported, which
 * picks both the read path (loadSwitchAlarmState or loadAlarmSwitchState) and the write path
 * (saveSwitchAlarmMode or saveAlarmSwitch). Camera callbacks pass their results to
 * ActivityMessageHandler by message code. The handler updates the switches, closes the screen when
 * a read fails, and after a successful save sets result code 3 with the chosen alarm type.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pelrelio.R;
import com.pelrelio.activity.alarm.AlarmAreaSetDetailActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.checkBox.CheckGroup;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import options.OptionWrapper;

import util.ToastUtil;

import handler.WeakHandler;

import logging.Logger;

import listener.ErrorCodeListener;

/**
 * 设备报警类型设置
 */
public class DeviceAlarmTypeSettingActivity2 extends BaseActivity implements
        ErrorCodeListener {

    /**
     * Holds the normal alarm's sound on/off choice. It is shown only while the normal switch is on
     * and the camera reports the newer version, and hidden when that switch goes off.
     */
    LinearLayout normalSoundSwitchLayout;
    LinearLayout pirSoundSwitchLayout;
    LinearLayout fireSoundSwitchLayout;
    /**
     * Row that opens the alarm area screen. updateAlarmMoreVisibility keeps it visible only while
     * at least one alarm switch is on.
     */
    LinearLayout alarmMoreLayout;
    private PwSwitch pirAlarmSwitch, normalAlarmSwitch, fireAlarmSwitch;
    private CheckGroup pirAlarmSoundCheckGroup, normalAlarmSoundCheckGroup, fireAlarmSoundCheckGroup;
    /**
     * Two strings shared by all three sound option wrappers. Index 0 is the "on" text and index 1
     * the "off" text, so a check-group position of 0 means sound on.
     */
    private ArrayList<CharSequence> alarmSwitchOptions;
    private OptionWrapper pirSoundOptions, normalSoundOptions, fireSoundOptions;
    /**
     * Read from the "device_camera_id" extra, 0 when the extra is absent. It is passed to every
     * camera call and put into the result intent.
     */
    private int cameraId;
    private AutoFitTextView nextButton;

    private int alarmType;  //0:off 1:normal 2:pir, +10 when the fire alarm is on
    /**
     * Set from the camera version in loadCameraVersion. True selects the mode-array read and write
     * and lets the normal and PIR sound rows appear. False selects the single-state path with no
     * sound rows.
     */
    private boolean newVersionSupported = false;
    /**
     * Sound flags are set from check-group clicks or from the mode values decoded in message 106.
     * saveSwitchAlarmMode turns them into mode codes.
     */
    private boolean pirSoundEnabled = false;
    private boolean normalSoundEnabled = false;
    private boolean fireSoundEnabled = false;
    /**
     * Version string from the camera, checked again in saveSwitchAlarmMode to decide whether a
     * reserve array is sent. It stays empty until the version read succeeds.
     */
    private String cameraVersion = "";
    /**
     * Every camera callback reaches the views through messages or posts on this handler.
     */
    private ActivityMessageHandler messageHandler = new ActivityMessageHandler(this);
    /**
     * Results of checkPirFeature and checkFireSmartFeature. fireSupported decides whether message
     * 106 applies the fire mode read from the camera.
     */
    private boolean pirSupported = false;
    private boolean pirVSupported = false;
    private boolean fireSupported = false;
    private LinearLayout pirAlarmGroup;
    private LinearLayout fireAlarmGroup;

    /**
     * Each switch listener calls this with 1 for normal, 2 for PIR or 3 for fire. Turning normal
     * or PIR on forces the other off, so at most one of the two stays on, and only the matching
     * sound row is shown; turning one off hides its own row. Fire is independent of the other two,
     * and its sound row does not depend on the version. Every call then refreshes the area row and
     * writes the whole setting to the camera.
     */
    private void updateSoundLayoutVisibility(int alarmtype, boolean isOn) {
        if (alarmtype == 1) {//normal
            if (isOn) {
                pirSoundSwitchLayout.setVisibility(View.GONE);
                if (newVersionSupported) { //如果版本小于3.05.70，则不需要显示报警声音
                    normalSoundSwitchLayout.setVisibility(View.VISIBLE);
                }
                // Normal and PIR are mutually exclusive on this screen, so turning normal on
                // switches PIR off.
                pirAlarmSwitch.setState(false);
            }
            else {
                normalSoundSwitchLayout.setVisibility(View.GONE);
            }
        }
        else if (alarmtype == 2) {//pir
            if (isOn) {
                normalSoundSwitchLayout.setVisibility(View.GONE);
                if (newVersionSupported) { //如果版本小于3.05.70，则不需要显示报警声音
                    pirSoundSwitchLayout.setVisibility(View.VISIBLE);
                }
                normalAlarmSwitch.setState(false);
            }
            else {
                pirSoundSwitchLayout.setVisibility(View.GONE);
            }
        }
        else if (alarmtype == 3) { //fire
            if (isOn) {
                fireSoundSwitchLayout.setVisibility(View.VISIBLE);
            }
            else {
                fireSoundSwitchLayout.setVisibility(View.GONE);
            }
        }

        // The area row is refreshed to match the new switch states before they are written out.
        updateAlarmMoreVisibility();
        saveAlarmSettings();

    }

    /**
     * Asks the SDK whether the camera has fire detection and posts 103 or 104 so the handler shows
     * or hides the fire group. A camera with fire detection also sets newVersionSupported, but the
     * version callback from loadCameraVersion, started after this, assigns the flag again.
     */
    private void checkFireSmartFeature() {
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, cameraId)) {
            fireSupported = true;//支持火焰侦测
            messageHandler.sendEmptyMessage(103);
            newVersionSupported = true;
            Logger.log("AAAAA", "support Feature_FireSmart");
        }
        else {
            fireSupported = false;//不支持火焰侦测
            messageHandler.sendEmptyMessage(104);
            Logger.log("AAAAA", "not support Feature_FireSmart");
        }
    }

    /**
     * The area row is hidden only when all three switches are off; any single switch on shows it.
     */
    private void updateAlarmMoreVisibility() {
        boolean normalAlarmSwitchOn = normalAlarmSwitch.getState();
        boolean pirAlarmSwitchOn = pirAlarmSwitch.getState();
        boolean fireAlarmSwitchOn = fireAlarmSwitch.getState();

        if (!normalAlarmSwitchOn && !fireAlarmSwitchOn && !pirAlarmSwitchOn) {
            alarmMoreLayout.setVisibility(View.GONE);
        }
        else {
            alarmMoreLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * PIR_V is checked only when basic PIR is present. Both 110 (adjustable sensitivity) and 101
     * (on/off only) show the PIR group, and 102 hides it. The flags are set at once, while the
     * group visibility changes later, when the handler runs the message.
     */
    private void checkPirFeature() {
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId)) {
            pirSupported = true;//支持判断智能PIR报警
            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR_V, cameraId)) {
                pirVSupported = true;//支持可以配置灵敏度（强，中，弱3档）
                messageHandler.sendEmptyMessage(110);
            }
            else {
                pirVSupported = false;//不支持配置灵敏度只有一档，只有开和关
                messageHandler.sendEmptyMessage(101);
            }
        }
        else {
            pirSupported = false;//不支持报警
            messageHandler.sendEmptyMessage(102);
        }
        Logger.log("DeviceAlarmTypeSettingActivity2TAG", "isSuportPirAlarm:" + pirSupported + ", isSuportPirAlarmV:" + pirVSupported);
    }

    /**
     * Reads the firmware version with the loading dialog up. On success it stores the string, sets
     * newVersionSupported from the Version_PTZGuardAndAp check and posts the matching state read,
     * so the read starts only after the flag is set. On error it sends 111, which closes the
     * screen.
     */
    private void loadCameraVersion() {
        showLoading();
        final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(this.cameraId);
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                closeLoading();
                Logger.log("AAAAA", "xmGetWifi onErr");
                messageHandler.sendEmptyMessage(111);
            }

            @Override
            public void onSuc(String s) {
                closeLoading();
                cameraVersion = s;
                Logger.log("AAAAA", "version:" + cameraVersion);
                if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, s)) {
                    Logger.log("AAAAA", "new version > V3.05.70");
                    newVersionSupported = true;
                    // Posted rather than called directly, so the state read starts on the
                    // handler's thread and not inside the SDK callback.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadSwitchAlarmState();
                        }
                    });
                }
                else {
                    newVersionSupported = false;
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadAlarmSwitchState();
                        }
                    });
                }
            }
        });
    }

    /**
     * Older-firmware read: the camera returns one state value, sent as arg1 of message 108. There
     * 1 means normal and 2 means PIR; any other value leaves both switches off.
     */
    private void loadAlarmSwitchState() {
        showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmGetAlarmSwitchState(
                new OnXmListener<XmAlarmInfo>() {

                    @Override
                    public void onSuc(XmAlarmInfo info) {
                        closeLoading();
                        Message msg = messageHandler.obtainMessage();
                        msg.what = 108;
                        msg.arg1 = info.getState();
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onErr(XmErrInfo info) {
                        closeLoading();
                        Logger.log("AAAAA", "xmGetAlarmSwitchState err");
                        messageHandler.sendEmptyMessage(111);
                    }
                });
    }

    /**
     * Newer-firmware read of the camera's mode array. Slot 0 (normal) goes in arg1, slot 1 (PIR)
     * in arg2, and slot 3 (fire) is boxed into obj, because a Message carries only two int
     * arguments. Message 106 decodes them; slot 2 is not used here.
     */
    private void loadSwitchAlarmState() {
        showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmGetSwitchAlarmState(
                new OnXmListener<XmAlarmInfo>() {

                    @Override
                    public void onSuc(XmAlarmInfo info) {
                        closeLoading();
                        Message msg = messageHandler.obtainMessage();
                        msg.what = 106;
                        int alarmNormalState = info.getMode()[0];
                        int alarmPirState = info.getMode()[1];
                        int alarmFireState = info.getMode()[3];
                        msg.arg1 = info.getMode()[0];
                        msg.arg2 = info.getMode()[1];
                        // Each slot uses the codes saveSwitchAlarmMode writes: 0 off with sound
                        // off, 1 on with sound, 2 on without sound, 3 off with sound kept on.
                        msg.obj = (Integer) info.getMode()[3];
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onErr(XmErrInfo info) {
                        closeLoading();
                        Logger.log("AAAAA", "xmGetSwitchAlarmState err");
                        messageHandler.sendEmptyMessage(111);
                    }
                });
    }

    /**
     * Fetches the motion parameters, then opens AlarmAreaSetDetailActivity with them and the
     * camera id. When the camera has fire detection, or PIR with adjustable sensitivity, it first
     * reads the switch alarm state so it can also pass the current sensitivities. Without those
     * features it opens the screen right away. Any read error closes the loading dialog and goes
     * to dispatchEvent.
     */
    private void openAlarmAreaSetting(final int cameraId) {
        final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
        showLoading();
        infoManager.xmGetMotionParams(new OnXmListener<XmMotionParam>() {

            @Override
            public void onSuc(final XmMotionParam param) {                     //param:device motion param
                int cameraId1 = param.getRegion()[0];
                int cameraId2 = param.getRegion()[1];
                int cameraId3 = param.getRegion()[2];
                int cameraId4 = param.getRegion()[3];
                int cameraIdMoveDetect = param.getRegion()[4];
                int moveDetect = param.getRegion()[4];

                int panoranic1 = param.getPanoranic()[0];
                int panoranic2 = param.getPanoranic()[1];
                int panoranic3 = param.getPanoranic()[2];
                int panoranicOn = param.getPanoranic()[3];
                Logger.trace("Demo", "XmMotionParam" + param.getRegion()[0] + "--" + param.getRegion()[1] + "--" + param.getRegion()[2] + "--" + param.getRegion()[3]);

                // The nested read happens only for sensitivity-capable cameras. The return after
                // it keeps the direct launch below from also running.
                if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, cameraId) || (xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId) && xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR_V, cameraId))) {
                    infoManager.xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
                                                          @Override
                                                          public void onSuc(XmAlarmInfo info) {
                                                              closeLoading();
                                                              // When the camera returns no reserve values, the
                                                              // dialog closes and no screen opens.
                                                              if (info.getReserve() != null) {
                                                                  Logger.log("AAAAA", "AlarmAreaSetActivity Reserve1:" + info.getReserve()[0]);
                                                                  Intent intent = new Intent(DeviceAlarmTypeSettingActivity2.this, AlarmAreaSetDetailActivity.class);
                                                                  Bundle bundle = new Bundle();
                                                                  bundle.putSerializable("param", param);
                                                                  bundle.putInt("device_camera_id", cameraId);
                                                                  if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, cameraId)) {
                                                                      // Fire sensitivity is passed on exactly as read from
                                                                      // reserve slot 0.
                                                                      bundle.putInt("FireSensitivity", info.getReserve()[0]);
                                                                  }

                                                                  if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId) && xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR_V, cameraId)) {
                                                                      int pirSensitivity = 0;
                                                                      Logger.log("DeviceAlarmTypeSettingActivity2TAG", "info2.getReserve1()[1]:" + info.getReserve()[1]);
                                                                      // Reserve slot 1 is grouped into three levels: 71
                                                                      // and above gives 2, 31 to 70 gives 1, and anything
                                                                      // lower gives 0. For example 85 gives 2, 50 gives 1
                                                                      // and 20 gives 0.
                                                                      if (info.getReserve()[1] >= 71) {
                                                                          pirSensitivity = 2;
                                                                      }
                                                                      else if (info.getReserve()[1] >= 31) {
                                                                          pirSensitivity = 1;
                                                                      }
                                                                      bundle.putInt("PIRSensitivity", pirSensitivity);
                                                                  }

                                                                  intent.putExtras(bundle);
                                                                  startActivity(intent);
                                                                  applyExitTransition();
                                                              }
                                                          }

                                                          @Override
                                                          public void onErr(XmErrInfo info) {
                                                              closeLoading();
                                                              dispatchEvent(info.errId, info.errCode);
                                                          }
                                                      }
                    );
                    return;
                }
                // Path for cameras without fire detection or adjustable PIR: no sensitivity
                // extras, only the motion parameters and the camera id.
                closeLoading();
                Intent intent = new Intent(DeviceAlarmTypeSettingActivity2.this, AlarmAreaSetDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("param", param);
                bundle.putInt("device_camera_id", cameraId);
                intent.putExtras(bundle);
                startActivity(intent);
                applyExitTransition();

            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                closeLoading();
                dispatchEvent(errInfo.errId, errInfo.errCode);
            }

        });
    }


    /**
     * Views and listeners are set up before the feature checks post their messages and before the
     * version read starts, so the handler and the read callbacks find every view ready. The title
     * "done" button is hidden, so changes are saved through the switch and sound listeners.
     */
    private void initViews() {
        setTitleResWithBack(R.string.alarm_type_setting);
        pirAlarmGroup = (LinearLayout) findViewById(R.id.group_pir_alarm);
        fireAlarmGroup = (LinearLayout) findViewById(R.id.group_fire_alarm);
        nextButton = (AutoFitTextView) findViewByIdWithClick(R.id.btn_common_title_next);
        nextButton.setVisibility(View.GONE);
        nextButton.setText(getResources().getString(R.string.done));
        nextButton.setOnClickListener(this);
        findViewByIdWithClick(R.id.btn_bar_back);
        pirAlarmSwitch = (PwSwitch) findViewById(R.id.pir_alarm_switch);
        normalAlarmSwitch = (PwSwitch) findViewById(R.id.normal_alarm_switch);
        fireAlarmSwitch = (PwSwitch) findViewById(R.id.fire_alarm_switch);
        pirAlarmSoundCheckGroup = (CheckGroup) findViewById(R.id.pir_alarm_sound_checkbox);
        normalAlarmSoundCheckGroup = (CheckGroup) findViewById(R.id.normal_alarm_sound_checkbox);
        fireAlarmSoundCheckGroup = (CheckGroup) findViewById(R.id.fire_alarm_sound_checkbox);

        // Position 0 is "on" and position 1 is "off". The sound listeners and message 106 rely on
        // this order.
        alarmSwitchOptions.add(getResources().getString(R.string.alarm_switch_on));
        alarmSwitchOptions.add(getResources().getString(R.string.alarm_switch_off));

        //机内声音
        pirSoundOptions = new OptionWrapper(true);
        normalSoundOptions = new OptionWrapper(true);
        fireSoundOptions = new OptionWrapper(true);
        pirSoundOptions.setOptions(alarmSwitchOptions);
        normalSoundOptions.setOptions(alarmSwitchOptions);
        fireSoundOptions.setOptions(alarmSwitchOptions);
        //默认为关
        pirSoundOptions.setCheckedValues(new Integer[]{1});
        pirSoundOptions.setCheckState(0);
        normalSoundOptions.setCheckedValues(new Integer[]{1});
        normalSoundOptions.setCheckState(0);
        fireSoundOptions.setCheckedValues(new Integer[]{1});
        fireSoundOptions.setCheckState(0);

        pirAlarmSoundCheckGroup.setOptionWrapper(pirSoundOptions);
        normalAlarmSoundCheckGroup.setOptionWrapper(normalSoundOptions);
        fireAlarmSoundCheckGroup.setOptionWrapper(fireSoundOptions);

        normalSoundSwitchLayout = (LinearLayout) findViewById(R.id.ll_normal_alarm_sound_switch);
        pirSoundSwitchLayout = (LinearLayout) findViewById(R.id.ll_pir_alarm_sound_switch);
        fireSoundSwitchLayout = (LinearLayout) findViewById(R.id.ll_fire_alarm_sound_switch);
        alarmMoreLayout = (LinearLayout) findViewByIdWithClick(R.id.ll_alarm_more);

        // Every switch change goes through updateSoundLayoutVisibility, which also writes the
        // setting to the camera.
        normalAlarmSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean isOn) {
                if (isOn) {
                    updateSoundLayoutVisibility(1, true);
                }
                else {
                    updateSoundLayoutVisibility(1, false);
                }
            }
        });

        pirAlarmSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean isOn) {
                if (isOn) {
                    updateSoundLayoutVisibility(2, true);
                }
                else {
                    updateSoundLayoutVisibility(2, false);
                }
            }
        });

        fireAlarmSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean isOn) {
                if (isOn) {
                    updateSoundLayoutVisibility(3, true);
                }
                else {
                    updateSoundLayoutVisibility(3, false);
                }
            }
        });

        // Position 0 is the "on" option. Every sound change is written to the camera at once,
        // together with the current switch states.
        pirAlarmSoundCheckGroup.setOnChangeListener(new CheckGroup.OnChangeListener() {
            @Override
            public void onChange(AdapterView<?> parent, View view, int position) {
                if (position == 0) {
                    pirSoundEnabled = true;
                }
                else {
                    pirSoundEnabled = false;
                }
                saveAlarmSettings();
            }
        });

        normalAlarmSoundCheckGroup.setOnChangeListener(new CheckGroup.OnChangeListener() {
            @Override
            public void onChange(AdapterView<?> parent, View view, int position) {
                if (position == 0) {
                    normalSoundEnabled = true;
                }
                else {
                    normalSoundEnabled = false;
                }
                saveAlarmSettings();
            }
        });

        fireAlarmSoundCheckGroup.setOnChangeListener(new CheckGroup.OnChangeListener() {
            @Override
            public void onChange(AdapterView<?> parent, View view, int position) {
                if (position == 0) {
                    fireSoundEnabled = true;
                }
                else {
                    fireSoundEnabled = false;
                }
                saveAlarmSettings();
            }
        });

        // The fire group's visibility set by these checks matters later, because
        // saveSwitchAlarmMode counts the fire switch only while that group is visible.
        checkPirFeature();
        checkFireSmartFeature();

        //得到通知条件
        loadCameraVersion();

    }

    /**
     * The switch and sound listeners both save through here. The version flag picks the write
     * format, matching the read format chosen in loadCameraVersion.
     */
    private void saveAlarmSettings() {
        if (newVersionSupported) {
            saveSwitchAlarmMode();
        }
        else {
            saveAlarmSwitch();
        }
    }

    /**
     * Older-firmware write: one state value, 0 for none, 1 for normal, 2 for PIR. PIR is checked
     * last, so it would win if both switches were on. Sound choices and the fire switch are not
     * sent. Success posts 107 with alarmType; failure shows the error and posts 109.
     */
    private void saveAlarmSwitch() {
        Logger.log("AAAAA", "btn_common_title_next===3");
        final XmAlarmInfo info = new XmAlarmInfo();
        int i = 0;
        alarmType = 0;
        if (normalAlarmSwitch.getState()) { //普通开关开打开
            i = 1;
            alarmType = 1;
        }
        if (pirAlarmSwitch.getState()) {//智能pir开关打开
            i = 2;
            alarmType = 2;
        }
        info.setState(i);

        Logger.log("AAAAA", "btn_common_title_next===3.1 state:" + i);

        xmSystem.xmGetInfoManager(cameraId).xmSetAlarmSwitchState(
                info, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo info) {
                        Logger.log("AAAAA", "btn_common_title_next===3.2");
                        dispatchEvent(info.errId, info.errCode);
                        messageHandler.sendEmptyMessage(109);
                    }

                    @Override
                    public void onSuc() {
                        Logger.log("AAAAA", "btn_common_title_next===3.3");

                        Message msg = messageHandler.obtainMessage(107);
                        msg.arg1 = alarmType;
                        // The handler does not read arg2 for this message.
                        msg.arg2 = 0;
                        messageHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Newer-firmware write: builds a 16-slot mode array where slot 0 is normal, slot 1 PIR and
     * slot 3 fire. An active alarm gets 1 with sound or 2 without; an inactive one keeps its sound
     * choice as 3 or 0. Normal wins over PIR, and while one is on the other's slot stays 0, so its
     * sound choice is not sent. alarmType becomes 0, 1 or 2, plus 10 when fire is on. Example: PIR
     * on with sound off and fire on with sound on gives mode {0, 2, 0, 1, 0…} and alarmType 12.
     */
    private void saveSwitchAlarmMode() {
        final XmAlarmInfo info = new XmAlarmInfo();
        int mode[] = new int[16];
        if (normalAlarmSwitch.getState()) { //普通开关开打开
            alarmType = 1;
            mode[0] = normalSoundEnabled ? 1 : 2;
        }
        else if (pirAlarmSwitch.getState()) {//智能pir开关打开
            alarmType = 2;
            mode[1] = pirSoundEnabled ? 1 : 2;
        }
        else {
            alarmType = 0;
            mode[0] = normalSoundEnabled ? 3 : 0;
            mode[1] = pirSoundEnabled ? 3 : 0;
        }
        info.toString();
        // Fire counts only while its group is shown, that is, when the camera reported fire
        // detection. A hidden group writes the off codes even if the switch is on.
        if (fireAlarmGroup.getVisibility() == View.VISIBLE && fireAlarmSwitch.getState()) {
            //火焰侦测打开
            alarmType = alarmType + 10;
            mode[3] = fireSoundEnabled ? 1 : 2;
        }
        else {
            mode[3] = fireSoundEnabled ? 3 : 0;
        }
        Logger.log("AAAAA", "mode:" + mode[0] + "," + mode[1] + "," + mode[3]);
        info.setMode(mode);

        IXmInfoManager xmInfoManager = xmSystem.xmGetInfoManager(cameraId);
        // For firmware with the fire feature, a four-slot reserve array filled with -1 is sent
        // along with the mode.
        if (xmInfoManager.xmIsValidVersionFeature(XmVersionFeature.Version_FireSmart, cameraVersion)) {
            int[] reserve = new int[4];
            Arrays.fill(reserve, -1);
            info.setReserve(reserve);
        }

        showLoading();
        info.toString();
        // Success posts 105 with alarmType so the handler sets the screen result. Failure shows
        // the error and posts 109 for a toast.
        xmInfoManager.xmSetSwitchAlarmState(info, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                closeLoading();
                Message msg = messageHandler.obtainMessage(105);
                msg.arg1 = alarmType;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo info) {
                closeLoading();
                dispatchEvent(info.errId, info.errCode);
                messageHandler.sendEmptyMessage(109);
            }
        });
    }

    /**
     * Clicks arrive by resource id for views registered through findViewByIdWithClick. The title
     * button saves the same way the listeners do, and the area row opens the area screen.
     */
    @Override
    protected void onViewClicked(int resId) {
        if (resId == R.id.btn_bar_back) {
            onBackPressed();
        }
        else if (resId == R.id.btn_common_title_next) {
            Logger.log("AAAAA", "btn_common_title_next===1");
            if (newVersionSupported) {
                saveSwitchAlarmMode();
            }
            else {
                saveAlarmSwitch();
            }
        }
        else if (resId == R.id.ll_alarm_more) {
            openAlarmAreaSetting(cameraId);
        }
    }

    @Override
    public boolean onErrorCode(int err_id, int err_code) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_alarm_type_setting2);
        // Created before initViews, which adds the on/off strings to it.
        alarmSwitchOptions = new ArrayList<CharSequence>();

        cameraId = getIntent().getIntExtra("device_camera_id", 0);

        initViews();

    }

    /**
     * Routes camera results to the views by message code. Being an inner class, it reads outer
     * fields such as the switches and cameraId directly. Other cases go through the activity
     * passed in, or through its own weak reference.
     */
    class ActivityMessageHandler extends WeakHandler<DeviceAlarmTypeSettingActivity2> {
        WeakReference<DeviceAlarmTypeSettingActivity2> activityRef;

        public ActivityMessageHandler(
                DeviceAlarmTypeSettingActivity2 activity) {
            super(activity);
            activityRef = new WeakReference<DeviceAlarmTypeSettingActivity2>(activity);
        }


        @Override
        public void handleMessage(DeviceAlarmTypeSettingActivity2 activity, Message msg) {
            switch (msg.what) {
                // 107 (older write) and 105 (newer write) both set result code 3 with the alarm
                // type and camera id. The screen stays open.
                case 107:
                case 105: {
                    Intent intent = new Intent(activityRef.get(), DeviceSettingActivity.class);
                    intent.putExtra("alarmtype", msg.arg1);
                    intent.putExtra("device_camera_id", cameraId);
                    activityRef.get().setResult(
                            3,
                            intent
                    );
                }
                break;

                // Write failure: only a toast is shown, and the switches keep what the user set.
                case 109:
                    ToastUtil.show(activityRef.get(), R.string.operate_err);
                    break;

                // A setting that could not be read: the screen closes, so no switch saves the
                // unread defaults over the camera's settings.
                case 111:
                    ToastUtil.show(activity, R.string.operate_err);
                    activity.finish();
                    break;

                // Codes from the feature checks: 101 and 110 show the PIR group, 102 hides it, and
                // 103 and 104 show and hide the fire group.
                case 101:
                    Logger.log("DeviceAlarmTypeSettingActivity2TAG", "HANDLER_PIR_SUC");
                    activity.pirAlarmGroup.setVisibility(View.VISIBLE);
                    break;
                case 103:
                    activity.fireAlarmGroup.setVisibility(View.VISIBLE);
                    break;
                case 102:
                    Logger.log("DeviceAlarmTypeSettingActivity2TAG", "HANDLER_PIR_FAIL");
                    activity.pirAlarmGroup.setVisibility(View.GONE);
                    break;
                case 104:
                    activity.fireAlarmGroup.setVisibility(View.GONE);
                    break;
                case 110:
                    Logger.log("DeviceAlarmTypeSettingActivity2TAG", "HANDLER_PIR_V_SUC");
                    activity.pirAlarmGroup.setVisibility(View.VISIBLE);
                    break;
                // Older-firmware state: both switches are reset, then the one matching arg1 is
                // turned on.
                case 108:
                    normalAlarmSwitch.setState(false);
                    pirAlarmSwitch.setState(false);
                    if (msg.arg1 == 1) {
                        normalAlarmSwitch.setState(true);
                    }
                    if (msg.arg1 == 2) {
                        pirAlarmSwitch.setState(true);
                    }
                    updateAlarmMoreVisibility();
                    break;
                // Newer-firmware state: 1 or 2 in a slot means that alarm is on, with normal
                // taking precedence over PIR; 1 or 3 means its sound is on. Example: arg1 3 and
                // arg2 2 give normal off with its sound on, and PIR on with its sound off.
                case 106:
                    if (msg.arg1 == 1 || msg.arg1 == 2) { //normal on
                        normalAlarmSwitch.setState(true);
                        pirAlarmSwitch.setState(false);
                    }
                    else if (msg.arg2 == 1 || msg.arg2 == 2) {//pir on
                        normalAlarmSwitch.setState(false);
                        pirAlarmSwitch.setState(true);
                    }
                    else { //all off
                        normalAlarmSwitch.setState(false);
                        pirAlarmSwitch.setState(false);
                    }

                    normalSoundEnabled = msg.arg1 == 1 || msg.arg1 == 3;
                    pirSoundEnabled = msg.arg2 == 1 || msg.arg2 == 3;

                    // Sound on selects option 0 with check state 1, and sound off selects option 1
                    // with check state 0. Setting the wrapper again pushes these values to the
                    // check groups.
                    normalSoundOptions.setCheckedValues(normalSoundEnabled ? 0 : 1);
                    normalSoundOptions.setCheckState(normalSoundEnabled ? 1 : 0);
                    pirSoundOptions.setCheckedValues(pirSoundEnabled ? 0 : 1);
                    pirSoundOptions.setCheckState(pirSoundEnabled ? 1 : 0);
                    normalAlarmSoundCheckGroup.setOptionWrapper(normalSoundOptions);
                    pirAlarmSoundCheckGroup.setOptionWrapper(pirSoundOptions);

                    // Rows are only shown here, never hidden, so a row whose switch is off keeps
                    // its earlier visibility.
                    if (normalAlarmSwitch.getState() && newVersionSupported) {
                        normalSoundSwitchLayout.setVisibility(View.VISIBLE);
                    }
                    if (pirAlarmSwitch.getState() && newVersionSupported) {
                        pirSoundSwitchLayout.setVisibility(View.VISIBLE);
                    }


                    // The fire mode is applied only for cameras with fire detection, and values
                    // other than 0 to 3 leave the fire switch and sound as they were. Without the
                    // feature, fire is forced off with its sound off.
                    if (fireSupported) {
                        if ((Integer) msg.obj == 0) {//off
                            fireAlarmSwitch.setState(false);
                            fireSoundEnabled = false;
                            fireSoundOptions.setCheckedValues(new Integer[]{1});
                            fireSoundOptions.setCheckState(0);
                            fireAlarmSoundCheckGroup.setOptionWrapper(fireSoundOptions);
                        }
                        else if ((Integer) msg.obj == 1) { //on, sound on
                            fireAlarmSwitch.setState(true);
                            fireSoundSwitchLayout.setVisibility(View.VISIBLE);
                            fireSoundEnabled = true;
                            fireSoundOptions.setCheckedValues(new Integer[]{0});
                            fireSoundOptions.setCheckState(1);
                            fireAlarmSoundCheckGroup.setOptionWrapper(fireSoundOptions);
                        }
                        else if ((Integer) msg.obj == 2) {//on, sound off
                            fireAlarmSwitch.setState(true);
                            fireSoundSwitchLayout.setVisibility(View.VISIBLE);
                            fireSoundEnabled = false;
                            fireSoundOptions.setCheckedValues(new Integer[]{1});
                            fireSoundOptions.setCheckState(0);
                            fireAlarmSoundCheckGroup.setOptionWrapper(fireSoundOptions);
                        }
                        else if ((Integer) msg.obj == 3) { //off, sound on
                            fireAlarmSwitch.setState(false);
                            fireSoundSwitchLayout.setVisibility(View.GONE);
                            fireSoundEnabled = true;
                            fireSoundOptions.setCheckedValues(new Integer[]{0});
                            fireSoundOptions.setCheckState(1);
                            fireAlarmSoundCheckGroup.setOptionWrapper(fireSoundOptions);
                        }
                    }
                    else {
                        fireAlarmSwitch.setState(false);
                        fireSoundEnabled = false;
                        fireSoundOptions.setCheckedValues(new Integer[]{1});
                        fireSoundOptions.setCheckState(0);
                        fireAlarmSoundCheckGroup.setOptionWrapper(fireSoundOptions);
                    }
                    // The area row is refreshed after all switch states from the camera are
                    // applied.
                    updateAlarmMoreVisibility();
                    break;

            }
        }
    }

}
