/*
 * Shows and edits a camera lamp's settings and the matching alarm sensitivity, then writes both
 * back to the device. onCreate reads the camera id and calls initViews, which wires the controls,
 * checks device features and fetches the camera version. Either version outcome starts initData,
 * which reads the lamp parameters, then the alarm state, and for plain alarms the motion
 * parameters. Each read posts message 100 or 101 to uiHandler, which fills the controls. Edits
 * collect in the shared lampControl and detectionLevel fields, and saveSettings sends lampControl
 * first and then, going by alarmType, one alarm write.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.TimezoneUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.TimePickerDialogFragment;
import com.pelrelio.widget.myScrollView.LevelScrollView;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmCombineAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import feature.CloudFeatureUtils;

import listener.ParamChangeListener;

import util.ToastUtil;

import handler.WeakHandler;

import logging.Logger;

import java.util.Arrays;

/**
 * Implements ParamChangeListener so that results from the time picker dialogs come back through
 * onParamChanged.
 */
public class DeviceLampSettingActivity extends BaseActivity implements ParamChangeListener {
    private static String TAG = "DeviceLampSettingActivityTAG";
    private TextView induction;
    private TextView timer;
    private TextView open;
    private TextView beginTimeText;
    private TextView endTimeText;
    private TextView thresholdLuxText;
    private TextView noMotionBrightnessText;
    private TextView motionBrightnessText;
    private TextView motionDurationText;
    private SeekBar thresholdLuxSeekBar;
    private SeekBar noMotionBrightnessSeekBar;
    private SeekBar motionBrightnessSeekBar;
    private SeekBar motionDurationSeekBar;
    private LinearLayout thresholdLuxLayout;
    private LinearLayout lampLightTimeLayout;
    private LinearLayout noMotionBrightnessLayout;
    private TextView alarmTypeText;
    LinearLayout alarmTypeLayout;
    private LevelScrollView levelScrollView;

    /**
     * Feature flags set in initViews from xmCheckFeature and the camera version; resolveAlarmType
     * reads them to choose alarmType.
     */
    private boolean pirV2Supported;
    private boolean fireSmartSupported;
    private boolean pirVersionSupported;
    private boolean basicAlarmSupported;
    private boolean pirSupported;

    /**
     * Set from the first three entries of the alarm mode array. The code only ever sets these to
     * true and never clears them.
     */
    private boolean secondModeEnabled;
    private boolean thirdModeEnabled;
    private boolean firstModeEnabled;
    /**
     * Fetched only when alarmType falls through to the plain-alarm branch; saveSettings skips the
     * motion write when this is still null.
     */
    private XmMotionParam motionParams;
    private int cameraId;
    /**
     * Stays 0 until the alarm state read succeeds, so a save before then takes the plain-alarm
     * branch of saveSettings.
     */
    private int alarmType = 0;
    /**
     * Fetched alarm state, kept so the combined-alarm save can build its XmCombineAlarmInfo from
     * it.
     */
    private XmAlarmInfo alarmInfo;
    TextView alarmContentText;

    private LinearLayout sensitivityLayout;
    private FrameLayout sensitivityEmptyLayout;

    private TextView lightingStartText;
    private TextView lightingEndText;

    /**
     * Both render messages, 100 and 101, and every delayed retry or error toast go through this
     * handler.
     */
    private LampSettingHandler uiHandler = new LampSettingHandler(this);

    /**
     * WeakHandler subclass whose handleMessage receives the host activity. The cases still read
     * the outer activity's fields directly.
     */
    private class LampSettingHandler extends WeakHandler<DeviceLampSettingActivity> {

        public LampSettingHandler(DeviceLampSettingActivity host) {
            super(host);
        }

        @Override
        public void handleMessage(DeviceLampSettingActivity host, Message msg) {
            switch (msg.what) {
                // Renders lampControl into the controls. Brightness comes from the device scale
                // through tranBrightnessIpc2App, is clamped to 10..40, then shifted down by 10 to
                // fit the bar's 0..30 range. For example app value 5 clamps to 10 and gives
                // progress 0, and 55 clamps to 40 and gives 30.
                case 100:
                    if (lampControl != null) {
                    // Item 1 is the lamp mode. switchAlarmTab also stores the same value back into
                    // lampControl.
                    switchAlarmTab(lampControl.getValue(1));
                    thresholdLuxSeekBar.setProgress(lampControl.getValue(2));

                    int nowProgress =   Math.max(10, XmLedBright.tranBrightnessIpc2App(lampControl.getValue(5)));
                    nowProgress =Math.min(nowProgress, 40);
                    nowProgress -= 10;
                    noMotionBrightnessSeekBar.setProgress(nowProgress);

                    // Motion brightness is clamped to 20..100 and shifted to 0..80. For example 15
                    // becomes 20, then progress 0, which the label shows as 20%.
                    int nowProgress1 = Math.max(20, XmLedBright.tranBrightnessIpc2App(lampControl.getValue(3)));
                    nowProgress1 = Math.min(nowProgress1, 100);
                    nowProgress1 -= 20;
                    motionBrightnessSeekBar.setProgress(nowProgress1);
                    // Item 4 is seconds, so 90 s becomes progress 60. SeekBar itself keeps the
                    // progress within 0..570.
                    motionDurationSeekBar.setProgress(lampControl.getValue(4) - 30);
                    // Items 6 and 7 are the begin and end times, shown through
                    // TimezoneUtils.formatTime.
                    beginTimeText.setText(TimezoneUtils.formatTime(lampControl.getValue(6)));
                    endTimeText.setText(TimezoneUtils.formatTime(lampControl.getValue(7)));
                }
                break;
                // Renders the alarm type row and the sensitivity picker from alarmType and
                // detectionLevel, which the alarm state read sets before sending this message.
                case 101:
                    // Type 4 shows the PIR label but swaps the sensitivity controls for the empty
                    // placeholder.
                    if (alarmType == 4) {
                        alarmTypeLayout.setVisibility(View.VISIBLE);
                        alarmTypeText.setText(R.string.alarm_type_pir);
                        sensitivityLayout.setVisibility(View.GONE);
                        sensitivityEmptyLayout.setVisibility(View.VISIBLE);
                    } else if(alarmType == 6) {
                        alarmTypeLayout.setVisibility(View.GONE);
                        alarmTypeText.setText(R.string.alarm_combine);
                        alarmContentText.setVisibility(View.GONE);
                        sensitivityLayout.setVisibility(View.GONE);
                        sensitivityEmptyLayout.setVisibility(View.GONE);
                    }else {
                        Logger.debug(TAG, "needShowAlarmType2:" + alarmType);
                        // lv is the number of levels the picker offers and min its lowest level.
                        // Type 1 gives 5 and 0, type 2 gives 2 and 1, type 5 gives 4 and 1. Any
                        // other type keeps 0 and 0.
                        int lv = 0;
                        int min = 0;
                        if (alarmType==1) {
                            alarmTypeText.setText(R.string.alarm_type_normal);
                            lv = 5;//正常报警
                        }
                        if (alarmType==2) {
                            alarmTypeText.setText(R.string.alarm_type_pir);
                            lv = 2;
                            min = 1;
                        }
                        if(alarmType == 5) {
                            alarmTypeText.setText(R.string.alarm_combine);
                            alarmContentText.setVisibility(View.GONE);
                            lv = 4;
                            min = 1;
                        }

                        Logger.debug(TAG, "lv:" + lv);

                        alarmTypeLayout.setVisibility(View.VISIBLE);
                        // levelScrollView is looked up only here, so it stays null until this
                        // branch runs. The combined-alarm save reads it.
                        levelScrollView = (LevelScrollView) findViewById(R.id.mLevel_pick_alarm);
                        levelScrollView.setMinLevel(min);
                        levelScrollView.setLevel(lv);
                        // With pirVersionSupported, the stored level is shifted by min to get a
                        // picker position. For example detectionLevel 3 with min 1 gives position
                        // 2. Otherwise the raw level is used.
                        levelScrollView.setCurrentLevel(pirVersionSupported ? detectionLevel - min : detectionLevel);
                        levelScrollView.setOnSelectListener(new LevelScrollView.OnLevelSelectListener() {
                            @Override
                            public void onLevelSelect(int level) {
                                // The picked level goes straight into detectionLevel, which the
                                // save paths for types 1 and 2 send. The type 5 save reads the
                                // picker position instead.
                                detectionLevel = level;
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Shared by both error paths of initData, so the whole read chain gets at most one retry in
     * total. After that the activity closes.
     */
    private int retryCount = 0;

    /**
     * Chains the reads: lamp parameters, then alarm state, then for plain alarms the motion
     * parameters. Each later read starts only inside the previous one's success callback.
     */
    private void initData() {
        Logger.debug(TAG, "initDate");
        showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmGetIPCledCommomparas(new OnXmListener<XmLampControl>() {
            @Override
            public void onSuc(XmLampControl result1) {
                Logger.debug(TAG, "xmGetIPCledCommomparas suc");
                lampControl = result1;
                // lampControl is assigned before the render is queued, so message 100 reads the
                // fetched values.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.sendEmptyMessage(100);
                    }
                });
                // Runs only after the lamp read succeeds. A lamp read failure goes to the retry
                // path below and never reaches here.
                xmSystem.xmGetInfoManager(cameraId).xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
                    @Override
                    public void onSuc(XmAlarmInfo result) {
                        Logger.debug(TAG, "xmGetSwitchAlarmState suc");
                        // Loading is closed before the mode check. When the mode is null, no 101
                        // message is sent and the sensitivity views keep their layout defaults.
                        closeLoading();
                        alarmInfo = result;
                        if (result.getMode() == null) {
                            return;
                        }
                        if (result.getMode()[0] == 1 || result.getMode()[0] == 2) {
                            firstModeEnabled = true;
                        }
                        alarmType = resolveAlarmType(result);
                        Logger.debug(TAG, "needShowAlarmType:" + alarmType);
                        if (alarmType == 2) {
                            if(result.getReserve() == null) {
                                return;
                            }
                            // Maps reserve[1] into three bands: 71 and up gives level 2, 31..70
                            // gives 1, anything lower gives 0. For example 50 gives 1. The values
                            // saveSettings writes back (30, 70, 99) fall into the same bands, so a
                            // save then reload keeps the level.
                            int v = result.getReserve()[1];
                            Logger.debug(TAG, "xmGetSwitchAlarmState PIR Reserve1=" + v);
                            if (v >= 71) {
                                detectionLevel = 2;
                            } else if (v >= 31) {
                                detectionLevel = 1;
                            } else {
                                detectionLevel = 0;
                            }
                            uiHandler.sendEmptyMessage(101);
                        } else if (alarmType == 4 || alarmType == 6) {
                            uiHandler.sendEmptyMessage(101);
                        } else if(alarmType == 5) {
                            // The combined alarm level is taken from XmCombineAlarmInfo built on
                            // the same alarm state.
                            XmCombineAlarmInfo combineAlarmInfo = new XmCombineAlarmInfo(result);
                            detectionLevel = combineAlarmInfo.getCombineAlarmLevel();
                            uiHandler.sendEmptyMessage(101);
                        } else {
                            // Types 1 and 0, and any type not matched above, fetch the motion
                            // parameters, whose detection sense becomes the level. On error
                            // nothing is rendered and motionParams stays null.
                            xmSystem.xmGetInfoManager(cameraId).xmGetMotionParams(new OnXmListener<XmMotionParam>() {
                                @Override
                                public void onSuc(XmMotionParam result2) {
                                    motionParams = result2;
                                    detectionLevel = result2.getDetectionSense();
                                    uiHandler.sendEmptyMessage(101);
                                }

                                @Override
                                public void onErr(XmErrInfo xmErrInfo) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo err) {
                        // Waits 2 seconds, then restarts the whole chain from the lamp read if the
                        // one retry is unused.
                        Logger.debug(TAG, "xmGetSwitchAlarmState err" + err.errCode);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // retryCount < 1 allows exactly one retry. A second failure in
                                // either read closes loading and finishes the activity.
                                if (retryCount < 1) {
                                    initData();
                                    retryCount++;
                                } else {
                                    closeLoading();
                                    finish();
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (retryCount < 1) {
                            initData();
                            retryCount++;
                        } else {
                            closeLoading();
                            finish();
                        }
                    }
                }, 2000);
            }
        });
    }

    /**
     * The title bar's Done button, whose click runs saveSettings.
     */
    private AutoFitTextView titleNextButton;

    /**
     * Wires the views and the seek bar listeners, then sets the feature flags before starting the
     * version read, since resolveAlarmType reads those flags later in the chain.
     */
    private void initViews() {
        setTitleResWithBack(R.string.ipc_led_ctrl_title);
        lightingStartText = (TextView) findViewById(R.id.vTimeOfLightingStart);
        lightingEndText = (TextView) findViewById(R.id.vTimeOfLightingEnd);
        String second = getResources().getString(R.string.s);
        // Fixed end labels of the duration bar: 30 s at progress 0 and 600 s at its maximum of
        // 570.
        lightingStartText.setText("30".concat(second));
        lightingEndText.setText("600".concat(second));
        titleNextButton = (AutoFitTextView) findViewByIdWithClick(R.id.btn_common_title_next);
        titleNextButton.setText(R.string.done);
        titleNextButton.setVisibility(View.VISIBLE);
        findViewByIdWithClick(R.id.btn_bar_back);
        induction = (TextView) findViewByIdWithClick(R.id.tvbtn_induction);
        timer = (TextView) findViewByIdWithClick(R.id.tvbtn_timer);
        open = (TextView) findViewByIdWithClick(R.id.tvbtn_open);
        beginTimeText = (TextView) findViewByIdWithClick(R.id.tv_begin);
        endTimeText = (TextView) findViewByIdWithClick(R.id.tv_end);
        thresholdLuxText = (TextView) findViewById(R.id.tv_threshold_lux);
        noMotionBrightnessText = (TextView) findViewById(R.id.tv_no_motion_brightness);
        motionBrightnessText = (TextView) findViewById(R.id.tv_motion_brightness);
        motionDurationText = (TextView) findViewById(R.id.tv_motion_duration);
        thresholdLuxSeekBar = (SeekBar) findViewById(R.id.seekbar_threshold_lux);
        noMotionBrightnessSeekBar = (SeekBar) findViewById(R.id.seekbar_no_motion_brightness);
        motionBrightnessSeekBar = (SeekBar) findViewById(R.id.seekbar_motion_brightness);
        motionDurationSeekBar = (SeekBar) findViewById(R.id.seekbar_motion_duration);
        // Progress 0..99 is stored raw as item 2. The label shows 99 as 100%, so 98 reads "98%"
        // and 99 reads "100%".
        thresholdLuxSeekBar.setMax(99);
        thresholdLuxSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
                // Label updates are posted to uiHandler rather than set inline.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        thresholdLuxText.setText(String.valueOf(progress == 99 ? 100 : progress).concat("%"));
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.debug("seekbar_threshold_lux", "onStartTrackingTouch:");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.debug("seekbar_threshold_lux", "onStopTrackingTouch:" + String.valueOf(seekBar.getProgress()));
                // The value is stored only when the touch ends. The setProgress calls in message
                // 100 update the label but do not write back into lampControl.
                setThresholdLux(seekBar.getProgress());
            }
        });
        // Progress 0..30 is shown as 10..40%. setNoMotionBrightness adds the 10 back itself.
        noMotionBrightnessSeekBar.setMax(30);
        noMotionBrightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        noMotionBrightnessText.setText((progress + 10) + "%");
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.debug("seekbar_threshold_lux", "onStartTrackingTouch:");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.debug("seekbar_threshold_lux", "onStopTrackingTouch:" + String.valueOf(seekBar.getProgress()));
                setNoMotionBrightness(seekBar.getProgress());
            }
        });
        // Progress 0..80 is shown as 20..100%. setMotionBrightness adds the 20 back itself.
        motionBrightnessSeekBar.setMax(80);
        motionBrightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        motionBrightnessText.setText((progress + 20) + "%");
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.debug("seekbar_threshold_lux", "onStartTrackingTouch:");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.debug("seekbar_threshold_lux", "onStopTrackingTouch:" + String.valueOf(seekBar.getProgress()));
                setMotionBrightness(seekBar.getProgress());
            }
        });
        // Progress 0..570 is shown as 30..600 seconds. Here, unlike the brightness bars, the
        // caller adds the 30 before storing, so setMotionDuration gets seconds.
        motionDurationSeekBar.setMax(570);
        motionDurationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        motionDurationText.setText((progress + 30) + getResources().getString(R.string.s));
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.debug("seekbar_threshold_lux", "onStartTrackingTouch:");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.debug("seekbar_threshold_lux", "onStopTrackingTouch:" + String.valueOf(seekBar.getProgress()));
                setMotionDuration(seekBar.getProgress() + 30);
            }
        });
        thresholdLuxLayout = (LinearLayout) findViewById(R.id.ll_threshold_lux);
        lampLightTimeLayout = (LinearLayout) findViewById(R.id.ll_lamp_light_time);
        noMotionBrightnessLayout = (LinearLayout) findViewById(R.id.ll_no_motion_brightness);
        alarmTypeText = (TextView) findViewById(R.id.tv_alarm_type);

        alarmTypeLayout = (LinearLayout) findViewById(R.id.ll_alarm_type);
        // Always true here, so the basicAlarmSupported condition in resolveAlarmType never blocks.
        basicAlarmSupported = true;

        // PIR_V is checked only when PIR is supported, so pirV2Supported implies pirSupported.
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId)) {
            pirSupported = true;
            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR_V, cameraId)) {
                pirV2Supported = true;
            }
        }

        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, cameraId)) {
            fireSmartSupported = true;
        }

        showLoading();
        // Decides pirVersionSupported. Both the success and error callbacks call initData, so the
        // read chain starts either way; on error the flag is false.
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String arg) {
                closeLoading();
                boolean isXmPirSupported = xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId);
                // Compares the reported version string with CloudFeatureUtils.pirVersions. It
                // takes effect only when the PIR feature is also present.
                boolean isPirVersionSupported = CloudFeatureUtils.isVersionAtLeast(CloudFeatureUtils.pirVersions, arg);
                pirVersionSupported = isXmPirSupported && isPirVersionSupported;
                // The lamp and alarm state reads start only once the version is known.
                initData();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                closeLoading();
                pirVersionSupported = false;
                initData();
            }
        });
        sensitivityLayout = (LinearLayout) findViewById(R.id.ll_sensitivity);
        sensitivityEmptyLayout = (FrameLayout) findViewById(R.id.fl_sensitivity_null);

        alarmContentText = (TextView) findViewById(R.id.tv_ipc_led_ctrl_alarm_content);
    }

    // 1: normal, 2: PIR with sensitivity, 4: PIR, 5: combined alarm with push, 6: combined alarm
    private int resolveAlarmType(XmAlarmInfo result) {
        // A mode entry of 1 or 2 counts as enabled. Only the first three entries are read, so the
        // array needs at least three. The caller checks only for null.
        if (result.getMode()[0] == 1 || result.getMode()[0] == 2) {
            firstModeEnabled = true;
        }
        if (result.getMode()[1] == 1 || result.getMode()[1] == 2) {
            secondModeEnabled = true;
        }
        if (result.getMode()[2] == 1 || result.getMode()[2] == 2) {
            thirdModeEnabled = true;
        }

        // A supported PIR version overrides every other rule. The push flag alone picks type 5 or
        // 6.
        if (pirVersionSupported) {//如果支持联合报警
            if(new XmCombineAlarmInfo(result).isPush()) {
                return 5;
            } else {
                return 6;
            }
        }
        // The checks run in order and the first match wins. For example, with PIR_V support and
        // modes one and two both off, this check fails and the next returns 2. With mode one on
        // instead, both fail and the PIR rule is skipped because pirV2Supported is set, giving 1.
        if (pirV2Supported && secondModeEnabled) {
            return 2;
        }

        if (basicAlarmSupported && !firstModeEnabled && pirV2Supported && !secondModeEnabled) {
            return 2;
        }

        // PIR without PIR_V gives type 4 when mode two is on, or when modes one and two are both
        // off. With mode one on and mode two off, the result is 1.
        if (pirSupported && !pirV2Supported && (secondModeEnabled || (!firstModeEnabled && !secondModeEnabled))) {//如果支持移动侦测
            return 4;
        }
        return 1;
    }


    /**
     * Its meaning depends on alarmType: 0..2 for type 2, the combined level for type 5, the
     * detection sense for type 1. The alarm read, the picker and saveSettings all share it.
     */
    private int detectionLevel;

    /**
     * Holds the lamp items keyed by number. Every setter creates it when the read has not arrived
     * yet, and saveSettings sends it as it stands.
     */
    private XmLampControl lampControl;

    /**
     * Item 2 gets the raw seek bar progress, 0..99.
     */
    private void setThresholdLux(int lux) {
        if (lampControl == null) {
            lampControl = new XmLampControl();
        }
        lampControl.addSingleLampPara(2, lux);
    }

    /**
     * Stores any item. Only items 6 and 7 also refresh the begin or end label with the formatted
     * time.
     */
    private void updateLampParam(int param_item, int time) {
        if (lampControl == null) {
            lampControl = new XmLampControl();
        }
        lampControl.addSingleLampPara(param_item, time);

        String formattedTime = TimezoneUtils.formatTime(time);
        if (param_item == 6) {
            beginTimeText.setText(formattedTime);
        }
        if (param_item == 7) {
            endTimeText.setText(formattedTime);
        }
    }

    /**
     * Writes lampControl first. Only when that succeeds does it choose the alarm write by
     * alarmType. Each error path shows the error toast after 2 seconds and leaves the screen open.
     */
    private void saveSettings() {
        xmSystem.xmGetInfoManager(cameraId).xmSetIPCledCommomparas(lampControl, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                // Types 4 and 6 have no editable alarm setting, so the lamp write alone completes
                // the save.
                if (alarmType == 4 || alarmType == 6) {
                    ToastUtil.showToast(DeviceLampSettingActivity.this, R.string.set_suc);
                    closeLoading();
                    finish();
                    applyEnterTransition();

                } else if (alarmType == 2) {
                    // Builds a new XmAlarmInfo instead of using the fetched one. Every mode entry
                    // is 100 and every reserve entry is -1, except reserve[1].
                    XmAlarmInfo alarmInfo = new XmAlarmInfo();
                    int mode[] = new int[16];
                    Arrays.fill(mode, 100);
                    int reserve[] = new int[4];
                    Arrays.fill(reserve, -1);
                    int detectLevel = detectionLevel;
                    // Levels 0, 1 and 2 become 30, 70 and 99, and any other level becomes 70. Each
                    // value lies in the band the alarm read maps back to that level.
                    reserve[1] = detectLevel == 0 ? 30 : (detectLevel == 1 ? 70 : (detectLevel == 2 ? 99 : 70));
                    alarmInfo.setMode(mode);
                    alarmInfo.setReserve(reserve);
                    xmSystem.xmGetInfoManager(cameraId).xmSetSwitchAlarmState(alarmInfo, new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                            Logger.debug(TAG, "xmSetSwitchAlarmState  suc");
                            ToastUtil.showToast(DeviceLampSettingActivity.this, R.string.set_suc);
                            closeLoading();
                            finish();
                            applyEnterTransition();
                        }

                        @Override
                        public void onErr(XmErrInfo err) {
                            Logger.debug(TAG, "xmSetSwitchAlarmState  ERR");
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(DeviceLampSettingActivity.this, R.string.operate_err);
                                    closeLoading();
                                }
                            }, 2000);
                        }
                    });
                } else if(alarmType == 5) {
                    if(alarmInfo != null) {
                        XmCombineAlarmInfo combineAlarmInfo = new XmCombineAlarmInfo(alarmInfo);
                        // The picker position plus 1 is stored as a byte. For example, a read
                        // level of 3 with min 1 shows position 2 and saves 3 again.
                        combineAlarmInfo.setCombineAlarmLevel((byte)(levelScrollView.getCurrentLevel() + 1));
                        xmSystem.xmGetInfoManager(cameraId).xmSetCombineAlarmState(combineAlarmInfo, new OnXmSimpleListener() {
                            @Override
                            public void onSuc() {
                                Logger.debug(TAG, "xmSetCombineAlarmState  suc");
                                ToastUtil.showToast(DeviceLampSettingActivity.this, R.string.set_suc);
                                closeLoading();
                                finish();
                                applyEnterTransition();
                            }

                            @Override
                            public void onErr(XmErrInfo err) {
                                Logger.debug(TAG, "xmSetCombineAlarmState  ERR");
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(DeviceLampSettingActivity.this, R.string.operate_err);
                                        closeLoading();
                                    }
                                }, 2000);
                            }
                        });
                    }
                }
                else {
                    // With no motion parameters, for example when their read failed, the lamp
                    // write alone counts as a successful save.
                    if (motionParams == null) {
                        ToastUtil.showToast(DeviceLampSettingActivity.this, R.string.set_suc);
                        closeLoading();
                        finish();
                        applyEnterTransition();
                        return;
                    }
                    // The level from the picker becomes the detection sense, and the same object
                    // is written back.
                    motionParams.setDetectionSense(detectionLevel);
                    xmSystem.xmGetInfoManager(cameraId).xmSetMotionParams(new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                            Logger.debug(TAG, "xmSetMotionParams  suc");
                            ToastUtil.showToast(DeviceLampSettingActivity.this, R.string.set_suc);
                            closeLoading();
                            finish();
                            applyEnterTransition();
                        }

                        @Override
                        public void onErr(XmErrInfo err) {
                            Logger.debug(TAG, "xmSetMotionParams  ERR");
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(DeviceLampSettingActivity.this, R.string.operate_err);
                                    closeLoading();
                                }
                            }, 2000);
                        }
                    }, motionParams);
                }
            }

            @Override
            public void onErr(XmErrInfo err) {
                // A failed lamp write stops the save: no alarm write is tried, and loading closes
                // after the 2-second delay.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(DeviceLampSettingActivity.this, R.string.operate_err);
                        closeLoading();
                    }
                }, 2000);
            }
        });
    }

    /**
     * Stores the mode as item 1 and highlights one of the three buttons. Mode 0 shows only the lux
     * threshold, mode 1 shows the light time and idle brightness, and any other value shows only
     * idle brightness.
     */
    private void switchAlarmTab(int mode) {
        if (lampControl == null) {
            lampControl = new XmLampControl();
        }
        // 1 << 0 is 1, the same item that message 100 reads with getValue(1).
        lampControl.addSingleLampPara(1 << 0, mode);
        if (mode == 0) {
            induction.setBackgroundColor(getResources().getColor(R.color.color_blue));
            timer.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            open.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            thresholdLuxLayout.setVisibility(View.VISIBLE);
            lampLightTimeLayout.setVisibility(View.GONE);
            noMotionBrightnessLayout.setVisibility(View.GONE);
        } else if (mode == 1) {
            induction.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            timer.setBackgroundColor(getResources().getColor(R.color.color_blue));
            open.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            thresholdLuxLayout.setVisibility(View.GONE);
            lampLightTimeLayout.setVisibility(View.VISIBLE);
            noMotionBrightnessLayout.setVisibility(View.VISIBLE);
        } else {
            induction.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            timer.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            open.setBackgroundColor(getResources().getColor(R.color.color_blue));
            thresholdLuxLayout.setVisibility(View.GONE);
            lampLightTimeLayout.setVisibility(View.GONE);
            noMotionBrightnessLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the bar offset of 20 back before converting to the device scale. For example progress
     * 30 becomes app value 50.
     */
    private void setMotionBrightness(int brightness) {
        if (lampControl == null) {
            lampControl = new XmLampControl();
        }
        lampControl.addSingleLampPara(3, XmLedBright.tranBrightnessApp2Ipc(brightness + 20));
    }

    /**
     * Receives seconds with the 30 offset already added by the seek bar listener.
     */
    private void setMotionDuration(int second) {
        if (lampControl == null) {
            lampControl = new XmLampControl();
        }
        lampControl.addSingleLampPara(4, second);
    }

    /**
     * Adds the bar offset of 10 back before converting to the device scale.
     */
    private void setNoMotionBrightness(int brightness) {
        if (lampControl == null) {
            lampControl = new XmLampControl();
        }
        lampControl.addSingleLampPara(5, XmLedBright.tranBrightnessApp2Ipc(brightness + 10));
    }

    /**
     * The three mode buttons call switchAlarmTab. The time labels open the picker with id 1 or 2,
     * whose result comes back through onParamChanged.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_bar_back) {
            onBackPressed();
        } else if (viewId == R.id.tvbtn_induction) {
            switchAlarmTab(0);
        } else if (viewId == R.id.tvbtn_timer) {
            switchAlarmTab(1);
        } else if (viewId == R.id.tvbtn_open) {
            switchAlarmTab(2);
        } else if (viewId == R.id.tv_begin) {
            DialogFragment fragment1 = TimePickerDialogFragment.newInstance(1);
            FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
            transaction1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragment1.show(transaction1, "start");
        } else if (viewId == R.id.tv_end) {
            DialogFragment fragment2 = TimePickerDialogFragment.newInstance(2);
            FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
            transaction2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragment2.show(transaction2, "start");
        } else if (viewId == R.id.btn_common_title_next) {
            // The loading indicator is closed by each completion path of saveSettings.
            showLoading();
            saveSettings();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_lamp_setting);
        // 0 is the default when the extra is absent, and the next check treats it as no camera.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);

        if(cameraId == 0) {
            finish();
        }

        initViews();
    }

    /**
     * Picker id 1 updates item 6 (begin) and id 2 updates item 7 (end). Any other id is ignored.
     */
    @Override
    public void onParamChanged(int itemId, int value) {
        switch (itemId) {
            case 1:
                updateLampParam(6, value);
                break;
            case 2:
                updateLampParam(7, value);
                break;
        }
    }
}
