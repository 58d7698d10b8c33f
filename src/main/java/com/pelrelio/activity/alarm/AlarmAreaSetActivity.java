/*
 * Shows the alarm on/off state of each camera the account owns, and lets the user open alarm
 * settings for a camera or switch its alarm off. onCreate takes the device monitor from
 * MonitorRegistry. loadDevices turns each owned device into a row in alarmSwitches, and
 * checkCameraVersions then asks each online camera for its firmware version and alarm state in
 * turn, posting a list rebuild to the handler after each reply. Turning a row off writes one of
 * three alarm payloads chosen by firmware feature, marks the row off and posts an AlarmEvent. The
 * activity also observes the device monitor, so online changes update the flags and run the
 * version check again.
 */
package com.pelrelio.activity.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrelio.R;
import com.pelrelio.activity.device.DeviceAlarmTypeSettingActivity2;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.MdXmDeviceAlarmSwitch;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import app.device.DeviceController;
import app.device.MonitorRegistry;
import app.device.XmDeviceMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import util.ToastUtil;

import handler.WeakHandler;

import listener.ErrorCodeListener;

import logging.Logger;

import bus.EventBus;

import event.AlarmEvent;

/**
 * @deprecated
 * 告警设置
 */
@Deprecated
public class AlarmAreaSetActivity extends BaseActivity implements ErrorCodeListener, AlarmSwitchAdapter.AlarmSwitchListener, Observer {

    /**
     * Looked up again on every refreshList call rather than once in initViews.
     */
    private ListView deviceListView;
    /**
     * Made visible when the monitor reports no devices or when none of them has owner type 0.
     */
    private LinearLayout emptyLayout;//无设备时显示

    /**
     * Replaced with a new instance on each refreshList; updateAlarmSwitch instead notifies
     * whichever instance is current.
     */
    private AlarmSwitchAdapter adapter;
    /**
     * Latest device snapshot from the monitor, replaced in loadDevices and again in update.
     */
    private List<MdXmDevice> devices;
    /**
     * Rows shared by the adapter and every SDK callback; created in onCreate before loadDevices
     * appends to it, and later changes only touch online and alarm flags.
     */
    private List<MdXmDeviceAlarmSwitch> alarmSwitches;

    /* 设备监视器，设备状态变化时通知 */
    private DeviceController devMonitor;
    /**
     * Every list change from SDK callbacks is posted through this handler; it is created in
     * onCreate, so posted work runs on that thread.
     */
    ActivityHandler handler;

    /**
     * Matches devices to rows by camera ID with a nested scan. Devices without a row (not owner
     * type 0) are skipped, and a row whose device is no longer reported keeps its old online flag.
     */
    private void updateOnlineStatus() {
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                for (int j = 0;j<alarmSwitches.size();j++) {
                    if (devices.get(i).getDevInfo().getmCameraId() == alarmSwitches.get(j).getDevInfo().getmCameraId())
                        alarmSwitches.get(j).setOnline(devices.get(i).isOnline());
                }
            }
        }
    }

    /**
     * Installs a fresh adapter over the shared row list; with zero rows nothing is set and the
     * empty layout stays as loadDevices left it.
     */
    final void refreshList() {

        deviceListView = (ListView) findViewById(R.id.lv_device_alarmset);
        if (alarmSwitches.size() > 0) {
            adapter = new AlarmSwitchAdapter(this, alarmSwitches, this);
            deviceListView.setAdapter(adapter);
        }
    }

    /**
     * Builds rows from the monitor snapshot and starts the version check. Returns at once if no
     * monitor was registered. For example, three devices with owner types 0, 1, 0 give two rows.
     * Rows are appended without clearing the list, and onCreate is the only caller.
     */
    private synchronized void loadDevices() {
        if (devMonitor == null)
            return;

        /*  刷新本地设备数据结构  */
        devices = devMonitor.getAllDevices();
        if (devices == null || devices.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            for (int i = 0; i < devices.size(); i++) {
                MdXmDeviceAlarmSwitch mxdas = new MdXmDeviceAlarmSwitch();
                mxdas.setDevInfo(devices.get(i).getDevInfo());
                mxdas.setOnline(devices.get(i).isOnline());
                // Only owner type 0 gets a row; onResetAlarm treats any other owner type as
                // lacking permission.
                if (mxdas.getDevInfo().getmOwnerType() == 0)
                    alarmSwitches.add(mxdas);
            }
            // Zero rows after filtering shows the empty layout instead of starting requests.
            if (alarmSwitches != null && alarmSwitches.size() > 0) {
                checkCameraVersions(alarmSwitches);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                return;
            }

        }

    }

    /**
     * Shows the list at once, then sends an asynchronous version request for each online row;
     * offline rows send nothing. The spinner is closed by whichever branch handles the last index,
     * so it closes when the last row's reply arrives, or inside the loop if the last row is
     * offline, even while earlier replies are still pending.
     */
    private void checkCameraVersions(final List<MdXmDeviceAlarmSwitch> alarmSwitches) {

        refreshList();
        if (alarmSwitches.isEmpty())
            return;
        showLoading();
        for (int i = 0; i < alarmSwitches.size(); i++) {
            if (alarmSwitches.get(i).getOnline()) {
                // Final copy of the index so the nested anonymous callbacks can write back to the
                // right row.
                final int position = i;
                final IXmInfoManager manager = xmSystem.xmGetInfoManager(alarmSwitches.get(i).getDevInfo().getmCameraId());
                manager.xmGetCameraVersion(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String version) {
                        // Firmware with the PTZGuardAndAp feature reports a per-mode array; other
                        // firmware reports one on/off state.
                        if (manager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp,version)){
                            manager.xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
                                @Override
                                public void onSuc(XmAlarmInfo xmAlarmInfo) {
                                    // Reads mode entries 0 to 3 directly, so a returned mode array
                                    // is expected to hold at least four entries.
                                    if (xmAlarmInfo.getMode() != null)
                                        Logger.debug("AAAAACCCCC",alarmSwitches.get(position).getDevInfo().getmName()+","+xmAlarmInfo.getMode()[0]+","+xmAlarmInfo.getMode()[1]+","+xmAlarmInfo.getMode()[2]+","+xmAlarmInfo.getMode()[3]);
                                    if (xmAlarmInfo.getMode() != null){
                                        // Starts from off, and turns on if mode 0 or 1 is 1 or 2.
                                        // Mode 3 counts only on FireSmart cameras: modes {0,0,0,2}
                                        // read as off without that feature and as on with it.
                                        alarmSwitches.get(position).setAlarmSwitchOpen(false);
                                        if (xmAlarmInfo.getMode()[0] == 1 || xmAlarmInfo.getMode()[0] == 2|| xmAlarmInfo.getMode()[1] == 1 || xmAlarmInfo.getMode()[1] == 2)
                                            alarmSwitches.get(position).setAlarmSwitchOpen(true);
                                        if (xmAlarmInfo.getMode()[3] == 1 || xmAlarmInfo.getMode()[3] == 2){
                                            if(xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart,alarmSwitches.get(position).getDevInfo().getmCameraId()))
                                                alarmSwitches.get(position).setAlarmSwitchOpen(true);
                                        }

                                    }

                                    // The rebuild goes through the handler because this callback
                                    // is not bound to the UI thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshList();
                                        }
                                    });
                                    // Only the reply for the last index closes the spinner,
                                    // whatever the order in which replies arrive.
                                    if (position == alarmSwitches.size() - 1)
                                        closeLoading();
                                }

                                @Override
                                public void onErr(XmErrInfo xmErrInfo) {

                                    // Passes the SDK error to the base class's dispatchEvent; the
                                    // row keeps its default state.
                                    AlarmAreaSetActivity.this.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);

                                    //报警开关状态获取失败，仍刷新列表
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshList();
                                        }
                                    });
                                    if (position == alarmSwitches.size() - 1)
                                        closeLoading();
                                }
                            });

                        }else {

                            // Older firmware: state 0 means off, and any other value means on.
                            manager.xmGetAlarmSwitchState(new OnXmListener<XmAlarmInfo>() {
                                @Override
                                public void onSuc(XmAlarmInfo xmAlarmInfo) {
                                    alarmSwitches.get(position).setAlarmSwitchOpen(xmAlarmInfo.getState() == 0 ? false : true);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshList();
                                        }
                                    });
                                    if (position == alarmSwitches.size() - 1)
                                        closeLoading();
                                }

                                @Override
                                public void onErr(XmErrInfo xmErrInfo) {

                                    AlarmAreaSetActivity.this.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);

                                    //报警开关状态获取失败，仍刷新列表
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshList();
                                        }
                                    });
                                    if (position == alarmSwitches.size() - 1)
                                        closeLoading();
                                }
                            });
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {

                        // When the version lookup fails, no alarm request is sent and the row
                        // keeps its previous state.
                        AlarmAreaSetActivity.this.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);

                        //版本获取失败，仍刷新列表
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshList();
                            }
                        });
                        if (position == alarmSwitches.size() - 1)
                            AlarmAreaSetActivity.this.closeLoading();
                    }
                });

            } else {
                // Offline rows send no request, so the index is checked here and the list is
                // rebuilt directly on the calling thread.
                if (i == alarmSwitches.size() - 1)
                    closeLoading();
                refreshList();
            }
        }

    }

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onResetAlarm(View view, int cameraId) {

        if (xmSystem.xmFindDevice(cameraId).getmOwnerType() != 0) {
            ToastUtil.show(getContext(), R.string.you_do_not_have_this_permission);
            return;
        }

        onOpenAlarm(null,cameraId);
    }

    @Override
    public void onOpenAlarm(View view,final int cameraId) {

        final IXmInfoManager manager = xmSystem.xmGetInfoManager(cameraId);

        // Returns before showLoading, so no spinner is left open when the camera has no manager.
        if (manager == null)
            return;

        showLoading();
        manager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
            @Override
            public void onSuc(final List<XmTFCard> list) {
                manager.xmGetCameraVersion(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String s) {

                        // The spinner is closed before branching, so every path below leaves it
                        // closed.
                        closeLoading();

                        if (manager.xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, s)) {
                            Intent intent = new Intent(AlarmAreaSetActivity.this, DeviceAlarmTypeSettingActivity2.class);
                            intent.putExtra("device_camera_id", cameraId);
                            startActivityForResult(intent, 101);
                            applyExitTransition();
                            return;
                        }

                        if (list.size() > 0) {
                            Intent intent = new Intent(AlarmAreaSetActivity.this, DeviceAlarmTypeSettingActivity2.class);
                            intent.putExtra("device_camera_id", cameraId);
                            startActivityForResult(intent, 101);
                            applyExitTransition();
                        } else {
                            ToastUtil.show(AlarmAreaSetActivity.this, R.string.start_alert_failed);
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        // Any version error is shown as a connection timeout.
                        closeLoading();
                        ToastUtil.show(AlarmAreaSetActivity.this, R.string.connect_timeout);
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // A TF card failure only closes the spinner, with no message.
                closeLoading();
            }
        });

    }

    /**
     * Despite its name, position is compared with camera IDs. Every matching row is set and the
     * current adapter is notified on the handler thread, without building a new one.
     */
    final void updateAlarmSwitch(final boolean bOpen, final int position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < alarmSwitches.size(); i++) {
                    if (alarmSwitches.get(i).getDevInfo().getmCameraId() == position)
                        alarmSwitches.get(i).setAlarmSwitchOpen(bOpen);
                }
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onCloseAlarm(View view, final int position) {

        showLoading();
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(position);
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String s) {

                // The manager is fetched again by camera ID for each check rather than reusing
                // infoManager.
                if (!AlarmAreaSetActivity.this.xmSystem.xmGetInfoManager(position).
                        xmIsValidVersionFeature(XmVersionFeature.Version_FireSmart, s)){
                    if (AlarmAreaSetActivity.this.xmSystem.xmGetInfoManager(position).
                            xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, s)){
                        XmAlarmInfo xmAlarmInfo = new XmAlarmInfo();
                        // All sixteen entries are 0, which checkCameraVersions reads as off,
                        // because only 1 or 2 turns a mode on.
                        int[] modes = new int[16];
                        xmAlarmInfo.setMode(modes);
                        AlarmAreaSetActivity.this.xmSystem.xmGetInfoManager(position).xmSetSwitchAlarmState(xmAlarmInfo, new OnXmSimpleListener() {
                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                AlarmAreaSetActivity.this.closeLoading();
                                // The generic failure toast appears only when dispatchEvent
                                // returns false.
                                if (!AlarmAreaSetActivity.this.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
                                    ToastUtil.show(AlarmAreaSetActivity.this, R.string.operate_err);
                                }
                            }

                            @Override
                            public void onSuc() {
                                AlarmAreaSetActivity.this.closeLoading();
                                updateAlarmSwitch(false, position);
                                AlarmEvent ae = new AlarmEvent();
                                ae.setCameraId(position);
                                EventBus.getInstance().post(ae);
                            }
                        });
                    }else {
                        AlarmAreaSetActivity.this.xmSystem.xmGetInfoManager(position).xmSetAlarmSwitchState(new XmAlarmInfo(0), new OnXmSimpleListener() {
                            @Override
                            public void onSuc() {
                                AlarmAreaSetActivity.this.closeLoading();
                                updateAlarmSwitch(false, position);
                                AlarmEvent ae = new AlarmEvent();
                                ae.setCameraId(position);
                                EventBus.getInstance().post(ae);
                            }

                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                AlarmAreaSetActivity.this.closeLoading();
                                if (!AlarmAreaSetActivity.this.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
                                    ToastUtil.show(AlarmAreaSetActivity.this, R.string.operate_err);
                                }
                            }
                        });
                    }
                }else {
                    XmAlarmInfo xmAlarmInfo = new XmAlarmInfo();
                    int[] modes = new int[16];
                    int[] reserves = new int[4];
                    // Reserve entries are set to -1 only for FireSmart firmware; the PTZGuardAndAp
                    // branch sends no reserve array.
                    Arrays.fill(reserves, -1);
                    xmAlarmInfo.setMode(modes);
                    xmAlarmInfo.setReserve(reserves);
                    AlarmAreaSetActivity.this.xmSystem.xmGetInfoManager(position).xmSetSwitchAlarmState(xmAlarmInfo, new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            AlarmAreaSetActivity.this.closeLoading();
                            if (!AlarmAreaSetActivity.this.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
                                ToastUtil.show(AlarmAreaSetActivity.this, R.string.operate_err);
                            }
                        }

                        @Override
                        public void onSuc() {
                            AlarmAreaSetActivity.this.closeLoading();
                            updateAlarmSwitch(false, position);
                            AlarmEvent ae = new AlarmEvent();
                            ae.setCameraId(position);
                            EventBus.getInstance().post(ae);
                        }
                    });
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                closeLoading();
                if (!AlarmAreaSetActivity.this.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastUtil.show(AlarmAreaSetActivity.this, R.string.operate_err);
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1001) {
            if (resultCode == 100001) {
                finish();
            }
        } else if (requestCode == 101 && resultCode == 3) {
            data.getIntExtra("alarmtype", 0);
            data.getIntExtra("device_camera_id", 0);
        }

    }

    @Override
    public boolean onErrorCode(int errId, int errCode) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_area_set);
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }

        alarmSwitches = new ArrayList<>();
        handler = new ActivityHandler(this);
        initViews();

        // Looked up by key; when nothing is registered, loadDevices returns early and no observer
        // is added.
        devMonitor = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        loadDevices();
        addEventListener(this);
        if (devMonitor != null)
            devMonitor.addObserver(this);


    }

    private void initViews() {
        setTitleResWithBack(R.string.alarm);
        findViewByIdWithClick(R.id.btn_bar_back);
        emptyLayout = (LinearLayout) findViewById(R.id.lay_dev_none);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (devMonitor != null)
            devMonitor.deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o == null)
            return;
        devices = ((XmDeviceMonitor) o).getAllDevices();
        updateOnlineStatus();
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkCameraVersions(alarmSwitches);
            }
        });
    }

    /**
     * Adds no message handling of its own; the activity uses it only through post.
     */
    class ActivityHandler extends WeakHandler<AlarmAreaSetActivity> {
        public ActivityHandler(AlarmAreaSetActivity ref) {
            super(ref);
        }

        @Override
        public void handleMessage(AlarmAreaSetActivity ref, Message msg) {
            super.handleMessage(ref, msg);

        }

    }
}
