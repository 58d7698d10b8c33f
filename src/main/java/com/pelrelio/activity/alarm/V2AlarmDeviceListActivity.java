/*
 * Shows one camera's alarms for a time window passed in intent extras. onCreate loads the alarms
 * from alarmDao, starts fetching the cloud order info and builds the list. A row tap starts a
 * chain of listeners: version check, storage location, cloud credential, then index download. That
 * chain ends in playCloudIndex, which offers a go-to-look dialog when recording covers the alarm
 * time, or in the picture view or a no-record dialog. Edit mode shares selectedAlarms with the
 * adapter for select-all and bulk delete through SelectionManager. Leaving by back removes the
 * window's entry from newAlarmDao.
 */
package com.pelrelio.activity.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelrelio.R;
import com.pelrelio.activity.main.AlarmListAdapter;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.MdXmAlarm;
import com.pelrelio.myutil.AlarmTimeUtil;
import com.pelrelio.myutil.CloudIndexUtil;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.files.StoragePaths;
import permission.PermissionCallback;
import bus.EventSubscriber;
import bus.EventBus;
import handler.WeakHandler;
import event.AlarmDeleteEvent;
import event.AlarmEvent;
import app.puwell.util.log.LogUtil;
import dao.DeviceDaoProvider;
import app.device.DeviceController;
import app.device.MonitorRegistry;

@Deprecated
public class V2AlarmDeviceListActivity extends BaseActivity implements PermissionCallback {
    private ListView listView;
    private Context context = this;
    private AutoFitTextView selectButton;

    /**
     * Package-visible so AlarmItemClickListener can delete a single record before opening it.
     */
    INewAlarmDao newAlarmDao;
    private IAlarmDao alarmDao;
    private AlarmEventReceiver eventReceiver;

    private TextView deleteButton;
    private LinearLayout emptyLayout;

    private PwInfoDialog deleteDialog;

    /**
     * loadAlarms always builds a new list, so the adapter must be given it through setAlarms after
     * each reload, as onResume and the event receiver do.
     */
    ArrayList<MdXmAlarm> alarms;
    boolean allSelected = false;
    AlarmListAdapter adapter;
    // 设备的ID
    int cameraId;
    TextView checkAllButton;

    /**
     * Decides whether a row tap opens the alarm or toggles its selection.
     */
    boolean editMode = false;
    SelectionManager selectionManager;

    /**
     * This same instance is handed to the adapter, so it is only ever cleared or edited, never
     * reassigned; the adapter sees changes on notifyDataSetChanged.
     */
    ArrayList<MdXmAlarm> selectedAlarms = new ArrayList<MdXmAlarm>();
    private int scrollY;
    private int scrollX;

    /**
     * The window bounds come from intent extras and are cast to int for the DAO calls, so a value
     * beyond the int range would wrap.
     */
    private long beginTime;
    private long endTime;
    boolean isLocalFile = true;

    /**
     * Set in onCreate before the first loadAlarms; used to read the security type of each alarm
     * picture.
     */
    private IXmFilePlayCtrl filePlayCtrl;
    /** The SDK system, as this screen and its listeners name it. */
    final IXmSystem deviceManager = xmSystem;

    /**
     * One span of cloud recording, possibly made by merging overlapping files; remoteFile is the
     * last file merged into it.
     */
    public class TimeSegment {
        public Time startTime;
        public Time endTime;
        public XmRemoteFile remoteFile;

        TimeSegment() {
        }
    }

    private XmCloudeOrderInfo cloudOrderInfo;
    /**
     * Epoch seconds at which the cloud retention window starts; it stays 0 until
     * updateCloudOrderInfo succeeds with a provider.
     */
    private int cloudStartSeconds;
    /**
     * Alarm bounds in milliseconds, shifted by the local zone offset in playAlarmAt; hasRecordAt
     * may move the begin value, and openPlayback sends both to playback.
     */
    private long remotePlayBegin;
    private long remotePlayEnd;

    private PwInfoDialog goToLookDialog;
    private PwInfoDialog realTimeDialog;

    /**
     * Posted so that the activity start runs on the main handler, whichever thread the dialog
     * callback comes from.
     */
    private void startRealTimePlay() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(),
                        V2DevicePlayActivity.class);
                intent.putExtra("ID", cameraId);
                startActivity(intent);
                applyExitTransition();
            }
        });
    }

    boolean cloudCredentialRetried = false;

    boolean cloudIndexRetried = false;

    /**
     * Undoes adjustListHeight by giving the list full width and height again when edit mode ends.
     */
    private void resetListLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(params);
    }

    /**
     * The list is replaced before any check, so a missing account or a null query result leaves an
     * empty list rather than stale rows.
     */
    private void loadAlarms(int beginTime, int endTime) {
        alarms = new ArrayList<MdXmAlarm>();
        if (deviceManager.xmGetCurAccount() == null) return;
        ArrayList<DbXmAlarm> alis = (ArrayList<DbXmAlarm>) alarmDao.queryByCameraIdAndTime(deviceManager.xmGetCurAccount().getmUserId(), cameraId, beginTime, endTime);
        if (alis == null) return;

        for (int i = 0; i < alis.size(); i++) {
            MdXmAlarm mdXmAlarm = new MdXmAlarm();
            mdXmAlarm.setmAlarm(alis.get(i));
            // The security flag is set only when a controller exists and the path is non-empty:
            // true for JPG security type 1 or 2, false for other types or a missing file,
            // otherwise the model default.
            if (filePlayCtrl != null && !TextUtils.isEmpty(alis.get(i).getPath())) {
                if (new File(alis.get(i).getPath()).exists()) {
                    if (filePlayCtrl.getJpgSecurityType(alis.get(i).getPath()) == 1
                            || filePlayCtrl.getJpgSecurityType(alis.get(i).getPath()) == 2) {
                        mdXmAlarm.setSecurity(true);
                    } else {
                        mdXmAlarm.setSecurity(false);
                    }

                } else {
                    mdXmAlarm.setSecurity(false);
                }
            }
            alarms.add(mdXmAlarm);

        }

    }

    /**
     * Must run after loadAlarms, because updateEmptyView and the adapter both read alarms.
     */
    private void initViews() {
        setTitleResWithBack(R.string.alarm);
        findViewByIdWithClick(R.id.btn_bar_back);
        findViewByIdWithClick(R.id.lin_select);
        selectButton = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        selectButton.setText(getResources().getString(R.string.select));
        selectButton.setVisibility(View.VISIBLE);
        selectButton.setOnClickListener(this);

        emptyLayout = (LinearLayout) findViewById(R.id.lay_alarm_none);
        updateEmptyView();

        deleteButton = (TextView) findViewById(R.id.tv_photo_delete);
        checkAllButton = (TextView) findViewById(R.id.tv_photo_checkall);
        listView = (ListView) findViewById(R.id.lv_alarm_info_device_list);

        // Passes the shared selectedAlarms instance, so selection changes made here are drawn by
        // the adapter.
        adapter = new AlarmListAdapter(alarms, (ArrayList<MdXmAlarm>) selectedAlarms, this, deviceManager.xmGetCurAccount().getmUserId());
        adapter.setDeviceManager(deviceManager);
        adapter.setBeginTime(beginTime);
        adapter.setEndTime(endTime);
        listView.setAdapter(adapter);
        // SelectionManager calls selectionListener.onDelete with the entries passed to
        // deleteItems.
        selectionManager = new SelectionManager(new SelectionListAdapter(listView), selectionListener);
        listView.setOnItemClickListener(new AlarmItemClickListener(this));

        // 滑动时保存坐标
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Position is saved only once scrolling stops; onResume scrolls back to it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollX = listView.getScrollX();
                    scrollY = listView.getScrollY();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        checkAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressed while all are selected, this clears the selection; otherwise it adds
                // only the missing non-null alarms, so contains prevents duplicates.
                if (allSelected) {
                    selectedAlarms.clear();
                    allSelected = false;
                    checkAllButton.setText(R.string.select_all);
                } else {
                    for (int i = 0; i < alarms.size(); i++) {
                        if (alarms.get(i) != null && !selectedAlarms.contains(alarms.get(i)))
                            selectedAlarms.add(alarms.get(i));
                    }

                    allSelected = true;
                    checkAllButton.setText(R.string.inverse);
                }
                adapter.notifyDataSetChanged();

                if (selectedAlarms.size() == 0) {
                    setTitleWithBack("");
                } else {
                    String str = getContext().getString(R.string.choosed) + selectedAlarms.size() + getContext().getString(R.string.pieces);
                    setTitleWithBack(str);
                }

            }


        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedAlarms.size() > 0) {
                    // The dialog is built once and reused; with nothing selected the press does
                    // nothing.
                    if (deleteDialog == null) {
                        deleteDialog = createInfoDialog(R.string.reminder,
                                R.string.are_you_sure_you_want_to_delete_these_items, null,
                                null, new DialogConfirmListener() {

                                    @Override
                                    public void onConfirm() {
                                        deleteSelectedAlarms();
                                    }
                                }, null);
                    }
                    deleteDialog.show();
                }
            }
        });

        // Registered here and unregistered in onDestroy.
        eventReceiver = new AlarmEventReceiver();
        EventBus.getInstance().register(eventReceiver);
    }

    /**
     * Package-visible because the listeners and retry tasks post to it through the owner.
     */
    Handler mainHandler = new AlarmHandler(this);

    /**
     * Holds the activity through WeakHandler; handleMessage acts on no message, so mainHandler
     * serves only for post and postDelayed.
     */
    private static class AlarmHandler extends WeakHandler<V2AlarmDeviceListActivity> {
        public AlarmHandler(V2AlarmDeviceListActivity ref) {
            super(ref);
        }


        @Override
        public void handleMessage(V2AlarmDeviceListActivity ref, Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                default:
            }
        }
    }

    /**
     * Returns true when mPlayTime lies inside any segment, and only while mPlayTime is after the
     * moment cloudStartSeconds names. An empty list gives false.
     */
    private boolean hasRecordAt(List<TimeSegment> segments, long mPlayTime, boolean delay) {

        // Segments are tried in list order, and within each one every offset is tried, so an
        // earlier segment matching at +50 s wins over a later one matching at −10 s.
        for (int i = 0; i < segments.size(); i++) {
            // Multiplying by 1000L keeps the product long. Any play time at or before the
            // retention start never matches, while with cloudStartSeconds still 0 every positive
            // time passes.
            if (mPlayTime > cloudStartSeconds * 1000L) {
                //看是否有片段
                if (!delay) {
                    if (mPlayTime >= segments.get(i).startTime.toMillis(false)
                            && mPlayTime <= segments.get(i).endTime.toMillis(false)) {
                        remotePlayBegin = remotePlayBegin;
                        return true;
                    }
                } else {

                    // Offsets are tried in the order −10, +10, +20, +30, +40 and +50 s. For
                    // example, an alarm at 12:00:00 with a segment from 12:00:25 to 12:05:00 first
                    // matches at +30 s, so remotePlayBegin moves to 12:00:30.
                    if (mPlayTime - 10000 >= segments.get(i).startTime.toMillis(false)
                            && (mPlayTime - 10000) <= segments.get(i).endTime.toMillis(false)) {
                        remotePlayBegin = remotePlayBegin - 10000;
                        return true;
                    }
                    if (mPlayTime + 10000 >= segments.get(i).startTime.toMillis(false)
                            && (mPlayTime + 10000) <= segments.get(i).endTime.toMillis(false)) {
                        remotePlayBegin = remotePlayBegin + 10000;
                        return true;
                    }
                    if (mPlayTime + 20000 >= segments.get(i).startTime.toMillis(false)
                            && (mPlayTime + 20000) <= segments.get(i).endTime.toMillis(false)) {
                        remotePlayBegin = remotePlayBegin + 20000;
                        return true;
                    }
                    if (mPlayTime + 30000 >= segments.get(i).startTime.toMillis(false)
                            && (mPlayTime + 30000) <= segments.get(i).endTime.toMillis(false)) {
                        remotePlayBegin = remotePlayBegin + 30000;
                        return true;
                    }
                    if (mPlayTime + 40000 >= segments.get(i).startTime.toMillis(false)
                            && (mPlayTime + 40000) <= segments.get(i).endTime.toMillis(false)) {
                        remotePlayBegin = remotePlayBegin + 40000;
                        return true;
                    }
                    if (mPlayTime + 50000 >= segments.get(i).startTime.toMillis(false)
                            && (mPlayTime + 50000) <= segments.get(i).endTime.toMillis(false)) {
                        remotePlayBegin = remotePlayBegin + 50000;
                        return true;
                    }

                }
            }

        }
        return false;
    }

    /**
     * A null list gives an empty list; entries with an empty cloud path are dropped, and
     * second-based times become Time objects through ×1000L.
     */
    private List<XmRemoteFile> toRemoteFiles(List<XmCloudInfo> cloudInfoList) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("parseCloudFileToRemoteFile:begin ");
        stringBuilder.append(LogUtil.timestamp());
        List<XmRemoteFile> rfl = new ArrayList<>();
        if (cloudInfoList != null) {
            XmRemoteFile rf;
            for (int i = 0; i < cloudInfoList.size(); i++) {
                if (!TextUtils.isEmpty(cloudInfoList.get(i).getCloudFilePath())) {
                    Time begintime = new Time();
                    begintime.set(cloudInfoList.get(i).getBegintime() * 1000L);
                    Time endtime = new Time();
                    endtime.set(cloudInfoList.get(i).getEndtime() * 1000L);
                    rf = new XmRemoteFile();
                    rf.setStartTime(begintime);
                    rf.setEndTime(endtime);
                    rf.setFileName(new File(cloudInfoList.get(i).getCloudFilePath()).getName());
                    rf.setFilePath(cloudInfoList.get(i).getCloudFilePath());
                    // Size is set to 0 because the cloud info list carries no size.
                    rf.setFileSize(0);
                    rfl.add(rf);
                }
            }
        }
        return rfl;
    }

    /**
     * Converts the tapped alarm's stored second bounds into millisecond play bounds, then starts
     * the cloud search for that day.
     */
    final void playAlarmAt(int position) {
        Calendar cal = Calendar.getInstance();
        // The offset is read for the current moment and includes DST. With +2 h (7,200,000 ms), a
        // stored begin of 10,000 s gives 10,000,000 − 7,200,000 = 2,800,000 ms.
        int timeZoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET)
                + cal.get(java.util.Calendar.DST_OFFSET);
        remotePlayBegin = alarms.get(position).getmAlarm().getBeginTime() * 1000L
                - timeZoneOffset;
        remotePlayEnd = alarms.get(position).getmAlarm().getEndTime() * 1000L
                - timeZoneOffset;
        Time playTime = new Time();
        playTime.set(remotePlayBegin);
        queryDayRecords(playTime);
    }

    /**
     * Removes the entries from alarms, then deletes the selected records from alarmDao and their
     * local files. If no records remain in the window, it also deletes the window's new-alarm
     * entry, finishes and posts AlarmDeleteEvent.
     */
    SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void onDelete(@NonNull ViewGroup list, @NonNull SelectionManager.SelectionEntry[] entries) {
            for (SelectionManager.SelectionEntry entry : entries) {
                alarms.remove(entry.item);
            }
            ArrayList<DbXmAlarm> alis = new ArrayList<>();
            for (int m = 0; m < selectedAlarms.size(); m++) {
                alis.add(selectedAlarms.get(m).getmAlarm());
                if (!TextUtils.isEmpty(selectedAlarms.get(m).getmAlarm().getPath())) {
                    deleteLocalFile(selectedAlarms.get(m).getmAlarm().getPath());
                }
            }

            alarmDao.remove(alis);

            int count = alarmDao.queryCountByCameraIdAndTime(deviceManager.xmGetCurAccount().getmUserId(), cameraId,
                    beginTime, endTime);

            if (count == 0) {
                newAlarmDao.deleteByCameraIdAndTime(deviceManager.xmGetCurAccount().getmUserId(),
                        cameraId, (int) beginTime, (int) endTime);
                finish();
                EventBus.getInstance().post(new AlarmDeleteEvent());
            }
            setTitleWithBack("");
            // When anything was selected, this leaves edit mode, which also resets allSelected and
            // the buttons.
            if (selectedAlarms.size() > 0) {
                toggleEditMode();
            }
            selectedAlarms.clear();

            // The refresh is posted so it runs after this callback returns.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
            Intent intent = new Intent();
            // AlarmDeleteEvent is posted here in every case, in addition to the post above when
            // the window became empty.
            EventBus.getInstance().post(new AlarmDeleteEvent());

        }
    };

    /**
     * A missing file is skipped, and the result of delete is not checked.
     */
    private void deleteLocalFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Drops files that end before the retention cutoff and merges the rest into segments. A file
     * joins the previous segment when the previous kept file's end lies inside its span. For
     * example, 10:00–10:05 then 10:04–10:10 become one segment 10:00–10:10, and a following
     * 10:12–10:15 starts a new one. Only the previous kept file is compared, so merging happens
     * only between neighbours in list order.
     */
    private List<TimeSegment> buildTimeSegments(List<XmRemoteFile> rfl) {
        long timeTaoCan = 0;
        long day;
        List<TimeSegment> segmentList = new ArrayList<>();
        if (cloudOrderInfo != null) {
            String[] temp = cloudOrderInfo.getConfig().split("\\|");
            // The config must have a number in its second |-separated field, or this throws.
            // Without order info the cutoff stays 0 and every file is kept.
            day = Long.valueOf(temp[1]);
            // day is long, so the product is long. For example, 30 days gives a cutoff of now −
            // 2,592,000,000 ms.
            timeTaoCan = (System.currentTimeMillis() - day * 24 * 3600 * 1000);

            StringBuilder sb = new StringBuilder();
            sb.append("mCloudeOrderInfo.getConfig:");
            sb.append(cloudOrderInfo.getConfig());
            sb.append(", days:");
            sb.append(day);
            sb.append(", timeTaoCan:");
            sb.append(timeTaoCan);
            sb.append(",getOrder_start_time:");
            sb.append(cloudOrderInfo.getOrder_start_time());

        }

        XmRemoteFile lastRf = null;

        for (int i = 0; i < rfl.size(); i++) {
            // 去掉不在套餐内的时间段
            if (rfl.get(i).getEndTime().toMillis(false) >= timeTaoCan) {
                if (lastRf == null) {
                    TimeSegment timeSegment = new TimeSegment();
                    timeSegment.startTime = rfl.get(i).getStartTime();
                    timeSegment.endTime = rfl.get(i).getEndTime();
                    timeSegment.remoteFile = rfl.get(i);
                    segmentList.add(timeSegment);

                } else {
                    if (lastRf.getEndTime().toMillis(false) >= rfl.get(i).getStartTime()
                            .toMillis(false)
                            && lastRf.getEndTime().toMillis(false) <= rfl.get(i)
                            .getEndTime().toMillis(false)) {
                        TimeSegment timeSegment = new TimeSegment();
                        timeSegment.startTime = segmentList
                                .get(segmentList.size() - 1).startTime;
                        segmentList.remove(segmentList.size() - 1);
                        timeSegment.endTime = rfl.get(i).getEndTime();
                        timeSegment.remoteFile = rfl.get(i);
                        segmentList.add(timeSegment);
                    } else {
                        TimeSegment timeSegment = new TimeSegment();
                        timeSegment.startTime = rfl.get(i).getStartTime();
                        timeSegment.endTime = rfl.get(i).getEndTime();
                        timeSegment.remoteFile = rfl.get(i);
                        segmentList.add(timeSegment);
                    }
                }
                lastRf = rfl.get(i);
            }
        }
        return segmentList;
    }


    /**
     * Called after views exist; an empty or null alarms list shows the empty layout.
     */
    private void updateEmptyView() {
        if (alarms != null && alarms.size() > 0) {
            emptyLayout.setVisibility(View.GONE);

        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pairs each selected alarm with its index in alarms by record id, so two alarms sharing a
     * record id would both become entries.
     */
    private void deleteSelectedAlarms() {
        ArrayList<SelectionManager.SelectionEntry> entries = new ArrayList<>();
        for (int m = 0; m < selectedAlarms.size(); m++) {

            for (int a = 0; a < alarms.size(); a++) {
                if (alarms.get(a).getmAlarm().getRecordId() == selectedAlarms.get(m).getmAlarm().getRecordId()) {
                    entries.add(new SelectionManager.SelectionEntry(a, alarms.get(a)));

                }
            }

        }
        selectionManager.deleteItems(entries);
    }

    /**
     * Loading is shown while the order info is fetched. If a tap comes before this returns,
     * cloudOrderInfo is still null and cloudStartSeconds still 0.
     */
    private void updateCloudOrderInfo() {
        showLoading();
        deviceManager.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo order) {
                closeLoading();
                // Only an order with a non-zero provider id is kept. For example, with a config
                // whose second field is 7, cloudStartSeconds = now − 604,800 s.
                if (order.getCloud_provider_id() != 0) {
                    cloudOrderInfo = order;
                    int days = Integer.valueOf(cloudOrderInfo.getConfig().split("\\|")[1]);
                    cloudStartSeconds = (int) (System.currentTimeMillis() / 1000 - days * 24 * 3600);
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                closeLoading();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("AAAAA V2AlarmDeviceListActivity -> xmUpdateCloudInfoFromServer onErr:");
                stringBuilder.append(xmErrInfo.errCode);
            }
        });
    }


    /**
     * Searches the downloaded index for recording at remotePlayBegin. If the index file is
     * missing, parsing returns null, or no segment matches, it shows the no-record dialog.
     */
    final void playCloudIndex(String downIndexPath, String cloudFilePath, Time queryBeginTime, Time queryEndTime) {

        if (new File(downIndexPath).exists()) {
            // Parsing reads cloudFilePath, which is the local cloud directory, bounded by the day
            // in seconds.
            List<XmCloudInfo> cloudInfoList = deviceManager.parseCloudFileByIndex(cloudFilePath,
                    queryBeginTime.toMillis(false) / 1000, queryEndTime.toMillis(false) / 1000);
            if (cloudInfoList != null) {
                List<XmRemoteFile> rfl = toRemoteFiles(cloudInfoList);
                List<TimeSegment> segments = buildTimeSegments(rfl);

                // The exact check runs first, so remotePlayBegin is shifted only when the alarm
                // time itself has no recording.
                if (hasRecordAt(segments, remotePlayBegin, false)) {
                    closeLoading();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showGoToLookDialog();
                        }
                    });
                    return;
                }
                if (hasRecordAt(segments, remotePlayBegin, true)) {
                    closeLoading();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showGoToLookDialog();
                        }
                    });

                    return;
                }

            }
        }
        closeLoading();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The nested post places the dialog behind any message queued in the meantime.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNoRecordDialog();
                    }
                });
            }
        });

    }

    /**
     * Built once and reused; confirming opens playback at remotePlayBegin.
     */
    private void showGoToLookDialog() {
        if (goToLookDialog == null) {
            goToLookDialog = new PwInfoDialog(this);
            goToLookDialog.setConfirmButton(R.string.record_goto_look, new DialogConfirmListener() {

                @Override
                public void onConfirm() {
                    openPlayback();
                }
            }).setCancelButton(R.string.cancel, new DialogCancelListener() {

                @Override
                public void onCancel() {

                }
            }).setMessage(R.string.recoed_search_finish_tip);
        }
        goToLookDialog.show();
    }

    private void openPlayback() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing opens unless the device monitor is registered under that tag and knows
                // this camera.
                DeviceController monitor = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
                if (monitor == null) {
                    return;
                }
                if (monitor.getDeviceByCameraId(cameraId) == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), V2DevicePlayActivity.class);
                intent.putExtra("ID", cameraId);
                intent.putExtra("RemoteBeginTime", remotePlayBegin);
                intent.putExtra("RemoteEndTime", remotePlayEnd);
                intent.putExtra("NeedPlayBack", true);
                startActivity(intent);
                applyExitTransition();
            }
        });
    }


    /**
     * The remote name is date/indexFileName, while downIndexPath is the local target. Each call
     * builds a new CloudIndexListener that carries every argument, so a retry can repeat the
     * download.
     */
    final void downloadCloudFile(XmCloudCredentialInfo credentialInfo, String date, String downIndexPath, String cloudFilePath, Time queryBeginTime, Time queryEndTime, Time playTime, String session) {
        String cloudFileName = CloudIndexUtil.getIndexFileName(date);


        cloudFileName = date + "/" + cloudFileName;
        StringBuilder sb = new StringBuilder();
        sb.append("mCameraId:");
        sb.append(this.cameraId);
        sb.append(", credentialInfo:");
        sb.append(credentialInfo.getCloud_provider_id());
        sb.append(", cloudFileName:");
        sb.append(cloudFileName);
        sb.append(", indexPath:");
        sb.append(downIndexPath);
        deviceManager.xmDowncloudFile(cameraId, credentialInfo, cloudFileName, downIndexPath, session, new CloudIndexListener(this, credentialInfo, date, downIndexPath, cloudFilePath, queryBeginTime, queryEndTime, playTime));
    }

    /**
     * playTime is passed to the credential query and also saved in the listener for a retry.
     */
    final void fetchCloudCredential(String date, String downIndexPath, String cloudFilePath, Time queryBeginTime, Time queryEndTime, Time playTime) {
        deviceManager.xmGetInfoManager(cameraId)
                .xmGetCloudCredentialInfo(new CloudCredentialListener(this, date, downIndexPath, cloudFilePath, queryBeginTime, queryEndTime, playTime), playTime);
    }

    /**
     * Builds the bounds 00:00:00 and 23:59:59 of playTime's day; Time.set takes second, minute,
     * hour, then day, month and year.
     */
    private void queryDayRecords(Time playTime) {
        Time queryBeginTime = new Time();
        Time queryEndTime = new Time();
        String date = AlarmTimeUtil.formatTime(playTime.toMillis(false));
        queryBeginTime.set(0, 0, 0, playTime.monthDay, playTime.month, playTime.year);
        queryEndTime.set(59, 59, 23, playTime.monthDay, playTime.month, playTime.year);

        String downIndexPath = CloudIndexUtil.getIndexFileName(date);
        // An empty index file name ends the search with the no-record dialog.
        if (!TextUtils.isEmpty(downIndexPath)) {
            // The directory ends with a separator, so the index path is the directory plus the
            // file name.
            String cloudFilePath = StoragePaths.getCloudFilePath(deviceManager.xmGetCurAccount().getmUsername(), cameraId, date) + File.separator;
            fetchCloudCredential(date, cloudFilePath + downIndexPath, cloudFilePath, queryBeginTime, queryEndTime, playTime);
        } else {
            closeLoading();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNoRecordDialog();
                }
            });
        }
    }

    /**
     * Built once and reused; confirming opens live view for this camera.
     */
    final void showNoRecordDialog() {
        if (realTimeDialog == null) {
            realTimeDialog = new PwInfoDialog(this);

            realTimeDialog.setConfirmButton(R.string.realTime, new DialogConfirmListener() {

                @Override
                public void onConfirm() {
                    startRealTimePlay();
                }
            }).setCancelButton(R.string.cancel, new DialogCancelListener() {

                @Override
                public void onCancel() {

                }
            }).setMessage(R.string.recoed_searching_result_none);
        }
        realTimeDialog.show();
    }

    /**
     * Passes the adapter item at position, the camera id and the window; onActivityResult handles
     * the result code this returns.
     */
    final void openPictureView(int position) {


        Intent intent = new Intent(V2AlarmDeviceListActivity.this, V2DownPicActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("cur_alarm", (MdXmAlarm) adapter.getItem(position));
        intent.putExtra("device_camera_id", cameraId);
        intent.putExtra("alarm_begin_time", beginTime);
        intent.putExtra("alarm_end_time", endTime);
        intent.putExtras(args);
        startActivityForResult(intent, 0);
        applyExitTransition();

    }


    /**
     * A null alarm is ignored; contains and remove match by equals.
     */
    final void toggleSelection(MdXmAlarm alarm) {
        if (alarm == null) {
            return;
        }
        if (selectedAlarms.contains(alarm)) {
            selectedAlarms.remove(alarm);
        } else {
            selectedAlarms.add(alarm);
        }
    }

    /**
     * Leaving edit mode clears the selection and restores the list layout; entering it shrinks the
     * list to make room for the select-all bar.
     */
    private void toggleEditMode() {
        if (editMode) {
            resetListLayout();

            adapter.setEditMode(false);
            editMode = false;
            allSelected = false;
            selectButton.setText(R.string.select);
            checkAllButton.setText(R.string.select_all);
            setTitleResWithBack(R.string.alarm);
            selectedAlarms.clear();
            adapter.notifyDataSetChanged();
        } else {
            adjustListHeight();
            adapter.setEditMode(true);
            editMode = true;
            selectButton.setText(R.string.cancel);
            adapter.notifyDataSetChanged();
        }

    }

    private void adjustListHeight() {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Uses the current measured heights, so the list loses exactly the height of the check-all
        // button.
        params.height = listView.getHeight() - checkAllButton.getHeight();
        listView.setLayoutParams(params);
    }

    private class AlarmEventReceiver extends EventSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(AlarmEvent event) {
            // Only the new-alarm action reloads. loadAlarms runs even when there is no adapter
            // yet, and the empty view update is posted to run after the refresh.
            if (event.getAction().equals("com.xm.NewAlarmAction")) {

                loadAlarms((int) beginTime, (int) endTime);
                if (adapter != null) {
                    adapter.setAlarms(alarms);
                    adapter.notifyDataSetChanged();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateEmptyView();
                        }
                    });
                }

            }

        }
    }

    /**
     * Removes the window's entry from the new-alarm store, then leaves through onBackPressed.
     */
    public void deleteRecordAndExit() {
        newAlarmDao.deleteByCameraIdAndTime(deviceManager.xmGetCurAccount().getmUserId(), cameraId, (int) beginTime, (int) endTime);
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debug("Demo", "V2AlarmDevice" + requestCode + "--" + resultCode);
        // Any request returning code 101 triggers a recount. The screen closes only when the
        // window has no alarms left.
        if (resultCode == 101) {
            LogUtil.info("AAAAA", "onActivityResult:101");
            int count = alarmDao.queryCountByCameraIdAndTime(deviceManager.xmGetCurAccount().getmUserId(), cameraId,
                    beginTime, endTime);
            if (count == 0) {//删除报警记录
                newAlarmDao.deleteByCameraIdAndTime(deviceManager.xmGetCurAccount().getmUserId(),
                        cameraId, (int) beginTime, (int) endTime);
                finish();
                EventBus.getInstance().post(new AlarmDeleteEvent());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the account is checked first, the DAOs and file controller are set before
        // loadAlarms, and loadAlarms runs before initViews builds the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_alarm_device_list);
        if (deviceManager.xmGetCurAccount() == null) {
            finish();
            return;
        }
        Intent intent = getIntent();
        newAlarmDao = DeviceDaoProvider.getNewAlarmDao(this);
        alarmDao = DeviceDaoProvider.getAlarmDao(this);
        // A missing extra gives camera id 0 and window bounds of 0.
        this.cameraId = intent.getIntExtra("device_camera_id", 0);
        filePlayCtrl = deviceManager.xmGetFilePlayController();
        filePlayCtrl.setCurCameraId(cameraId);
        this.beginTime = intent.getLongExtra("alarm_begin_time", 0);
        this.endTime = intent.getLongExtra("alarm_end_time", 0);
        updateCloudOrderInfo();
        loadAlarms((int) beginTime, (int) endTime);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventReceiver != null) {
            try {
                // Any exception from unregistering is swallowed so destruction carries on.
                EventBus.getInstance().unregister(eventReceiver);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down so that onKeyUp alone handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns true for every key; back on release deletes the window's entry and exits.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                deleteRecordAndExit();
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter already exists after onCreate, so this reload also runs on the first resume,
        // then restores the saved scroll.
        if (adapter != null && alarms != null) {
            loadAlarms((int) beginTime, (int) endTime);
            adapter.setAlarms(alarms);
            adapter.notifyDataSetChanged();
            listView.scrollTo(scrollX, scrollY);
        }
    }

    @Override
    public void onPermissionResult(boolean granted, int requestCode) {
        switch (requestCode) {
            // 109 matches the storage request made by AlarmItemClickListener; on denial, message
            // 101 goes to the inherited handler.
            case 109:
                if (!granted) {
                    handler.sendEmptyMessage(101);
                }
                break;
            default:
        }
    }

    @Override
    protected void onViewClicked(int id) {
        if (id == R.id.btn_bar_back) {
            // The entry is deleted here, then deleteRecordAndExit deletes it again before going
            // back.
            newAlarmDao.deleteByCameraIdAndTime(deviceManager.xmGetCurAccount().getmUserId(),
                    cameraId, (int) beginTime, (int) endTime);
            deleteRecordAndExit();
        } else if (id == R.id.btn_common_title_next) {
            toggleEditMode();
        }
    }
}
