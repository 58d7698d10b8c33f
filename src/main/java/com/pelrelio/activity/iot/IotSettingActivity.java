/*
 * Shows and edits the settings of one IoT device, identified by the camera id, type, name and
 * version that arrive in the launching intent's extras. onCreate binds the views and hides the
 * schedule and wakeup rows for type 1. It then registers an observer on the shared device
 * controller, so the firmware row is refreshed on the UI handler each time the controller
 * notifies. onIdle wires the click handlers and, for type 3, loads the wakeup schedule on a
 * background task. That one schedule field is then read and replaced by the switch row, the wakeup
 * screen's result and the save task. Leaving returns the current name, while delete returns a
 * delete code with no data.
 */
package com.pelrelio.activity.iot;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.RenameDialog;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmIotWakeupSchedule;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.Observable;
import java.util.Observer;

import app.device.DeviceController;
import app.device.MonitorRegistry;
import navigation.ActivityNavigator;
import util.StringUtils;
import util.ToastUtil;
import params.IotParams;
import params.LampEditRequest;
import params.WakeupRequest;
import result.LampResultData;
import result.ResultCode;
import result.WakeupResultData;

public class IotSettingActivity extends BaseActivity {
    /**
     * View holder, created in onCreate, that every handler reads its widgets from.
     */
    SettingViews views;
    /**
     * Parsed from the intent extras; its cameraId keys every device lookup and SDK call, and its
     * name is updated by a rename and returned on exit.
     */
    LampEditRequest deviceInfo;
    /**
     * Wakeup schedule for type 3 devices; null until the background fetch or the wakeup screen
     * supplies one.
     */
    XmIotWakeupSchedule wakeupSchedule;
    DeviceController deviceMonitor;
    /**
     * Latest controller entry for this camera id; null means nothing is shown in the firmware row.
     */
    MdXmDevice device;
    /**
     * The observer may run on whichever thread notifies, so only the lookup happens here; the text
     * update is posted through handler because views must be touched on the main thread.
     */
    private Observer deviceObserver=new Observer() {
        @Override
        public void update(Observable obs, Object arg) {
            if (obs == null) {
                return;
            }
            // The cast relies on the observer being registered only with the device controller,
            // and deviceInfo is set in onCreate before registration.
            device = ((DeviceController) obs).getDeviceByCameraId(deviceInfo.cameraId);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshFirmwareText();
                }
            });
        }
    };

    /**
     * There are three outcomes: with no pending version the current version is shown; with a
     * pending version and no upgrade running the new-firmware text is shown; during an upgrade the
     * upgrading text is shown. Nothing changes when device is null.
     */
    private void refreshFirmwareText() {
        if (device != null){
            if (StringUtils.isNotEmpty(device.getmHaveVersion())){
                if (!device.isUpgrading()) {
                    views.firmwareVersionText.setText(R.string.find_new_firmware);
                } else {
                    views.firmwareVersionText.setText(R.string.device_upgrading_tip1);
                    if (device.isUpgradeTimeOverThree()){
                        // The toast repeats on every notification for as long as the upgrade
                        // reports over-time, because each notification calls this method again.
                        ToastUtil.showToast(this,R.string.device_upgrading_tip2);
                    }
                }
            }else{
                views.firmwareVersionText.setText(device.getmVersion());
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.iot_setting);
        // Views are bound from the decor view only after setContentView, so the lookups find the
        // inflated layout.
        views = new SettingViews(getWindow().getDecorView());

        views.moreButton.setVisibility(View.INVISIBLE);

        views.titleText.setText(R.string.app_setting);

        deviceInfo = new LampEditRequest(getIntent().getExtras());


        views.deviceNameText.setText(deviceInfo.name);

        //软件版本
        views.firmwareVersionText.setText(deviceInfo.version);

        // The switch is display-only; taps land on eventSwitchLayout, and its state is always
        // derived from the schedule in refreshSwitchState.
        views.switchButton.setTouchEnable(false);

        // smart socket: no schedule or wakeup rows
        if (deviceInfo.type == 1){
            views.dividerLine.setVisibility(View.GONE);
            views.wakeupLayout.setVisibility(View.GONE);
            views.schedulersLayout.setVisibility(View.GONE);
        }

        // If no controller is registered the screen closes before adding the observer; onDestroy's
        // null check covers this path.
        deviceMonitor = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (deviceMonitor == null) {
            finish();
            return;
        }

        deviceMonitor.addObserver(deviceObserver);
        // The firmware row keeps the intent's version until the first notification, since
        // refreshFirmwareText is not called here. If the camera id is unknown the screen closes,
        // and onDestroy still removes the already-added observer.
        device = deviceMonitor.getDeviceByCameraId(deviceInfo.cameraId);
        if (device == null){
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceMonitor != null) {
            // Removing the observer stops the controller from holding this activity and calling it
            // after destruction.
            deviceMonitor.deleteObserver(deviceObserver);
        }
    }

    @Override
    protected void onIdle() {
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        views.schedulersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IotParams params = new IotParams(deviceInfo.cameraId, deviceInfo.type);
                // The schedulers screen's result is ignored here.
                ActivityNavigator.launchLampSchedulers(IotSettingActivity.this, params, new ActivityResultListener() {
                    @Override
                    public void onActivityResultReceived(int requestCode, int resultCode,
                                                         Intent data) {

                    }
                });
            }
        });

        views.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the result code is set, with no data; the caller decides what deleting
                // means, for example IotSmartSocketControl finishes itself on this code.
                setResult(ActivityNavigator.ordinalOf(ResultCode.RESULT_LAMP_DELETE));
                finish();
            }
        });

        views.renameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
            }
        });

        views.wakeupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWakeupSettings();
            }
        });
        views.eventSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read once, so the check and the action use the same object. A valid
                // schedule is toggled and saved; a missing or invalid one sends the user to the
                // wakeup screen to create one first.
                XmIotWakeupSchedule schedule=wakeupSchedule;
                if (schedule!=null && schedule.isValid()) {
                    saveWakeupSchedule();
                } else {
                    openWakeupSettings();
                }
            }
        });

        views.versionUpgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // type 3 devices carry a wakeup schedule
        if (deviceInfo.type == 3) {
            // Only type 3 devices fetch a schedule. The loading indicator covers the blocking SDK
            // call, and the camera id is stamped onto the returned object, so it names this device
            // when later saved or passed to the wakeup screen.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    showLoading();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    XmIotWakeupSchedule param = new XmIotWakeupSchedule();
                    param.cameraId = deviceInfo.cameraId;
                    wakeupSchedule = xmSystem.xmIotGetWakeupSchedule(param);
                    if (wakeupSchedule != null) {
                        wakeupSchedule.cameraId = deviceInfo.cameraId;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    refreshSwitchState();
                    closeLoading();
                }
            }.execute();
        }

    }

    /**
     * Passes the current schedule, possibly null, with the camera id. Any result carrying data
     * replaces the schedule without checking the result code, while a return with null data, such
     * as IotWakeupActivity's back button, keeps the old one.
     */
    private void openWakeupSettings() {
        WakeupRequest params = new WakeupRequest();
        params.schedule = wakeupSchedule;
        params.cameraId = deviceInfo.cameraId;
        ActivityNavigator.launchLampWakeup(activityInstance, params, new ActivityResultListener() {
            @Override
            public void onActivityResultReceived(int requestCode, int resultCode,
                                                 Intent data) {
                if (data == null) {
                    return;
                }
                WakeupResultData result = new WakeupResultData();
                result.fromBundle(data.getExtras());
                wakeupSchedule = result.schedule;
                refreshSwitchState();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Every normal exit goes through here, so the caller always receives the possibly renamed name
     * under the default result code.
     */
    public void finishWithResult() {
        LampResultData result = new LampResultData();
        result.name = deviceInfo.name;
        Intent data = new Intent();
        data.putExtras(result.toBundle());
        setResult(ActivityNavigator.ordinalOf(ResultCode.RESULT_DEFAULT), data);
        finish();
    }

    /**
     * The switch shows on only for a valid schedule whose scheduleEnable equals 1; a null or
     * invalid schedule shows off.
     */
    public void refreshSwitchState() {
        if (wakeupSchedule != null && wakeupSchedule.isValid()) {
            views.switchButton.setState(wakeupSchedule.scheduleEnable == 1);
        } else {
            views.switchButton.setState(false);
        }
    }

    /**
     * Only reached with a non-null, valid schedule. The enable flag is flipped before sending; on
     * failure it is flipped back, so the in-memory schedule again matches the unchanged switch. On
     * success the switch is redrawn from the new flag.
     */
    private void saveWakeupSchedule() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                wakeupSchedule.switchEnable();
                return xmSystem.xmIotSetWakeupSchedule(wakeupSchedule);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (aBoolean) {
                    refreshSwitchState();
                } else {
                    wakeupSchedule.switchEnable();
                }
                closeLoading();
            }
        }.execute();
    }

    /**
     * Empty input falls back to originalName, and if that is also empty nothing is sent. After a
     * successful rename the name is stored and shown, then also sent through the info manager,
     * whose outcome is ignored.
     */
    private void showRenameDialog() {
        final RenameDialog dialog = new RenameDialog(activityInstance, deviceInfo.name);
        dialog.setListeners(
                new DialogCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                },
                new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        String name = dialog.getInputText();
                        if (!StringUtils.isNotEmpty(name)) {
                            name = deviceInfo.originalName;
                        }
                        if (StringUtils.isNotEmpty(name)) {
                            if (xmSystem.xmRenameIotDevice(deviceInfo.cameraId, name)) {
                                deviceInfo.name = name;
                                views.deviceNameText.setText(deviceInfo.name);

                                xmSystem.xmGetInfoManager(deviceInfo.cameraId).xmModifyDeviceName(name, new OnXmSimpleListener() {
                                    @Override
                                    public void onErr(XmErrInfo err) {

                                    }

                                    @Override
                                    public void onSuc() {

                                    }
                                });
                            }
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Holds the layout's widgets, cast to their concrete types, so they are looked up once per
     * activity.
     */
    private static class SettingViews {
        private RelativeLayout titleLayout;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private ImageButton moreButton;
        private LinearLayout schedulersLayout;
        private LinearLayout renameLayout;
        private AutoFitTextView deviceNameText;
        private TextView firmwareVersionText;
        private CommonButton deleteButton;
        private LinearLayout wakeupLayout;
        private LinearLayout eventSwitchLayout;
        private PwSwitch switchButton;
        private FrameLayout dividerLine;
        private LinearLayout versionUpgradeLayout;

        public SettingViews(View root) {
            titleLayout = (RelativeLayout) root.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) root.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) root.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView) root.findViewById(R.id.tv_bar_title);
            moreButton = (ImageButton) root.findViewById(R.id.vMore);
            schedulersLayout = (LinearLayout) root.findViewById(R.id.vSchedulers);
            renameLayout = (LinearLayout) root.findViewById(R.id.vRename);
            deviceNameText = (AutoFitTextView) root.findViewById(R.id.vDeviceName);
            firmwareVersionText = (TextView) root.findViewById(R.id.vFirmwareVersion);
            deleteButton = (CommonButton) root.findViewById(R.id.vDeleteDevice);
            wakeupLayout = (LinearLayout) root.findViewById(R.id.vWakeup);
            eventSwitchLayout = (LinearLayout) root.findViewById(R.id.vEventSwitch);
            switchButton = (PwSwitch) root.findViewById(R.id.vSwitch);
            dividerLine = (FrameLayout) root.findViewById(R.id.fl_line);
            versionUpgradeLayout = (LinearLayout) root.findViewById(R.id.vVersionUpgrade);
        }
    }
}
