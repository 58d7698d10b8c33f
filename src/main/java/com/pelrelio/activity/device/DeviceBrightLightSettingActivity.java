/*
 * Lets the user pick how a camera's LED lamp is driven, as mode 0 (manual row), 1 (auto), 2
 * (infrared) or 3 (timer), and writes the choice to the device. onCreate reads the camera id and
 * version from the intent and calls initViews, which wires the views and starts loadBrightness.
 * The device's reply reaches ActivityHandler as a what=0 message that shows the feature rows, the
 * stored times and the current mode's mark. Pressing the done title view builds a values array for
 * the chosen mode, stores infrared or timer times per camera in SharedPreferences, puts the array
 * into ledBright and sends it; a what=1 message then closes the screen with the mode as result.
 * The time popup hands picked hours and minutes back through the same handler.
 */
package com.pelrelio.activity.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import bus.EventBus;

import events.BrightnessChangedEvent;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.lang.ref.WeakReference;

import util.ToastUtil;

import logging.Logger;

import listener.ErrorCodeListener;

/**
 * Acts as NumberPicker.Formatter through format, so both time pickers show two-digit numbers; it
 * is also registered in onCreate as an ErrorCodeListener.
 */
public class DeviceBrightLightSettingActivity extends BaseActivity implements ErrorCodeListener, NumberPicker.Formatter {

    private RelativeLayout autoLayout;
    private FrameLayout autoSeparator;
    LinearLayout infraredLayout;
    LinearLayout timerLayout;
    private ImageView autoImage;
    private ImageView manualImage;
    private ImageView infraredImage;
    private ImageView timerImage;
    private LinearLayout infraredSettingLayout;
    private LinearLayout timerSettingLayout;
    private Button beginTimeButton;
    private Button endTimeButton;
    private Button pirTimeButton;
    private SeekBar brightSeekBar;
    /**
     * Holds the infrared time and timer window under keys ending in the cameraId, so each camera
     * keeps its own values.
     */
    SharedPreferences preferences;
    /**
     * Mode being shown and chosen, matched to rows in onClick and ActivityHandler as 0 manual, 1
     * auto, 2 infrared, 3 timer; -1 until the device answers, so the first click on any row is
     * taken.
     */
    private int mode = -1;
    /**
     * Brightness from the last device read; on the lamp-parameter path it is values[0], or 50 when
     * the device sends no values array.
     */
    private int brightValue;
    private AutoFitTextView titleNextView;                                                   //标题右边布局
    private PopupWindow timePickerPopup, infraredPopup;
    private NumberPicker startPicker, endPicker;
    private View pickerView;
    private TextView titleText, toText;
    Button sureButton, cancelButton;
    /**
     * Main-thread handler that device callbacks and the time popup use to update the views;
     * ActivityHandler lists the message codes.
     */
    private ActivityHandler handler9;
    private String version;
    /**
     * Parameters last read from the device; applyLedValues overwrites its mode and values before
     * it is sent back, so done needs it non-null.
     */
    private XmLedBright ledBright;
    private int cameraId;
    /**
     * Six-slot array sent as the lamp values: [0] brightness, [1] infrared time, [2] and [3] timer
     * start and end in seconds; slots the chosen mode does not set stay 0.
     */
    private int[] modeValues;
    private final String tag = "BrightLightSet";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_bright_light_setting);
        // Without a current account the screen closes before any preference, intent or device
        // lookup runs.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        preferences = DeviceBrightLightSettingActivity.this.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        // cameraId defaults to 0 when the extra is missing; it selects the info manager and
        // suffixes the infrared and timer preference keys.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        // version goes to xmIsValidVersionFeature here and in onClick to choose between the
        // lamp-parameter calls and the plain brightness calls.
        version = getIntent().getStringExtra("version");
        // The handler must exist before initViews, because loadBrightness there posts its result
        // to it.
        handler9 = new ActivityHandler(this);
        addEventListener(this);
        initViews();
    }

    /**
     * 根据设备功能配表
     */
    private void refreshFeatureViews() {
        // Infrared and timer rows appear only when the version passes Version_PTZGuardAndAp, the
        // same test that picks the lamp-parameter path; the auto row and its separator follow
        // FEATURE_LAMP_AUTO_MODE.
        if (xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, version)) {
            timerLayout.setVisibility(View.VISIBLE);
            infraredLayout.setVisibility(View.VISIBLE);
        } else {
            timerLayout.setVisibility(View.GONE);
            infraredLayout.setVisibility(View.GONE);
        }
        if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_LAMP_AUTO_MODE, cameraId)) {
            autoLayout.setVisibility(View.VISIBLE);
            autoSeparator.setVisibility(View.VISIBLE);
        } else {
            autoLayout.setVisibility(View.GONE);
            autoSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * 获取亮度值
     */
    private void loadBrightness() {
        // Two read paths: with Version_PTZGuardAndAp, xmGetLmParam returns a mode plus a values
        // array; otherwise xmGetBrightness returns a mode and a single value. Both end in a what=0
        // message carrying the mode to show.
        if (xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, version)) {


            xmSystem.xmGetInfoManager(cameraId).xmGetLmParam(new OnXmListener<XmLedBright>() {
                @Override
                public void onSuc(XmLedBright ledBri) {
                    int brVal = ledBri.getValue();
                    if (ledBri.getValues() != null) {
                        brVal = ledBri.getValues()[0];
                    }
                    ledBright = ledBri;
                    mode = ledBri.getMode();
                    // A reply without a values array falls back to brightness 50.
                    if (ledBri.getValues() == null) {
                        brightValue = 50;
                    } else {
                        brightValue = ledBri.getValues()[0];
                    }

                    //不支持自动模式时，把自动模式改为红外模式
                    if (!xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_LAMP_AUTO_MODE, cameraId)) {
                        // Without the auto-mode feature, a device in mode 1 is switched to mode 2
                        // (infrared). If that write fails, mode 1 is put back so the marks reflect
                        // what the device still holds. The field mode follows the mode shown.
                        if (mode == 1) {
                            ledBright.setMode(2);
                            xmSystem.xmGetInfoManager(cameraId).xmSetLmParam(ledBright, new OnXmSimpleListener() {
                                @Override
                                public void onErr(XmErrInfo errInfo) {
                                    ledBright.setMode(1);
                                    sendModeMessage(ledBright.getMode());
                                }

                                @Override
                                public void onSuc() {
                                    mode = ledBright.getMode();
                                    sendModeMessage(ledBright.getMode());
                                }
                            });
                        } else {
                            sendModeMessage(ledBright.getMode());
                        }
                    } else {
                        sendModeMessage(ledBright.getMode());
                    }

                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    // A failed read still sends what=0 with mode 0, so the feature rows are
                    // refreshed and the manual mark shows; ledBright stays null, so done later
                    // gives the error toast.
                    dispatchEvent(errInfo.errId, errInfo.errCode);
                    Message msg = handler9.obtainMessage(0);
                    msg.obj = 0;
                    handler9.sendMessage(msg);
                }
            });

        } else {

            xmSystem.xmGetInfoManager(cameraId).xmGetBrightness(new OnXmListener<XmLedBright>() {
                @Override
                public void onSuc(XmLedBright xmLedBright) {
                    ledBright = xmLedBright;
                    mode = xmLedBright.getMode();
                    brightValue = xmLedBright.getValue();
                    Message msg = handler9.obtainMessage(0);
                    msg.obj = xmLedBright.getMode();
                    handler9.sendMessage(msg);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
                    Message msg = handler9.obtainMessage(0);
                    msg.obj = 0;
                    handler9.sendMessage(msg);
                }
            });
        }
    }


    /**
     * 初始化时间选择器
     */
    private void initTimePicker() {
        // One popup serves both begin and end time: onClick sets its title and swaps the sure
        // button's listener before showing it.
        pickerView = LayoutInflater.from(DeviceBrightLightSettingActivity.this).inflate(R.layout.timerpicker_popupwindoe, null);
        timePickerPopup = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        startPicker = (NumberPicker) pickerView.findViewById(R.id.timepicker_start);
        endPicker = (NumberPicker) pickerView.findViewById(R.id.timepicker_end);
        sureButton = (Button) pickerView.findViewById(R.id.time_set_sure);
        cancelButton = (Button) pickerView.findViewById(R.id.time_set_cancel);
        titleText = (TextView) pickerView.findViewById(R.id.tv_title);
        toText = (TextView) pickerView.findViewById(R.id.tv_to);
        toText.setText(":");
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (timePickerPopup.isShowing()) {
                    timePickerPopup.dismiss();
                }
            }
        });
        // startPicker holds the hour (0 to 23) and endPicker the minute (0 to 59), joined by the
        // ':' in toText; format pads both to two digits.
        startPicker.setMaxValue(23);
        startPicker.setMinValue(0);
        endPicker.setMaxValue(59);
        endPicker.setMinValue(0);
        startPicker.setFormatter(this);
        endPicker.setFormatter(this);
        timePickerPopup.setFocusable(true);
        timePickerPopup.setOutsideTouchable(false);
        timePickerPopup.update();
        // showPopup dims the activity window to 0.7 alpha; whatever closes this popup, full
        // opacity is restored here.
        timePickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * 刷新时间几个界面
     */
    private void refreshTimeViews() {
        // First shows the per-camera preference values (infrared 90, times 0 by default); when the
        // device sent a values array, its numbers for the active mode replace them.
        if (ledBright != null) {
            int pirt = preferences.getInt("LedBrightPirTime_" + cameraId, 90);
            int recordBTime = preferences.getInt("LedBrightRecordTimeBegin_" + cameraId, 0);
            int recordETime = preferences.getInt("LedBrightRecordTimeEnd_" + cameraId, 0);
            pirTimeButton.setText(pirt + "");
            // Inverse of the seek-bar listener's (progress / 5 + 1) * 30: 90 gives 90 / 30 * 5 - 5
            // = 10, and progress 10 maps back to 90; values between multiples of 30 round down, so
            // 100 also gives 10.
            brightSeekBar.setProgress(pirt / 30 * 5 - 5);
            // Times are kept in seconds and shown as HH:MM; the default 0 shows 00:00.
            beginTimeButton.setText(formatSeconds(recordBTime) + "");
            endTimeButton.setText(formatSeconds(recordETime) + "");
            // Without a values array the preference values stay on screen; the indexing below
            // needs at least two entries for mode 2 and four for mode 3.
            if (ledBright.getValues() == null) {
                Logger.log("AAAAA", "mLedBright.getValues()==null");
                return;
            }
            if (ledBright.getMode() == 2) {
                Logger.log("AAAAA", "PirMode value[1]" + ledBright.getValues()[1]);
                pirTimeButton.setText(ledBright.getValues()[1] + "");
                brightSeekBar.setProgress(ledBright.getValues()[1] / 30 * 5 - 5);
            }
            if (ledBright.getMode() == 3) {
                Logger.log("AAAAA", "TimerMode value[2-3]" + ledBright.getValues()[2] + "," + ledBright.getValues()[3]);

                beginTimeButton.setText(formatSeconds(ledBright.getValues()[2]) + "");
                endTimeButton.setText(formatSeconds(ledBright.getValues()[3]) + "");
            }
        }
    }


    /**
     * 初始化样式、视图和数据
     */
    private void initViews() {
        setTitleResWithBack(R.string.led_control_mode);
        // The done view uses this activity as click listener, so pressing it arrives in onClick
        // with id btn_common_title_next.
        titleNextView = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        titleNextView.setText(getResources().getString(R.string.done));
        titleNextView.setVisibility(View.VISIBLE);
        titleNextView.setOnClickListener(this);
        autoLayout = (RelativeLayout) findViewById(R.id.lay_auto);
        autoSeparator = (FrameLayout) findViewById(R.id.vAutoSep);
        infraredLayout = (LinearLayout) findViewById(R.id.lay_infrared);
        timerLayout = (LinearLayout) findViewById(R.id.lay_timer);
        findViewByIdWithClick(R.id.lay_auto);
        findViewByIdWithClick(R.id.lay_manul);
        findViewByIdWithClick(R.id.lay_infrared);
        findViewByIdWithClick(R.id.lay_timer);
        findViewByIdWithClick(R.id.btn_bar_back);
        findViewByIdWithClick(R.id.btn_begin);
        findViewByIdWithClick(R.id.btn_end);

        autoImage = (ImageView) findViewById(R.id.iv_auto);
        manualImage = (ImageView) findViewById(R.id.iv_amnul);
        infraredImage = (ImageView) findViewById(R.id.iv_infrared);
        timerImage = (ImageView) findViewById(R.id.iv_timer);

        infraredSettingLayout = (LinearLayout) findViewById(R.id.set_infrared);
        timerSettingLayout = (LinearLayout) findViewById(R.id.set_timer);
        pirTimeButton = (Button) findViewById(R.id.btn_set_infrared);
        // 90 matches the default refreshTimeViews reads and the seek-bar start set below.
        pirTimeButton.setText("90");


        beginTimeButton = (Button) findViewById(R.id.btn_begin);

        endTimeButton = (Button) findViewById(R.id.btn_end);

        brightSeekBar = (SeekBar) findViewById(R.id.seekbar);
        // Progress 10 corresponds to 90 through (10 / 5 + 1) * 30.
        brightSeekBar.setProgress(5 * 2);
        brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is bucketed in steps of 5, each step adding 30: 0 to 4 shows 30, 5 to 9
                // shows 60, 10 to 14 shows 90. Done reads the button text, not the seek bar, as
                // the infrared value.
                int brightnessValue = (progress / 5 + 1) * 30;
                pirTimeButton.setText(brightnessValue + "");
            }
        });

        // loadBrightness returns at once; the views are filled when its reply reaches handler9.
        loadBrightness();
        initTimePicker();
    }

    /**
     * 处理模式和时间的界面更新消息
     */
    private static class ActivityHandler extends Handler {
        /**
         * Weak reference so a queued message does not keep a finished activity alive.
         */
        WeakReference<DeviceBrightLightSettingActivity> activityRef;

        ActivityHandler(DeviceBrightLightSettingActivity activity) {
            activityRef = new WeakReference<DeviceBrightLightSettingActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Drops messages once the activity has been collected, before handleMessage
            // dereferences it.
            if (activityRef.get() == null)
                return;
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes: 0 shows the device state with msg.obj as mode; 1 closes with msg.obj as
            // result mode; 2 sets the infrared value from arg1; 3 and 4 set begin or end time from
            // arg1 hours and arg2 minutes.
            switch (msg.what) {
                case 0:

                    activityRef.get().refreshFeatureViews();
                    activityRef.get().refreshTimeViews();
                    // Only adds the mark for the given mode; other marks keep their visibility,
                    // and a mode outside 0 to 3 marks nothing.
                    if ((Integer) msg.obj == 0) {
                        activityRef.get().manualImage.setVisibility(View.VISIBLE);

                    } else if ((Integer) msg.obj == 1) {
                        activityRef.get().autoImage.setVisibility(View.VISIBLE);

                    } else if ((Integer) msg.obj == 2) {
                        activityRef.get().infraredImage.setVisibility(View.VISIBLE);
                        activityRef.get().infraredSettingLayout.setVisibility(View.VISIBLE);

                    } else if ((Integer) msg.obj == 3) {
                        activityRef.get().timerImage.setVisibility(View.VISIBLE);
                        activityRef.get().timerSettingLayout.setVisibility(View.VISIBLE);

                    }
                    break;
                case 1:
                    // The chosen mode goes back under DATA_RESULT_MODE, with RESULT_CANCELED as
                    // result code.
                    Intent intent = new Intent(activityRef.get(), DeviceSettingActivity.class);
                    intent.putExtra("DATA_RESULT_MODE", (Integer) msg.obj);
                    activityRef.get().setResult(RESULT_CANCELED, intent);
                    activityRef.get().finish();
                    activityRef.get().applyEnterTransition();
                    break;
                case 2:
                    // arg1 counts 30-unit steps: arg1 3 shows 90 and sets progress 14, which the
                    // seek-bar listener maps back to (14 / 5 + 1) * 30 = 90.
                    activityRef.get().pirTimeButton.setText(msg.arg1 * 30 + "");
                    activityRef.get().brightSeekBar.setProgress(msg.arg1 * 5 - 1);
                    break;
                case 3:
                    activityRef.get().beginTimeButton.setText(activityRef.get().format(msg.arg1) + ":" + activityRef.get().format(msg.arg2) + "");
                    break;
                case 4:
                    activityRef.get().endTimeButton.setText(activityRef.get().format(msg.arg1) + ":" + activityRef.get().format(msg.arg2) + "");
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Row clicks only change the marks and the mode field; nothing reaches the device until
        // done is pressed.
        int id = view.getId();
        if (id == R.id.btn_bar_back) {
            onBackPressed();

        } else if (id == R.id.lay_manul) {
            // Clicking the row already chosen does nothing; hideAllModeImages clears every mark
            // and settings panel before the new one is shown.
            if (mode != 0) {
                hideAllModeImages();
                manualImage.setVisibility(View.VISIBLE);
                mode = 0;
            }
        } else if (id == R.id.lay_auto) {
            if (mode != 1) {
                hideAllModeImages();
                autoImage.setVisibility(View.VISIBLE);
                mode = 1;
            }

        } else if (id == R.id.lay_infrared) {
            if (mode != 2) {
                hideAllModeImages();
                infraredImage.setVisibility(View.VISIBLE);
                infraredSettingLayout.setVisibility(View.VISIBLE);
                mode = 2;
            }

        } else if (id == R.id.lay_timer) {
            if (mode != 3) {
                hideAllModeImages();
                timerImage.setVisibility(View.VISIBLE);
                timerSettingLayout.setVisibility(View.VISIBLE);
                mode = 3;
            }

        } else if (id == R.id.btn_common_title_next) {
            // When no mode mark is visible, done just closes with RESULT_CANCELED and no data.
            if ((autoImage.getVisibility() == View.VISIBLE) || manualImage.getVisibility() == View.VISIBLE || infraredImage.getVisibility() == View.VISIBLE || timerImage.getVisibility() == View.VISIBLE) {

            } else {
                setResult(RESULT_CANCELED);
                finish();
                applyEnterTransition();
                return;
            }
            // ledBright is null when the read failed, so there is nothing to send.
            if (ledBright == null) {
                ToastUtil.showToast(DeviceBrightLightSettingActivity.this, R.string.operate_err);
                onBackPressed();
                return;
            }
            SharedPreferences.Editor editor = preferences.edit();
            // A fresh array on each press, so values of a previously chosen mode do not carry
            // over.
            modeValues = new int[6];
            if (mode == 0) {
                modeValues[0] = getIntPref("ManualModeBrightness", 50);
            }
            if (mode == 1) {
                // Auto mode never sends less than 50: brightValue 30 sends 50, 70 sends 70.
                modeValues[0] = brightValue < 50 ? 50 : brightValue;
            }
            if (mode == 2) {
                modeValues[0] = brightValue;
                // Reads the number shown on pirTimeButton, which the seek bar keeps in step.
                modeValues[1] = Integer.valueOf(pirTimeButton.getText().toString());
                editor.putInt("LedBrightPirTime_" + cameraId, modeValues[1]);
            }
            if (mode == 3) {
                modeValues[0] = brightValue;
                // Button texts such as 07:30 become 27000 seconds.
                modeValues[2] = parseTimeToSeconds(beginTimeButton.getText().toString());
                modeValues[3] = parseTimeToSeconds(endTimeButton.getText().toString());
                editor.putInt("LedBrightRecordTimeBegin_" + cameraId, modeValues[2]);
                editor.putInt("LedBrightRecordTimeEnd_" + cameraId, modeValues[3]);
            }
            // commit writes synchronously, so the times are stored even if the device call below
            // fails.
            editor.commit();
            applyLedValues(mode, modeValues);
            if (ledBright == null) {
                ToastUtil.showToast(DeviceBrightLightSettingActivity.this, R.string.operate_err);
                onBackPressed();
                return;
            }
            Logger.log("AAAAA", "version:" + version);
            if (ledBright.getValues() == null) {
                ledBright.getMode();
                ledBright.getValue();
                onBackPressed();
                return;
            }
            int pir_time = ledBright.getValues().length;
            ledBright.getMode();
            ledBright.getValue();
            // Lamp-parameter path sends the whole ledBright in one call; success closes the screen
            // with the mode and posts BrightnessChangedEvent.
            if (xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, version)) {
                int brVal = ledBright.getValue();
                if (ledBright.getValues() != null) {
                    brVal = ledBright.getValues()[0];
                }
                xmSystem.xmGetInfoManager(cameraId).xmSetLmParam(ledBright, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        // When dispatchEvent returns false the generic operate_err toast is shown;
                        // either way the screen stays open.
                        boolean isDefined = dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
                        if (!isDefined) {
                            ToastUtil.showToast(DeviceBrightLightSettingActivity.this, R.string.operate_err);
                        }
                    }

                    @Override
                    public void onSuc() {
                        Message msg1 = handler9.obtainMessage(1);
                        // mode is read when the reply arrives, not when done was pressed.
                        msg1.obj = mode;
                        handler9.sendMessage(msg1);
                        BrightnessChangedEvent event = new BrightnessChangedEvent();
                        EventBus.getInstance().post(event);
                    }
                });
            } else {
                // On the plain brightness path the request follows the visible mark, not the mode
                // field; refreshFeatureViews hides the infrared and timer rows here, and only the
                // auto and manual marks lead to a request.
                if (autoImage.getVisibility() == View.VISIBLE) {
                    // Auto: set mode 1, then setDefaultBrightness raises brightness to at least 50
                    // and closes.
                    xmSystem.xmGetInfoManager(cameraId).xmSetBrightnessMode(1, new OnXmSimpleListener() {

                        @Override
                        public void onSuc() {
                            setDefaultBrightness();
                        }

                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
                        }
                    });

                } else if (manualImage.getVisibility() == View.VISIBLE) {
                    // Manual: set mode 0, then the ManualModeBrightness value; the screen closes
                    // with mode 0 only after both calls succeed.
                    xmSystem.xmGetInfoManager(cameraId).xmSetBrightnessMode(0, new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                            xmSystem.xmGetInfoManager(cameraId).xmSetBrightness(getIntPref("ManualModeBrightness", 50), new OnXmSimpleListener() {
                                @Override
                                public void onSuc() {
                                    Message msg11 = handler9.obtainMessage(1);
                                    msg11.obj = 0;
                                    handler9.sendMessage(msg11);
                                    BrightnessChangedEvent event11 = new BrightnessChangedEvent();
                                    EventBus.getInstance().post(event11);
                                }

                                @Override
                                public void onErr(XmErrInfo xmErrInfo) {
                                    boolean isDefined = dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
                                    if (!isDefined) {
                                        ToastUtil.showToast(DeviceBrightLightSettingActivity.this, R.string.operate_err);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            boolean isDefined = dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
                            if (!isDefined) {
                                ToastUtil.showToast(DeviceBrightLightSettingActivity.this, R.string.operate_err);
                            }
                        }
                    });
                }
            }

        } else if (id == R.id.btn_set_infrared) {
            handler9.post(new Runnable() {
                public void run() {
                    showPopup(infraredPopup);
                }
            });

        } else if (id == R.id.btn_begin) {
            // Presets the pickers from the button's HH:MM text and routes the sure button to
            // startSureListener, so the shared popup writes back to the begin time.
            titleText.setText(getResources().getString(R.string.set_bright_time));
            sureButton.setOnClickListener(startSureListener);
            String[] timeStrings = beginTimeButton.getText().toString().split(":");
            int hour = Integer.valueOf(timeStrings[0]);
            int minute = Integer.valueOf(timeStrings[1]);
            startPicker.setValue(hour);
            endPicker.setValue(minute);
            // Showing is posted to handler9, so it runs after this click handler returns.
            handler9.post(new Runnable() {
                public void run() {
                    showPopup(timePickerPopup);
                }
            });

        } else if (id == R.id.btn_end) {
            // Same as the begin branch, but the sure button then updates endTimeButton through
            // what=4.
            titleText.setText(getResources().getString(R.string.set_turn_off_time));
            sureButton.setOnClickListener(endSureListener);
            String[] timeStrings = endTimeButton.getText().toString().split(":");
            int hour = Integer.valueOf(timeStrings[0]);
            int minute = Integer.valueOf(timeStrings[1]);
            startPicker.setValue(hour);
            endPicker.setValue(minute);
            handler9.post(new Runnable() {
                public void run() {
                    showPopup(timePickerPopup);
                }
            });
        }
    }

    /**
     * 隐藏所有模式的选中标记和设置布局
     */
    private void hideAllModeImages() {
        // Marks use INVISIBLE and keep their space; the settings panels use GONE and collapse.
        autoImage.setVisibility(View.INVISIBLE);
        manualImage.setVisibility(View.INVISIBLE);
        infraredImage.setVisibility(View.INVISIBLE);
        timerImage.setVisibility(View.INVISIBLE);
        infraredSettingLayout.setVisibility(View.GONE);
        timerSettingLayout.setVisibility(View.GONE);
    }

    /**
     * 亮度低于50时设为50，然后返回自动模式结果
     */
    private void setDefaultBrightness() {
        // Reads the brightness after auto mode is set; below 50 it writes 50 (30 becomes 50, 80
        // stays). Every outcome, both errors included, ends in what=1 with mode 1, so the screen
        // always closes; BrightnessChangedEvent is posted only when the write to 50 succeeds.
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
        infoManager.xmGetBrightness(new OnXmListener<XmLedBright>() {
            @Override
            public void onSuc(XmLedBright xmLedBright) {
                if (xmLedBright.getValue() < 50) {
                    infoManager.xmSetBrightness(50, new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                            Message msg1 = handler9.obtainMessage(1);
                            msg1.obj = 1;
                            handler9.sendMessage(msg1);
                            BrightnessChangedEvent event = new BrightnessChangedEvent();
                            EventBus.getInstance().post(event);
                        }

                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            Message msg1 = handler9.obtainMessage(1);
                            msg1.obj = 1;
                            handler9.sendMessage(msg1);
                        }
                    });
                } else {
                    Message msg1 = handler9.obtainMessage(1);
                    msg1.obj = 1;
                    handler9.sendMessage(msg1);
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Message msg1 = handler9.obtainMessage(1);
                msg1.obj = 1;
                handler9.sendMessage(msg1);
            }
        });
    }

    @Override
    public boolean onErrorCode(int reqType, int errCode) {
        // Handles no error code itself and returns false for each one.
        return false;
    }

    /**
     * 把模式和数值写入ledBright
     */
    private void applyLedValues(int modei, int[] valuez) {
        // Logs valuez[0], so the array needs at least one entry; with ledBright null nothing is
        // written and done then goes back with a toast.
        Logger.log("AAAAA", "sendData :mode=" + modei + ",values[0]=" + valuez[0]);
        if (ledBright == null) {
            return;
        }
        ledBright.setMode(modei);
        ledBright.setValues(valuez);
    }

    /**
     * 显示popupwindow
     */
    private void showPopup(PopupWindow popupWindow) {
        // Shown centred with titleNextView as anchor; the 0.7 alpha dims the activity until a
        // dismiss listener, such as the one set in initTimePicker, restores it.
        popupWindow.showAtLocation(titleNextView, Gravity.CENTER, 0, 0);
        getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.7f;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * 开始时间的确认按钮
     */
    private View.OnClickListener startSureListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (timePickerPopup.isShowing()) {
                timePickerPopup.dismiss();
            }
            // Picker values go to the handler as what=3: hour 7 and minute 5 show as 07:05 on
            // beginTimeButton.
            int starthour = startPicker.getValue();
            int endMinute = endPicker.getValue();
            Message msg3 = handler9.obtainMessage();
            msg3.what = 3;
            msg3.arg1 = starthour;
            msg3.arg2 = endMinute;
            handler9.sendMessage(msg3);
        }
    };

    /**
     * 关闭时间的确认按钮
     */
    private View.OnClickListener endSureListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (timePickerPopup.isShowing()) {
                timePickerPopup.dismiss();
            }
            int starthour = startPicker.getValue();
            int endMinute = endPicker.getValue();
            Message msg4 = handler9.obtainMessage();
            msg4.what = 4;
            msg4.arg1 = starthour;
            msg4.arg2 = endMinute;
            handler9.sendMessage(msg4);
        }
    };


    @Override
    public String format(int i) {
        // Pads single digits: 7 becomes 07, 12 stays 12.
        String tem = String.valueOf(i);
        if (i < 10) {
            tem = "0" + tem;
        }
        return tem;
    }

    /**
     * 把 时:分 转换为秒
     */
    private int parseTimeToSeconds(String stime) {
        // Expects H:M text: 07:30 gives 7 * 3600 + 30 * 60 = 27000. Text without ':' or with
        // non-digits throws.
        String[] timeString = stime.split(":");
        int hourTime = Integer.valueOf(timeString[0]);
        int minuteTime = Integer.valueOf(timeString[1]);
        int seconds = hourTime * 60 * 60 + minuteTime * 60;
        return seconds;
    }

    /**
     * 格式化秒
     */
    private String formatSeconds(int secondsTime) {
        // Drops leftover seconds: 27000 gives 450 minutes, 7 hours and 30 minutes, shown 07:30;
        // 3661 gives 01:01.
        int minutes = secondsTime / 60;
        int hours = minutes / 60;
        minutes = minutes % 60;
        return format(hours) + ":" + format(minutes);
    }

    private void sendModeMessage(int mode) {
        // Used after the lamp-parameter read to show the mode, including after the switch from
        // auto to infrared.
        Message msg = handler9.obtainMessage(0);
        msg.obj = mode;
        handler9.sendMessage(msg);
    }
}
