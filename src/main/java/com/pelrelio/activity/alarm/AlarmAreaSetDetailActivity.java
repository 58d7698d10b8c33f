/*
 * Lets the user choose the motion-alarm time window and detection sensitivities for one camera,
 * then writes them back to the device. onCreate reads the camera id, a serialized XmMotionParam
 * and the fire and PIR sensitivities from the Intent. initViews wires four time buttons and a
 * popup hour picker, all of which change the shared motionParam in place. Unless combine mode is
 * set, loadAlarmState queries the device's version and alarm switch state to decide which
 * sensitivity sliders appear. Saving calls xmSetMotionParams, and the title "done" button also
 * calls xmSetSwitchAlarmState on firmware that supports it, before posting a toast and finishing.
 */
package com.pelrelio.activity.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.myScrollView.LevelScrollView;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listener.ErrorCodeListener;

import handler.WeakHandler;

import logging.Logger;

import util.ToastUtil;

/**
 * 报警区域设置详情界面
 */
public class AlarmAreaSetDetailActivity extends BaseActivity implements ErrorCodeListener, NumberPicker.Formatter  {

    /**
     * Preset time-range buttons. They are also collected in timeButtons so highlightButton can
     * recolour them as a group.
     */
    private Button defaultButton;
    private Button dayButton;
    private Button nightButton;
    private Button allDayButton;
    /**
     * Holds the day, night, all-day and custom buttons in that order, filled in initViews.
     * highlightButton walks it to mark one button selected and the rest disabled.
     */
    private List<Button> timeButtons;
    /**
     * Motion settings passed in the Intent under "param". The time buttons, the popup picker and
     * the level slider all mutate this object, and both save paths send this same instance. When
     * it is absent, initViews never runs and none of the view fields below are bound.
     */
    private XmMotionParam motionParam;

    /**
     * Popup view and window built once in initTimePicker and shown by showTimePicker from the
     * custom button.
     */
    private View timePopupView;
    private PopupWindow timePopup;
    /**
     * Shows a custom range as "HH:00 -HH:00". It is hidden whenever highlightButton selects a
     * button other than the custom one.
     */
    private TextView defaultTimeText;
    private TextView dayInfoText;
    private TextView nightInfoText;
    private TextView allDayInfoText;

    private ImageView dayIcon;
    private ImageView nightIcon;
    private ImageView allDayIcon;
    private ImageView defaultIcon;
    /**
     * Title button relabelled "done". Its click reaches onViewClicked and runs saveAlarmState.
     */
    private AutoFitTextView titleNextButton;
    /**
     * Motion sensitivity slider, plus the fire and PIR sensitivity sliders configured in
     * loadAlarmState.
     */
    private LevelScrollView levelScroll;
    private LevelScrollView fireLevelScroll;
    private LevelScrollView pirLevelScroll;
    /**
     * Info manager for cameraId, used by both save paths.
     */
    private IXmInfoManager infoManager;
    private int cameraId;
    /**
     * Last hours chosen by a preset button or the popup, copied into motionParam through
     * setTimeRange.
     */
    private int pickedBeginTime;
    private int pickedEndTime;
    /**
     * Save callbacks post their toast, finish and transition through this handler rather than
     * running them inside the listener.
     */
    private ActivityHandler handler8;
    /**
     * Last alarm state returned by the device query in loadAlarmState.
     */
    private XmAlarmInfo alarmInfo;
    /**
     * Set only when the camera reports the matching feature. Both flags decide whether the
     * switch-state callback may show a slider, and whether saveAlarmState writes that sensitivity.
     */
    private boolean fireEnabled = false;
    private boolean pirEnabled = false;
    /**
     * Starts from the Intent extra "FireSensitivity", follows the fire slider, and is sent
     * unchanged as reserve[0].
     */
    private int fireSensitivity;
    /**
     * Level index from the PIR slider. saveAlarmState maps it to 30, 70 or 99 before sending it as
     * reserve[1].
     */
    private int pirSensitivity;

    /**
     * Read from "INTENT_KEY_IS_COMBINE". When true, loadAlarmState is skipped, so the fire and PIR
     * flags stay false and saveAlarmState sends no sensitivity values.
     */
    private boolean combineMode = false;

    /**
     * Reads the camera id, motion parameters and sensitivities from the Intent, then builds the
     * screen only if a motion parameter was supplied.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no current account there is nothing to configure, so the screen closes before the
        // layout is inflated.
        if(xmSystem.xmGetCurAccount()==null){
            finish();
            return;
        }
        setContentView(R.layout.activity_alarm_area_set_detail);
        handler8 = new ActivityHandler(this);
        // Missing extras fall back to camera 0, sensitivity 0 and combine mode off.
        cameraId = getIntent().getIntExtra("device_camera_id",0);
        timeButtons = new ArrayList<>();
        infoManager = xmSystem.xmGetInfoManager(cameraId);
        motionParam = (XmMotionParam) getIntent().getSerializableExtra("param");
        fireSensitivity= getIntent().getIntExtra("FireSensitivity",0);
        pirSensitivity= getIntent().getIntExtra("PIRSensitivity",0);
        combineMode = getIntent().getBooleanExtra("INTENT_KEY_IS_COMBINE",false);
        Logger.log("AAAAA","AlarmAreaSetDetailActivity FireSensitivity:"+fireSensitivity);
        // Without a motion parameter no view is bound, no click handler is attached and no device
        // query runs.
        if(motionParam!=null) {
            initViews();
        }
        // Registers this activity's onErrorCode handler, which returns false for every code.
        addEventListener(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    /**
     * Routes three ids. Back leaves without saving. "next" writes only the motion parameters. The
     * title "done" button writes the motion parameters and then, depending on firmware, the alarm
     * switch state.
     */
    @Override
    protected void onViewClicked(final int viewId) {
        if (viewId == R.id.btn_bar_back) {
            onBackPressed();
        }else if(viewId == R.id.next){
            saveMotionParamsAndExit();
        }else if(viewId == R.id.btn_common_title_next){
            saveAlarmState();
        }
    }

    /**
     * Maps the stored begin and end hours to a preset and highlights it. For example, begin 18 and
     * end 8 selects night, and 0 to 24 selects all day.
     */
    private void showCurrentTimeRange(){
        if(motionParam==null){
            return;
        }
        if(motionParam.getBeginTime()==8&&motionParam.getEndTime()==18){
            highlightButton(dayButton);
            highlightIcon(dayIcon);
        }else if(motionParam.getBeginTime()==18&&motionParam.getEndTime()==8){
            highlightButton(nightButton);
            highlightIcon(nightIcon);
        }else if(motionParam.getBeginTime()==0&&motionParam.getEndTime()==24){
            highlightButton(allDayButton);
            highlightIcon(allDayIcon);
        }else if(motionParam.getBeginTime()==8&&motionParam.getEndTime()==18){
            highlightButton(nightButton);
            highlightIcon(nightIcon);
        }else{
            highlightButton(defaultButton);
            highlightIcon(defaultIcon);
            defaultTimeText.setVisibility(View.VISIBLE);
            defaultTimeText.setText(format(motionParam.getBeginTime())+":"+"00"+" -"+format(motionParam.getEndTime())+":"+"00");
        }
    }

    /**
     * Starts the asynchronous version and switch-state query, then synchronously sets up the
     * motion, fire and PIR sliders. The synchronous part sets fireEnabled and pirEnabled, which
     * the switch-state callback checks before it reveals a PIR or fire slider.
     */
    private void loadAlarmState(){
        showLoading();
        final IXmInfoManager in = xmSystem.xmGetInfoManager(cameraId);
        in.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String obj) {
                // Firmware with the PTZGuardAndAp feature reports a per-channel mode array. Other
                // firmware reports a single state value, handled in the else branch.
                if(in.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, obj)){
                    in.xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
                        @Override
                        public void onSuc(XmAlarmInfo obj) {
                            closeLoading();
                            alarmInfo = obj;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Mode index 0 controls the motion slider, index 1 the PIR
                                    // slider and index 3 the fire slider. A value of 0 or 3 hides
                                    // that slider. For example, mode {2, 0, x, 3} shows the motion
                                    // slider and hides the PIR and fire sliders.
                                    if(obj.getMode()!=null){
                                        if(obj.getMode()[0]==0||obj.getMode()[0]==3){
                                            levelScroll.setVisibility(View.GONE);
                                            findViewById(R.id.iv_level_title).setVisibility(View.GONE);
                                        }else{
                                            levelScroll.setVisibility(View.VISIBLE);
                                            findViewById(R.id.iv_level_title).setVisibility(View.VISIBLE);
                                        }

                                        if(obj.getMode()[1]==0||obj.getMode()[1]==3){
                                            pirLevelScroll.setVisibility(View.GONE);
                                            findViewById(R.id.tv_pir).setVisibility(View.GONE);
                                        }else{
                                            // A mode that does not hide the slider only reveals it
                                            // when the camera reported the feature, so a slider
                                            // for an unsupported sensor stays hidden.
                                            if(pirEnabled) {
                                                pirLevelScroll.setVisibility(View.VISIBLE);
                                                findViewById(R.id.tv_pir).setVisibility(View.VISIBLE);
                                            }
                                        }

                                        if(obj.getMode()[3]==0||obj.getMode()[3]==3){
                                            fireLevelScroll.setVisibility(View.GONE);
                                            findViewById(R.id.tv_fire).setVisibility(View.GONE);
                                        }else{
                                            if(fireEnabled) {
                                                fireLevelScroll.setVisibility(View.VISIBLE);
                                                findViewById(R.id.tv_fire).setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onErr(XmErrInfo err) {
                            closeLoading();
                        }
                    });
                } else {
                    // Single-state firmware: state 1 shows the motion slider, and state 2 hides it
                    // on a PIR-capable camera. Any other state leaves the slider's visibility
                    // unchanged.
                    in.xmGetAlarmSwitchState(new OnXmListener<XmAlarmInfo>() {
                        @Override
                        public void onSuc(XmAlarmInfo obj) {
                            closeLoading();
                            alarmInfo = obj;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (obj.getState() == 1) {
                                        levelScroll.setVisibility(View.VISIBLE);
                                        findViewById(R.id.iv_level_title).setVisibility(View.VISIBLE);
                                    }
                                    if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId)
                                            && obj.getState() == 2) {
                                        levelScroll.setVisibility(View.GONE);
                                        findViewById(R.id.iv_level_title).setVisibility(View.GONE);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onErr(XmErrInfo err) {
                            closeLoading();
                        }
                    });
                }
            }
            @Override
            public void onErr(XmErrInfo err) {
                closeLoading();
            }
        });
        // The motion slider gets 5 levels and starts at the stored detection sense. A selection is
        // written straight into motionParam, so both save paths send it.
        levelScroll.setLevel(5);
        if(motionParam!=null){
            levelScroll.setCurrentLevel(motionParam.getDetectionSense());
        }
        levelScroll.setOnSelectListener(new LevelScrollView.OnLevelSelectListener() {
            @Override
            public void onLevelSelect(int level) {
                motionParam.setDetectionSense(level);
            }
        });

        TextView tv_fire = (TextView) findViewById(R.id.tv_fire);
        fireLevelScroll = (LevelScrollView) findViewById(R.id.mLevel_pick_fire);
        // The FireSmart feature enables a 3-level slider that starts at the Intent value. Without
        // the feature, the fire views are hidden and fireEnabled stays false.
        if(xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart,cameraId)){
            fireEnabled = true;
            tv_fire.setVisibility(View.VISIBLE);
            fireLevelScroll.setVisibility(View.VISIBLE);
            fireLevelScroll.setLevel(3);
            fireLevelScroll.setCurrentLevel(fireSensitivity);
            fireLevelScroll.setOnSelectListener(new LevelScrollView.OnLevelSelectListener() {
                @Override
                public void onLevelSelect(int level) {
                    fireSensitivity=level;
                }
            });
        } else {
            tv_fire.setVisibility(View.GONE);
            fireLevelScroll.setVisibility(View.GONE);
        }

        TextView _tv_pir = (TextView) findViewById(R.id.tv_pir);
        pirLevelScroll = (LevelScrollView) findViewById(R.id.mLevel_pick_pir);
        // Both PIR feature flags are required. The slider is given minimum level 1 and level count
        // 2, and it starts at the Intent value. Unlike the fire branch, this branch does not force
        // the PIR views visible; only the switch-state callback reveals them.
        if(xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR,cameraId)
                &&xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR_V,cameraId)){
            pirEnabled=true;
            pirLevelScroll.setMinLevel(1);
            pirLevelScroll.setLevel(2);
            pirLevelScroll.setCurrentLevel(pirSensitivity);
            Logger.log("AlarmAreaSetDetailActivityTAG", "PIRSensitivity:" + pirSensitivity);
            pirLevelScroll.setOnSelectListener(new LevelScrollView.OnLevelSelectListener() {
                @Override
                public void onLevelSelect(int level) {
                    pirSensitivity=level;
                }
            });
        } else {
            _tv_pir.setVisibility(View.GONE);
            pirLevelScroll.setVisibility(View.GONE);
        }




    }


    /**
     * Returns false for every id and code.
     */
    @Override
    public boolean onErrorCode(int id, int code) {
        return false;
    }

    /**
     * Binds views, sets the fixed preset labels and registers the click handlers.
     * showCurrentTimeRange must run after the buttons, icons and defaultTimeText are bound, and
     * loadAlarmState must run after levelScroll is bound. The popup is built last, before any
     * click on the custom button can open it.
     */
    private void initViews(){
        setTitleResWithBack(R.string.alarm);
        findViewByIdWithClick(R.id.btn_bar_back);
        findViewByIdWithClick(R.id.btn_alarm_set);
        findViewByIdWithClick(R.id.next);
        dayInfoText = (TextView) findViewById(R.id.alarm_time_day_info);
        dayInfoText.setText("08:00"+" - "+"18:00");
        nightInfoText = (TextView) findViewById(R.id.alarm_time_night_info);
        nightInfoText.setText("18:00"+" - "+"08:00");
        allDayInfoText = (TextView) findViewById(R.id.alarm_time_all_day_info);
        allDayInfoText.setText("00:00"+" - "+"24:00");
        titleNextButton = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        titleNextButton.setVisibility(View.VISIBLE);
        titleNextButton.setText(getResources().getString(R.string.done));
        titleNextButton.setOnClickListener(this);
        dayButton = (Button) findViewById(R.id.btn_day);
        nightButton = (Button) findViewById(R.id.btn_night);
        allDayButton = (Button) findViewById(R.id.btn_all_day);
        defaultButton = (Button) findViewById(R.id.btn_default);
        defaultTimeText = (TextView) findViewById(R.id.tv_default);
        dayIcon = (ImageView) findViewById(R.id.iv_day);
        nightIcon = (ImageView) findViewById(R.id.iv_night);
        allDayIcon = (ImageView) findViewById(R.id.iv_allday);
        defaultIcon = (ImageView) findViewById(R.id.iv_default);
        levelScroll = (LevelScrollView) findViewById(R.id.mLevel_pick);
        timeButtons.add(dayButton);
        timeButtons.add(nightButton);
        timeButtons.add(allDayButton);
        timeButtons.add(defaultButton);
        // Each preset button writes fixed hours into motionParam immediately. Night is stored as
        // 18 to 8, a range that wraps past midnight.
        dayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickedBeginTime = 8;
                pickedEndTime = 18;
                setTimeRange(pickedBeginTime, pickedEndTime);
                highlightButton(dayButton);
                highlightIcon(dayIcon);
            }
        });

        nightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickedBeginTime = 18;
                pickedEndTime = 8;
                setTimeRange(pickedBeginTime, pickedEndTime);
                highlightButton(nightButton);
                highlightIcon(nightIcon);
            }
        });
        allDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickedBeginTime = 0;
                pickedEndTime = 24;
                setTimeRange(pickedBeginTime,pickedEndTime);
                highlightButton(allDayButton);
                highlightIcon(allDayIcon);
            }
        });
        // The custom button only highlights and opens the picker. motionParam changes only when
        // the popup's confirm button is pressed, so cancelling keeps the previous hours while
        // custom stays highlighted.
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightButton(defaultButton);
                highlightIcon(defaultIcon);
                showTimePicker();
            }
        });

        showCurrentTimeRange();

        if(!combineMode) {
            loadAlarmState();
        }
        initTimePicker();
    }


    /**
     * Gives the chosen button the normal colour and every other listed button the disabled colour.
     * The custom time text is hidden whenever the custom button is not the one chosen. A button
     * not in the list changes nothing.
     */
    private void highlightButton(Button b){

        for(int i = 0;i<timeButtons.size();i++){
            if(timeButtons.contains(b)){
                if(timeButtons.get(i).equals(b)){
                    b.setBackgroundColor(getResources().getColor(R.color.color_btn_normal));
                }else{
                    if(timeButtons.get(i).equals(defaultButton)){
                        defaultTimeText.setVisibility(View.INVISIBLE);
                    }
                    timeButtons.get(i).setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
                }
            }
        }

    }

    /**
     * Compares the argument with each of the four icons. On a match it resets all four backgrounds
     * and uses the highlighted drawable only for the matching icon.
     */
    private void highlightIcon(ImageView v){
        if(v.equals(dayIcon)){
            dayIcon.setBackground(getResources().getDrawable(R.drawable.dayhighlight));
            allDayIcon.setBackground(getResources().getDrawable(R.drawable.allday));
            nightIcon.setBackground(getResources().getDrawable(R.drawable.night));
            defaultIcon.setBackground(getResources().getDrawable(R.drawable.custom));
        }
        if(v.equals(allDayIcon)){
            dayIcon.setBackground(getResources().getDrawable(R.drawable.day));
            allDayIcon.setBackground(getResources().getDrawable(R.drawable.alldayhighlight));
            nightIcon.setBackground(getResources().getDrawable(R.drawable.night));
            defaultIcon.setBackground(getResources().getDrawable(R.drawable.custom));
        }
        if(v.equals(nightIcon)){
            dayIcon.setBackground(getResources().getDrawable(R.drawable.day));
            allDayIcon.setBackground(getResources().getDrawable(R.drawable.allday));
            nightIcon.setBackground(getResources().getDrawable(R.drawable.nighthighlight));
            defaultIcon.setBackground(getResources().getDrawable(R.drawable.custom));
        }
        if(v.equals(defaultIcon)){
            dayIcon.setBackground(getResources().getDrawable(R.drawable.day));
            allDayIcon.setBackground(getResources().getDrawable(R.drawable.allday));
            nightIcon.setBackground(getResources().getDrawable(R.drawable.night));
            defaultIcon.setBackground(getResources().getDrawable(R.drawable.customhighlight));
        }
    }

    /**
     * Sends only motionParam, without a loading indicator. On success it posts the success toast
     * and finishes. On failure it passes the error to dispatchEvent and shows a generic toast only
     * when dispatchEvent returns false.
     */
    private void saveMotionParamsAndExit(){
        infoManager.xmSetMotionParams(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                handler8.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(getContext(),R.string.reconnect_camera_suc);
                        finish();
                        applyEnterTransition();
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo err) {
                if(!dispatchEvent(err.errId,err.errCode)){
                    ToastUtil.toast(AlarmAreaSetDetailActivity.this, R.string.operate_err);
                }
            }
        },motionParam);
    }
    /**
     * Runs a chain of calls: write the motion parameters, read the camera version, then write the
     * switch alarm state only on FireSmart-capable firmware. A failure at any step closes the
     * loading indicator and stops the chain, but motion parameters already written stay on the
     * device.
     */
    private void saveAlarmState(){
        showLoading();
        infoManager.xmSetMotionParams(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                infoManager.xmGetCameraVersion(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String ver) {
                        if(infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_FireSmart,ver)) {
                            // A fresh local XmAlarmInfo is built here, shadowing the field, with
                            // all 16 mode slots set to 100.
                            XmAlarmInfo alarmInfo = new XmAlarmInfo();

                            int[] mode = new int[16];
                            Arrays.fill(mode, 100);
                            alarmInfo.setMode(mode);

                            /**
                             * 灵敏度
                             * reserve[0] fire
                             * reserve[1] pir  30, 70, 99
                             * */
                            int[] reserveNew = new int[4];
                            // Reserve slots default to -1 and are filled only for enabled
                            // features. For example, fire enabled at level 2 with PIR disabled
                            // sends {2, -1, -1, -1}.
                            Arrays.fill(reserveNew, -1);

                            if (fireEnabled) {
                                reserveNew[0] = fireSensitivity;
                            }
                            if (pirEnabled) {

                                int sensi;
                                // Level 0 maps to 30, level 1 to 70, and any other level to 99.
                                // For example, PIR level 1 is sent as reserve[1] = 70.
                                if (pirSensitivity == 0) {
                                    sensi = 30;
                                } else if (pirSensitivity == 1) {
                                    sensi = 70;
                                } else {
                                    sensi = 99;
                                }

                                reserveNew[1] = sensi;
                            }

                            alarmInfo.setReserve(reserveNew);

                            infoManager.xmSetSwitchAlarmState(alarmInfo, new OnXmSimpleListener() {
                                @Override
                                public void onSuc() {
                                    /** 设置成功 */
                                    closeLoading();
                                    handler8.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.toast(getContext(), R.string.reconnect_camera_suc);
                                            finish();
                                            applyEnterTransition();
                                        }
                                    });
                                }

                                @Override
                                public void onErr(XmErrInfo err) {
                                    closeLoading();
                                    if (!dispatchEvent(err.errId, err.errCode)) {
                                        ToastUtil.toast(AlarmAreaSetDetailActivity.this, R.string.operate_err);
                                    }

                                }
                            });
                        } else {
                            // Firmware without FireSmart skips the switch-state write but still
                            // shows the same success toast and closes the screen.
                            closeLoading();
                            handler8.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.toast(getContext(), R.string.reconnect_camera_suc);
                                    finish();
                                    applyEnterTransition();
                                }
                            });
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        closeLoading();
                        if (!dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
                            ToastUtil.toast(AlarmAreaSetDetailActivity.this, R.string.operate_err);
                        }
                    }
                });

            }

            @Override
            public void onErr(XmErrInfo err) {
                closeLoading();
                if(!dispatchEvent(err.errId,err.errCode)){
                    ToastUtil.toast(AlarmAreaSetDetailActivity.this, R.string.operate_err);
                }
            }
        },motionParam);
    }

    /**
     * Does nothing when no motion parameter was supplied.
     */
    private void setTimeRange(int begin,int end){
        if(motionParam!=null){
            motionParam.setBeginTime(begin);
            motionParam.setEndTime(end);
        }

    }

    /**
     * Builds the custom-range popup with two hour pickers from 0 to 24, both formatted by this
     * class. Confirm stores the picked hours as they are, so 22 to 6 is saved in the same shape as
     * the night preset's 18 to 8. Confirm also shows the custom label. Cancel only dismisses the
     * popup.
     */
    private void initTimePicker(){


        timePopupView = LayoutInflater.from(this).inflate(R.layout.timerpicker_popupwindoe, null);
        timePopup = new PopupWindow(
                timePopupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final NumberPicker startPicker = (NumberPicker) timePopupView.findViewById(R.id.timepicker_start);
        final NumberPicker endPicker = (NumberPicker) timePopupView.findViewById(R.id.timepicker_end);
        Button sure = (Button) timePopupView.findViewById(R.id.time_set_sure);
        Button cancel = (Button) timePopupView.findViewById(R.id.time_set_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timePopup.isShowing()){
                    timePopup.dismiss();
                }
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickedBeginTime = startPicker.getValue();
                pickedEndTime = endPicker.getValue();
                setTimeRange(pickedBeginTime, pickedEndTime);
                defaultTimeText.setVisibility(View.VISIBLE);
                defaultTimeText.setText(format(pickedBeginTime)+":"+"00"+" -"+format(pickedEndTime)+":"+"00");
                if(timePopup.isShowing()){
                    timePopup.dismiss();
                }
            }
        });
        startPicker.setMaxValue(24);
        startPicker.setMinValue(0);
        endPicker.setMaxValue(24);
        endPicker.setMinValue(0);
        startPicker.setFormatter(this);
        endPicker.setFormatter(this);

        // The popup takes focus and ignores outside touches. Its dismiss listener restores the
        // window alpha to 1 after showTimePicker dimmed it to 0.7.
        timePopup.setFocusable(true);
        timePopup.setOutsideTouchable(false);
        timePopup.update();
        timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params=getWindow().getAttributes();
                params.alpha=1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Centres the popup over the window of levelScroll, 20 pixels down, and dims the activity
     * window until the popup is dismissed.
     */
    private void showTimePicker(){
        timePopup.showAtLocation(levelScroll, Gravity.CENTER, 0, 20);
        getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params=getWindow().getAttributes();
        params.alpha=0.7f;
        getWindow().setAttributes(params);
    }

    /**
     * Handles messages by delegating to the parent. The save paths use this handler for its post
     * method.
     */
    private static class ActivityHandler extends WeakHandler<AlarmAreaSetDetailActivity> {
        public ActivityHandler(AlarmAreaSetDetailActivity aty) {
            super(aty);
        }

        @Override
        public void handleMessage(AlarmAreaSetDetailActivity aty, Message msg) {
            super.handleMessage(aty,msg);
        }
    }

    /**
     * Zero-pads single-digit hours for the pickers and the custom label. For example, 7 becomes
     * "07" and 12 stays "12".
     */
    @Override
    public String format(int value) {
        String tmpStr =String.valueOf(value);
        if (value< 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }
}
