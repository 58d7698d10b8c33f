/*
 * Shows, for one chosen day, each owned camera's alarm recordings as a three-level expandable
 * list: device rows, two-hour time-slot rows, and alarm-file rows. Devices come from the
 * DeviceController in MonitorRegistry. Each camera's alarms are fetched in the background by an
 * AlarmIndexManager. Its AlarmResultCallback then sets the row's view type, groups the files into
 * TimeSlotUtil slots and re-sorts the rows. deviceObserver adds, removes and renames rows as the
 * controller reports changes, and onAlarmChanged triggers reloads while today is shown. Deleting
 * removes local pictures and database rows and rewrites the cloud index for merged time ranges. A
 * HandlerThread then walks the affected camera ids one by one, requesting cloud credentials,
 * before reloading the list.
 */
package com.pelrelio.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.broadcast.LifecycleEventObserverBase;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmIndexAlarmFile;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.BitmapUtil;
import com.pelrelio.myutil.CloudIndexUtil;
import com.pelrelio.myutil.IndexListUtil;
import com.pelrelio.myutil.TimezoneUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.calendarview.CustomCalendarView;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

import alarm.AlarmIndexManager;
import alarm.AlarmResultListener;
import collection.MultiMapUtil;
import dao.DeviceDaoProvider;
import image.ImageLoader;
import image.ImageTransform;
import click.ClickListener;
import logging.Logger;
import handler.LooperThread;
import handler.WeakHandler;
import app.device.DeviceController;
import app.device.MonitorRegistry;
import app.device.OperationResult;
import permission.DeviceConnector;
import permission.PermissionCallback;
import app.files.StoragePaths;
import app.task.RequestTask;
import timeutil.CalendarHelper;
import timeutil.CloudTimeUtil;
import timeutil.TimeFormatUtil;
import trace.TraceLog;
import transition.ActivityHelper;
import common.CacheUtil;
import util.ToastUtil;
import feature.CloudFeatureUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 警报页面
 */

public class FragmentAlarmV3 extends BaseFragment implements AlarmChangeListener, PermissionCallback {

    /**
     * Row list built by buildItems and handed to the adapter; later sorting, expanding and
     * collapsing act on adapter.getData() rather than on this field.
     */
    ArrayList<MultiItemEntity> items;

    /**
     * Wrapper for the fragment layout's views, created in onViewCreated; methods that touch the
     * header or delete bar need it to exist first.
     */
    AlarmViews views;

    EmptyViews emptyViews;

    /**
     * Owned cameras the page lists: initDevices fills this from the controller without shared or
     * base-station devices, and deviceObserver edits it in place when devices come and go.
     */
    List<MdXmDevice> devices;
    /**
     * Camera id to device, rebuilt by each initDevices call and kept in step with devices by
     * deviceObserver; loadDeviceAlarms looks cameras up here.
     */
    private Map<Integer, MdXmDevice> deviceMap;
    private DeviceController deviceController;
    private CompletionCallback completionCallback;

    /**
     * The day being shown; the date picker replaces this object, and each AlarmResultCallback
     * compares its own clone against it to drop results for a day no longer on screen.
     */
    Calendar calendar;

    /**
     * Files gathered when the delete button is pressed; confirmDelete may prune entries from it,
     * and deleteSelected consumes what remains.
     */
    private List<XmIndexAlarmFile> selectedFiles;

    private PwInfoDialog deleteDialog;

    PwInfoDialog pwInfoDialog;

    private PwInfoDialog realTimeDialog;

    /**
     * Device rows plus a camera-id index over them; stays null until buildItems finds devices or
     * deviceObserver adds the first one, so every user checks for null.
     */
    AlarmDataList alarmDataList;

    ExpandableItemAdapter adapter;

    private IAlarmDao alarmDao;

    /**
     * Last value passed to onHiddenChanged; checkTFCardAndCloud skips its work while the page is
     * hidden.
     */
    private boolean hidden;

    private final int defaultTypeA = 2;
    private final int defaultTypeB = 2;

    /**
     * Set back to 0 by queryDay before each credential request.
     */
    int retryCount = 0;
    int selectState = 0;

    /**
     * Alarm type codes the list is filtered to; empty means every type is shown, and the filter
     * popup puts two codes in it for each non-"all" choice.
     */
    private Set<Integer> selectedAlarmTypes = new HashSet<>();
    /**
     * Camera id whose purchase screen was last opened by checkCloudSupport with request code 101.
     */
    private int pendingCameraId;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    /**
     * Index into pendingDeviceIds of the camera the upload thread is working on; -1 until
     * restartQuery sets it to 0, and queryNextDevice advances it.
     */
    private int uploadPosition = -1;
    /**
     * Distinct camera ids touched by the last deletion; deleteSelected refills it before
     * restartQuery walks it on the upload thread.
     */
    private List<Integer> pendingDeviceIds;
    /**
     * Handler and thread for the sequential per-camera walk; restartQuery replaces both, so a
     * message is always handled by the current thread's looper.
     */
    private Handler uploadHandler;
    private HandlerThread uploadThread;
    private AlarmDeleteReceiver deleteReceiver;

    /**
     * Request code 109 is the one this class passes to connectDevice when asking for storage
     * permission; a denial of that request posts message 101 to weakHandler.
     */
    @Override
    public void onPermissionResult(boolean granted, int requestcode) {
        TraceLog.write("[FragmentAlarmV3TAG]onPermissionResult() havePermission=[" + granted + "], Requestode=[" + requestcode + "]");
        if (requestcode == 109 && !granted) {
            weakHandler.sendEmptyMessage(101);
        }
    }

    /**
     * Registered through initHandler in onViewCreated; handles message 1001, which onAlarmChanged
     * posts with a possibly null alarm.
     */
    private class AlarmQueryCallback implements LooperThread.MessageCallback {

        @Override
        public boolean handleMessage(Object sender, Message msg) {
            if (msg.what == 1001) {
                Object obj = msg.obj;
                // A null payload makes handleAlarmChange reload every device; a non-null alarm
                // reloads only that alarm's camera.
                DbXmAlarm alarm = obj != null ? (DbXmAlarm) obj : null;
                handleAlarmChange(alarm);
            }
            return false;
        }
    }

    /**
     * Listens for the in-app ALARM_DELETE_ACTION broadcast and reloads the list from local data,
     * without the remote fetch.
     */
    private class AlarmDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ALARM_DELETE_ACTION")) {
                refreshAlarmsOnUiThread();
            }
        }
    }

    /**
     * Wraps refreshAlarms(false) in runOnUiThread, so the adapter is touched on the UI thread
     * whichever thread the receiver or another caller runs on.
     */
    private void refreshAlarmsOnUiThread() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshAlarms(false);
            }
        });
    }

    /**
     * Reacts to OperationResult notifications from the DeviceController, and also to results that
     * syncDevices builds itself. Success means a device was added or replaced, pending and
     * cancelled mean it was removed, timeout refreshes one camera, failed copies a new name, and
     * code 6 with a non-zero extra reloads everything. The observer may run off the UI thread, so
     * every adapter change is posted with runOnUiThread.
     */
    private Observer deviceObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (observable == null || deviceController == null) {
                return;
            }
            if (data instanceof OperationResult) {
                OperationResult state = (OperationResult) data;
                state.getCode();
                if (state.isSuccess()) {

                    // Device add
                    final int cameraId = state.getExtra();
                    // Without the page's device list, its camera map or a non-empty controller
                    // list there is nothing to match, so the notification is ignored.
                    if (devices == null) return;
                    if (deviceMap == null) return;
                    List<MdXmDevice> list = deviceController.getAllDevices();
                    if (list == null || list.isEmpty()) return;

                    // If the camera is already listed, its old entry and row are removed first so
                    // the add below replaces the row instead of duplicating it. The loop breaks
                    // right after devices.remove, because continuing a for-each over a list just
                    // modified would throw ConcurrentModificationException.
                    for (MdXmDevice device : devices) {
                        if (cameraId != device.getDevInfo().getmCameraId()) {
                            continue;
                        }
                        // 已经存在
                        Logger.debug("FragmentAlarmV3TAG", "mDevList.remove:" + device.getDevInfo().getmUuid());
                        deviceMap.remove(cameraId);
                        devices.remove(device);
                        if (alarmDataList != null) {
                            DeviceItem removed;
                            try {
                                removed = alarmDataList.get(cameraId);
                            } catch (Exception e) {
                                e.printStackTrace();
                                removed = null;
                            }
                            // When the camera has no row in alarmDataList the method returns here,
                            // which also skips re-adding the device below.
                            if (removed == null) return;
                            alarmDataList.remove(cameraId);
                            final DeviceItem dr = removed;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Collapsing first takes the device's slot and file rows out
                                    // of the adapter data, so removing the device row does not
                                    // leave its children behind.
                                    int pos = adapter.indexOfItem(dr);
                                    adapter.collapse(pos, false, false);
                                    adapter.remove(pos);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                        break;
                    }


                    // Finds the camera in the controller's current list; a base-station match
                    // leaves newDevice null, mirroring initDevices' filter, and nothing is added.
                    MdXmDevice newDevice = null;
                    for (MdXmDevice device : list) {
                        if (cameraId != device.getDevInfo().getmCameraId()) {
                            continue;
                        }
                        Logger.debug("FragmentAlarmV3TAG", "mDevList.add:" + device.getDevInfo().getmUuid());
                        device.isOnline();
                        device.getDevInfo().isBaseStationDevice();
                        // 非基站
                        if (!device.getDevInfo().isBaseStationDevice()) {
                            newDevice = device;
                        }
                        break;
                    }
                    if (newDevice == null) return;

                    devices.add(newDevice);
                    deviceMap.put(cameraId, newDevice);
                    final DeviceItem newItem = new DeviceItem(newDevice);
                    // A new row starts in the refreshing state until its AlarmResultCallback
                    // settles it.
                    newItem.setRefreshing(true);
                    // alarmDataList is still null if the page had no devices when the list was
                    // built; it is created empty so this first row can be indexed.
                    if (alarmDataList == null) {
                        alarmDataList = new AlarmDataList(null);
                    }
                    if (alarmDataList != null) {
                        alarmDataList.add(newItem);
                        // The row is added and its alarm fetch started on the UI thread, because
                        // refreshDevice writes to the empty-state views and loadDeviceAlarms reads
                        // the adapter.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 加入ListView
                                adapter.addData(newItem);
                                // 検査新設備
                                refreshDevice(cameraId);
                            }
                        });
                    }
                } else if (state.isPending()) {
                    // Removal branch: the camera id comes from getExtra, and each step returns
                    // early if the camera is not tracked or has no row.
                    Logger.debug("mDevStateObserver", "Delete device");
                    int cameraId = state.getExtra();
                    DeviceItem remove = null;
                    if (deviceMap == null) return;
                    if (!deviceMap.containsKey(cameraId)) {
                        return;
                    }
                    MdXmDevice mdXmDevice = deviceMap.get(cameraId);
                    if (mdXmDevice == null) {
                        return;
                    }
                    deviceMap.remove(cameraId);
                    devices.remove(mdXmDevice);

                    if (alarmDataList == null) {
                        return;
                    }
                    try {
                        remove = alarmDataList.get(cameraId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (remove == null) return;
                    alarmDataList.remove(cameraId);
                    final DeviceItem dr = remove;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int pos = adapter.indexOfItem(dr);
                            adapter.collapse(pos, false, false);
                            adapter.remove(pos);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else if (state.isTimeout()) {
                    if (state.getExtra() != 0) {
                        refreshDevice(state.getExtra());
                    }

                } else if (state.isCancelled()) {
                    // Same removal path as the pending branch, except that the camera id is read
                    // from the bundle key "deviceId".
                    Logger.debug("mDevStateObserver", "Delete device");
                    Bundle bundle = state.getBundle();
                    int cameraId = bundle.getInt("deviceId");
                    DeviceItem remove = null;
                    if (deviceMap == null) return;
                    if (!deviceMap.containsKey(cameraId)) {
                        return;
                    }
                    MdXmDevice mdXmDevice = deviceMap.get(cameraId);
                    if (mdXmDevice == null) {
                        return;
                    }
                    deviceMap.remove(cameraId);
                    devices.remove(mdXmDevice);

                    if (alarmDataList == null) {
                        return;
                    }
                    try {
                        remove = alarmDataList.get(cameraId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (remove == null) return;
                    alarmDataList.remove(cameraId);
                    final DeviceItem dr = remove;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int pos = adapter.indexOfItem(dr);
                            adapter.collapse(pos, false, false);
                            adapter.remove(pos);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else if (state.isFailed()) {
                    // Rename branch: the new name is copied from the controller's device into the
                    // row's device info, and the camera is re-fetched so its row is redrawn.
                    Bundle bundle = state.getBundle();
                    int cameraId = bundle.getInt("deviceId");
                    MdXmDevice mXmDevice = deviceController.getDeviceByCameraId(cameraId);
                    if (mXmDevice == null) {
                        Logger.warn("FragmentAlarmV3TAG", "deviceRename device is null");
                        return;
                    }
                    if (alarmDataList == null) {
                        Logger.warn("FragmentAlarmV3TAG", "deviceRename mAlarmDataItems is null");
                        return;
                    }
                    DeviceItem deviceItem = alarmDataList.get(cameraId);
                    if (deviceItem != null) {
                        if (deviceItem.device != null && deviceItem.device.getDevInfo() != null) {
                            deviceItem.device.getDevInfo().setmName(mXmDevice.getDevInfo().getmName());
                            refreshDevice(cameraId);
                        }
                    }
                } else if (state.getCode() == 6 && state.getExtra() != 0) {
                    // Any other code 6 result with a non-zero extra reloads all devices from local
                    // data.
                    refreshAlarms(false);
                }
                Objects.toString(devices);
            }
        }
    };

    /**
     * Every row starts as refreshing. alarmDataList is created here only when there are devices;
     * otherwise it stays null until the first device is added, and callers check for that.
     */
    private ArrayList<MultiItemEntity> buildItems() {
        // temp holds only device rows at this point, so when alarmDataList.sort runs below each
        // block is a single row and only the device order changes.
        ArrayList<MultiItemEntity> temp = new ArrayList<>();
        ArrayList<DeviceItem> deviceItems = new ArrayList<>();
        if (devices != null && !devices.isEmpty()) {
            for (MdXmDevice device : devices) {
                DeviceItem deviceItem = new DeviceItem(device);
                deviceItem.setRefreshing(true);
                deviceItems.add(deviceItem);
                temp.add(deviceItem);
            }
            alarmDataList = new AlarmDataList(deviceItems);
            alarmDataList.sort(temp);
            // Cloud information is requested only when there is at least one device.
            loadCloudInfo();
        }
        return temp;
    }

    /**
     * Order matters here. TimeSlotUtil is initialised for the chosen day before any rows are
     * built. The adapter is bound before its empty view is set. emptyViews is only available after
     * setEmptyView, and isDevicesEmpty and checkStoragePermission write to it, so neither may run
     * before this method.
     */
    public void initRecyclerView(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        views.alarmList.setLayoutManager(layoutManager);

        TimeSlotUtil.init(calendar);
        items = buildItems();
        adapter = new ExpandableItemAdapter(items, alarmItemListener, calendar);
        adapter.bindToRecyclerView(views.alarmList);
        views.alarmList.setItemAnimator(new DefaultItemAnimator());
        adapter.setEmptyView(R.layout.layout_item_alarm_empty);
        emptyViews = new EmptyViews(adapter.getEmptyView());
    }

    /**
     * Besides answering, this sets the empty view's text to no_alarm when there are no devices, so
     * callers can simply return.
     */
    private boolean isDevicesEmpty() {
        boolean empty = devices == null || devices.isEmpty();
        if (empty) {
            emptyViews.emptyMsg.setText(R.string.no_alarm);
        }
        return empty;
    }

    /**
     * When storage access is missing, the empty view shows the permission message and the caller
     * is expected to request it.
     */
    private boolean checkStoragePermission() {
        boolean accessStorage = DeviceConnector.hasPermission(activity, DeviceConnector.PermissionType.Storage);
        if (!accessStorage) {
            emptyViews.emptyMsg.setText(R.string.no_storage_permisson);
            return false;
        }
        return true;
    }

    /**
     * Receives clicks from the adapter's rows and turns them into playback, purchase, delete-mode
     * or refresh actions.
     */
    AlarmItemListener alarmItemListener = new AlarmItemListener() {
        @Override
        public void onDeviceClick(final DeviceItem item) {
            if (!item.getDevice().isOnline()) {
                ToastUtil.showTip(activity, R.string.equipment_offline);
            }
            // 播放最新一条
            boolean today = CalendarHelper.isSameDay(calendar, Calendar.getInstance());
            if (!today) {
                // 非本日
                AlarmFileItem newestFile = null;
                try {
                    newestFile = item.getSubItem(0).getSubItem(0);
                } catch (Exception e) {
                }
                if (newestFile != null) {
                    playAlarmFile(newestFile.getFile());
                }
            } else {
                // For today, the newest alarm time in the database is compared with the newest
                // listed file; when the database has a later one, the list is out of date and a
                // dialog offers live view instead.
                int uid = 0;
                int cameraId = 0;
                try {
                    uid = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
                    cameraId = item.getDevice().getDevInfo().getmCameraId();
                } catch (Exception e) {
                    cameraId = 0;
                }
                if (uid == 0 || cameraId == 0) {
                    return;
                }
                // Database times are seconds shifted by the local zone and DST offset. At UTC+8
                // the gap is 28,800,000 ms, so local midnight M (epoch ms) becomes (M +
                // 28,800,000) / 1000. endTime is the next midnight converted the same way, minus
                // one second.
                int timezoneGapMillis = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
                Calendar dayStartCD = CalendarHelper.getDayStart(calendar);
                long beginTime = (dayStartCD.getTimeInMillis() + timezoneGapMillis) / 1000L;
                CalendarHelper.toNextDay(dayStartCD);
                long endTime = (dayStartCD.getTimeInMillis() + timezoneGapMillis) / 1000L - 1L;
                long newest = alarmDao
                        .queryLatestTimeByCameraId(uid, cameraId, beginTime, endTime);
                // Undoes the shift, from seconds back to epoch milliseconds, so the value can be
                // compared with the listed file's getCorrectEndTime.
                newest = newest * 1000L - timezoneGapMillis;
                AlarmFileItem newestFile = null;
                try {
                    newestFile = item.getSubItem(0).getSubItem(0);
                } catch (Exception e) {
                }
                if (newestFile != null) {
                    if (newest > newestFile.getFile().getCorrectEndTime()) {
                        final int finalCameraId = cameraId;
                        PwInfoDialog dialog = new PwInfoDialog(activity);
                        dialog.setMessage(R.string.alarm_not_refresh_go_real_play);
                        dialog.setCancel(R.string.cancel, new DialogCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.setConfirm(R.string.confirm, new DialogConfirmListener() {
                            @Override
                            public void onConfirm() {
                                openRealTime(finalCameraId);
                            }
                        });
                        dialog.show();
                    } else {
                        // 播放錄影
                        playAlarmFile(newestFile.getFile());
                    }
                }
            }
        }

        @Override
        public void onPurchaseClick(DeviceItem item) {
            // Opens the cloud storage purchase screen for this camera with request code 100;
            // onActivityResult reloads the list when that code comes back.
            Intent intent = new Intent(activity, ActivityCloudStoragePurchase.class);
            intent.putExtra("device_camera_id", item.getDevice().getDevInfo().getmCameraId());
            intent.putExtra("sp_key_cloud_sign", 0);
            intent.putExtra("needGuide", true);
            startActivityForResult(intent, 100);
        }

        @Override
        public void onLongClick(DeviceItem item) {
            // Long-click enters delete mode for this device alone.
            enterDeleteMode(item);
        }

        @Override
        public void onFileClick(final AlarmFileItem item) {
            // Finds the file's camera among all controller devices. An online camera plays at
            // once. For an offline camera the server's cloud order is fetched, and the file plays
            // only if the provider id is non-zero and order_end_time is later than the current
            // epoch second. A provider id of 0 does nothing, and an error shows the offline tip.
            List<MdXmDevice> devices = deviceController.getAllDevices();
            for (MdXmDevice xmDevice : devices) {
                if (xmDevice.getDevInfo().getmCameraId() == item.getFile().getCameraId()) {
                    if (xmDevice.isOnline()) {
                        playAlarmFile(item.getFile());
                    } else {
                        SdkRegistry.getInstance().xmGetInfoManager(item.getFile().getCameraId()).xmUpdateCloudInfoFromServerByOfflineDev(new OnXmListener<XmCloudeOrderInfo>() {
                            @Override
                            public void onSuc(XmCloudeOrderInfo data) {
                                if (data.getCloud_provider_id() != 0) {
                                    int curTime = (int) (System.currentTimeMillis() / 1000);
                                    if (data.getOrder_end_time() > curTime) {
                                        //有效期内
                                        playAlarmFile(item.getFile());
                                    } else {
                                        //过期
                                        ToastUtil.showTip(activity, R.string.equipment_offline);
                                    }
                                }
                            }
                            @Override
                            public void onErr(XmErrInfo errInfo) {
                                ToastUtil.showTip(activity, R.string.equipment_offline);
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onRefreshClick(DeviceItem item) {
            // Taps are ignored while the row is already refreshing, so one fetch per row runs at a
            // time.
            if (!item.isRefreshing()) {
                refreshDevice(item.getDevice().getDevInfo().getmCameraId());
            }
        }
    };

    private void loadCloudInfo() {
        // Runs LoadCloudTask on the RequestTask pool with this fragment.
        RequestTask.submit(new LoadCloudTask(this));
    }

    private void loadDeviceAlarms(final int cameraId) {
        // Re-reads the controller's devices first so cameras added since the last load are found
        // in deviceMap; an unknown camera id ends the call with no fetch.
        initDevices();
        final MdXmDevice device = deviceMap.get(cameraId);
        if (device == null) {
            return;
        }
        final int mCameraId = device.getDevInfo().getmCameraId();
        // The callback gets a clone of the current day; if the user picks another date before
        // results arrive, isSearchDayShow no longer matches and the results are dropped.
        final AlarmResultCallback callback = new AlarmResultCallback(mCameraId, (Calendar) calendar.clone());
        // The row is marked refreshing on the UI thread before the background fetch starts, so the
        // row shows a waiting state at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceItem item;
                try {
                    item = alarmDataList.get(mCameraId);
                } catch (Exception e) {
                    e.printStackTrace();
                    item = null;
                }
                if (item == null) {
                    return;
                }
                item.setRefreshing(true);
                adapter.notifyDataSetChanged();
            }
        });

        // The fetch runs on the RequestTask pool using the current account; AlarmIndexManager gets
        // the live calendar, while the callback keeps its own clone.
        RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                XmAccount account = SdkRegistry.getInstance().xmGetCurAccount();
                AlarmIndexManager manager = new AlarmIndexManager(activity, account.getmUserId(),
                        account.getmUsername(), device, calendar, callback);
                manager.startGetAlarm();
            }
        });
    }

    /**
     * With no devices, the empty message is shown and nothing is fetched. Without storage
     * permission, the request is made with code 109 instead of fetching.
     */
    public void refreshDevice(int cameraId) {
        if (isDevicesEmpty()) {
            return;
        }
        if (checkStoragePermission()) {
            loadDeviceAlarms(cameraId);
        } else {
            activity.connectDevice(activity, DeviceConnector.PermissionType.Storage, 109, true);
        }
    }

    private void queryAlarms(boolean remote) {
        // syncDevices first removes rows for cameras the controller no longer has, then
        // initDevices rebuilds devices and deviceMap, before cloud info and all alarms are loaded
        // again.
        syncDevices();
        initDevices();
        loadCloudInfo();
        RequestTask.submit(new LoadAlarmTask(this, remote));
    }

    /**
     * remote is true on first view and after a date pick, and false for pull-to-refresh,
     * broadcasts and other reloads.
     */
    public void refreshAlarms(boolean remote) {
        if (isDevicesEmpty()) {
            return;
        }
        if (checkStoragePermission()) {
            queryAlarms(remote);
        } else {
            activity.connectDevice(activity, DeviceConnector.PermissionType.Storage, 109, false);
        }
        // The storage and cloud check runs whether or not permission was granted, unless there are
        // no devices.
        checkTFCardAndCloud();
    }

    /**
     * Each call quits the previous HandlerThread, starts a new one, then begins at position 0.
     */
    public void restartQuery() {
        // 由頭開始
        stopUploadThread();
        // On the first call uploadThread is still null; stopUploadThread catches the resulting
        // exception, so this sequence also works then.
        startUploadThread();
        uploadPosition = 0;
        // MSG_NEXT_DEVICE reads pendingDeviceIds, so deleteSelected fills that list before calling
        // this method.
        Message msg = uploadHandler.obtainMessage(MSG_NEXT_DEVICE);
        uploadHandler.sendMessage(msg);
    }

    private void initDevices() {
        // The controller is looked up again on each call, so a controller registered later is
        // picked up.
        DeviceController devController = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        this.deviceController = devController;

        if (deviceController != null) {
            devices = deviceController.getAllDevices();
        }
        if (devices == null) {
            devices = new ArrayList<>();
        }
        // Shared and base-station devices are dropped; walking from the end keeps removals from
        // shifting the indices still to be visited.
        for (int i = devices.size() - 1; i >= 0; i--) {
            MdXmDevice device = devices.get(i);
            if (device.getDevInfo().isShared()) {
                devices.remove(i);
                continue;
            }
            if (device.getDevInfo().isBaseStationDevice()) {
                devices.remove(i);
                continue;
            }
        }

        if (devices != null) {
            // deviceMap is rebuilt from scratch; if two devices share a camera id, the later one
            // wins.
            deviceMap = new HashMap<>();
            for (MdXmDevice dev : devices) {
                int cameraId = dev.getDevInfo().getmCameraId();
                deviceMap.put(cameraId, dev);
                dev.isOnline();
            }
        }
    }

    // 过滤器

    private void showTypeFilter() {
        // Leaves delete mode first, because refiltering rebuilds the file rows that hold the check
        // marks.
        clearSelection();
        Resources resources = AppContextHolder.getInstance().getTopActivity().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        ListView listView = new ListView(getContext());
        listView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager
                .LayoutParams.WRAP_CONTENT));
        final List<String> typeList = new ArrayList<>();
        typeList.add(getResources().getString(R.string.alarm_type_normal));
        typeList.add(getResources().getString(R.string.alarm_type_pir));
        typeList.add(getResources().getString(R.string.alarm_type_call));
        ActivityFilterAdapter filterAdapter = new ActivityFilterAdapter(getContext(), typeList);
        listView.setAdapter(filterAdapter);
        // The popup is half the screen wide, closes on an outside touch, and its dismiss listener
        // restores the header's colour and arrow.
        final PopupWindow popup = new PopupWindow(listView, metrics.widthPixels / 2, WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(resources.getDrawable(R.drawable.rect_corner_stroke1));
        views.tvAct.setTextColor(Color.BLUE);
        views.ivAct.setImageResource(R.drawable.upward);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                views.tvAct.setTextColor(ContextCompat.getColor(AppContextHolder.getInstance().getTopActivity(), R.color.color_primary_black));
                views.ivAct.setImageResource(R.drawable.downward);
            }
        });
        popup.showAsDropDown(views.filterAct);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                selectedAlarmTypes.clear();
                if (position == 0) {
                    views.tvAct.setText(R.string.All_Activities);
                } else {
                    String key = typeList.get(position - 1);
                    views.tvAct.setText(key);
                    if (position == 1) {
                        selectedAlarmTypes.add(alarmTypePir);
                        selectedAlarmTypes.add(3);
                    } else if (position == 2) {
                        selectedAlarmTypes.add(alarmTypeCall);
                        selectedAlarmTypes.add(41);
                    } else if (position == 3) {
                        selectedAlarmTypes.add(104);
                        selectedAlarmTypes.add(40);
                    }
                }
                // Refilters the files already loaded for each device; no new fetch is made.
                refreshAdapter();
            }

        });

    }

    /**
     * For each device this records whether its row and its first slot were expanded, collapses it,
     * rebuilds its slots from allFiles with the current filter, and re-expands. Only the first
     * slot's expansion is restored, because slots are rebuilt and others may not exist any more.
     */
    private void refreshAdapter() {
        if (alarmDataList == null || alarmDataList.items == null) {
            return;
        }
        List<DeviceItem> alarmDataItems = alarmDataList.items;
        for (DeviceItem deviceItemInList : alarmDataItems) {
            boolean deviceExpand = deviceItemInList.isExpanded();
            MultiItemEntity timeItem = deviceItemInList.getSubItem(0);
            boolean timeExpand = false;
            if (timeItem != null && ((DeviceTimeItem) timeItem).isExpanded()) {
                timeExpand = true;
            }
            int devPos = adapter.indexOfItem(deviceItemInList);
            adapter.collapse(devPos, false, false);
            // setFiles returns early when allFiles is null or empty, so a device without loaded
            // files is just left with no slots.
            deviceItemInList.clearSubItems();
            deviceItemInList.setFiles(deviceItemInList.allFiles,
                    selectedAlarmTypes);
            if (deviceExpand) {
                devPos = adapter.indexOfItem(deviceItemInList);
                adapter.expand(devPos, false, false);
                timeItem = deviceItemInList.getSubItem(0);
                if (timeItem != null) {
                    if (timeExpand) {
                        int timePos = adapter.indexOfItem(timeItem);
                        adapter.expand(timePos, false, false);
                    }
                }
            }
        }
        // Sorting uses adapter.getData(), so the expanded children move with their device rows.
        alarmDataList.sort(adapter.getData());
        adapter.notifyDataSetChanged();
    }

    private void showDeleteConfirm() {
        // The confirm step checks storage permission again, because deleting removes alarm
        // pictures from storage; without it, the request is made with code 109.
        deleteDialog = activity.createInfoDialog(R.string.reminder, R.string
                .are_you_sure_you_want_to_delete_these_items, null, null, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                if (DeviceConnector.hasPermission(activity, DeviceConnector.PermissionType.Storage)) {
                    confirmDelete();
                } else {
                    activity.connectDevice(activity, DeviceConnector.PermissionType.Storage, 109, true);
                }
            }
        }, null);
        deleteDialog.show();
    }

    private void showDatePicker() {
        clearSelection();
        final Resources resources = AppContextHolder.getInstance().getTopActivity().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The calendar view starts on the currently shown day.
        final CustomCalendarView calendarView = new CustomCalendarView(getContext(), calendar);

        List<String> weekStr = new ArrayList<>();
        weekStr.add(resources.getString(R.string.sunday));
        weekStr.add(resources.getString(R.string.monday));
        weekStr.add(resources.getString(R.string.tuesday));
        weekStr.add(resources.getString(R.string.wednesday));
        weekStr.add(resources.getString(R.string.thursday));
        weekStr.add(resources.getString(R.string.friday));
        weekStr.add(resources.getString(R.string.saturday));
        calendarView.setWeekStr(weekStr);
        final PopupWindow popup = new PopupWindow(calendarView, metrics.widthPixels, WindowManager.LayoutParams
                .WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(AppContextHolder.getInstance().getTopActivity(), R.color
                .color_white)));
        calendarView.setOnClickListener(new CustomCalendarView.CalendarViewListener() {
            @Override
            public void onCalendarChanged(Calendar calendar) {

            }

            @Override
            public void onDateSelected(Calendar calendar) {
                popup.dismiss();
                // The picked Calendar object replaces the shown day. The slot table is rebuilt for
                // it before the reload, so the new files group into that day's slots.
                FragmentAlarmV3.this.calendar = calendar;
                TimeSlotUtil.init(FragmentAlarmV3.this.calendar);
                views.tvDate.setText(dateFormat.format(FragmentAlarmV3.this.calendar.getTime()));
                refreshAlarms(true);
            }

            @Override
            public void onMonthChanged(int position, String day) {

            }

            @Override
            public void onNextMonth() {
                calendarView.changeMonth(1);
            }

            @Override
            public void onPreviousMonth() {
                calendarView.changeMonth(-1);
            }
        });
        views.tvDate.setTextColor(Color.BLUE);
        views.ivDate.setImageResource(R.drawable.upward);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                views.tvDate.setTextColor(ContextCompat.getColor(AppContextHolder.getInstance().getTopActivity(), R.color
                        .color_primary_black));
                views.ivDate.setImageResource(R.drawable.downward);
            }
        });
        popup.showAsDropDown(views.anchor);
    }

    /**
     * A single dialog is reused; the confirm listener is set again on each call, so it opens live
     * view for the camera of the latest call.
     */
    final void showRealTimeDialog(final int cameraId) {
        if (realTimeDialog == null) {

            realTimeDialog = new PwInfoDialog(activity);
        }
        realTimeDialog.setConfirm(R.string.realTime, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                openRealTime(cameraId);
            }
        }).setCancel(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {

            }
        }).setMessage(R.string.recoed_searching_result_none);
        realTimeDialog.show();
    }

    private static class WeakAlarmHandler extends WeakHandler<FragmentAlarmV3> {

        public WeakAlarmHandler(FragmentAlarmV3 owner) {
            super(owner);
        }

        @Override
        public void handleMessage(FragmentAlarmV3 owner, Message msg) {
            int what = msg.what;
        }

    }

    /**
     * Callbacks from adapter rows to the fragment; alarmItemListener is the implementation passed
     * to ExpandableItemAdapter.
     */
    interface AlarmItemListener {
        void onDeviceClick(DeviceItem alarmData);

        void onPurchaseClick(DeviceItem alarmData);

        void onLongClick(DeviceItem alarmData);

        void onFileClick(AlarmFileItem alarmDataItem);

        void onRefreshClick(DeviceItem alarmData);

    }

    // 1.设备定义为 父列表
    public static class DeviceItem extends AbstractExpandableItem<DeviceTimeItem> implements MultiItemEntity {
        /**
         * allFiles is the last loaded result, sorted in place by setFiles, and filteredFiles is
         * the subset matching the type filter; the slot and file rows are built from
         * filteredFiles.
         */
        List<XmIndexAlarmFile> allFiles;
        List<XmIndexAlarmFile> filteredFiles = new ArrayList<>();
        MdXmDevice device;
        /**
         * View type and sort state. The result callbacks set 3 after an error, 1 for no alarms and
         * 2 when files arrived; 3 is also the starting value while the first fetch runs.
         */
        int itemType = 3;
        boolean refreshing = false;
        /**
         * 1:tf card
         * 2:cloud
         * 3:tf card and cloud
         */
        int filterType = 1;
        // filtered size
        int count = 0;
        /**
         * Start time of the newest filtered file, or 0 when none match; drives sorting among rows
         * of equal state and the last-alarm label.
         */
        long lastTime = 0L;
        /**
         * True only for the device currently in delete mode; collectSelected and selectAllItems
         * look for it.
         */
        boolean selected = false;
        /**
         * Set from the fetch's cloud support flag when a fetch returns no alarms; the no-alarm row
         * uses it for the purchase hint and button.
         */
        boolean cloudHint = false;
        /**
         * The adapter shows the SD storage icon and label for non-cloud, non-mixed locations only
         * when this is true; it is read in convertNew and convertNoNewWithStorage.
         */
        boolean autoExpand = false;
        boolean hintDismissed = false;

        public DeviceItem(MdXmDevice device) {
            this.device = device;
        }

        @Override
        public int getItemType() {
            return itemType;
        }

        @Override
        public int getLevel() {
            return 0;
        }

        public void clearSubItems() {
            // mSubItems is null until the first addSubItem, so there may be nothing to clear.
            if (mSubItems != null) {
                mSubItems.clear();
            }
        }

        public void enableSelection() {
            // Sets delete mode on this device and passes it down to every slot, and from there to
            // every file row, so each shows a checkbox.
            selected = true;
            List<DeviceTimeItem> devicedeTimeItems = getSubItems();
            if (devicedeTimeItems != null)
                for (DeviceTimeItem dti : devicedeTimeItems) {
                    dti.enableSelection();
                }
        }

        public void disableSelection() {
            // Leaving delete mode also unchecks every file, through
            // AlarmFileItem.disableSelection.
            selected = false;
            List<DeviceTimeItem> devicedeTimeItems = getSubItems();
            if (devicedeTimeItems != null)
                for (DeviceTimeItem dti : devicedeTimeItems) {
                    dti.disableSelection();
                }
        }

        public void applyFilter(Set<Integer> selectedAlarmTypes) {
            // allFiles must already be set; setFiles assigns it before calling this. A null or
            // empty type set copies every file, otherwise a file is kept when its
            // getAlarmTypeWithDb value is in the set.
            filteredFiles.clear();
            if (selectedAlarmTypes == null || selectedAlarmTypes.isEmpty()) {
                filteredFiles.addAll(allFiles);
            } else {
                for (XmIndexAlarmFile indexAlarmFile : allFiles) {
                    if (selectedAlarmTypes.contains(indexAlarmFile.getAlarmTypeWithDb())) {
                        filteredFiles.add(indexAlarmFile);
                    }
                }
            }
        }

        public int getCount() {
            return count;
        }

        public MdXmDevice getDevice() {
            return this.device;
        }

        public int getCameraId() {
            // A missing device or device info gives camera id 0, which is also the key
            // AlarmDataList uses for such a row.
            try {
                return device.getDevInfo().getmCameraId();
            } catch (Exception e) {
                return 0;
            }
        }

        public long getLastTime() {
            return lastTime;
        }

        public int getFilterType() {
            return filterType;
        }

        public int getState() {
            return itemType;
        }

        public boolean isSelected() {
            return selected;
        }

        public boolean isHintDismissed() {
            return hintDismissed;
        }

        public boolean isAutoExpand() {
            return autoExpand;
        }

        public boolean isRefreshing() {
            return refreshing;
        }

        public void selectAll() {
            // Checks every file in every slot; it does not turn on delete mode, which
            // enableSelection does.
            List<DeviceTimeItem> devicedeTimeItems = getSubItems();
            if (devicedeTimeItems != null)
                for (DeviceTimeItem dti : devicedeTimeItems) {
                    dti.checkAll();
                }
        }

        public void setFiles(List<XmIndexAlarmFile> alarmFiles,
                             Set<Integer> selectedAlarmTypes) {
            // A null or empty list returns at once. allFiles, count, lastTime and the sub-items
            // keep whatever they held, so callers clear sub-items first.
            if (alarmFiles == null || alarmFiles.isEmpty()) {
                return;
            }
            // The grouping loop below walks files newest first and moves to earlier slots only, so
            // it depends on this ordering.
            IndexListUtil.sort(alarmFiles, false);
            allFiles = alarmFiles;
            applyFilter(selectedAlarmTypes);
            count = filteredFiles.size();
            if (filteredFiles != null && !filteredFiles.isEmpty()) {
                lastTime = filteredFiles.get(0).getCorrectStartTime();
            } else {
                lastTime = 0L;
            }
            DeviceTimeItem timeItem = null;
            // Grouping starts at slot 11 (22:00 to 24:00 of the shown day) and moves to earlier
            // slots. TimeSlotUtil.init must have run for that day; before it, every slot begin
            // reads as 0 and all files land in one slot.
            int slotIndex = TimeSlotUtil.getLastSlot();
            long begin = TimeSlotUtil.getSlotBegin(slotIndex);
            int j = 0;

            // The offset is taken for the current moment, not for the shown day.
            Calendar calendar = Calendar.getInstance();
            int timezoneGapMillis = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);

            // 文件按时间倒序，从最后一个时段往前分组
            while (true) {
                if (j >= filteredFiles.size()) {

                    return;
                }
                XmIndexAlarmFile alarmData = filteredFiles.get(j);
                long itemTime = alarmData.getCorrectStartTime(timezoneGapMillis);
                // Only the slot's lower bound is checked. Example: starts 23:10, 21:30, 21:05,
                // 08:00 put 23:10 in slot 11, 21:30 and 21:05 in slot 10 (20:00), and 08:00 in
                // slot 4 (08:00 to 10:00). Slots that get no file get no row, and a file after the
                // day's end falls into slot 11.
                if (itemTime >= begin) {
                    long end = TimeSlotUtil.getSlotEnd(slotIndex);
                    if (timeItem == null) {
                        // 新时段
                        String startTimeStr = TimeFormatUtil.formatTime(begin);
                        String endTimeStr = TimeFormatUtil.formatTime(end);
                        timeItem = new DeviceTimeItem(startTimeStr, endTimeStr);
                        this.addSubItem(timeItem);
                    }
                    timeItem.addSubItem(new AlarmFileItem(alarmData));
                    j++;
                } else {
                    // The file is earlier than this slot, so the next slot down is tried with the
                    // same file; j does not advance.
                    timeItem = null;
                    slotIndex--;
                    if (slotIndex >= 0) {
                        begin = TimeSlotUtil.getSlotBegin(slotIndex);
                        continue;
                    }
                    // Once below slot 0, the remaining files start before the day's first slot and
                    // are not added to any slot.
                    return;
                }
            }
        }

        public void setHintDismissed(boolean hintDismissed) {
            this.hintDismissed = hintDismissed;
        }

        public void setAutoExpand(boolean autoExpand) {
            this.autoExpand = autoExpand;
        }

        public void setRefreshing(boolean refreshing) {
            this.refreshing = refreshing;
        }

        public void setFilterType(int filterType) {
            this.filterType = filterType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public void setCloudHint(boolean cloudHint) {
            this.cloudHint = cloudHint;
        }
    }

    /**
     * 2.时间定义为 父列表
     */
    public static class DeviceTimeItem extends AbstractExpandableItem<AlarmFileItem> implements MultiItemEntity {
        /**
         * Slot labels already formatted by TimeFormatUtil when setFiles creates the slot.
         */
        String startTime;
        String endTime;
        /**
         * Mirrors delete mode so the slot row shows a checkbox instead of the clock icon.
         */
        boolean selected = false;

        public DeviceTimeItem(String startTime, String endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        @Override
        public int getItemType() {
            // View type 10, the slot row layout; level 1 sits under the level-0 device row.
            return 10;
        }

        @Override
        public int getLevel() {
            return 1;
        }

        public void uncheckAll() {
            List<AlarmFileItem> devicedeStartTimeItems = getSubItems();
            if (devicedeStartTimeItems != null)
                for (int i = 0; i < devicedeStartTimeItems.size(); i++) {
                    devicedeStartTimeItems.get(i).uncheck();
                }
        }

        public void enableSelection() {
            selected = true;
            List<AlarmFileItem> devicedeStartTimeItems = getSubItems();
            if (devicedeStartTimeItems != null)
                for (int i = 0; i < devicedeStartTimeItems.size(); i++) {
                    devicedeStartTimeItems.get(i).enableSelection();
                }
        }

        public void disableSelection() {
            selected = false;
            List<AlarmFileItem> devicedeStartTimeItems = getSubItems();
            if (devicedeStartTimeItems != null)
                for (int i = 0; i < devicedeStartTimeItems.size(); i++) {
                    devicedeStartTimeItems.get(i).disableSelection();
                }
        }

        public String getEndTime() {
            return endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        /**
         * True when any file in the slot is checked; the slot checkbox shows checked in that case,
         * and tapping it then unchecks all, otherwise checks all.
         */
        public boolean hasChecked() {
            List<AlarmFileItem> devicedeStartTimeItems = getSubItems();
            if (devicedeStartTimeItems != null)
                for (int i = 0; i < devicedeStartTimeItems.size(); i++) {
                    if (devicedeStartTimeItems.get(i).isChecked()) {
                        return true;
                    }
                }
            return false;
        }

        public boolean isSelected() {
            return selected;
        }

        public void checkAll() {
            List<AlarmFileItem> devicedeStartTimeItems = getSubItems();
            if (devicedeStartTimeItems != null)
                for (int i = 0; i < devicedeStartTimeItems.size(); i++) {
                    AlarmFileItem item = devicedeStartTimeItems.get(i);
                    item.check();
                }
        }

    }

    /**
     * 3.实体定义为 子列表
     */
    public static class AlarmFileItem implements MultiItemEntity {
        XmIndexAlarmFile file;
        /**
         * deleteMode shows the checkbox on the file row; checked marks it for deletion and is read
         * by collectSelected.
         */
        boolean deleteMode = false;
        boolean checked = false;

        public AlarmFileItem(XmIndexAlarmFile file) {
            this.file = file;
        }

        @Override
        public int getItemType() {
            // View type 20, the alarm file layout.
            return 20;
        }

        public XmIndexAlarmFile getFile() {
            return file;
        }

        public boolean isDeleteMode() {
            return deleteMode;
        }

        public void uncheck() {
            checked = false;
        }

        public void enableSelection() {
            deleteMode = true;
        }

        public void disableSelection() {
            // Leaving delete mode drops the check, so re-entering it starts with nothing selected.
            deleteMode = false;
            uncheck();
        }

        public boolean isChecked() {
            return checked;
        }

        public void check() {
            checked = true;
        }

        public void toggleChecked() {
            checked = !checked;
        }
    }

    public FragmentAlarmV3() {
    }

    /**
     * Alarm type codes the filter popup adds together with another code per choice.
     */
    public final int alarmTypePir = 101;
    public final int alarmTypeCall = 102;

    private int state = 0;

    private AlarmQueryCallback alarmQueryCallback = new AlarmQueryCallback();

    /**
     * Target of message 101 sent when storage permission is denied.
     */
    private Handler weakHandler = new WeakAlarmHandler(this);

    private void handleAlarmChange(DbXmAlarm alarm) {
        // Alarm changes are ignored while the page is not visible or not showing today, because a
        // past day's list cannot gain new alarms.
        if (!isVisible()) {
            return;
        }
        boolean today = CalendarHelper.isSameDay(calendar, Calendar.getInstance());
        if (!today) {
            return;
        }
        if (alarm == null) {
            refreshAlarms(false);
        } else {
            int cameraId = alarm.getCameraId();
            refreshDevice(cameraId);
        }
    }

    /**
     * One per fetch, bound to a camera id and a copy of the day fetched. setSupportCloud and
     * onStoreLocationConfirm only record values; the result callbacks apply them. Each result
     * callback returns if the shown day changed, then works on the UI thread. It ends any delete
     * mode, finds the camera's row, collapses it before changing its sub-items, sets its type, and
     * re-sorts.
     */
    class AlarmResultCallback implements AlarmResultListener {
        int cameraId;
        Calendar calendar;
        /**
         * Storage location reported for this fetch, applied to the row's filterType; stays 0 if no
         * location is reported before a result.
         */
        int storeLocation = 0;
        boolean supportCloud = false;

        public AlarmResultCallback(int cameraId, Calendar calendar) {
            Logger.debug(TAG_ALARM_RESULT, "OnBizAlarmResult");
            this.cameraId = cameraId;
            this.calendar = calendar;
        }

        @Override
        public void onErr(long error, String message) {
            Logger.debug(TAG_ALARM_RESULT, "onErr" + Logger.getStackInfo());
            if (!isSearchDayShow()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Delete mode is ended for every device, since the row's content is about to
                    // change.
                    clearSelection();
                    DeviceItem item;
                    try {
                        item = alarmDataList.get(cameraId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        item = null;
                    }
                    if (item == null) {
                        return;
                    }
                    int pos = adapter.indexOfItem(item);
                    adapter.collapse(pos, false, false);
                    // Type 3 is the row used for a failed or pending fetch.
                    item.setItemType(3);
                    item.setFilterType(storeLocation);
                    item.setRefreshing(false);
                    alarmDataList.sort(adapter.getData());
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onEmpty() {
            // 无报警回顾
            Logger.debug(TAG_ALARM_RESULT, "onEmpty");
            if (!isSearchDayShow()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearSelection();
                    DeviceItem item;
                    try {
                        item = alarmDataList.get(cameraId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        item = null;
                    }
                    if (item == null) {
                        return;
                    }
                    int pos = adapter.indexOfItem(item);
                    adapter.collapse(pos, false, false);
                    // Type 1 is the no-alarm row, which also shows the storage location and may
                    // show the cloud purchase hint.
                    item.setItemType(1);
                    item.setFilterType(storeLocation);
                    item.setRefreshing(false);
                    item.setCloudHint(supportCloud);
                    alarmDataList.sort(adapter.getData());
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onSuc(final List<XmIndexAlarmFile> data) {
            Logger.debug(TAG_ALARM_RESULT, "onSuc");
            if (!isSearchDayShow()) {
                return;
            }
            data.size();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearSelection();
                    DeviceItem item;
                    try {
                        item = alarmDataList.get(cameraId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        item = null;
                    }
                    if (item == null) {
                        return;
                    }
                    // 原来扩展状态
                    boolean devExp = item.isExpanded();
                    MultiItemEntity firstSubItem = item.getSubItem(0);
                    boolean lifeExp = false;
                    if (firstSubItem != null && ((DeviceTimeItem) firstSubItem).isExpanded()) {
                        lifeExp = true;
                    }
                    int pos = adapter.indexOfItem(item);
                    adapter.collapse(pos, false, false);
                    item.setFilterType(storeLocation);
                    item.setRefreshing(false);

                    // Type 2 is the row with files. An empty list leaves it of type 2 with no
                    // slots, because setFiles returns early.
                    item.setItemType(2);
                    item.clearSubItems();
                    // The current type filter is applied, so a filter chosen earlier still holds
                    // for fresh results.
                    item.setFiles(data, selectedAlarmTypes);
                    alarmDataList.sort(adapter.getData());

                    // 还原扩展状态
                    if (devExp) {
                        int devPos = adapter.indexOfItem(item);
                        adapter.expand(devPos, false, false);
                        firstSubItem = item.getSubItem(0);
                        if (firstSubItem != null) {
                            if (lifeExp) {
                                int timePos = adapter.indexOfItem(firstSubItem);
                                adapter.expand(timePos, false, false);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void setSupportCloud(boolean orNot) {
            Logger.debug(TAG_ALARM_RESULT, "setSupportCloud");
            supportCloud = orNot;
        }

        @Override
        public void onStoreLocationConfirm(int location) {
            Logger.debug(TAG_ALARM_RESULT, "onStoreLocationConfirm" + location);
            storeLocation = location;
        }

        public boolean isSearchDayShow() {
            Logger.debug(TAG_ALARM_RESULT, "isSearchDayShow");
            // True only while the fragment still shows the day this fetch was made for.
            return CalendarHelper.isSameDay(calendar, FragmentAlarmV3.this.calendar);
        }
    }

    @Override
    public void onAlarmChanged(boolean isServerMode, DbXmAlarm alarm) {
        // Posts message 1001 to the base handler, removing any pending one first, so a burst of
        // changes leads to one reload and only the latest alarm's camera is kept. Server-mode
        // changes are delayed 100 ms, others are sent at once.
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        handler.removeMessages(1001);
        Message msg = this.handler.obtainMessage(1001);
        if (alarm != null) {
            msg.obj = alarm;
        }
        this.handler.sendMessageDelayed(msg, isServerMode ? 100L : 0L);
    }

    private void registerDeleteReceiver() {
        // Receives only ALARM_DELETE_ACTION. From API 26 the overload with flags is used to
        // register it as not exported; older versions use the two-argument form.
        deleteReceiver = new AlarmDeleteReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ALARM_DELETE_ACTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.registerReceiver(deleteReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(deleteReceiver, intentFilter);
        }
    }

    private void playAlarmFile(final XmIndexAlarmFile xmIndexAlarmFile) {
        DeviceController devController = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        // Only cameras known to the controller can be played; anything else returns silently.
        if (devController == null || devController.getDeviceByCameraId(xmIndexAlarmFile.getCameraId()) == null) {
            return;
        }
        final DbXmAlarm dbXmAlarm = xmIndexAlarmFile.getDbAlarm();
        // Entries without a database alarm go straight to playback. For a database alarm the
        // device's remote file list is fetched first for a window around the alarm.
        if (dbXmAlarm == null) {
            openPlayback(xmIndexAlarmFile);
        } else {
            Calendar calendar = Calendar.getInstance();
            int timezoneGapMillis = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
            // Database seconds are turned back into epoch ms by multiplying by 1000 and
            // subtracting the zone gap, then widened by 20 s on each side. At UTC+1, a begin of
            // 7,200 s gives 7,200,000 - 3,600,000 - 20,000 = 3,580,000 ms.
            long startTime = dbXmAlarm.getBeginTime();
            long startMillis = startTime * 1000L;
            startMillis -= timezoneGapMillis;
            long endTime = dbXmAlarm.getEndTime();
            long endMillis = endTime * 1000L;
            endMillis -= timezoneGapMillis;
            // 提早20秒
            startMillis -= 20000L;
            Time biginTime = new Time();
            biginTime.set(startMillis);
            Time endTimeCd = new Time();
            // 延後20秒
            endMillis += 20000L;
            endTimeCd.set(endMillis);

            // The loading indicator stays up until something calls closeLoading; the request's
            // result goes to RemoteListCallback together with the alarm file.
            activity.showLoading();
            xmSystem.xmGetRemoteDeviceListFromNet(dbXmAlarm.getCameraId(), biginTime, endTimeCd,
                    new RemoteListCallback(FragmentAlarmV3.this, xmIndexAlarmFile));
        }
    }

    /**
     * Opens the device player in playback mode for one file's time range. Start and end are
     * converted with fromCloudTime for index entries and with fromDbTime for database entries.
     * Cloud playback is requested when indexType is 1.
     */
    final void openPlayback(XmIndexAlarmFile file) {
        DeviceController devController = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (devController != null) {
            int cameraId = file.getCameraId();
            MdXmDevice device = devController.getDeviceByCameraId(cameraId);
            if (device != null) {
                Intent intent = new Intent(getContext(), V2DevicePlayActivity.class);
                intent.putExtra("ID", cameraId);
                intent.putExtra("DEVINFORMATION", device);
                long beginTime;
                long endTime;
                if (file.getDbAlarm() == null) {
                    beginTime = CloudTimeUtil.fromCloudTime(file.getStartTime());
                    endTime = CloudTimeUtil.fromCloudTime(file.getEndTime());
                } else {
                    beginTime = CloudTimeUtil.fromDbTime(file.getStartTime());
                    endTime = CloudTimeUtil.fromDbTime(file.getEndTime());
                }
                intent.putExtra("RemoteBeginTime", beginTime);
                intent.putExtra("RemoteEndTime", endTime);
                intent.putExtra("NeedPlayBack", true);
                intent.putExtra("NeedPlayCloud", file.getIndexType() == 1);
                intent.putExtra("from_alarm", true);
                int alarmType;
                // Maps indexType to the alarm_type extra: 0 and 3 give 2, 1 gives 1, anything else
                // gives 0.
                int indexType = file.getIndexType();
                if (indexType == 0) {
                    alarmType = 2;
                } else if (indexType == 1) {
                    alarmType = 1;
                } else if (indexType == 3) {
                    alarmType = 2;
                } else {
                    alarmType = 0;
                }
                intent.putExtra("alarm_type", alarmType);
                startActivity(intent);
                activity.applyEnterTransition();
            }
        }
    }

    private void openRealTime(final int cameraId) {
        // Posted to mainHandler so this can be called from dialog or SDK callbacks; only the
        // camera id is passed, so the player opens without playback extras.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), V2DevicePlayActivity.class);
                intent.putExtra("ID", cameraId);
                startActivity(intent);
                activity.applyEnterTransition();
            }
        });
    }

    /**
     * Message codes for UploadHandler: advance to the camera at uploadPosition, or finish the
     * walk.
     */
    private final int MSG_NEXT_DEVICE = 1100;
    private final int MSG_CLOSE_PROGRESS = 1101;

    /**
     * notify query to next device
     */
    final void queryNextDevice() {
        // The next camera is handled by a message on the upload thread instead of a direct call,
        // so the work stays on that thread. uploadHandler must exist, which restartQuery ensures.
        uploadPosition++;
        Message msg = uploadHandler.obtainMessage(MSG_NEXT_DEVICE);
        uploadHandler.sendMessage(msg);
    }

    final void checkCloudSupport(final int cameraId) {
        activity.showLoading();
        // The camera's firmware version is fetched. If it is at least CLOUD_MIN_VERSION, the
        // purchase screen opens with request code 101; otherwise an unsupported tip is shown.
        // Loading is closed on every path, including errors, which are also passed to
        // dispatchEvent.
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String s) {
                if (CloudFeatureUtils.isVersionAtLeast(CloudFeatureUtils.CLOUD_MIN_VERSION, s)) {
                    activity.closeLoading();

                    Intent intent = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
                    intent.putExtra("device_camera_id", cameraId);
                    intent.putExtra("needGuide", true);
                    startActivityForResult(intent, 101);
                    pendingCameraId = cameraId;
                    ActivityHelper.applyEnterTransition(getActivity());
                } else {
                    activity.closeLoading();

                    ToastUtil.show(activity, R.string.this_device_does_not_support_this_feature);
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                new Gson().toJson(xmErrInfo);
                activity.closeLoading();
                activity.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
                ToastUtil.show(activity, R.string.connect_timeout);
            }
        });

    }

    private void checkTFCardAndCloud() {
        Logger.info("FragmentAlarmV3 checkTFCardAndCloud() mHidden = " + hidden);
        // Skipped while hidden; otherwise CheckStorageTask runs on the RequestTask pool.
        if (hidden) {
            return;
        }
        RequestTask.submit(new CheckStorageTask(this));
    }

    final void uploadCloudIndexFile(XmCloudCredentialInfo credentialInfo, String timeName, String indexPath, String dirPath,
                                    Time beginTime, Time endTime, int cameraId, String fileName) {
        // The remote path is the time name, a slash, then the index file name derived from the
        // same time name.
        String remotePath = timeName + "/" + CloudIndexUtil.getIndexFileName(timeName);
        IXmSystem system = xmSystem;
        // The listener gets all the values needed to repeat or continue the upload.
        CloudIndexUploadListener listener = new CloudIndexUploadListener(this, credentialInfo, timeName, indexPath,
                dirPath, beginTime, endTime, cameraId);
        system.xmUploadCloudIndexFile(cameraId, credentialInfo, remotePath, indexPath, fileName, listener);
    }

    private void queryDay(Integer cameraId) {
        // A null camera id is skipped by going on to the next one.
        if (cameraId == null) {
            queryNextDevice();
            return;
        }
        Time day = new Time();
        day.set(calendar.getTimeInMillis());
        Time dayBegin = new Time();
        Time dayEnd = new Time();
        // Time.set takes second, minute, hour, day, month, year, so these are 00:00:00 and
        // 23:59:59 local on the shown day.
        dayBegin.set(0, 0, 0, day.monthDay, day.month, day.year);
        dayEnd.set(59, 59, 23, day.monthDay, day.month, day.year);
        String timeName = TimezoneUtils.getTimeName(day.toMillis(false));
        String indexFileName = CloudIndexUtil.getIndexFileName(timeName);
        // With no index file name for this day there is nothing to upload, and the walk moves on
        // to the next camera.
        if (!TextUtils.isEmpty(indexFileName)) {
            String dirPath = StoragePaths.getCloudFilePath(xmSystem.xmGetCurAccount().getmUsername(), cameraId, timeName)
                    + File.separator;
            String indexPath = dirPath + indexFileName;
            // The credential request starts with a fresh retry count for each camera.
            retryCount = 0;
            requestCloudCredential(timeName, indexPath, dirPath, dayBegin, dayEnd, day, cameraId);
            return;
        }
        queryNextDevice();
    }

    final void requestCloudCredential(String timeName, String indexPath, String dirPath, Time dayBegin, Time dayEnd,
                                      Time day, int cameraId) {
        // The credential result goes to CloudCredentialListener, which gets the day's paths,
        // bounds and camera id.
        xmSystem.xmGetInfoManager(cameraId).xmGetCloudCredentialInfo(
                new CloudCredentialListener(this, timeName, indexPath, dirPath, dayBegin, dayEnd, day, cameraId), day);
    }

    class UploadHandler extends Handler {
        /**
         * Runs on the upload HandlerThread's looper, so queryDay and the credential requests it
         * starts run off the UI thread.
         */
        public UploadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEXT_DEVICE:
                    Logger.debug("123", "currentPos:" + uploadPosition + ",size=" + pendingDeviceIds.size());
                    // Once past the last id, MSG_CLOSE_PROGRESS quits the thread, reloads and
                    // hides loading. The reload and hiding loading are posted to the UI thread.
                    if (uploadPosition >= pendingDeviceIds.size()) {
                        uploadHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
                    } else {
                        Integer cameraId = pendingDeviceIds.get(uploadPosition);
                        Logger.debug("123", "xmGetInfoManager begin:" + System.currentTimeMillis());
                        queryDay(cameraId);
                    }
                    break;
                case MSG_CLOSE_PROGRESS:
                    Logger.debug("123", "MSG_CLOSE_PROGRESS begin:" + System.currentTimeMillis());
                    // The thread is quit before the reload is posted, so a late message for this
                    // walk is not handled.
                    stopUploadThread();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshAlarms(false);
                            activity.closeLoading();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    private void startUploadThread() {
        uploadThread = new HandlerThread("mUpIndexThread");
        // getLooper waits until the started thread has prepared its looper, so the handler can be
        // created right away.
        uploadThread.start();
        uploadHandler = new UploadHandler(uploadThread.getLooper());
    }

    private void stopUploadThread() {
        try {
            // quit drops messages still queued; on the first call uploadThread is null and the
            // exception is swallowed.
            if (uploadThread.isAlive()) {
                uploadThread.quit();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100, the purchase screen opened from a device row, triggers a reload;
        // other codes are ignored.
        if (requestCode == 100) {
            refreshAlarms(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The observer added here is removed in onDestroy; deviceController is set here as well as
        // by initDevices.
        DeviceController devController = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        deviceController = devController;
        if (devController != null) {
            devController.addObserver(deviceObserver);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment registers with the activity as an event target before the base onCreate
        // runs; onDestroy unregisters it.
        activity.registerEventTarget(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_alarm_v3, container, false);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown undoes the setup. The receiver unregister is wrapped in a try because
        // onViewCreated may have returned before registering it. The upload thread is stopped
        // last.
        if (deviceController != null) {
            deviceController.deleteObserver(deviceObserver);
        }
        try {
            getActivity().unregisterReceiver(deleteReceiver);
        } catch (Exception e) {
        }
        try {
            activity.unregisterEventTarget(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.unregisterEventTarget(this);
        stopUploadThread();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null if onViewCreated returned early, so the exception is swallowed.
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a current account the activity is closed and no views, adapter or receiver are
        // set up.
        if (xmSystem.xmGetCurAccount() == null) {
            activity.finish();
            return;
        }
        views = new AlarmViews(view);
        views.title.setText(R.string.alarm);
        // The page opens on today.
        calendar = Calendar.getInstance();
        if (alarmDao == null) {
            alarmDao = DeviceDaoProvider
                    .getAlarmDao(getActivity().getApplicationContext());
        }
        if (getActivity() != null && getActivity() instanceof CompletionCallback) {
            this.completionCallback = (CompletionCallback) getActivity();
        }
        initHandler(alarmQueryCallback);
        selectedFiles = new ArrayList<>();

        // Devices must be loaded before initRecyclerView, which builds rows from them.
        // refreshAlarms runs last, because it needs the empty views and the adapter that
        // initRecyclerView creates.
        initDevices();
        Logger.info("Alarm:initDevicesInfo=" + devices);
        registerDeleteReceiver();
        views.tvDate.setText(dateFormat.format(calendar.getTime()));
        initRecyclerView(activity);
        bindListeners();
        getLifecycle().addObserver(new LifecycleEventObserverBase() {
            @Override
            public void onCreated() {
                super.onCreated();
            }

            @Override
            public void onDestroyed() {
                super.onDestroyed();
            }
        });
        refreshAlarms(true);
    }

    private void bindListeners() {
        views.filterAct.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                showTypeFilter();
            }
        });
        views.filterDate.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                showDatePicker();
            }
        });
        views.refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                // 关闭刷新动画
                views.refreshLayout.setRefreshing(false);
                refreshAlarms(false);
            }

            @Override
            public void onPullEnable(boolean canChildScrollUp) {

            }

            @Override
            public void onPullDistance(int enableAt) {

            }
        });
        views.deleteCancel.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                clearSelection();

            }
        });
        views.deleteSelectAll.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Checks every file of the device in delete mode, then redraws.
                selectAllItems();
                adapter.notifyDataSetChanged();
            }
        });
        views.deleteSelect.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The selection is copied into the field, because confirmDelete and deleteSelected
                // work on the field after the dialog.
                List<XmIndexAlarmFile> collected = collectSelected();
                selectedFiles.clear();
                selectedFiles.addAll(collected);

                onDeleteClick();

            }
        });

    }

    private void selectAllItems() {
        // At most one device is in delete mode, because enterDeleteMode turns it off everywhere
        // else, so the loop stops at the first one found.
        for (DeviceItem deviceItem : alarmDataList.items) {
            if (deviceItem.isSelected()) {
                deviceItem.selectAll();
                break;
            }
        }
    }

    private List<XmIndexAlarmFile> collectSelected() {
        // Collects the checked files of the device in delete mode, slot by slot; an empty list
        // comes back when no device is in delete mode.
        List<XmIndexAlarmFile> selectedFiles = new ArrayList<>();
        DeviceItem targetDevice = null;
        for (DeviceItem deviceItem : alarmDataList.items) {
            if (deviceItem.isSelected()) {
                targetDevice = deviceItem;
                break;
            }
        }
        if (targetDevice != null) {
            List<DeviceTimeItem> deviceTimeItems = targetDevice.getSubItems();
            if (deviceTimeItems != null) {
                for (DeviceTimeItem deviceTimeItem : deviceTimeItems) {
                    List<AlarmFileItem> alarmFileItems = deviceTimeItem.getSubItems();
                    if (alarmFileItems == null) {
                        continue;
                    }
                    for (AlarmFileItem alarmFileItem : alarmFileItems) {
                        if (alarmFileItem.isChecked()) {
                            selectedFiles.add(alarmFileItem.getFile());
                        }
                    }
                }
            }
        }

        return selectedFiles;
    }

    /**
     * Each thumbnail path is the alarm picture directory, then the start time (converted by
     * fromCloudTime for index entries, or getCorrectStartTime for database entries, as the row
     * thumbnail uses), then ".jpg". This runs for every selected file, database entries included.
     */
    private void deletePictures(List<XmIndexAlarmFile> files) {
        // Each picture path is built from the current account's user id and the file's camera.
        for (int i = 0; i < files.size(); i++) {
            XmIndexAlarmFile file = files.get(i);
            long curBeginTime = file.getDbAlarm() == null
                    ? CloudTimeUtil.fromCloudTime(file.getStartTime()) : file.getCorrectStartTime();
            int cameraId = file.getCameraId();
            int uid = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
            String picPath = StoragePaths.getAlarmPicPath(uid, cameraId) + File.separator
                    + curBeginTime + ".jpg";
            CacheUtil.deleteFile(picPath);
        }
    }


    private void onDeleteClick() {
        // Nothing checked means no dialog.
        if (selectedFiles.isEmpty()) {
            return;
        }
        showDeleteConfirm();
    }


    private void confirmDelete() {
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            return;
        }
        // Each file is judged against today's day range. Any file giving reason 2 stops the whole
        // deletion with a tip. If every file gives reason 1 it also stops. If some give 1, a
        // dialog asks first and those files are dropped before deleting. Example: reasons 0, 1, 0
        // give count 1, and after confirming selectedFiles holds the two files with reason 0.
        final long[] times = new long[2];
        CloudTimeUtil.getDayRange(Calendar.getInstance(), times);
        int cloudCount = 0;
        for (XmIndexAlarmFile file : selectedFiles) {
            int reason = file.canBeDeleteWithReason(times);
            if (reason == 1) {
                cloudCount++;
                continue;
            }
            if (reason == 2) {
                ToastUtil.show(activity, R.string.lutec_can_not_delete_today_cloud_alarm);
                return;
            }
        }
        if (cloudCount == selectedFiles.size()) {
            ToastUtil.show(activity, R.string.lutec_select_item_not_contain_cloud_alarm);
            return;
        }
        if (cloudCount > 0) {
            deleteDialog = activity.createInfoDialog(R.string.reminder, R.string
                    .lutec_only_support_delete_cloud_alarm, null, null, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    // Walking backwards keeps removals from skipping the next element.
                    for (int i = selectedFiles.size() - 1; i >= 0; i--) {
                        XmIndexAlarmFile file = selectedFiles.get(i);
                        int reason = file.canBeDeleteWithReason(times);
                        if (reason == 1) {
                            selectedFiles.remove(i);
                        }
                    }
                    deleteSelected();
                }
            }, null);
            deleteDialog.show();
        } else {
            deleteSelected();
        }
    }

    private void removeLocalAlarms(List<XmIndexAlarmFile> alarmFiles) {
        if (alarmFiles != null) {
            List<DbXmAlarm> dbAlarms = new ArrayList<>();
            // Files backed by a database alarm are removed from the database in one call and
            // dropped from the list, leaving only index entries for the cloud index step. The list
            // is walked backwards for the same reason as above.
            for (int i = alarmFiles.size() - 1; i >= 0; i--) {
                XmIndexAlarmFile alarmFile = alarmFiles.get(i);
                DbXmAlarm dbAlarm = alarmFile.getDbAlarm();
                if (dbAlarm != null) {
                    dbAlarms.add(dbAlarm);
                    alarmFiles.remove(i);
                }
            }
            if (!dbAlarms.isEmpty()) {
                alarmDao.remove(dbAlarms);
            }
        }
    }

    private void deleteSelected() {
        if (pendingDeviceIds == null) {
            pendingDeviceIds = new ArrayList<>();
        } else {
            pendingDeviceIds.clear();
        }

        // Pictures are deleted first, while the list still holds the database entries;
        // removeLocalAlarms then shrinks the list.
        deletePictures(selectedFiles);
        removeLocalAlarms(selectedFiles);
        // The merge below joins a file to the previous range only when its start equals that
        // range's end, so it depends on this ordering.
        IndexListUtil.sort(selectedFiles, true);

        Map<Integer, List<XmIndexAlarmFile>> deleteMap = new HashMap<>();
        for (XmIndexAlarmFile file : selectedFiles) {
            // Groups the remaining files by camera id; each key becomes one id in pendingDeviceIds
            // for the upload walk.
            MultiMapUtil.put(deleteMap, file.getCameraId(), file);
        }
        Set<Integer> devices = new HashSet<>();
        for (Integer cameraId : deleteMap.keySet()) {
            devices.add(cameraId);
        }
        pendingDeviceIds.addAll(devices);

        Map<Integer, List<XmIndexAlarmFile>> mergedMap = new HashMap<>();
        for (Integer cameraId : deleteMap.keySet()) {
            if (!mergedMap.containsKey(cameraId)) {
                mergedMap.put(cameraId, new ArrayList<XmIndexAlarmFile>());
            }
            List<XmIndexAlarmFile> list = deleteMap.get(cameraId);
            List<XmIndexAlarmFile> mergedFiles = mergedMap.get(cameraId);
            for (int i = 0; i < list.size(); i++) {
                XmIndexAlarmFile mdlAlarmFile = list.get(i);
                // New XmIndexAlarmFile objects carry the merged ranges, so the listed files are
                // not altered. Example: 100 to 200, 200 to 300 and 400 to 500 become 100 to 300
                // and 400 to 500.
                if (i == 0) {
                    XmIndexAlarmFile newFile = new XmIndexAlarmFile();
                    newFile.setStartTime(mdlAlarmFile.getStartTime());
                    newFile.setEndTime(mdlAlarmFile.getEndTime());
                    newFile.setCameraId(mdlAlarmFile.getCameraId());
                    mergedFiles.add(newFile);
                    continue;
                }
                XmIndexAlarmFile menuAlarmFile = mergedFiles.get(mergedFiles
                        .size() - 1);
                // 毗邻，可整合
                if (mdlAlarmFile.getStartTime() == menuAlarmFile
                        .getEndTime()) {
                    menuAlarmFile.setEndTime(mdlAlarmFile.getEndTime());
                } else {
                    XmIndexAlarmFile newFile = new XmIndexAlarmFile();
                    newFile.setStartTime(mdlAlarmFile.getStartTime());
                    newFile.setEndTime(mdlAlarmFile.getEndTime());
                    newFile.setCameraId(mdlAlarmFile.getCameraId());
                    mergedFiles.add(newFile);
                }
            }
        }
        for (Integer cameraId : mergedMap.keySet()) {
            List<XmIndexAlarmFile> groupedAlarms = mergedMap.get(cameraId);
            for (XmIndexAlarmFile mergedAlarmFile : groupedAlarms) {
                // The index path and day range come from the shown day's calendar, and the index
                // file is modified once per merged range.
                String timeName = TimezoneUtils.getTimeName(calendar
                        .getTimeInMillis());
                String recordPath = StoragePaths.getCloudFilePath(xmSystem.xmGetCurAccount().getmUsername(), mergedAlarmFile.getCameraId(),
                        timeName)
                        + File.separator
                        + File.separator
                        + CloudIndexUtil.getIndexFileName(timeName);
                long[] times = new long[2];
                CloudTimeUtil.getDayRange(calendar, times);
                xmSystem.xmModifyCloudIndexFile(mergedAlarmFile
                                .getStartTime(), mergedAlarmFile.getEndTime(),
                        recordPath, times[0]);
            }
        }
        // Ends delete mode, then starts the per-camera walk. The success toast is shown at once,
        // while the walk continues on its own thread.
        clearSelection();
        restartQuery();
        if (completionCallback != null) {
            completionCallback.onComplete();
        }
        ToastUtil.show(activity, R.string.delete_cloud_success);
    }

    private void clearSelection() {
        // Does nothing before any list exists; otherwise every device leaves delete mode, the
        // delete bar is hidden and the list redrawn.
        if (alarmDataList != null && alarmDataList.items != null) {
            List<DeviceItem> items = alarmDataList.items;
            for (DeviceItem deviceItem : items) {
                deviceItem.disableSelection();
            }
            views.hideDeleteLayout();
            adapter.notifyDataSetChanged();
        }
    }

    private void enterDeleteMode(DeviceItem deviceItem) {
        // Delete mode is cleared everywhere first, so only one device can be in it; its row is
        // expanded and the delete bar shown.
        for (DeviceItem deviceInList : alarmDataList.items) {
            deviceInList.disableSelection();
        }
        deviceItem.enableSelection();
        int devPos = adapter.indexOfItem(deviceItem);
        adapter.expand(devPos, false, false);
        views.showDeleteLayout();
        adapter.notifyDataSetChanged();
    }

    static class AlarmViews {

        /**
         * Views of fragment_alarm_v3 looked up once; the delete bar is shown and hidden through
         * the two methods below.
         */
        private AutoFitTextView title;
        private LinearLayout filterHead;
        private LinearLayout anchor;
        private LinearLayout filterAct;
        private TextView tvAct;
        private ImageView ivAct;
        private LinearLayout filterDate;
        private TextView tvDate;
        private ImageView ivDate;
        private SuperSwipeRefreshLayout refreshLayout;
        private RecyclerView alarmList;
        private FrameLayout deleteLayout;
        private LinearLayout deleteCancel;
        private LinearLayout deleteSelectAll;
        private LinearLayout deleteSelect;

        public AlarmViews(View root) {

            title = root.findViewById(R.id.vTitleText);
            filterHead = root.findViewById(R.id.vFilterHead);
            anchor = root.findViewById(R.id.vAnchor);
            filterAct = root.findViewById(R.id.vFilterAct);
            tvAct = root.findViewById(R.id.tvAct);
            ivAct = root.findViewById(R.id.ivAct);
            filterDate = root.findViewById(R.id.vFilterDate);
            tvDate = root.findViewById(R.id.tvDate);
            ivDate = root.findViewById(R.id.ivDate);
            refreshLayout = root.findViewById(R.id.vRefreshLayout);
            alarmList = root.findViewById(R.id.vAlarmList);
            deleteLayout = root.findViewById(R.id.vDeleteLayout);
            deleteCancel = root.findViewById(R.id.vDeleteCancel);
            deleteSelectAll = root.findViewById(R.id.vDeleteSelectAll);
            deleteSelect = root.findViewById(R.id.vDeleteSelect);
        }

        public void hideDeleteLayout() {
            deleteLayout.setVisibility(View.GONE);
        }

        public void showDeleteLayout() {
            deleteLayout.setVisibility(View.VISIBLE);
        }

    }

    static class EmptyViews {

        /**
         * Message view inside the adapter's empty layout; isDevicesEmpty and
         * checkStoragePermission set its text.
         */
        private TextView emptyMsg;

        public EmptyViews(View root) {
            emptyMsg = root.findViewById(R.id.vEmptyMsg);
        }

    }

    static class DeviceTimeViewHolder extends BaseViewHolder {

        /**
         * Each row holder looks up its views once when created, so the adapter's convert methods
         * can set them directly.
         */
        private LinearLayout b;
        private TextView c;
        private TextView d;
        private TextView e;
        private ImageView f;
        private ImageView g;
        private LinearLayout h;

        public DeviceTimeViewHolder(View root) {
            super(root);
            b = root.findViewById(R.id.vAll);
            c = root.findViewById(R.id.vStartTime);
            d = root.findViewById(R.id.vEndTime);
            e = root.findViewById(R.id.vAlarmCount);
            f = root.findViewById(R.id.vArrow);
            g = root.findViewById(R.id.vIcon);
            h = root.findViewById(R.id.vIconLayout);
        }
    }

    static class DeviceAlarmViewHolder extends BaseViewHolder {

        private LinearLayout b;
        private ImageView c;
        private TextView d;
        private ImageView e;
        private TextView f;
        private ImageView g;


        public DeviceAlarmViewHolder(View root) {
            super(root);
            b = root.findViewById(R.id.vItem);
            c = root.findViewById(R.id.vIcon);
            d = root.findViewById(R.id.vAlarmType);
            e = root.findViewById(R.id.vStorageType);
            f = root.findViewById(R.id.vTime);
            g = root.findViewById(R.id.vImg);
        }

    }

    static class DeviceNoNewViewHolder extends BaseViewHolder {

        private LinearLayout b;
        private TextView c;
        private TextView d;
        private ImageView e;
        private ImageView f;
        private TextView g;
        private AppCompatTextView h;

        public DeviceNoNewViewHolder(View root) {
            super(root);
            b = root.findViewById(R.id.vAll);
            c = root.findViewById(R.id.vDeviceName);
            d = root.findViewById(R.id.vRestoreLocation);
            e = root.findViewById(R.id.vRefresh);
            f = root.findViewById(R.id.vRestoreIcon);
            g = root.findViewById(R.id.vInfo);
            h = root.findViewById(R.id.vBuyCloud);
        }
    }

    static class DeviceInfoViewHolder extends BaseViewHolder {

        private LinearLayout b;
        private TextView c;
        private TextView d;
        private ImageView e;

        public DeviceInfoViewHolder(View root) {
            super(root);

            b = root.findViewById(R.id.vAll);
            c = root.findViewById(R.id.vDeviceName);
            d = root.findViewById(R.id.vInfo);
            e = root.findViewById(R.id.vRefresh);
        }
    }


    static class DeviceNewViewHolder extends BaseViewHolder {

        private LinearLayout b;
        private TextView c;
        private TextView d;
        private TextView e;
        private TextView f;
        private ImageView g;
        // Play Alarm
        private LinearLayout h;
        private ImageView i;
        private LinearLayout j;
        private ImageView k;
        private TextView l;
        private ImageView m;
        private ImageView n;

        public DeviceNewViewHolder(View root) {
            super(root);

            b = root.findViewById(R.id.vAll);
            c = root.findViewById(R.id.vDeviceName);
            d = root.findViewById(R.id.vRestoreLocation);
            e = root.findViewById(R.id.vTotalAlarm);
            f = root.findViewById(R.id.vLastAlarmTime);
            g = root.findViewById(R.id.vRefresh);
            h = root.findViewById(R.id.vPlay);
            i = root.findViewById(R.id.vRestoreIcon);
            j = root.findViewById(R.id.vLayoutAbove);
            k = root.findViewById(R.id.vArrow);
            l = root.findViewById(R.id.vIsRefresh);
            m = root.findViewById(R.id.vCameraThumbnail);
            n = root.findViewById(R.id.vDelete);
        }
    }

    public static class ExpandableItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity,
            BaseViewHolder> {

        /**
         * listener receives row clicks. isToday is worked out once, from the calendar passed at
         * construction.
         */
        AlarmItemListener listener;
        Calendar calendar;
        boolean isToday = false;

        public ExpandableItemAdapter(List<MultiItemEntity> data, AlarmItemListener listener, Calendar calendar) {
            super(data);
            this.listener = listener;
            this.calendar = calendar;
            isToday = CalendarHelper.isSameDay(calendar, Calendar.getInstance());
        }

        final int indexOfItem(MultiItemEntity item) {
            int i = -1;
            // Returns -1 for a null item, an empty list, or an item not in the adapter data.
            if (item != null && mData != null && !mData.isEmpty()) {
                i = mData.indexOf(item);
            }
            return i;
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder baseViewHolder = null;

            // View types 1 and 3 share the no-new layout but are bound by different methods; 2 is
            // a device with files, 10 a slot, 20 a file. Any other type falls back to the base
            // adapter.
            switch (viewType) {
                case 1:
                    baseViewHolder = new DeviceNoNewViewHolder(
                            LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.layout_item_alarm_device_no_new, parent, false));
                    break;
                case 2:
                    baseViewHolder = new DeviceNewViewHolder(
                            LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.layout_item_alarm_device_new, parent, false));
                    break;
                case 3:
                    baseViewHolder = new DeviceNoNewViewHolder(
                            LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.layout_item_alarm_device_no_new, parent, false));

                    break;
                case 10:
                    baseViewHolder = new DeviceTimeViewHolder(
                            LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.layout_item_alarm_time, parent, false));
                    break;
                case 20:
                    baseViewHolder = new DeviceAlarmViewHolder(
                            LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.layout_item_alarm_content, parent, false));
                    break;
            }
            return baseViewHolder == null ? super.onCreateDefViewHolder(parent, viewType) : baseViewHolder;
        }

        @Override
        protected void convert(BaseViewHolder holder, MultiItemEntity item) {
            holder.getItemViewType();
            if (item instanceof DeviceItem) {
                DeviceItem deviceItem = (DeviceItem) item;
                new StringBuilder().append(deviceItem.getDevice().getDevInfo().getmUuid()).append(", ")
                        .append(deviceItem.getDevice().getDevInfo().getmCameraId());
            }
            // The holder's view type selects the binder; the casts rely on the type-to-holder
            // mapping in onCreateDefViewHolder.
            switch (holder.getItemViewType()) {
                case 1:
                    convertNoNewWithStorage((DeviceNoNewViewHolder) holder, (DeviceItem) item);
                    break;
                case 2:
                    convertNew((DeviceNewViewHolder) holder, (DeviceItem) item);
                    break;
                case 3:
                    convertNoNew((DeviceNoNewViewHolder) holder, (DeviceItem) item);
                    break;
                case 10:
                    convertTime((DeviceTimeViewHolder) holder, (DeviceTimeItem) item);
                    break;
                case 20:
                    convertAlarm((DeviceAlarmViewHolder) holder, (AlarmFileItem) item);
                    break;
                default:
                    break;
            }
        }

        /**
         * Binds a type 3 row. The storage icon and label are hidden. The text reads please wait
         * while refreshing, a search failure when online, or offline, in which case the refresh
         * button is hidden too.
         */
        private void convertNoNew(DeviceNoNewViewHolder holder, final DeviceItem item) {
            holder.e.setVisibility(View.VISIBLE);
            holder.f.setVisibility(View.INVISIBLE);
            holder.d.setVisibility(View.INVISIBLE);

            holder.c.setText(item.getDevice().getDevInfo().getmName());

            if (item.isRefreshing()) {
                // 正在刷新
                holder.g.setText(R.string.please_wait);
            } else {
                if (item.getDevice().isOnline()) {
                    holder.g.setText(R.string.search_alarm_fail);
                } else {
                    holder.g.setText(R.string.equipment_offline);
                    holder.e.setVisibility(View.INVISIBLE);

                }
            }
            holder.e.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    listener.onRefreshClick(item);
                }
            });

        }

        /**
         * Binds a type 1 row. Location 3 shows the mixed icon with "TF/cloud". Other locations
         * show the SD icon and label only when autoExpand is set, and hide them otherwise.
         */
        private void convertNoNewWithStorage(DeviceNoNewViewHolder holder, final DeviceItem item) {
            Resources resources = AppContextHolder.getInstance().getTopActivity().getResources();
            holder.c.setText(item.getDevice().getDevInfo().getmName());


            final int filterType = item.getFilterType();
            holder.e.setVisibility(View.VISIBLE);
            holder.f.setVisibility(View.VISIBLE);
            holder.d.setVisibility(View.VISIBLE);
            if (filterType == 2) {
                Logger.debug(BaseQuickAdapter.TAG, item.device.getDevInfo().getmCameraId() + ":" + item.isAutoExpand());
                if (item.isAutoExpand()) {
                    holder.f.setImageResource(R.drawable.sd_icon);
                    holder.d.setText(R.string.dev_record_storagelocation_tf);
                } else {
                    holder.f.setImageResource(R.drawable.sd_icon);
                    holder.d.setText(R.string.dev_record_storagelocation_tf);
                    holder.f.setVisibility(View.INVISIBLE);
                    holder.d.setVisibility(View.INVISIBLE);
                }
            } else if (filterType == 1) {
                // tf card
                Logger.debug(BaseQuickAdapter.TAG, item.device.getDevInfo().getmCameraId() + ":" + item.isAutoExpand());
                if (item.isAutoExpand()) {
                    holder.f.setImageResource(R.drawable.sd_icon);
                    holder.d.setText(R.string.dev_record_storagelocation_tf);
                } else {
                    holder.f.setImageResource(R.drawable.sd_icon);
                    holder.d.setText(R.string.dev_record_storagelocation_tf);
                    holder.f.setVisibility(View.INVISIBLE);
                    holder.d.setVisibility(View.INVISIBLE);
                }
            } else if (filterType == 3) {
                // tf card and cloud
                holder.f.setImageResource(R.drawable.mix_icon);
                StringBuilder mixStr = new StringBuilder();
                mixStr.append(resources.getString(R.string.dev_record_storagelocation_tf));
                mixStr.append("/");
                mixStr.append(resources.getString(R.string
                        .dev_record_storagelocation_cloud));
                holder.d.setText(mixStr.toString());
            } else {
                Logger.debug(BaseQuickAdapter.TAG, item.device.getDevInfo().getmCameraId() + ":" + item.isAutoExpand());
                if (item.isAutoExpand()) {
                    holder.f.setImageResource(R.drawable.sd_icon);
                    holder.d.setText(R.string.dev_record_storagelocation_tf);
                } else {
                    holder.f.setImageResource(R.drawable.sd_icon);
                    holder.d.setText(R.string.dev_record_storagelocation_tf);
                    holder.f.setVisibility(View.INVISIBLE);
                    holder.d.setVisibility(View.INVISIBLE);
                }
            }
            if (item.isRefreshing()) {
                // 正在刷新
                holder.g.setText(R.string.please_wait);
            } else {
                item.getDevice().getDevInfo().getmUuid();
                boolean notNew = item.isAutoExpand();
                if (item.getDevice().isOnline()) {
                    // The buy-cloud tip replaces the no-alarm text only when the device is online,
                    // the fetch reported cloud support, the location is 0 or 1, today is shown and
                    // autoExpand is off.
                    if (item.cloudHint && (filterType == 1 || filterType == 0) && isToday && !notNew) {
                        holder.g.setText(R.string.tip_no_store_go_buy_cloud);
                    } else {
                        holder.g.setText(R.string.no_alarm);
                    }
                } else {
                    holder.g.setText(R.string.equipment_offline);
                    holder.e.setVisibility(View.INVISIBLE);
                    holder.f.setVisibility(View.INVISIBLE);
                    holder.d.setVisibility(View.INVISIBLE);
                }
            }
            // The purchase button shows only for a cloud hint that was not dismissed, on an online
            // device.
            if (!item.cloudHint || item.isHintDismissed() || !item.getDevice().isOnline()) {
                holder.h.setVisibility(View.GONE);
            } else {
                holder.h.setVisibility(View.VISIBLE);
            }

            holder.h.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    listener.onPurchaseClick(item);
                }
            });
            holder.e.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    listener.onRefreshClick(item);
                }
            });

        }

        /**
         * Binds a type 2 row: thumbnail, name, refreshing note, expand arrow, storage location,
         * file count and last alarm time, plus click handlers.
         */
        private void convertNew(DeviceNewViewHolder holder, final DeviceItem item) {
            if (item == null) return;
            Resources resources = AppContextHolder.getInstance().getTopActivity().getResources();
            MdXmDevice device = item.getDevice();
            /*
             * Thumbnail
             */
            try {
                Drawable welcomeImg = resources.getDrawable(R.drawable.camera_online_default);
                welcomeImg.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getTopActivity(),
                        R.color.color_primary), PorterDuff.Mode.SRC_IN);
                // The device's image file is loaded with a tinted default as placeholder. The
                // transform crops the bitmap and recycles the source, whose pixels are then no
                // longer usable.
                ImageLoader.with(mContext).load(new File(device.getmImgPath())).placeholder(welcomeImg).transform(new ImageTransform() {
                    @Override
                    public String key() {
                        return "";
                    }

                    @Override
                    public Bitmap transform(Bitmap src) {
                        Bitmap bmp = BitmapUtil.crop(src);
                        src.recycle();
                        return bmp;
                    }

                }).into(holder.m);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.c.setText(device.getDevInfo().getmName());

            if (item.isRefreshing()) {
                holder.l.setText(R.string.refreshing);
            } else {
                holder.l.setText("");
            }
            if (item.isExpanded()) {
                holder.k.setImageResource(R.drawable.alarm_down);
            } else {
                holder.k.setImageResource(R.drawable.alarm_next);
            }
            // Location 2 shows the cloud icon, 3 the mixed icon with "TF/cloud". Any other value
            // shows the SD icon and label only when autoExpand is set.
            final int filterType = item.getFilterType();
            holder.i.setVisibility(View.VISIBLE);
            holder.d.setVisibility(View.VISIBLE);
            if (filterType == 2) {
                holder.i.setImageResource(R.drawable.cloud_icon);
                holder.d.setText(R.string.dev_record_storagelocation_cloud);
                item.getDevice().getDevInfo().getmUuid();
            } else if (filterType == 1) {
                Logger.debug(BaseQuickAdapter.TAG, item.device.getDevInfo().getmCameraId() + ":" + item.isAutoExpand());
                if (item.isAutoExpand()) {
                    holder.i.setImageResource(R.drawable.sd_icon);
                    holder.d.setText(R.string.dev_record_storagelocation_tf);
                } else {
                    holder.i.setImageResource(R.drawable.sd_icon);
                    holder.d.setText(R.string.dev_record_storagelocation_tf);
                    holder.i.setVisibility(View.INVISIBLE);
                    holder.d.setVisibility(View.INVISIBLE);
                }
            } else if (filterType == 3) {
                holder.i.setImageResource(R.drawable.mix_icon);
                StringBuilder mixStr = new StringBuilder();
                mixStr.append(resources.getString(R.string.dev_record_storagelocation_tf));
                mixStr.append("/");
                mixStr.append(resources.getString(R.string
                        .dev_record_storagelocation_cloud));
                holder.d.setText(mixStr.toString());
            } else if (filterType == 0) {
                Logger.debug(BaseQuickAdapter.TAG, item.device.getDevInfo().getmCameraId() + ":" + item.isAutoExpand());
                if (item.isAutoExpand()) {

                    holder.i.setImageResource(R.drawable.sd_icon);
                    holder.d.setText(R.string.dev_record_storagelocation_tf);
                } else {
                    holder.i.setImageResource(R.drawable.sd_icon);
                    holder.d.setText(R.string.dev_record_storagelocation_tf);
                    holder.i.setVisibility(View.INVISIBLE);
                    holder.d.setVisibility(View.INVISIBLE);
                }
            } else {
                Logger.debug(BaseQuickAdapter.TAG, item.device.getDevInfo().getmCameraId() + ":" + item.isAutoExpand());
                if (item.isAutoExpand()) {
                    holder.i.setImageResource(R.drawable.sd_icon);
                    holder.d.setText(R.string.dev_record_storagelocation_tf);
                } else {
                    holder.i.setImageResource(R.drawable.sd_icon);
                    holder.d.setText(R.string.dev_record_storagelocation_tf);
                    holder.i.setVisibility(View.INVISIBLE);
                    holder.d.setVisibility(View.INVISIBLE);
                }
            }
            if (filterType == 2) {
                // cloud
                holder.n.setVisibility(View.GONE);
            } else if (filterType == 1) {
                // tf card
                holder.n.setVisibility(View.GONE);
            } else if (filterType == 0) {
                holder.n.setVisibility(View.GONE);
            } else {
                holder.n.setVisibility(View.GONE);
            }


            int count = item.getCount();
            holder.e.setText("" + count);
            String time = "";
            long lastTime = item.getLastTime();
            // A lastTime of 0 means no matching file, and the time label is left blank.
            if (lastTime > 0L) {
                time = TimeFormatUtil.formatTime(lastTime);
            }
            holder.f.setText(time);

            // The header area toggles this device's expansion, the refresh icon re-fetches, the
            // play area plays the newest alarm, and the delete icon enters delete mode.
            holder.j.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = indexOfItem(item);
                    boolean expanded = item.isExpanded();
                    if (expanded) {
                        collapse(pos);
                    } else {
                        expand(pos);
                    }
                }
            });

            holder.g.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    listener.onRefreshClick(item);
                }
            });
            holder.h.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeviceClick(item);
                }
            });
            holder.n.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLongClick(item);
                }
            });

        }


        /**
         * TimeItem
         */
        private void convertTime(DeviceTimeViewHolder holder, final DeviceTimeItem item) {
            // Binds a slot row: arrow, time labels and file count.
            boolean isOpen = item.isExpanded();
            if (isOpen) {
                holder.f.setImageResource(R.drawable.alarm_down);
            } else {
                holder.f.setImageResource(R.drawable.alarm_next);
            }

            holder.c.setText(item.getStartTime());
            holder.d.setText(item.getEndTime());
            String itemCount = "";
            if (item.getSubItems() != null) {
                itemCount = String.valueOf(item.getSubItems().size());
            }
            holder.e.setText("" + itemCount);
            // In delete mode the icon becomes a checkbox reflecting hasChecked; otherwise it is
            // the clock icon tinted grey.
            if (item.isSelected()) {
                holder.g.clearColorFilter();
                if (item.hasChecked()) {
                    holder.g.setImageResource(R.drawable.checked);
                } else {
                    holder.g.setImageResource(R.drawable.nocheck);
                }

            } else {
                holder.g.setImageResource(R.drawable.icon_time);
                holder.g.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getTopActivity(), R.color
                        .color_primary_grey));
            }
            holder.h.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Only in delete mode: any checked file means uncheck all, otherwise check
                    // all, then the whole list is redrawn so file checkboxes follow.
                    if (item.isSelected()) {
                        if (item.hasChecked()) {
                            item.uncheckAll();
                        } else {
                            item.checkAll();
                        }
                        notifyDataSetChanged();
                    }

                }
            });

            holder.b.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    int pos = indexOfItem(item);
                    boolean expanded = item.isExpanded();
                    if (expanded) {
                        collapse(pos);
                    } else {
                        expand(pos);
                    }
                }
            });

        }

        private void convertAlarm(DeviceAlarmViewHolder holder, final AlarmFileItem item) {
            final XmIndexAlarmFile alarm = item.getFile();
            // Type
            try {
                // A type with no description (-1), or any exception, falls back to the normal
                // alarm label.
                int alarmNameId = XmIndexAlarmFile.getAlarmTypeDescribe(alarm.getAlarmTypeWithDb());
                if (alarmNameId == -1) {
                    holder.d.setText(R.string.alarm_type_normal);
                } else {
                    holder.d.setText(alarmNameId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.d.setText(R.string.alarm_type_normal);
            }


            // StartTime
            long startTime = alarm.getCorrectStartTime();
            holder.f.setText(TimeFormatUtil.formatTime(startTime));

            try {
                /*
                 * Thumbnail
                 */
                Activity activity = AppContextHolder.getInstance().getTopActivity();

                Drawable welcomeImg = ContextCompat.getDrawable(activity, R.drawable.alarm_default);
                welcomeImg.setColorFilter(ContextCompat.getColor(activity, R.color.color_primary), PorterDuff.Mode.SRC_IN);

                String fileDir = StoragePaths.getAlarmPicPath(SdkRegistry.getInstance().xmGetCurAccount().getmUserId(), alarm.getCameraId());
                String fileName = startTime + ".jpg";
                String photoPath = fileDir + File.separator + fileName;
                boolean isAlarmImgExist = CacheUtil.isFileExist(photoPath);
                Logger.debug(BaseQuickAdapter.TAG, "FileUtils.isFileExist:" + isAlarmImgExist);
                ImageLoader.with(mContext).load(new File(photoPath)).placeholder(welcomeImg).into(holder.g);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (item.isDeleteMode()) {
                holder.c.clearColorFilter();
                if (item.isChecked()) {
                    holder.c.setImageResource(R.drawable.checked);
                } else {
                    holder.c.setImageResource(R.drawable.nocheck);
                }
            } else {
                holder.c.setImageResource(R.drawable.human_motion_iron);
                holder.c.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getTopActivity(), R.color
                        .color_primary_grey));
            }
            // Only indexType 1 shows the cloud icon; every other type shows the SD icon.
            int type = item.getFile().getIndexType();
            if (type == 0) {
                // local
                holder.e.setImageResource(R.drawable.sd_icon);
            } else if (type == 1) {
                // cloud
                holder.e.setImageResource(R.drawable.cloud_icon);
            } else if (type == 3) {
                holder.e.setImageResource(R.drawable.sd_icon);
            } else {
                holder.e.setImageResource(R.drawable.sd_icon);
            }
            holder.b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean deleteMode = item.isDeleteMode();
                    if (deleteMode) {
                        // Toggling a file also redraws its parent slot row, whose checkbox depends
                        // on hasChecked.
                        item.toggleChecked();
                        notifyItemChanged(getParentPosition(item));
                        notifyItemChanged(indexOfItem(item));
                    } else {
                        listener.onFileClick(item);
                    }
                }
            });


        }

    }

    public static class TimeSlotUtil {
        /**
         * Static, so every instance shares one slot table; init must be called for the shown day
         * before setFiles groups files. slotCount is the highest slot index, 11.
         */
        static int slotCount;
        static Map<Integer, Long> slotAlarmBeginTime = new ConcurrentHashMap<>();

        public static int getLastSlot() {
            return slotCount;
        }

        public static long getSlotEnd(int currentSlot) {
            // A slot spans 7,200,000 ms, two hours.
            return getSlotBegin(currentSlot) + 7200000L;
        }

        public static long getSlotBegin(int currentSlot) {
            try {
                // A missing slot gives null; unboxing it throws and the catch returns 0.
                return slotAlarmBeginTime.get(currentSlot);
            } catch (Exception e) {
                return 0L;
            }
        }

        // 将一天分成两小时一段的时段
        public static void init(Calendar calendar) {
            // Twelve slots, 0 to 11, start at local midnight plus 2 h times the index; slot 5, for
            // example, starts at midnight plus 36,000,000 ms, 10:00.
            Calendar dayStartCD = CalendarHelper.getDayStart(calendar);
            long dayStartTime = dayStartCD.getTimeInMillis();
            slotCount = 11;
            for (int i = 0; i <= slotCount; i++) {
                long slotBeginTime = dayStartTime + 2 * 60 * 60 * 1000 * i;
                slotAlarmBeginTime.put(i, slotBeginTime);
            }
        }
    }

    private void syncDevices() {
        // Does nothing until a list exists; rows built later already come from the controller's
        // current devices.
        if (alarmDataList != null) {
            DeviceController devController = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
            this.deviceController = devController;
            List<MdXmDevice> currentDevList = null;
            if (devController != null) {
                currentDevList = devController.getAllDevices();
            }
            if (currentDevList != null) {
                //查看已经删除的设备
                ArrayList<OperationResult> fakeStates = new ArrayList<>();
                for (int i = 0; i < alarmDataList.items.size(); i++) {
                    Logger.debug("updateAlarmDataItems", "updateAlarmDataItems:" + alarmDataList.items.get(i).device.getDevInfo().getmUuid());
                    int deleteCameraId = alarmDataList.items.get(i).device.getDevInfo().getmCameraId();
                    boolean exist = false;
                    for (int j = 0; j < currentDevList.size(); j++) {
                        int newCameraId = alarmDataList.items.get(i).getDevice().getDevInfo().getmCameraId();
                        if (newCameraId == currentDevList.get(j).getDevInfo().getmCameraId()) {
                            exist = true;
                        }
                    }
                    if (!exist) {
                        Logger.debug("updateAlarmDataItems", "updateAlarmDataItems delete:" + alarmDataList.items.get(i).device.getDevInfo().getmUuid());
                        fakeStates.add(new OperationResult(1, deleteCameraId));
                    }
                }
                for (OperationResult observerArg : fakeStates) {
                    deviceObserver.update(new Observable(), observerArg);
                }
            }
        }

    }

    public static class AlarmDataList {
        /**
         * items keeps the display order and byId looks rows up by camera id; add and remove keep
         * both in step. A duplicate camera id overwrites byId but stays twice in items.
         */
        SparseArray<DeviceItem> byId;
        List<DeviceItem> items;

        public AlarmDataList(List<DeviceItem> list) {
            // A null list becomes an empty one, so items and byId are never null after
            // construction and add can use byId directly.
            items = list;
            if (list == null) {
                items = new ArrayList<>();
            }
            buildIndex();

        }

        private void buildIndex() {
            if (items != null) {
                if (byId == null) {
                    byId = new SparseArray<>();
                }
                for (DeviceItem item : items) {
                    byId.put(item.getCameraId(), item);
                }
            }
        }

        public void add(DeviceItem deviceItem) {
            items.add(deviceItem);
            byId.put(deviceItem.getCameraId(), deviceItem);
        }

        public DeviceItem get(int cameraId) {
            return byId == null ? null : byId.get(cameraId);
        }

        public void remove(int cameraId) {
            // An unknown camera id is ignored.
            DeviceItem item = byId.get(cameraId);
            if (item == null) return;
            byId.remove(cameraId);
            items.remove(item);
        }

        /**
         * Sorts the devices, and the adapter's rows the same way: a device's row moves with the
         * rows expanded under it, which follow it up to the next device's row.
         */
        public void sort(List<MultiItemEntity> rows) {
            if (items == null || items.isEmpty()) {
                return;
            }
            // Rows of state 2 come first, then state 1, then the rest; within the same state the
            // newer lastTime comes first. Example: A(2, 500), B(1), C(2, 900) and D(3) sort to C,
            // A, B, D.
            final Comparator<MultiItemEntity> byState = new Comparator<MultiItemEntity>() {
                @Override
                public int compare(MultiItemEntity o1, MultiItemEntity o2) {
                    DeviceItem left = (DeviceItem) o1;
                    DeviceItem right = (DeviceItem) o2;
                    int leftState = left.getState();
                    int rightState = right.getState();
                    if (leftState == rightState) {
                        long ks = left.getLastTime();
                        return Long.compare(right.getLastTime(), ks);
                    }
                    // 有报警在前，其次无报警
                    if (leftState == 2) {
                        return -1;
                    }
                    if (rightState == 2) {
                        return 1;
                    }
                    if (leftState == 1) {
                        return -1;
                    }
                    if (rightState == 1) {
                        return 1;
                    }
                    return 0;
                }
            };
            Collections.sort(items, byState);
            List<List<MultiItemEntity>> blocks = new ArrayList<>();
            // The first row must be a DeviceItem, or blocks is empty when the first child row is
            // appended and get(-1) throws.
            for (MultiItemEntity row : rows) {
                if (row instanceof DeviceItem) {
                    blocks.add(new ArrayList<MultiItemEntity>());
                }
                blocks.get(blocks.size() - 1).add(row);
            }
            // Collections.sort is stable, so blocks that compare equal keep their previous order.
            Collections.sort(blocks, new Comparator<List<MultiItemEntity>>() {
                @Override
                public int compare(List<MultiItemEntity> o1, List<MultiItemEntity> o2) {
                    return byState.compare(o1.get(0), o2.get(0));
                }
            });
            rows.clear();
            for (List<MultiItemEntity> block : blocks) {
                rows.addAll(block);
            }
        }
    }

    private final static String TAG_ALARM_RESULT = "IOnBizAlarmResult";
}
