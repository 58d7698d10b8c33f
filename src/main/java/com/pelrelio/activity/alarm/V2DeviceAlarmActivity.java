/*
 * Shows one row per device that has alarms inside a time window passed in by the caller, and opens
 * that device's alarm list when a row is tapped. onCreate reads the window from the intent, flags
 * whether it equals the current day, takes the devices from the monitor registered as
 * "TAG_DEV_MONITOR", and fills alarmInfos, the list the adapter displays. A new-alarm bus event or
 * a deletion reported by the new-alarm DAO posts a refresh to the handler; each refresh clears and
 * rebuilds the list and closes the screen with result 1001 when it comes out empty. Both listeners
 * are registered in onCreate and removed in onDestroy.
 */
package com.pelrelio.activity.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.model.MdDeviceAlarmInfo;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AlarmTimeUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dateutil.DateUtil;

import bus.EventSubscriber;
import bus.EventBus;

import event.AlarmEvent;

import dao.DeviceDaoProvider;

import app.device.DeviceController;
import app.device.MonitorRegistry;

@Deprecated
public class V2DeviceAlarmActivity extends BaseActivity implements INewAlarmDao.OnDataDeletedListener{
    private int userId;
    private IAlarmDao alarmDao;
    private INewAlarmDao newAlarmDao;
    private DeviceController devMonitor;
    private List<MdXmDevice> devices;
    private DeviceAlarmAdapter adapter;
    private ListView listView;
    /**
     * Starts false and is only ever set to true, by checkCurrentDay; its value is copied into
     * every row built.
     */
    private boolean currentDay = false;
    private long alarmBeginTime, alarmEndTime;
    /**
     * The adapter is given this same list, so refreshes clear and refill it in place rather than
     * replacing it.
     */
    private List<MdDeviceAlarmInfo> alarmInfos = new ArrayList<>();
    private AlarmEventReceiver alarmEventReceiver;

    /**
     * 校验当前日期
     */
    private void checkCurrentDay() {
        try {
            // Both window bounds must equal the first element of the matching row from
            // getCurrentDayRange; a mismatch on either end, or a ParseException, leaves currentDay
            // false.
            if (alarmBeginTime == AlarmTimeUtil.getCurrentDayRange()[0][0] && alarmEndTime == AlarmTimeUtil.getCurrentDayRange()[1][0]) {
                currentDay = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /*加入数据*/
    private void buildAlarmInfos() {
        // With no monitor the devices stay null and no rows are built.
        if (devices == null)
            return;
        if (devices.size() > 0) {
            for (MdXmDevice device : devices) {
                int cameraId = device.getDevInfo().getmCameraId();
                MdDeviceAlarmInfo alarmInfo = new MdDeviceAlarmInfo();
                alarmInfo.setDeviceName(device.getDevInfo().getmName());
                alarmInfo.setPath(device.getmImgPath());

                // The new-alarm query takes the window bounds cast to int, while the other queries
                // receive the long values.
                alarmInfo.setNewAlarmCount(newAlarmDao.queryAllCountByCameraIdAndTime(userId, cameraId, (int) alarmBeginTime, (int) alarmEndTime));

                // Keeps only the second space-separated token of the formatted time, so a value
                // shaped "<date> <time>" shows just its time part.
                alarmInfo.setLastAlarmTime(DateUtil.formatDateTime(alarmDao.queryLatestTimeByCameraId(userId, cameraId, alarmBeginTime, alarmEndTime)).split(" ")[1]);

                alarmInfo.setCameraId(device.getDevInfo().getmCameraId());

                alarmInfo.setCurrentDay(currentDay);
                // A row is built for every device, but only added when the device has at least one
                // alarm in the window.
                if (alarmDao.queryCountByCameraIdAndTime(userId, cameraId, alarmBeginTime, alarmEndTime) > 0) {
                    alarmInfos.add(alarmInfo);
                }
            }
        }
    }

    private void initViews() {
        setTitleResWithBack(R.string.alarm);
        listView = (ListView) findViewById(R.id.lv_alarm_device);
        adapter = new DeviceAlarmAdapter(V2DeviceAlarmActivity.this, alarmInfos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent filterIntent = new Intent(V2DeviceAlarmActivity.this, V2AlarmDeviceListActivity.class);
                filterIntent.putExtra("alarm_begin_time", alarmBeginTime);
                filterIntent.putExtra("alarm_end_time", alarmEndTime);
                // The tapped position indexes alarmInfos directly, which lines up because the
                // adapter shows this same list.
                filterIntent.putExtra("device_camera_id", alarmInfos.get(position).getCameraId());
                startActivity(filterIntent);
                applyExitTransition();
            }
        });
    }

    private void refreshAlarmList() {
        alarmInfos.clear();
        buildAlarmInfos();
        // An empty rebuild returns result 1001 to the caller and finishes; notifyDataSetChanged
        // still runs afterwards.
        if (alarmInfos.size() <= 0) {
            setResult(1001);
            finish();
            applyEnterTransition();
        }
        adapter.notifyDataSetChanged();
    }

    private class AlarmEventReceiver extends EventSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(AlarmEvent alarmEvent) {
            // Only this action string triggers a refresh; any other alarm event is ignored.
            if (alarmEvent.getAction().equals("com.xm.NewAlarmAction")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAlarmList();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bar_back) {
            finish();
            applyEnterTransition();
        }
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_device_alarm);
        Intent intent = getIntent();
        // Finishing here leaves newAlarmDao and alarmEventReceiver null, which is why onDestroy
        // checks both before unregistering.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        userId = xmSystem.xmGetCurAccount().getmUserId();
        alarmBeginTime = intent.getLongExtra("alarm_begin_time", 0);
        alarmEndTime = intent.getLongExtra("alarm_end_time", 0);
        // A missing monitor does not close the screen here; only a later refresh closes it on an
        // empty list.
        devMonitor = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        checkCurrentDay();
        newAlarmDao = DeviceDaoProvider.getNewAlarmDao(V2DeviceAlarmActivity.this);
        alarmDao = DeviceDaoProvider.getAlarmDao(this);
        if (devMonitor != null) {
            devices = devMonitor.getDevices();
            buildAlarmInfos();
        }
        initViews();
        // Registered after initViews because refreshAlarmList calls notifyDataSetChanged on the
        // adapter, which must exist by then.
        newAlarmDao.registerOnDataDeleteListener(this);
        /*监听报警广播*/
        alarmEventReceiver = new AlarmEventReceiver();
        EventBus.getInstance().register(alarmEventReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alarmEventReceiver != null) {
            try {
                // Any exception from unregistering is swallowed so that destruction carries on.
                EventBus.getInstance().unregister(alarmEventReceiver);
            } catch (Exception e) {
            }
        }
        if (newAlarmDao != null) {
            newAlarmDao.unregisterOnDataDeleteListener(this);
        }
    }

    @Override
    public void onNewAlarmDbDeleted(int num) {
        // The deleted count is not used; every deletion triggers a full rebuild.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshAlarmList();
            }
        });
    }
}
