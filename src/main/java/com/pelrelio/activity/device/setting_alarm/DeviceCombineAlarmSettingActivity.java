/*
 * Screen for a camera's combined alarm settings: a push switch, a sound switch and a level
 * selector. On creation it fetches the current alarm state and applies it through applyAlarmState.
 * If the fetch fails, or the state is unusable, the screen closes. Every control change calls
 * saveAlarmState, which sends all three values at once. SetCombineAlarmCallback then either adopts
 * the sent state or redraws the previous one, and both paths finish on the UI thread. Tapping the
 * time row fetches motion parameters and opens AlarmAreaSetDetailActivity. Leaving the screen
 * returns the push state as the result.
 */
package com.pelrelio.activity.device.setting_alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.activity.alarm.AlarmAreaSetDetailActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.myScrollView.LevelScrollView;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmCombineAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmListener;

import util.ToastUtil;

import params.CameraParams;

import result.ResultCode;

import click.ClickListener;

import logging.Logger;

public class DeviceCombineAlarmSettingActivity extends BaseActivity {

    private AlarmViewHolder viewHolder;

    /**
     * Package-private because SuccessUiRunnable reads cameraParams and writes combineAlarmInfo
     * through the activity.
     */
    CameraParams cameraParams;

    /**
     * Last state known to be on the device. It comes from the first load and is replaced by the
     * sent state after each successful save; it is null until the first load succeeds.
     */
    XmCombineAlarmInfo combineAlarmInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_alarm_setting);
        // Views are looked up from the decor view, so the holder must be built after
        // setContentView.
        viewHolder = new AlarmViewHolder(getWindow().getDecorView());

        cameraParams = new CameraParams(getIntent().getExtras());

        // The level range is set before loading, so applyAlarmState and saveAlarmState convert
        // using the right minimum.
        initDefaultViews();
        bindListeners();
        loadAlarmState();
    }

    private void loadMotionParams() {
        showLoading();
        // Fetched only when the time row is tapped. Both results are handled inside runOnUiThread
        // because they close loading and start an activity or show a toast.
        SdkRegistry.getInstance().xmGetInfoManager(cameraParams.cameraId).xmGetMotionParams(new OnXmListener<XmMotionParam>() {
            @Override
            public void onSuc(final XmMotionParam obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        Intent intent = new Intent(activityInstance, AlarmAreaSetDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("param", obj);
                        bundle.putInt("device_camera_id", cameraParams.cameraId);
                        bundle.putBoolean("INTENT_KEY_IS_COMBINE", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        applyExitTransition();
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        ToastUtil.show(activityInstance, R.string.iot_get_fail);
                    }
                });
            }
        });
    }

    /**
     * 加载 告警状态
     */
    private void loadAlarmState() {
        showLoading();
        // On success the raw state is wrapped in XmCombineAlarmInfo and applied. On failure the
        // screen toasts and closes instead of showing default controls.
        SdkRegistry.getInstance().xmGetInfoManager(cameraParams.cameraId).xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
            @Override
            public void onSuc(final XmAlarmInfo xmAlarmInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        combineAlarmInfo = new XmCombineAlarmInfo(xmAlarmInfo);
                        applyAlarmState();
                    }
                });
            }

            @Override
            public void onErr(final XmErrInfo errInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        ToastUtil.show(activityInstance, R.string.iot_get_fail);
                        finish();
                        applyEnterTransition();
                    }
                });

            }
        });
    }

    /**
     * 告警状态应用到界面
     */
    final void applyAlarmState() {

        // Runs after the first load and after every save result. A missing state, a level of 0 or
        // a failed checkDataMode each close the screen instead of showing the controls.
        if (combineAlarmInfo == null) {
            finish();
            applyEnterTransition();
            return;
        }
        //alarm level
        byte alarmLevel = combineAlarmInfo.getCombineAlarmLevel();
        if (alarmLevel == 0) {
            finish();
            applyEnterTransition();
            return;
        }
        if (!combineAlarmInfo.checkDataMode()) {
            finish();
            applyEnterTransition();
            return;
        }
        // push state
        boolean isPush = combineAlarmInfo.isPush();
        // sound state
        boolean isSound = combineAlarmInfo.isSound();
        // When called after a failed save, these calls put the switches back to the stored state.
        viewHolder.pushSwitch.setState(isPush);
        viewHolder.soundSwitch.setState(isSound);
        int minLevel = viewHolder.levelScroll.getMinLevel();
        // The selector works with zero-based positions. With a minimum of 1, a stored level of 3
        // selects position 2, and saveAlarmState adds the minimum back to get 3.
        viewHolder.levelScroll.setCurrentLevel(alarmLevel - minLevel);
        Logger.log("CombineAlarm", "combindMpMode: " + combineAlarmInfo.getCombindMpMode() + ", mpCombindTime: " + combineAlarmInfo.getMpCombindTime());
    }


    private void bindListeners() {

        // Returns the push state, keyed by the enum constant's ordinal, before closing. onKeyDown
        // sets the same result for the hardware back key.
        viewHolder.leftButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("isOpen", combineAlarmInfo.isPush());
                setResult(ResultCode.RESULT_SETTING_COMBINE_ALARM.ordinal(), intent);
                finish();
                applyEnterTransition();
            }
        });

        viewHolder.pushSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(final boolean checked) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Turning push off forces sound off before saving, and turning sound on
                        // forces push on (below). A save from either switch therefore keeps sound
                        // on only while push is on.
                        if (!checked) {
                            viewHolder.soundSwitch.setState(false);
                        }
                        saveAlarmState();
                    }
                });
            }
        });

        viewHolder.soundSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(final boolean checked) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (checked) {
                            viewHolder.pushSwitch.setState(true);
                        }
                        // Each control change saves push, sound and level together, not just the
                        // value that changed.
                        saveAlarmState();
                    }
                });
            }
        });
        viewHolder.levelScroll.setOnSelectListener(new LevelScrollView.OnLevelSelectListener() {
            @Override
            public void onLevelSelect(final int level) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveAlarmState();
                    }
                });
            }
        });

        // The detail screen opens only if the motion-parameter fetch succeeds.
        viewHolder.timeLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                loadMotionParams();
            }
        });
    }

    /**
     * 初始化UI 默认显示
     */
    private void initDefaultViews() {
        viewHolder.titleText.setText(R.string.alarm_type_setting);
        // A minimum of 1 is the offset that both directions of the level conversion use.
        viewHolder.levelScroll.setMinLevel(1);
        viewHolder.levelScroll.setLevel(4);
    }

    /**
     * 保存告警状态
     */
    private void saveAlarmState() {
        // SuccessUiRunnable or ErrorUiRunnable closes this loading once the device answers.
        showLoading();
        //push状态
        boolean isStateOfPush = viewHolder.pushSwitch.getState();
        //提示音状态
        boolean isStateOfSound = viewHolder.soundSwitch.getState();
        //告警等级
        byte levelState = (byte) (viewHolder.levelScroll.getCurrentLevel() + viewHolder.levelScroll.getMinLevel());
        // A fresh object carries the full state for the current account. It is handed to
        // SetCombineAlarmCallback so that, on success, it becomes combineAlarmInfo without another
        // fetch.
        XmCombineAlarmInfo alarmInfo = new XmCombineAlarmInfo();
        int userid = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
        alarmInfo.initCombine(cameraParams.cameraId, userid, levelState, isStateOfPush, isStateOfSound);
        SdkRegistry.getInstance().xmGetInfoManager(cameraParams.cameraId).xmSetCombineAlarmState(alarmInfo, new SetCombineAlarmCallback(this, alarmInfo));
    }


    /**
     * Holds the screen's controls so the listeners and the state methods share one lookup.
     */
    private class AlarmViewHolder {
        private RelativeLayout titleBar;
        private ImageButton leftButton;
        private AutoFitTextView titleText;
        private LinearLayout pushLayout;
        private PwSwitch pushSwitch;
        private LinearLayout soundLayout;
        private PwSwitch soundSwitch;
        private LinearLayout modeLayout;
        private LevelScrollView levelScroll;
        private LinearLayout timeLayout;

        public AlarmViewHolder(View container) {
            titleBar = (RelativeLayout) container.findViewById(R.id.vTitle);
            leftButton = (ImageButton) container.findViewById(R.id.vLeft);
            titleText = (AutoFitTextView) container.findViewById(R.id.vMiddle);
            pushLayout = (LinearLayout) container.findViewById(R.id.vAlarmPush);
            pushSwitch = (PwSwitch) container.findViewById(R.id.vSwitchAlarmPush);
            soundLayout = (LinearLayout) container.findViewById(R.id.vAlarmSound);
            soundSwitch = (PwSwitch) container.findViewById(R.id.vSwitchAlarmSound);
            modeLayout = (LinearLayout) container.findViewById(R.id.vAlarmMode);
            levelScroll = (LevelScrollView) container.findViewById(R.id.vAlarmLevel);
            timeLayout = (LinearLayout) container.findViewById(R.id.vAlarmTime);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the title's back button, this only sets the result and then passes the key on to
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("isOpen", combineAlarmInfo.isPush());
            setResult(ResultCode.RESULT_SETTING_COMBINE_ALARM.ordinal(), intent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
