/*
 * Shows and edits a camera's low-power alarm settings, a push switch and a sensitivity level. On
 * creation it fetches the alarm state, wraps it as lowpowerInfo and draws it through
 * applyLoadedInfo. Each switch or level change sends both values through CombineAlarmCallback. On
 * success the sent info becomes the new lowpowerInfo; on failure the old one is redrawn.
 * lowpowerInfo is the shared last-confirmed state, and the back button reports it to the caller.
 */
package com.pelrelio.activity.device.setting_alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.myScrollView.LevelScrollView;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLowpowerAlarmInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmListener;

import util.ToastUtil;

import params.CameraParams;

import result.ResultCode;

import click.ClickListener;

public class DeviceLowpowerAlarmSettingActivity extends BaseActivity {
    CameraParams params;
    private AlarmSettingViews views;
    /**
     * Last state confirmed by the device; null until the first fetch succeeds, and replaced only
     * by a successful save.
     */
    XmLowpowerAlarmInfo lowpowerInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_lowpower_alarm_setting);
        views = new AlarmSettingViews(getWindow().getDecorView());
        params = new CameraParams(getIntent().getExtras());
        initViews();
        // initViews runs before the fetch so the minimum level is set by the time applyLoadedInfo
        // subtracts it.
        bindListeners();
        loadSwitchState();
    }

    private void bindListeners() {
        views.leftButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent();
                // Reports the push flag of the last confirmed info, not the switch, so an unsaved
                // toggle is never returned.
                intent.putExtra("isOpen", lowpowerInfo.isPush());
                // The result code is the enum constant's position, so reordering ResultCode
                // changes the value the caller receives.
                setResult(ResultCode.RESULT_SETTING_COMBINE_ALARM.ordinal(),intent);
                DeviceLowpowerAlarmSettingActivity.this.finish();
                applyEnterTransition();
            }
        });
        views.pushSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean swOn) {
                // runOnUiThread runs at once when already on the main thread and posts otherwise;
                // applySetting reads the widgets, not the callback argument.
                DeviceLowpowerAlarmSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applySetting();
                    }
                });
            }
        });
        views.levelView.setOnSelectListener(new LevelScrollView.OnLevelSelectListener() {
            @Override
            public void onLevelSelect(final int level) {
                DeviceLowpowerAlarmSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applySetting();
                    }
                });
            }
        });
    }


    private void initViews() {
        views.middleText.setText(R.string.alarm_type_setting);
        views.levelView.setMinLevel(1);
        views.levelView.setLevel(2);
    }


    /**
     * Sends the switch and the level together even when only one changed; if the device rejects
     * it, OperateErrorTask reverts both views.
     */
    private void applySetting() {
        showLoading();
        // 获取开关状态：是否推送
        boolean push = views.pushSwitch.getState();
        // 灵敏度
        byte aby = (byte) (views.levelView.getCurrentLevel() + views.levelView.getMinLevel());

        // 创建XmLowpowerAlarmInfo
        XmLowpowerAlarmInfo info = new XmLowpowerAlarmInfo();

        // The sensitivity byte is the widget offset plus the minimum, e.g. offset 2 with minimum 1
        // sends 3; applyLoadedInfo subtracts the minimum back.
        info.initLowpower(push, aby);

        xmSystem.xmGetInfoManager(params.cameraId).xmSetCombineAlarmState(info, new CombineAlarmCallback(this, info));

    }


    /**
     * Fetches the baseline once at startup; a failure toasts and closes the screen, so the
     * controls are never edited without loaded state.
     */
    private void loadSwitchState() {
        showLoading();
        SdkRegistry.getInstance().xmGetInfoManager(params.cameraId).xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
            @Override
            public void onSuc(XmAlarmInfo xmAlarmInfo) {
                DeviceLowpowerAlarmSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        lowpowerInfo = new XmLowpowerAlarmInfo(xmAlarmInfo);
                        applyLoadedInfo();
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                DeviceLowpowerAlarmSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        ToastUtil.showToast(activityInstance, R.string.iot_get_fail);
                        finish();
                        applyEnterTransition();
                    }
                });
            }
        });
    }


     /**
      * Draws lowpowerInfo onto the views, or closes the screen when it is null, reports
      * sensitivity 0, or fails checkDataMode. It also runs after saves, so a saved info failing
      * these checks closes the screen too. Example: level 3 with minimum 1 sets the widget offset
      * to 2.
      */
     final void applyLoadedInfo() {
        XmLowpowerAlarmInfo info = lowpowerInfo;
        if (info == null) {
            finish();
            applyEnterTransition();
            return;
        }
        int level = info.getPirSensitivityLevel();
        if (level == 0) {
            //拉取异常时显示直接关闭，不支持灵敏度
            finish();
            applyEnterTransition();
            return;
        }
        if (!info.checkDataMode()){
            finish();
            applyEnterTransition();
            return;
        }

        boolean push = info.isPush();
        views.pushSwitch.setState(push);
        int min = views.levelView.getMinLevel();
        views.levelView.setCurrentLevel(level - min);
    }


    /**
     * Looks up the screen's views once from the decor view; each cast must match the layout's view
     * type or construction throws.
     */
    private class AlarmSettingViews {
        private RelativeLayout titleLayout;
        private ImageButton leftButton;
        private AutoFitTextView middleText;
        private LinearLayout pushLayout;
        private PwSwitch pushSwitch;
        private LinearLayout modeLayout;
        private LevelScrollView levelView;

        public AlarmSettingViews(View v) {
            titleLayout = (RelativeLayout) v.findViewById(R.id.vTitle);
            leftButton = (ImageButton) v.findViewById(R.id.vLeft);
            middleText = (AutoFitTextView) v.findViewById(R.id.vMiddle);
            pushLayout = (LinearLayout) v.findViewById(R.id.vAlarmPush);
            pushSwitch = (PwSwitch) v.findViewById(R.id.vSwitchAlarmPush);
            modeLayout = (LinearLayout) v.findViewById(R.id.vAlarmMode);
            levelView = (LevelScrollView) v.findViewById(R.id.vAlarmLevel);
        }
    }
}
