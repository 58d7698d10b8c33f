/*
 * Lets the user turn a camera's alarm on or off and choose between the normal and PIR alarm rows,
 * then writes the choice back to the device. onCreate reads the camera id, gets the info manager
 * and calls initViews, which wires the on/off CheckGroup and asks the device for its current alarm
 * state. Every later change goes through updateAlarmState, which edits the shared alarmInfo and
 * restyles the two rows. The Done button sends that object with saveAlarmSwitch. Turning the
 * switch on first asks for the TF card list and falls back to off when no card is returned.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.checkBox.CheckGroup;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.ArrayList;
import java.util.List;

import event.AlarmEvent;

import bus.EventBus;

import options.OptionWrapper;

import util.ToastUtil;

@Deprecated
public class DeviceAlarmTypeSettingActivity extends BaseActivity {

    private FrameLayout hideNormalLayer;
    private FrameLayout hidePirLayer;
    private RelativeLayout normalAlarmLayout;
    private RelativeLayout pirAlarmLayout;
    private ImageView normalAlarmIcon;
    private ImageView pirAlarmIcon;
    private IXmInfoManager infoManager;
    private CheckGroup alarmSwitch;
    /**
     * Camera id from the "device_camera_id" extra, 0 when absent; it selects the info manager and
     * tags the AlarmEvent posted after a save.
     */
    private int cameraId;
    private OptionWrapper optionWrapper;
    /**
     * Switch labels, created in onCreate before initViews fills them, so index 0 is the on label
     * and index 1 the off label, matching the CheckGroup positions handled in onChange.
     */
    private ArrayList<CharSequence> options;
    /**
     * Null until xmGetAlarmSwitchState succeeds; while it is null, updateAlarmState shows a
     * timeout toast and saveAlarmSwitch skips the device call.
     */
    private XmAlarmInfo alarmInfo;
    private XmAlarmInfo initialAlarmInfo;
    private AutoFitTextView titleNextButton;

    /**
     * Must run after options and infoManager are set in onCreate, since it adds to options and
     * calls infoManager straight away.
     */
    private void initViews() {
        setTitleResWithBack(R.string.alarm_type_setting);
        titleNextButton = (AutoFitTextView) findViewByIdWithClick(R.id.btn_common_title_next);
        titleNextButton.setVisibility(View.VISIBLE);
        titleNextButton.setText(getResources().getString(R.string.done));
        normalAlarmLayout = (RelativeLayout) findViewByIdWithClick(R.id.lay_normal_alarm);
        pirAlarmLayout = (RelativeLayout) findViewByIdWithClick(R.id.lay_pir_alarm);
        normalAlarmIcon = findViewById(R.id.iv_normal_alarm);
        pirAlarmIcon = findViewById(R.id.iv_pir_alarm);
        hideNormalLayer = findViewById(R.id.hide_normal);
        hidePirLayer = findViewById(R.id.hide_pir);
        findViewByIdWithClick(R.id.btn_bar_back);


        alarmSwitch = findViewById(R.id.alarm_switch);
        options.add(getResources().getString(R.string.alarm_switch_on));
        options.add(getResources().getString(R.string.alarm_switch_off));
        optionWrapper = new OptionWrapper(true);
        optionWrapper.setOptions(options);
        alarmSwitch.setOptionWrapper(optionWrapper);
        alarmSwitch.setOnChangeListener(new CheckGroup.OnChangeListener() {
            @Override
            public void onChange(AdapterView<?> parent, View view, int position) {
                // Switch changes are ignored until the device state has loaded, so they cannot
                // touch alarmInfo before it exists.
                if (alarmInfo != null) {
                    // Position 0 (on) is accepted only once the device reports at least one TF
                    // card; turning on then selects state 2, the same state the lay_pir_alarm row
                    // sets.
                    if (position == 0) {
                        showLoading();
                        infoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
                            @Override
                            public void onSuc(final List<XmTFCard> tfCards) {
                                closeLoading();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty card list puts the switch back to the off
                                        // position and shows the start_alert_failed toast;
                                        // alarmInfo keeps its previous state.
                                        if (tfCards.size() == 0) {
                                            optionWrapper.check(1);
                                            optionWrapper.uncheck(0);
                                            alarmSwitch.setOptionWrapper(optionWrapper);
                                            ToastUtil.show(DeviceAlarmTypeSettingActivity.this, R.string.start_alert_failed);
                                        } else if (tfCards.size() > 0) {
                                            updateAlarmState(2);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                // On error the switch is put back to off in the same way before
                                // the error goes to dispatchEvent.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        optionWrapper.check(1);
                                        optionWrapper.uncheck(0);
                                        alarmSwitch.setOptionWrapper(optionWrapper);
                                    }
                                });
                                closeLoading();
                                dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
                            }
                        });

                    } else if (position == 1) {
                        // Off maps to state 0, which greys both rows and makes them unclickable.
                        updateAlarmState(0);
                    }
                }
            }
        });
        // Load the current alarm switch state from the device.
        infoManager.xmGetAlarmSwitchState(new OnXmListener<XmAlarmInfo>() {
            @Override
            public void onSuc(final XmAlarmInfo alarmInfo) {
                // The received object becomes the one that updateAlarmState edits and
                // saveAlarmSwitch later sends back.
                DeviceAlarmTypeSettingActivity.this.alarmInfo = alarmInfo;
                initialAlarmInfo = alarmInfo;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // States 1 and 2 both check the on position and 0 checks off; any other
                        // state leaves the switch as it is, and updateAlarmState ignores it too.
                        switch (alarmInfo.getState()) {
                            case 0:
                                optionWrapper.check(1);
                                alarmSwitch.setOptionWrapper(optionWrapper);
                                break;
                            case 1:
                                optionWrapper.check(0);
                                alarmSwitch.setOptionWrapper(optionWrapper);
                                break;
                            case 2:
                                optionWrapper.check(0);
                                alarmSwitch.setOptionWrapper(optionWrapper);
                                break;
                            default:
                                break;
                        }
                        // Restyles the rows to match the loaded state; for example, state 2 shows
                        // only the PIR row's icon.
                        updateAlarmState(alarmInfo.getState());
                    }
                });

            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
            }
        });
    }

    /**
     * On success, result code 3 with the state under "setresult" goes back to the caller, the page
     * closes through onBackPressed, and an AlarmEvent carrying cameraId is posted on the EventBus.
     */
    private void saveAlarmSwitch() {
        if (infoManager != null && alarmInfo != null) {
            infoManager.xmSetAlarmSwitchState(alarmInfo, new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent resultIntent = new Intent(DeviceAlarmTypeSettingActivity.this, DeviceSettingActivity.class);
                            resultIntent.putExtra("setresult", alarmInfo.getState());
                            setResult(3, resultIntent);
                            onBackPressed();
                        }
                    });
                    AlarmEvent alarmEvent = new AlarmEvent();
                    alarmEvent.setCameraId(cameraId);
                    EventBus.getInstance().post(alarmEvent);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    // The operate_err toast appears only when dispatchEvent returns false for this
                    // error.
                    if (!dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
                        ToastUtil.show(DeviceAlarmTypeSettingActivity.this, R.string.operate_err);
                    }
                }
            });
        }
    }

    /**
     * Both records the chosen state in alarmInfo and styles the rows: 1 shows the normal row's
     * icon, 2 the PIR row's icon, and 0 shows both cover layers and greys both icons. Other values
     * change nothing.
     */
    private void updateAlarmState(int state) {
        if (alarmInfo == null) {
            ToastUtil.show(this, R.string.connect_timeout);
            return;
        }
        switch (state) {
            case 1:
                normalAlarmLayout.setClickable(true);
                pirAlarmLayout.setClickable(true);
                alarmInfo.setState(1);
                // Clearing the filters undoes the grey tint that state 0 applies.
                pirAlarmIcon.clearColorFilter();
                normalAlarmIcon.clearColorFilter();
                normalAlarmIcon.setVisibility(View.VISIBLE);
                pirAlarmIcon.setVisibility(View.GONE);
                hideNormalLayer.setVisibility(View.GONE);
                hidePirLayer.setVisibility(View.GONE);
                break;
            case 2:
                normalAlarmLayout.setClickable(true);
                pirAlarmLayout.setClickable(true);
                alarmInfo.setState(2);
                pirAlarmIcon.clearColorFilter();
                normalAlarmIcon.clearColorFilter();
                normalAlarmIcon.setVisibility(View.GONE);
                pirAlarmIcon.setVisibility(View.VISIBLE);
                hideNormalLayer.setVisibility(View.GONE);
                hidePirLayer.setVisibility(View.GONE);
                break;
            case 0:
                // Rows stop taking clicks, so neither 1 nor 2 can be picked while the alarm is
                // off; the switch's on position is the way back.
                normalAlarmLayout.setClickable(false);
                pirAlarmLayout.setClickable(false);
                alarmInfo.setState(0);
                hideNormalLayer.setVisibility(View.VISIBLE);
                hidePirLayer.setVisibility(View.VISIBLE);
                pirAlarmIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                normalAlarmIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * Row taps only change local state; nothing reaches the device until the Done button calls
     * saveAlarmSwitch.
     */
    @Override
    protected void onViewClicked(int viewId) {
        if (viewId == R.id.btn_bar_back) {
            onBackPressed();
        } else if (viewId == R.id.lay_normal_alarm) {
            updateAlarmState(1);
        } else if (viewId == R.id.lay_pir_alarm) {
            updateAlarmState(2);
        } else if (viewId == R.id.btn_common_title_next) {
            saveAlarmSwitch();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_alarm_type_setting);

        // No logged-in account: skip initializing this page.
        if (null == SdkRegistry.getInstance().xmGetCurAccount()) {
            return;
        }

        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        options = new ArrayList<>();
        infoManager = SdkRegistry.getInstance().xmGetInfoManager(cameraId);
        initViews();

    }
}
