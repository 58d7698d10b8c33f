/*
 * Controls the power of a smart socket whose camera id and names come from the intent extras.
 * onCreate closes the screen when the id is 0; otherwise it binds the views and loads the full
 * socket state on a background task, closing with an error toast if that returns null. Power can
 * be changed from the switch widget or the switch icon. Both send the new state to the SDK off the
 * main thread and then redraw with the requested state, without checking the call's outcome. The
 * more button opens the settings screen as a type 1 device and takes back the renamed name or a
 * delete request.
 */
package com.pelrelio.activity.iot;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.xmDeviceSocketState;
import com.nordaren.core.sys.SdkRegistry;

import util.ToastUtil;
import params.IotParams;
import params.LampEditRequest;
import params.LampInfo;
import result.LampResultData;
import result.ResultCode;
import navigation.ActivityNavigator;

public class IotSmartSocketControl extends BaseActivity {
    LampInfo deviceInfo;
    /**
     * Filled by loadSocketState; it stays null until that task finishes.
     */
    xmDeviceSocketState socketState;
    /**
     * Starts true before the real state loads, and is kept in step by updateSwitchView so the icon
     * toggle can invert it.
     */
    private boolean powerOn = true;
    private ImageView switchIcon;
    private ImageView timeIcon;
    private TextView switchLabel;
    private PwSwitch powerSwitch;
    private LinearLayout contentLayout;

    /**
     * On null state the screen cannot work, so it shows an error toast and finishes; otherwise the
     * UI is set from isOpen, which also syncs powerOn.
     */
    private void loadSocketState() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                socketState = xmSystem.xmGetIOTSocketAllState(deviceInfo.cameraId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                closeLoading();
                if (socketState == null) {
                    ToastUtil.showErrorToast(getContext(), R.string.iot_get_fail);
                    finish();
                } else {
                    updateSwitchView(socketState.isOpen());
                }
            }
        }.execute();
    }

    /**
     * Blue background with the on label, or gray with the off label; it also records the state for
     * later toggles.
     */
    private void updateSwitchView(boolean powerOn) {
        this.powerOn = powerOn;
        if (powerOn) {
            contentLayout.setBackgroundColor(Color.parseColor("#007AFF"));
            switchLabel.setText(R.string.alarm_switch_on);
        } else {
            contentLayout.setBackgroundColor(getResources().getColor(R.color.color_gray));
            switchLabel.setText(R.string.alarm_switch_off);
        }
    }

    private void initViews() {
        setTitleWithBack(deviceInfo.name);
        findViewById(R.id.vTitleAll).setBackgroundColor(getResources().getColor(R.color.color_iot_trans_background));
        findViewByIdWithClick(R.id.btn_bar_back);
        findViewByIdWithClick(R.id.vMore);
        switchIcon = (ImageView) findViewByIdWithClick(R.id.img_switch);
        timeIcon = (ImageView) findViewByIdWithClick(R.id.img_set_time);
        switchLabel = (TextView) findViewByIdWithClick(R.id.tv_switch);
        powerSwitch = (PwSwitch) findViewByIdWithClick(R.id.btn_switch);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);

        // The switch widget's new state is sent without a loading indicator, and the UI follows
        // the requested state whether or not the SDK call succeeded.
        powerSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(final boolean state) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        SdkRegistry.getInstance().xmSetIOTSocketOpenState(deviceInfo.cameraId, state ? 1 : 0);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        updateSwitchView(state);
                    }
                }.execute();
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_iot_smart_socket_control);
        deviceInfo = new LampInfo();
        deviceInfo.fromBundle(getIntent().getExtras());
        // An id of 0 is treated as missing; the return keeps initViews and loadSocketState from
        // running.
        if (deviceInfo.cameraId == 0) {
            finish();
            return;
        }
        initViews();
        loadSocketState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_bar_back) {
            onBackPressed();
        } else if (id == R.id.vMore) {
            // device type 1: smart socket
            LampEditRequest params = new LampEditRequest(deviceInfo.cameraId, 1,
                    socketState.getDevice_version(), deviceInfo.name, deviceInfo.originalName);
            // Type 1 makes the settings screen hide its schedule and wakeup rows. Any returned
            // name updates the title; a delete code is checked separately because a delete result
            // carries no data.
            ActivityNavigator.launchLampSetting(this, params, new ActivityResultListener() {
                @Override
                public void onActivityResultReceived(int requestCode, int resultCode,
                                                     Intent data) {
                    if (data != null) {
                        LampResultData res = new LampResultData();
                        res.fromBundle(data.getExtras());
                        String name = res.name;
                        if (name != null) {
                            deviceInfo.name = name;
                            setTitleWithBack(name);
                        }
                    }
                    // The delete code is passed on to this screen's caller so the device list also
                    // sees the deletion.
                    int deleteCode = ActivityNavigator.ordinalOf(ResultCode.RESULT_LAMP_DELETE);
                    if (resultCode == deleteCode) {
                        setResult(deleteCode);
                        finish();
                    }
                }
            });
        } else if (id == R.id.img_switch) {
            // powerOn is inverted on the main thread before the background send, so the SDK gets
            // the new value, for example true becomes false and 0 is sent.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    powerOn = !powerOn;
                    showLoading();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    SdkRegistry.getInstance().xmSetIOTSocketOpenState(deviceInfo.cameraId, powerOn ? 1 : 0);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    closeLoading();
                    updateSwitchView(powerOn);
                }
            }.execute();
        } else if (id == R.id.img_set_time) {
            // Opens the schedulers screen as a type 1 device; its result is ignored.
            ActivityNavigator.launchLampSchedulers(this, new IotParams(deviceInfo.cameraId, 1), new ActivityResultListener() {
                @Override
                public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {

                }
            });
        }
    }
}
