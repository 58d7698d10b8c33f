/*
 * Shows a filtered list of alarm recordings for the user's own devices on one selected day, and
 * deletes cloud alarms. Devices come from the registered DeviceManager, minus shared and IoT
 * devices, and in view mode 1 minus every device but one. alarmsByCamera, devicesById and
 * cameraAlarmCounts feed an AlarmAdapter that is rebuilt on each filter or mode change. Tapping a
 * row either toggles its selection or searches remote recordings and opens V2DevicePlayActivity.
 * Deleting edits each camera's cloud index file, then walks pendingCameraIds on a background
 * HandlerThread, requesting a credential and uploading the index per camera, and finally reloads
 * the list.
 */
package com.pelrelio.activity.main;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.broadcast.LifecycleEventObserverBase;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmIndexAlarmFile;
import com.pelrelio.myutil.AlarmFileUtil;
import com.pelrelio.myutil.AlarmTimeUtil;
import com.pelrelio.myutil.AppContext;
import com.pelrelio.myutil.CloudIndexUtil;
import com.pelrelio.myutil.FileUtil;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.calendarview.CustomCalendarView;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.pullSwipeMenuListview.PullToRefreshSwipeMenuListView;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmRemoteFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import collection.MapUtil;
import database.AlarmDaoFactory;
import datetime.CalendarUtil;
import datetime.TimeUtil;
import event.ActionEvent;
import event.AlarmDeleteEvent;
import event.AlarmEvent;
import bus.EventSubscriber;
import bus.EventBus;
import handler.MessageHandlerUtil;
import handler.WeakRefHandler;
import app.puwell.util.log.LogUtil;
import permission.AlarmEventListener;
import permission.DeviceConnector;
import service.DeviceManager;
import app.device.MonitorRegistry;
import storage.PathUtil;
import swipemenu.SwipeMenu;
import swipemenu.SwipeMenuCreator;
import swipemenu.SwipeMenuItem;
import threadpool.ThreadPoolUtil;
import util.ToastUtil;

@Deprecated
public class V2AlarmFragmentLutec extends BaseFragment implements AlarmListener, AlarmEventListener {
    private PullToRefreshSwipeMenuListView alarmListView;
    private TextView emptyMsgText;
    private RelativeLayout addLayout;
    private TextView editButton;
    private View deleteLayout;
    private View selectAllView;
    private View deleteView;
    private View titleBar;
    private TextView titleText;
    private View filterHead;
    private View deviceFilterView;
    private AutoFitTextView deviceNameText;
    private ImageView deviceIcon;
    private View actFilterView;
    private TextView actText;
    private ImageView actIcon;
    private View dateFilterView;
    private TextView dateText;
    private ImageView dateIcon;
    private View anchorView;

    private View onlyDateFilterHead;
    private View anchorDateView;
    private View onlyDateView;
    private TextView onlyDateText;
    private View lastDateView;
    private View nextDateView;

    private LinearLayout sharePromptLayout;

    private LinearLayout noAlarmLayout;

    /**
     * refreshAlarmList replaces this on every filter or mode change. It is package-visible so the
     * item click listener and the search tasks can reach it.
     */
    AlarmAdapter alarmAdapter;

    private DeviceManager deviceMonitor;

    /**
     * Maps camera id to device. loadDevices builds it from the filtered devices list, and in view
     * mode 1 it is used to find the single device.
     */
    private Map<Integer, MdXmDevice> devicesById;

    /**
     * Device chosen in the device filter. Null means all devices, which refreshFilteredList passes
     * on as camera id -1.
     */
    private MdXmDevice selectedDevice;

    /**
     * Runs on updateThread and throttles message 10000 so that list rebuilds happen at most once
     * per second.
     */
    ThrottledRefreshHandler updateHandler;

    HandlerThread updateThread;

    /**
     * Drives the per-camera index upload loop. Each resetAlarmIndex creates a new one, because the
     * loop's thread is stopped when the loop ends.
     */
    private Handler upIndexHandler;

    private HandlerThread upIndexThread;

    private IAlarmDao alarmDao;

    Map<Integer, Integer> cameraAlarmCounts;

    /**
     * Alarm files grouped by camera id. The same instance goes to every adapter, so
     * loadAlarmsFor(true, ...) clears what every later adapter sees. enterSelectMode refuses to
     * start while it is empty.
     */
    Map<Integer, List<XmIndexAlarmFile>> alarmsByCamera;

    /**
     * Day whose alarms are shown and whose cloud index files a deletion edits. It starts at the
     * current time and is changed by the previous and next buttons and by the calendar.
     */
    private Calendar selectedDate;

    /**
     * Alarm type codes passed to the adapter; empty means all types. The type filter replaces them
     * with two codes per choice.
     */
    private Set<Integer> selectedAlarmTypes = new HashSet<>();

    /** Handles new alarm messages by reloading the list */
    private AlarmMessageCallback alarmMessageCallback;

    private Handler safeHandler;

    private final SimpleDateFormat displayDateFormat =
            new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

    private final SimpleDateFormat fileDateFormat =
            new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    /**
     * True while the user picks rows to delete. The swipe menu is then off and the bottom delete
     * bar is shown.
     */
    private boolean selectMode = false;

    /**
     * 0 shows the full filter header. 1, read from the intent_state argument, limits the list to
     * one device, shows only the date bar, and ignores row taps outside select mode.
     */
    private int viewMode = 0;

    //alarm msg receiver
    private NewAlarmReceiver newAlarmReceiver;

    private AlarmHostCallback hostCallback;

    //alarm delete event receiver
    private DeleteActionReceiver deleteReceiver;
    /**
     * device list
     */
    private List<MdXmDevice> devices;

    private final int retryLimit = 2;

    /**
     * files selected for deletion
     */
    private List<XmIndexAlarmFile> selectedFiles;

    private int maxDurationSec = 600;

    private PwInfoDialog noResultDialog, confirmDialog;

    /**
     * Index into pendingCameraIds of the camera the index loop is working on. resetAlarmIndex sets
     * it to 0, and each finished or skipped camera adds one.
     */
    private int currentPosition = -1;

    /**
     * Handed to each new adapter through setInitialFile.
     */
    XmIndexAlarmFile initialFile;

    /**
     * Credential retries used for the current camera. queryCameraAlarms resets it and
     * CredentialCallback caps it at 2.
     */
    int sendRetryCount = 0;

    /**
     * Upload retries used for the current camera. CredentialCallback resets it and UploadCallback
     * caps it at 2.
     */
    int uploadRetryCount = 0;

    /**
     * Distinct camera ids of the files just sent for deletion, filled by deleteFromCloud. The
     * index loop visits them in list order, which follows HashMap key order rather than selection
     * order.
     */
    List<Integer> pendingCameraIds;

    private final int batchSize = 2;

    private final int pageLimit = 2;

    private final int maxItems = 2;

    private static class SafeHandler extends WeakRefHandler<V2AlarmFragmentLutec> {

        public SafeHandler(V2AlarmFragmentLutec fragment) {
            super(fragment);
        }

        @Override
        public void onHandleMessage(V2AlarmFragmentLutec fragment, Message message) {
            switch (message.what) {
            }
        }
    }

    /**
     * Subscribed in onViewCreated. On a new-alarm action it redraws the date labels and rebuilds
     * the list from the data already loaded, without a new query.
     */
    private class NewAlarmReceiver extends EventSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(AlarmEvent event) {
            if (event == null)
                return;
            if (event.getAction().equals("com.xm.NewAlarmAction")) {
                refreshDateText();
            }
        }
    }

    /**
     * Maps an adapter position back to its XmIndexAlarmFile through the adapter's item list, then
     * hands it to onAlarmItemClick.
     */
    AlarmAdapter.ItemClickListener itemClickListener
            = new AlarmAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            XmIndexAlarmFile file = (XmIndexAlarmFile) alarmAdapter.getItems().get(position);
            onAlarmItemClick(file);
        }
    };

    /**
     * Rebuilds the list when ALARM_DELETE_ACTION is posted, doing the view work through
     * refreshOnUiThread.
     */
    private class DeleteActionReceiver extends EventSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(AlarmDeleteEvent event) {
            if (event.getAction().equals("ALARM_DELETE_ACTION")) {
                refreshOnUiThread();
            }
        }
    }

    /**
     * Creates state that must exist before any view: the alarm map shared with adapters, the
     * callback installed in onViewCreated, and safeHandler.
     */
    public V2AlarmFragmentLutec() {
        alarmsByCamera = new ConcurrentHashMap<>();
        alarmMessageCallback = new AlarmMessageCallback();
        safeHandler = new SafeHandler(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks up the shared DeviceManager registered under TAG_DEV_MONITOR; loadDevices looks it
        // up again when the view is built.
        deviceMonitor = (DeviceManager) MonitorRegistry.get("TAG_DEV_MONITOR");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Dispatches the clicks of every header, filter and delete-bar view registered in
     * onViewCreated.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.v2_tv_addlayout) {
            // 编辑
            toggleSelectMode();
        } else if (id == R.id.vFilterDevice) {

            // 设备过滤
            showDeviceFilter();

        } else if (id == R.id.vFilterAct) {

            // 报警类型过滤
            showTypeFilter();

        } else if (id == R.id.vFilterDate) {

            // 日期过滤
            showDatePicker();

        } else if (id == R.id.vSelectAll) {

            // 全选
            selectAllItems();

        } else if (id == R.id.vDelete) {

            onDeleteClicked();

        } else if (id == R.id.vOnlyDate) {

            showDatePicker();

        } else if (id == R.id.vLastDate) {
            // Moves selectedDate back one day in place and reloads all devices without clearing
            // the current alarm map.
            CalendarUtil.previousDay(selectedDate);
            dateText.setText(displayDateFormat.format(selectedDate.getTime()));
            onlyDateText.setText(displayDateFormat.format(selectedDate.getTime()));
            loadAlarms(0);
        } else if (id == R.id.vNextDate) {
            Calendar root = Calendar.getInstance();
            // The next-day button does nothing while selectedDate is already today, so future days
            // cannot be reached.
            if (CalendarUtil.isSameDay(root, selectedDate)) {
                return;
            }
            CalendarUtil.nextDay(selectedDate);
            dateText.setText(displayDateFormat.format(selectedDate.getTime()));
            onlyDateText.setText(displayDateFormat.format(selectedDate.getTime()));
            loadAlarms(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Subscribes to alarm changes delivered to onAlarmChanged; onDestroy removes this
        // listener.
        activity.addAlarmListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm_lutec, container, false);
    }

    /**
     * Undoes the registrations made in onCreate and onViewCreated and stops both handler threads.
     * The unregister calls sit inside try blocks because onViewCreated may have returned before
     * creating the receivers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            EventBus.getInstance().unregister(deleteReceiver);
        }catch (Exception e){}

        try {
            EventBus.getInstance().unregister(newAlarmReceiver);
            activity.removeAlarmListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        activity.removeAlarmListener(this);

        // Both stop methods swallow exceptions, which covers an index thread that was never
        // started.
        stopIndexThread();
        stopUpdateThread();
    }

    /**
     * The fragment is subscribed only while the lifecycle observer reports it active. A new
     * capture redraws the rows in view mode 1 without rebuilding the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
        if (event.getAction().equals("com._360eyesPro.new_capture")) {
            if (viewMode != 1 || alarmAdapter == null) return;
            alarmAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Redraws so the rows show changes made while the fragment was paused. The catch covers an
        // adapter that has not been created yet.
        super.onResume();
        try {
            alarmAdapter.notifyDataSetChanged();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a current account the activity is closed and no views are bound.
        if (xmSystem.xmGetCurAccount() == null) {
            activity.finish();
            return;
        }

        bindViews(view);
        titleText.setText(R.string.alarm);

        selectedDate = Calendar.getInstance();

        // The DAO is created once per fragment instance, so a recreated view keeps the existing
        // one.
        if (alarmDao == null) {
            alarmDao = AlarmDaoFactory.create(getActivity().getApplicationContext());
        }

        // The host is told about deletions only when it implements AlarmHostCallback.
        if (getActivity() != null) {
            if (getActivity() instanceof AlarmHostCallback) {
                hostCallback = (AlarmHostCallback) getActivity();
            }
        }

        // Routes message 1001, queued by onAlarmChanged, to AlarmMessageCallback.
        setHandlerCallback(alarmMessageCallback);

        //startUpdateThread
        startUpdateThread();

        // This list must exist before any click or swipe handler adds to it.
        selectedFiles = new ArrayList<>();

        //viewMode
        try {
            // Must run before loadDevices and updateFilterVisibility, which both branch on
            // viewMode. A missing argument fails the cast, and the empty catch leaves mode 0.
            viewMode = (int) getArguments().get("intent_state");
        } catch (Exception e) {

        }

        loadDevices();

        //view mode--> layout
        updateFilterVisibility();

        if (cameraAlarmCounts == null) {
            cameraAlarmCounts = new ConcurrentHashMap<>();
        }

        // These two receivers stay registered until onDestroy. The fragment's own subscription
        // lasts only while it is active.
        registerDeleteReceiver();
        newAlarmReceiver = new NewAlarmReceiver();
        EventBus.getInstance().register(newAlarmReceiver);

        // The list shows noAlarmLayout whenever its adapter is empty.
        alarmListView.setEmptyView(noAlarmLayout);

        deviceFilterView.setOnClickListener(this);
        actFilterView.setOnClickListener(this);
        dateFilterView.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        onlyDateView.setOnClickListener(this);
        lastDateView.setOnClickListener(this);
        nextDateView.setOnClickListener(this);

        alarmListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                if (selectMode) {
                } else {
                    if (devices == null) {
                        return;
                    }
                    // A swipe delete acts on exactly the swiped row: the selection is replaced by
                    // that one file before the usual confirm-and-delete path.
                    selectedFiles.clear();
                    XmIndexAlarmFile file = (XmIndexAlarmFile) alarmAdapter.getItems().get(position);
                    selectedFiles.add(file);
                    onDeleteClicked();
                }
            }
        });
        //fragment viewMode->date
        if (viewMode == 0) {
            // Each mode writes only the date label of the header it shows.
            dateText.setText(displayDateFormat.format(selectedDate.getTime()));
        } else if (viewMode == 1) {
            onlyDateText.setText(displayDateFormat.format(selectedDate.getTime()));
        }

        // Ties the fragment's own EventBus subscription, used by onMessageEvent(ActionEvent), to
        // the lifecycle's active state.
        getLifecycle().addObserver(new LifecycleEventObserverBase() {
            @Override
            public void onActive() {
                super.onActive();
                EventBus.getInstance().register(com.pelrelio.activity.main.V2AlarmFragmentLutec.this);
            }

            @Override
            public void onInactive() {
                EventBus.getInstance().unregister(com.pelrelio.activity.main.V2AlarmFragmentLutec.this);
                super.onInactive();
            }
        });
    }

    @Override
    protected void onLazyLoad() {
        // Loading waits for this lazy hook and goes ahead only when loadDevices found at least one
        // device.
        reloadIfDevicesLoaded();
    }

    @Override
    public void onPermissionResult(boolean isAllGranted, int requestCode) {
        // 109 is the storage permission request made by loadAlarmsFor and confirmDelete; a refusal
        // posts message 101 to safeHandler.
        if (requestCode == 109) {
            if (isAllGranted) {

            } else {
                safeHandler.sendEmptyMessage(101);
            }
        }
    }

    private void reloadIfDevicesLoaded(){
        if (devices == null || devices.isEmpty()) {
            return;
        }
        loadAlarms(0);
    }

    // Looks up the recordings around a database alarm before opening playback
    private void searchRemoteRecords(XmIndexAlarmFile showAlarmDialog) {
        DeviceManager monitor = (DeviceManager) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (monitor == null)
            return;
        MdXmDevice device = monitor.getDevice(showAlarmDialog.getCameraId());
        if (device == null)
            return;
        DbXmAlarm dbAlarm = showAlarmDialog.getDbAlarm();
        if (dbAlarm != null) {
            Calendar calendar = Calendar.getInstance();

            // Local offset from UTC in milliseconds, counting both standard time and daylight
            // saving; for example, UTC+8 without DST gives 28,800,000.
            int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);

            // Database alarm times are in seconds. Both ends become milliseconds, are shifted by
            // the offset and widened by 20 seconds each way. Example with offset 0: begin 1,000 s
            // and end 1,060 s search from 980,000 to 1,080,000 ms.
            long start = dbAlarm.getBeginTime() * 1000L;
            long end = dbAlarm.getEndTime() * 1000L - offset;
            Time startTime = new Time();
            startTime.set(start - offset-20000L);
            Time endTime = new Time();
            endTime.set(end+20000);

            // The loading indicator stays up until a RemoteFileCallback task dismisses it.
            activity.showLoading();
            xmSystem.xmGetRemoteDeviceListFromNet(dbAlarm.getCameraId(),
                    startTime, endTime,
                    new RemoteFileCallback(this,showAlarmDialog));
        }else {
            // Rows without a database alarm open playback directly with their own times.
            openPlayback(showAlarmDialog);
        }
    }

    /**
     * Builds the playback intent for one alarm row. It does nothing when there is no device
     * monitor, or no device for the row's camera id.
     */
    final void openPlayback(XmIndexAlarmFile showAlarmDialog) {
        DeviceManager monitor = (DeviceManager) MonitorRegistry.get("TAG_DEV_MONITOR");

        if (monitor == null)
            return;

        int deviceId = showAlarmDialog.getCameraId();

        MdXmDevice device = monitor.getDevice(deviceId);

        if (device == null)
            return;

        Intent intent = new Intent(getContext(), V2DevicePlayActivity.class);
        intent.putExtra("ID", deviceId);
        intent.putExtra("DEVINFORMATION", device);
        List<XmRemoteFile> files = showAlarmDialog.getRemoteFiles();
        // Without a searched recording list, the row itself, converted by toRemoteFile, is the
        // only file passed.
        if (files == null) {
            files = new ArrayList<>();
            files.add(showAlarmDialog.toRemoteFile());
        }

        intent.putParcelableArrayListExtra("ListRemoteFile", (ArrayList) files);
        long start;
        long end;
        // Rows use two time encodings: index rows are converted with indexTimeToMillis, rows
        // backed by a database alarm with dbTimeToMillis.
        if (showAlarmDialog.getDbAlarm() == null) {
            start = TimeUtil.indexTimeToMillis(showAlarmDialog.getStartTime());
            end = TimeUtil.indexTimeToMillis(showAlarmDialog.getEndTime());
        } else {
            start = TimeUtil.dbTimeToMillis(showAlarmDialog.getStartTime());
            end = TimeUtil.dbTimeToMillis(showAlarmDialog.getEndTime());
        }

        intent.putExtra("RemoteBeginTime", start);
        intent.putExtra("RemoteEndTime", end);
        intent.putExtra("NeedPlayBack", true);
        // Index type 1 asks the player for cloud playback.
        intent.putExtra("NeedPlayCloud", showAlarmDialog.getIndexType() == 1);

        intent.putExtra("from_alarm", true);
        intent.putExtra("alarm_item",showAlarmDialog);
        // Maps index type to alarm_type: 0 becomes 2, 1 stays 1, and any other value becomes 0.
        int type = showAlarmDialog.getIndexType() == 0
                ? 2 : (showAlarmDialog.getIndexType() == 1 ? 1 : 0);
        intent.putExtra("alarm_type", type);
        startActivity(intent);

        activity.playOpenAnimation();
    }

    /**
     * Opens the device's player with only its id, as the confirm button of the no-record dialog
     * does.
     */
    private void openLivePlayback(final int deviceId) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), V2DevicePlayActivity.class);
                intent.putExtra("ID", deviceId);
                startActivity(intent);
                activity.playOpenAnimation();
            }
        });
    }

    private void loadDevices() {
        deviceMonitor = (DeviceManager) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (deviceMonitor != null) {
            devices = deviceMonitor.getDevices();
        }

        if (devices == null) {
            devices = new ArrayList<>();
        }

        // Runs backwards so that remove(i) does not shift indices still to be visited. Shared and
        // IoT devices are dropped, and in view mode 1 so is every device but
        // intent_filter_device_id.
        for (int i = devices.size() - 1; i >= 0; i--) {
            MdXmDevice device = devices.get(i);
            if (device.getDevInfo().isShared()) {
                devices.remove(i);
                continue;
            }
            if (device.getDevInfo().isIotDevice()) {
                devices.remove(i);
                continue;
            }
            if(viewMode == 1){
                int id = (int) getArguments().get("intent_filter_device_id");
                if(id != device.getDevInfo().getmCameraId()){
                    devices.remove(i);
                }
            }

        }

        if (devices != null) {
            devicesById = new HashMap<>();
            for (MdXmDevice device : devices) {
                devicesById.put(device.getDevInfo().getmCameraId(), device);
            }
        }
        // In view mode 1 the filter device is preselected from devicesById; any failure reading
        // the argument leaves no device selected.
        if (viewMode == 1) {
            try {
                int selectedId = (int) getArguments().get("intent_filter_device_id");

                selectedDevice = devicesById.get(selectedId);
                if (selectedDevice != null && selectedDevice.getDevInfo().isShared()) {
                    sharePromptLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                selectedDevice = null;
            }
        }
    }

    /**
     * Mode 1 replaces the title bar and full filter header with the date-only header and its
     * previous and next buttons.
     */
    private void updateFilterVisibility() {
        if (viewMode == 1) {
            titleBar.setVisibility(View.GONE);
            filterHead.setVisibility(View.GONE);
            onlyDateFilterHead.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            filterHead.setVisibility(View.VISIBLE);
            onlyDateFilterHead.setVisibility(View.GONE);
        }
    }

    private void bindViews(View view) {
        noAlarmLayout = view.findViewById(R.id.lay_alarm_none);

        addLayout = (RelativeLayout) view.findViewById(R.id.v2_tv_addlayout);
        editButton = (TextView) view.findViewById(R.id.tvEdit);
        deleteLayout = view.findViewById(R.id.vDeleteLayout);
        selectAllView = view.findViewById(R.id.vSelectAll);
        deleteView = view.findViewById(R.id.vDelete);
        titleBar = view.findViewById(R.id.vTitle);
        titleText = (TextView) view.findViewById(R.id.v2_tv_title);
        filterHead = view.findViewById(R.id.vFilterHead);
        deviceFilterView = view.findViewById(R.id.vFilterDevice);
        deviceNameText = view.findViewById(R.id.vDeviceName);
        deviceIcon = view.findViewById(R.id.ivDevice);
        actFilterView = view.findViewById(R.id.vFilterAct);
        actText = (TextView) view.findViewById(R.id.tvAct);
        actIcon = (ImageView) view.findViewById(R.id.ivAct);
        dateFilterView = view.findViewById(R.id.vFilterDate);
        dateText = (TextView) view.findViewById(R.id.tvDate);
        dateIcon = (ImageView) view.findViewById(R.id.ivDate);
        anchorView = view.findViewById(R.id.vAnchor);

        onlyDateFilterHead = view.findViewById(R.id.vFilterHeadOnlyDate);
        anchorDateView = view.findViewById(R.id.vAnchorDate);
        onlyDateView = view.findViewById(R.id.vOnlyDate);
        onlyDateText = (TextView) view.findViewById(R.id.tvOnlyDate);
        lastDateView = view.findViewById(R.id.vLastDate);
        nextDateView = view.findViewById(R.id.vNextDate);

        sharePromptLayout = (LinearLayout) view.findViewById(R.id.vPromptShare);

        alarmListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.vAlarmSwipeList);

        emptyMsgText = (TextView) view.findViewById(R.id.vEmptyMsg);
    }

    private void refreshOnUiThread() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                refreshDateText();
            }
        });
    }

    @Override
    public void onAlarmChanged(boolean sync, DbXmAlarm alarm) {
        if (messageHandler == null)
            return;
        // Keeps only the newest pending 1001, so a burst of changes leads to one reload.
        messageHandler.removeMessages(1001);
        Message msg = messageHandler.obtainMessage(1001);
        if (alarm != null) {
            msg.obj = alarm;
        }
        // Synchronized changes wait 100 ms and others go at once. A null alarm means every device
        // is reloaded.
        messageHandler.sendMessageDelayed(msg, sync ? 100L : 0L);
    }

    /**
     * Reloads only while visible. A specific alarm reloads just its camera; null reloads all
     * devices, as camera id 0.
     */
    private void onAlarmReceived(DbXmAlarm alarm) {
        if (isVisible()) {
            if (alarm == null) {
                loadAlarms(0);
            } else {
                loadAlarms(alarm.getCameraId());
            }
        }
    }

    private void toggleSelectMode() {
        if (selectMode) {
            exitSelectMode();
        } else {
            enterSelectMode();
        }
    }

    private void registerDeleteReceiver() {
        deleteReceiver = new DeleteActionReceiver();
        EventBus.getInstance().register(deleteReceiver);
    }

    /**
     * Selects exactly the rows the current adapter holds, then redraws them with their checks.
     */
    private void selectAllItems() {
        selectedFiles.clear();
        List<XmIndexAlarmFile> files = alarmAdapter.getItems();
        selectedFiles.addAll(files);
        alarmAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the index loop on a fresh thread from the first pending camera. Message 1100 makes
     * IndexUpdateHandler process the camera at currentPosition.
     */
    public void resetAlarmIndex() {
        startIndexThread();
        LogUtil.debug("123", "alarm map clear");
        currentPosition = 0;
        Message m = upIndexHandler.obtainMessage(1100);
        upIndexHandler.sendMessage(m);
    }

    /**
     * Called when a camera is done, whether it succeeded, failed or was skipped. upIndexHandler
     * must already exist, so resetAlarmIndex has to run first.
     */
    final void advanceSearchPosition() {
        currentPosition++;
        Message m = upIndexHandler.obtainMessage(1100);
        upIndexHandler.sendMessage(m);
    }

    /**
     * Builds a new adapter from the shared maps, the selection state and the filters instead of
     * updating the old one. A cameraId of -1 means all devices.
     */
    private void refreshAlarmList(int cameraId) {
        alarmListView.setPullLoadEnable(false);
        alarmListView.setPullRefreshEnable(true);

        if (!selectMode) {
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu leftMenu, SwipeMenu rightMenu) {
                    // The delete button is 60 density-independent pixels wide, for example 180 px
                    // at density 3.0.
                    int width = (int) (60 * (getResources().getDisplayMetrics().density));
// create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
// set item width
                    deleteItem.setWidth(width);
// set item background
                    deleteItem.setBackground(R.color.color_red);
// set a icon
                    deleteItem.setIcon(R.drawable.delete_icon, R.color.color_white);
// add to menu
                    leftMenu.addMenuItem(deleteItem);

                }
            };
            alarmListView.setMenuCreator(creator);
        } else {
            // Select mode has no swipe menu, so rows can only be toggled.
            alarmListView.setMenuCreator(null);
        }
        LogUtil.debug("123", "map size=" + alarmsByCamera.size());
        alarmAdapter = new AlarmAdapter(getContext(),
                alarmsByCamera,
                devicesById,
                cameraAlarmCounts,
                itemClickListener,
                selectMode,
                selectedFiles,
                cameraId, selectedAlarmTypes);

        alarmAdapter.setInitialFile(initialFile);

        alarmListView.setAdapter(alarmAdapter);
        // Ends any refresh animation. A later pull calls loadAlarms(0) for all devices.
        alarmListView.stopRefresh();
        alarmListView.setXListViewListener(new PullToRefreshSwipeMenuListView.OnRefreshListener() {
            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefresh() {
                loadAlarms(0);
            }
        });
    }

    private void showTypeFilter() {
        exitSelectMode();
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();

        ListView listView = new ListView(getContext());
        listView.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The click handler treats position 0 as all types and maps positions 1 and 2 to these
        // names through types.get(position - 1).
        final List<String> types = new ArrayList<>();
        types.add(getResources().getString(R.string.alarm_type_normal));
        types.add(getResources().getString(R.string.alarm_type_pir));
        AlarmTypeAdapter adapter = new AlarmTypeAdapter(getContext(), types);

        listView.setAdapter(adapter);

        // Half the screen width, for example 540 px on a 1080 px wide display.
        final PopupWindow popwin = new PopupWindow(listView, metrics.widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        popwin.setOutsideTouchable(true);
        popwin.setFocusable(true);
        Drawable popbg = res.getDrawable(R.drawable.rect_corner_stroke1);
        popwin.setBackgroundDrawable(popbg);
        actText.setTextColor(Color.BLUE);
        actIcon.setImageResource(R.drawable.upward);

        popwin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                actText.setTextColor(getResources().getColor(R.color.color_primary_black));
                actIcon.setImageResource(R.drawable.downward);
            }
        });

        popwin.showAsDropDown(actFilterView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popwin.dismiss();

                // Each choice replaces the whole filter. Position 1 adds codes 101 and 3, position
                // 2 adds 102 and 41, and position 0 leaves the set empty, meaning all.
                selectedAlarmTypes.clear();
                if (position == 0) {
                    actText.setText(R.string.All_Activities);
                } else {

                    String type = types.get(position - 1);
                    actText.setText(type);

                    if (position == 1) {
                        selectedAlarmTypes.add(101);
                        selectedAlarmTypes.add(3);

                    } else if (position == 2) {
                        selectedAlarmTypes.add(102);
                        selectedAlarmTypes.add(41);
                    }
                }

                // Only rebuilds the adapter from data already loaded; no new query is made.
                refreshFilteredList();
            }
        });
    }

    /**
     * Deletion runs only after confirmation and with storage permission. Without the permission,
     * request 109 is made and nothing is deleted.
     */
    private void confirmDelete() {
        confirmDialog = activity.createInfoDialog(R.string.reminder, R.string.are_you_sure_you_want_to_delete_these_items,
                null, null, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                if (DeviceConnector.hasPermission(activity, DeviceConnector.PermissionType.Storage)) {

                    deleteSelectedAlarms();
                } else {
                    activity.connectDevice(activity, DeviceConnector.PermissionType.Storage, 109,
                            true);
                }
            }
        }, null);
        confirmDialog.show();
    }

    private void showDatePicker() {
        exitSelectMode();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final CustomCalendarView calendarView = new CustomCalendarView(getContext(), selectedDate);

        Resources res = AppContext.getInstance().getContext().getResources();

        // Weekday labels start on Sunday, in the order the calendar view receives them.
        List<String> listWeekStr = new ArrayList<>();
        listWeekStr.add(res.getString(R.string.sunday));
        listWeekStr.add(res.getString(R.string.monday));
        listWeekStr.add(res.getString(R.string.tuesday));
        listWeekStr.add(res.getString(R.string.wednesday));
        listWeekStr.add(res.getString(R.string.thursday));
        listWeekStr.add(res.getString(R.string.friday));
        listWeekStr.add(res.getString(R.string.saturday));

        calendarView.setWeekStr(listWeekStr);
        final PopupWindow popwin = new PopupWindow(calendarView, metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        popwin.setOutsideTouchable(true);
        popwin.setFocusable(true);
        popwin.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_white)));

        calendarView.setOnClickListener(new CustomCalendarView.CalendarViewListener() {
            @Override
            public void onCalendarChanged(Calendar date) {

            }

            @Override
            public void onMonthChanged(int pos, String description) {

            }

            @Override
            public void onNextMonth() {
                calendarView.changeMonth(1);
            }

            @Override
            public void onDateSelected(Calendar date) {
                popwin.dismiss();
                // The picked day replaces selectedDate. Unlike the previous and next buttons, this
                // clears the alarm map before reloading.
                selectedDate = date;
                dateText.setText(displayDateFormat.format(selectedDate.getTime()));
                onlyDateText.setText(displayDateFormat.format(selectedDate.getTime()));
                loadAlarmsFor(true, 0);
            }

            @Override
            public void onPreviousMonth() {
                calendarView.changeMonth(-1);
            }
        });

        dateText.setTextColor(Color.BLUE);
        dateIcon.setImageResource(R.drawable.upward);

        popwin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dateText.setTextColor(getResources().getColor(R.color.color_primary_black));
                dateIcon.setImageResource(R.drawable.downward);
            }
        });

        // Mode 0 drops the calendar below the filter header; mode 1 pins it to the bottom of the
        // window.
        if (viewMode == 0) {
            popwin.showAsDropDown(anchorView);
        } else {
            popwin.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void showDeviceFilter() {
        exitSelectMode();
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();

        ListView listView = new ListView(getContext());
        listView.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        DeviceFilterAdapter adapter = new DeviceFilterAdapter(getContext(), devices);

        listView.setAdapter(adapter);

        final PopupWindow popwin = new PopupWindow(listView, metrics.widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        popwin.setOutsideTouchable(true);
        popwin.setFocusable(true);
        Drawable popbg = res.getDrawable(R.drawable.rect_corner_stroke1);
        popwin.setBackgroundDrawable(popbg);

        deviceNameText.setTextColor(Color.BLUE);
        deviceIcon.setImageResource(R.drawable.upward);

        popwin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                deviceNameText.setTextColor(getResources().getColor(R.color.color_primary_black));
                deviceIcon.setImageResource(R.drawable.downward);
            }
        });

        popwin.showAsDropDown(deviceFilterView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popwin.dismiss();
                // Row 0 means all devices, and row n maps to devices.get(n - 1), so the adapter's
                // rows must follow the order of the devices list.
                if (position == 0) {
                    selectedDevice = null;
                    deviceNameText.setText(R.string.All_Devices);
                } else {
                    selectedDevice = devices.get(position - 1);
                    deviceNameText.setText(selectedDevice.getDevInfo().getmName());
                }

                refreshFilteredList();
            }
        });
    }

    /**
     * Reuses one dialog but rebinds its buttons each time, so confirm opens live view of the
     * camera id passed in this call.
     */
    final void showNoRecordDialog(final int deviceId) {
        if (noResultDialog == null) {
            noResultDialog = new PwInfoDialog(activity);
        }

        noResultDialog.setConfirmButton(R.string.realTime, new DialogConfirmListener() {

            @Override
            public void onConfirm() {
                openLivePlayback(deviceId);
            }

        }).setCancelButton(R.string.cancel,
                new DialogCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                })
                .setContentText(R.string.recoed_searching_result_none);
        noResultDialog.show();
    }

    /**
     * The update thread lives from onViewCreated until onDestroy.
     */
    private void startUpdateThread() {
        updateThread = new HandlerThread("UpdateAlarmListThread");
        updateThread.start();
        updateHandler = new ThrottledRefreshHandler(updateThread.getLooper());
    }

    /**
     * Stops any earlier loop thread first, so only one index loop runs; the new handler replaces
     * upIndexHandler.
     */
    private void startIndexThread() {
        stopIndexThread();
        upIndexThread = new HandlerThread("mUpIndexThread");
        upIndexThread.start();
        upIndexHandler = new IndexUpdateHandler(upIndexThread.getLooper());
    }

    private void stopUpdateThread() {
        try {
            if (updateThread.isAlive()) {
                updateThread.quit();
            }
        } catch (Exception ex) {

        }
    }

    private void stopIndexThread() {
        try {
            if (upIndexThread.isAlive()) {
                upIndexThread.quit();
            }
        } catch (Exception ex) {

        }
    }

    private void refreshFilteredList() {
        if (selectedDevice == null) {
            refreshAlarmList(-1);
        } else {
            MdXmDevice device = selectedDevice;
            refreshAlarmList(device.getDevInfo().getmCameraId());
        }
    }

    /**
     * First step for each camera: asks that camera's info manager for a cloud credential for the
     * operate time. CredentialCallback then uploads or retries. The arguments become the
     * callback's fields in order, so fileName is stored as dateDir, idxFileName as filePath and
     * localPath as dirPath.
     */
    final void requestCloudCredential(final String fileName,
                                      final String idxFileName,
                                      final String localPath,
                                      final Time startTime,
                                      final Time endTime,
                                      final Time operateTime,
                                      final int cameraId) {
        xmSystem.xmGetInfoManager(cameraId)
                .xmGetCloudCredentialInfo(new CredentialCallback(this,
                        fileName, idxFileName, localPath, startTime, endTime, operateTime, cameraId),operateTime);
    }

    /**
     * Second step: uploads the local index file idxFileName to the remote path formed by the date
     * folder fileName, a slash and its index file name. UploadCallback then advances the loop or
     * retries.
     */
    final void uploadCloudIndex(XmCloudCredentialInfo info,
                                final String fileName,
                                final String idxFileName,
                                final String idxLocalPath,
                                final Time startTime,
                                final Time endTime,
                                final int deviceId) {
        String indexPara = fileName + "/" + CloudIndexUtil.getIndexFileName(fileName);

        xmSystem.xmUploadCloudIndexFile(deviceId, info,
                indexPara,
                idxFileName, "",
                new UploadCallback(this,
                        info, fileName, idxFileName, idxLocalPath, startTime, endTime, deviceId));
    }

    private void queryCameraAlarms(final Integer deviceId) {
        // A null camera id, or a date with no index file name, skips this camera so the loop
        // continues.
        if (deviceId == null) {
            advanceSearchPosition();
        } else {
            Time operateTime = new Time();
            operateTime.set(selectedDate.getTimeInMillis());

            Time startTime = new Time();
            Time endTime = new Time();
            // Covers the whole selected day from 00:00:00 through 23:59:59; Time.set takes the
            // second, minute and hour first, then the day, month and year.
            startTime.set(0, 0, 0, operateTime.monthDay, operateTime.month, operateTime.year);
            endTime.set(59, 59, 23, operateTime.monthDay, operateTime.month, operateTime.year);

            // The date folder built from these milliseconds names both the local index directory
            // and the credential and upload requests.
            long fileEpoch = operateTime.toMillis(false);
            String dateFolder = AlarmTimeUtil.formatDate(fileEpoch);

            String indexFileTxt = CloudIndexUtil.getIndexFileName(dateFolder);
            if (!TextUtils.isEmpty(indexFileTxt)) {

                String localPath = PathUtil.getCloudIndexDir(xmSystem.xmGetCurAccount().getmUsername(), deviceId, dateFolder) + File.separator;
                String idxLocalPath = localPath + indexFileTxt;
                // Each camera starts with a fresh credential retry budget.
                sendRetryCount = 0;
                requestCloudCredential(dateFolder, idxLocalPath, localPath, startTime, endTime,
                        operateTime,deviceId);
            } else {
                advanceSearchPosition();
            }
        }
    }

    /**
     * Thumbnails are named after the row's start time in milliseconds plus .jpg, under the
     * account's folder for each camera; a start of 1,500,000 ms gives 1500000.jpg.
     */
    private void deleteLocalThumbnails(final List<XmIndexAlarmFile> list) {
        for (int i = 0; i < list.size(); ++i) {
            XmIndexAlarmFile item = list.get(i);
            long fileEpoch = TimeUtil.indexTimeToMillis(item.getStartTime());
            int cameraId = item.getCameraId();

            String delFileName = fileEpoch + ".jpg";
            String thumbnailPath =
                    PathUtil.getThumbnailDir(com.nordaren.core.sys.SdkRegistry.getInstance().xmGetCurAccount().getmUserId(), cameraId) + File.separator + delFileName;
            FileUtil.delete(thumbnailPath);
        }

    }

    /**
     * Splits the list in place: rows backed by a database alarm leave the list and are deleted
     * from the database in one call, so only index rows reach the cloud step. Runs backwards so
     * that removals keep indices valid.
     */
    private void removeCloudAlarmsFromDb(final List<XmIndexAlarmFile> list) {
        if (list == null)
            return;
        List<DbXmAlarm> removeList = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; --i) {
            XmIndexAlarmFile file = list.get(i);
            DbXmAlarm dbAlarm = file.getDbAlarm();
            if (dbAlarm != null) {
                removeList.add(dbAlarm);
                list.remove(i);
            }
        }
        if (!removeList.isEmpty()) {
            alarmDao.remove(removeList);
        }
    }

    private void deleteSelectedAlarms() {
        if (selectedFiles == null || selectedFiles.isEmpty())
            return;

        long[] range = new long[2];
        final Calendar today = Calendar.getInstance();

        // Fills range with today's bounds, which canBeDeleteWithReason checks each file against.
        TimeUtil.getDayRange(today, range);

        int num = 0;
        for (XmIndexAlarmFile file : selectedFiles) {
            // Result 2 stops the whole deletion with a toast. Result 1 is counted, and the confirm
            // step below drops those files from the selection.
            int rs = file.canBeDeleteWithReason(range);
            if (rs == 1) {
                ++num;
            } else if(rs == 2){
                ToastUtil.show(activity, R.string.lutec_can_not_delete_today_cloud_alarm);
                return;
            }
        }

        int count = selectedFiles.size();
        // If every selected file returned 1 there is nothing left to send, so only a toast is
        // shown. Example: 3 selected with num 1 shows the dialog, num 3 stops here, and num 0
        // deletes at once.
        if (num == count) {
            ToastUtil.show(activity,R.string.lutec_select_item_not_contain_cloud_alarm);
            return;
        }

        if(num > 0){
            confirmDialog = activity.createInfoDialog(R.string.reminder, R.string.lutec_only_support_delete_cloud_alarm,
                    null, null, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    // Drops the result-1 files before deleting the rest, running backwards so
                    // indices stay valid.
                    for (int i = selectedFiles.size() - 1; i >= 0; i--) {
                        XmIndexAlarmFile file2 = selectedFiles.get(i);
                        if(file2.canBeDeleteWithReason(range) == 1){
                            selectedFiles.remove(i);
                        }
                    }
                    deleteFromCloud();
                }
            }, null);
            confirmDialog.show();
            return;
        }
        deleteFromCloud();
    }

    private void deleteFromCloud(){
        if(pendingCameraIds == null){
            pendingCameraIds = new ArrayList<>();
        }else{
            pendingCameraIds.clear();
        }
        // Order matters: thumbnails are deleted for every selected file, then database-backed rows
        // leave selectedFiles, so only the remaining index rows are grouped, merged and edited in
        // the cloud index.
        deleteLocalThumbnails(selectedFiles);
        removeCloudAlarmsFromDb(selectedFiles);
        // The merge below joins only neighbours in list order, so it relies on this sort.
        AlarmFileUtil.sort(selectedFiles, true);

        Map<Integer, List<XmIndexAlarmFile>> fileMap = new HashMap<>();
        for (XmIndexAlarmFile f1 : selectedFiles) {
            MapUtil.addToList(fileMap,f1.getCameraId(),f1);
        }

        // Records each affected camera once, as the list the index loop will walk.
        Set<Integer> keys = new HashSet<>();
        for (Integer key : fileMap.keySet()) {
            keys.add(key);
        }
        pendingCameraIds.addAll(keys);

        // merge consecutive ranges of each camera
        Map<Integer,List<XmIndexAlarmFile>> tempFileMap = new HashMap<>();
        // Merges runs in which a file starts exactly where the previous merged range ends; for
        // example, 10–20, 20–30 and 40–50 become 10–30 and 40–50. New objects hold the merged
        // ranges, so the selected rows are not changed.
        for (Integer cameraId : fileMap.keySet()) {
            if(!tempFileMap.containsKey(cameraId)){
                tempFileMap.put(cameraId,new ArrayList<XmIndexAlarmFile>());
            }
            List<XmIndexAlarmFile> files = fileMap.get(cameraId);
            List<XmIndexAlarmFile> tempFiles = tempFileMap.get(cameraId);
            for (int i = 0; i < files.size(); i++) {
                XmIndexAlarmFile file = files.get(i);
                if(i == 0){
                    XmIndexAlarmFile newFile = new XmIndexAlarmFile();
                    newFile.setStartTime(file.getStartTime());
                    newFile.setEndTime(file.getEndTime());
                    newFile.setCameraId(file.getCameraId());
                    tempFiles.add(newFile);
                }else{
                    XmIndexAlarmFile lastFile = tempFiles.get(tempFiles.size() - 1);
                    if(file.getStartTime() == lastFile.getEndTime()){
                        lastFile.setEndTime(file.getEndTime());
                    }else{
                        XmIndexAlarmFile newFile = new XmIndexAlarmFile();
                        newFile.setStartTime(file.getStartTime());
                        newFile.setEndTime(file.getEndTime());
                        newFile.setCameraId(file.getCameraId());
                        tempFiles.add(newFile);
                    }
                }
            }
        }

        for (Integer cameraId : tempFileMap.keySet()) {
            List<XmIndexAlarmFile> delFiles = tempFileMap.get(cameraId);
            for (XmIndexAlarmFile delFile : delFiles) {
                // Every edit uses the index file and day start of selectedDate, the day the list
                // shows.
                String fileName = AlarmTimeUtil.formatDate(selectedDate.getTimeInMillis());
                String localPath = PathUtil.getCloudIndexDir(xmSystem.xmGetCurAccount().getmUsername(), delFile.getCameraId(), fileName) + File.separator;
                String idxLocalPath = localPath + File.separator + CloudIndexUtil.getIndexFileName(fileName);
                long[] range = new long[2];
                TimeUtil.getDayRange(selectedDate, range);
                xmSystem.xmModifyCloudIndexFile(
                        delFile.getStartTime(),
                        delFile.getEndTime(),
                        idxLocalPath, range[0]);
            }
        }

        // exitSelectMode clears selectedFiles and rebuilds the list. resetAlarmIndex then uploads
        // each edited index per camera and finally reloads the alarms.
        exitSelectMode();
        resetAlarmIndex();

        if (hostCallback != null) {
            hostCallback.onAlarmsDeleted();
        }

        ToastUtil.show(activity,R.string.delete_cloud_success);
    }


    private void onDeleteClicked() {
        if (selectedFiles.isEmpty())
            return;

        confirmDelete();

    }

    private void enterSelectMode() {
        Map<Integer, List<XmIndexAlarmFile>> alarmMap = alarmsByCamera;
        // Select mode starts only when alarms are loaded, and always with an empty selection.
        if (!selectMode && alarmMap != null && !alarmMap.isEmpty()) {
            selectMode = true;
            editButton.setText(R.string.cancel);
            editButton.setTextColor(getResources().getColor(R.color.color_white));
            deleteLayout.setVisibility(View.VISIBLE);
            selectedFiles.clear();
            refreshFilteredList();
        }
    }

    private void exitSelectMode() {
        if (selectMode) {
            selectMode = false;
            editButton.setText(R.string.select);
            editButton.setTextColor(getResources().getColor(R.color.color_white));
            deleteLayout.setVisibility(View.GONE);
            selectedFiles.clear();
            refreshFilteredList();
        }
    }

    public void onAlarmItemClick(XmIndexAlarmFile file) {
        // In select mode a tap toggles the row's membership, matched by equals. Otherwise view
        // mode 1 ignores the tap, and other modes search recordings before playback.
        if (selectMode) {
            if (selectedFiles.contains(file)) {
                selectedFiles.remove(file);
            } else {
                selectedFiles.add(file);
            }
            alarmAdapter.notifyDataSetChanged();
        } else {
            if (viewMode == 1)
                return;

            searchRemoteRecords(file);
        }
    }

    public void loadAlarms(int cameraId) {
        loadAlarmsFor(false, cameraId);
    }

    public void loadAlarmsFor(boolean resetList, int cameraId) {
        // Needs the devices list from loadDevices; an empty list only ends the refresh animation.
        if (devices.isEmpty()) {
            alarmListView.stopRefresh();
            return;
        }

        // true clears every camera's alarms first; false keeps them while the query runs.
        if (resetList) {
            alarmsByCamera.clear();
        }


        // Querying needs storage permission. Without it the refresh animation stops and request
        // 109 is made.
        if (DeviceConnector.hasPermission(activity, DeviceConnector.PermissionType.Storage)) {
            queryDeviceAlarms(cameraId);
        } else {
            alarmListView.stopRefresh();
            activity.connectDevice(activity, DeviceConnector.PermissionType.Storage,
                    109, true);
        }
    }

    public void queryDeviceAlarms(int cameraId) {
        if (devices == null || devices.isEmpty())
            return;

        // Counts the devices the query targets: the one matching cameraId when it is above 0,
        // otherwise every non-IoT device.
        int count = 0;

        for (MdXmDevice device : devices) {
            if (cameraId > 0) {
                if (cameraId == device.getDevInfo().getmCameraId()) {
                    ++count;
                }
            } else {
                if (!device.getDevInfo().isIotDevice()) {
                    ++count;
                }
            }
        }

        AlarmCountHolder holder = new AlarmCountHolder(cameraId, count);
        for (final MdXmDevice dev : devices) {
            if (cameraId > 0) {
                if (cameraId != dev.getDevInfo().getmCameraId()) {
                    continue;
                }
            }

            ThreadPoolUtil.execute(new Runnable() {
                public void run() {
                    dev.getDevInfo().getmCameraId();
                }
            });
        }
    }

    /**
     * Rewrites both date labels from selectedDate and rebuilds the adapter from loaded data
     * without querying.
     */
    public void refreshDateText() {
        dateText.setText(displayDateFormat.format(selectedDate.getTime()));
        onlyDateText.setText(displayDateFormat.format(selectedDate.getTime()));
        refreshFilteredList();
    }

    /**
     * Limits list rebuilds requested by message 10000 to one per second and posts each rebuild to
     * uiHandler. A request inside the interval schedules one delayed repeat at lastRefreshTime +
     * 1000 unless one is already pending. Example: a refresh at 0 and a request at 300 schedule
     * 10000 in 700 ms; at 1000 the elapsed time is 1000, so the list refreshes.
     */
    class ThrottledRefreshHandler extends Handler {
        public final int intervalMs = 1000;
        public long lastRefreshTime = 0L;
        public long nextRefreshTime = 0L;

        public ThrottledRefreshHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 10000) {
                return;
            }

            long now = System.currentTimeMillis();
            long elapsed = now - lastRefreshTime;
            if (elapsed >= intervalMs) {
                lastRefreshTime = now;
                uiHandler.post(new Runnable() {
                    public void run() {
                        refreshFilteredList();
                    }
                });
            } else if (nextRefreshTime < now) {
                nextRefreshTime = lastRefreshTime + intervalMs;
                sendEmptyMessageDelayed(10000, nextRefreshTime - now);
            }

        }
    }

    /**
     * Runs the index loop on upIndexThread. 1100 processes the camera at currentPosition, or sends
     * 1101 once past the end; 1101 stops the thread, reloads all alarms and dismisses loading.
     * Each camera's callbacks end in advanceSearchPosition, which sends the next 1100.
     */
    class IndexUpdateHandler extends Handler {
        public IndexUpdateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1100:
                    LogUtil.debug("123", "currentPos:" + currentPosition + ",size=" + pendingCameraIds.size());

                    if (currentPosition >= pendingCameraIds.size()) {
                        upIndexHandler.sendEmptyMessage(1101);
                    } else {
                        Integer deviceId = pendingCameraIds.get(currentPosition);
                        LogUtil.debug("123", "xmGetInfoManager begin:" + System.currentTimeMillis());
                        queryCameraAlarms(deviceId);
                    }
                    break;
                case 1101:
                    LogUtil.debug("123", "MSG_CLOSE_PROGRESS begin:" + System.currentTimeMillis());
                    stopIndexThread();
                    loadAlarms(0);
                    activity.dismissLoading();
                    break;
            }
        }
    }

    /**
     * Turns message 1001 from onAlarmChanged into onAlarmReceived; obj carries the changed alarm
     * or is null.
     */
    private class AlarmMessageCallback implements MessageHandlerUtil.MessageCallback {

        @Override
        public boolean handleMessage(Object sender, Message msg) {
            if (msg.what == 1001) {
                DbXmAlarm alarm = null;
                if (msg.obj != null) {
                    alarm = (DbXmAlarm) msg.obj;
                }
                onAlarmReceived(alarm);
            }
            return false;
        }
    }

    /**
     * Pairs the queried camera id, where 0 or less means all devices, with the number of devices
     * queryDeviceAlarms targets; pendingCount starts at 0.
     */
    class AlarmCountHolder {
        int cameraId;
        int deviceCount;
        int pendingCount = 0;

        public AlarmCountHolder(int id, int count) {
            this.cameraId = id;
            this.deviceCount = count;
        }
    }
}
