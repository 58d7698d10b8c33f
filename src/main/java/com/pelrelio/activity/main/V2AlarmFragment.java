/*
 * Shows the current account's stored alarms as a pinned-section list, with a header row followed
 * by a count row for each of eight time slots that has alarms, and lets the user select rows and
 * delete their alarms. Loading runs on workHandler: loadAlarmData prunes records of unknown or
 * non-owned cameras and fills shared per-slot arrays of ranges, counts and latest times. A
 * runnable posted to uiHandler then rebuilds alarmItems from those arrays. Deletion goes from a
 * confirm dialog to database and file removal, then to SelectionManager, whose callback drops the
 * rows from alarmItems. Alarm updates, delete events and onResume each trigger a reload.
 */
package com.pelrelio.activity.main;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelrelio.R;
import com.pelrelio.R.ViewIds;
import com.pelrelio.activity.alarm.AlarmAreaSetActivity;
import com.pelrelio.activity.alarm.V2AlarmDeviceListActivity;
import com.pelrelio.activity.alarm.V2DeviceAlarmActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AlarmTimeUtil;
import com.pelrelio.myutil.DensityUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionAdapter;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionListView;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.SdkRegistry;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import alarmevent.AlarmEventListener;
import alarmstore.AlarmDaoFactory;
import bus.EventBus;
import appevent.ActionEvent;
import apphandler.CallbackHandler;
import app.puwell.util.log.LogUtil;
import dateutil.DateUtil;
import apputil.FileUtils;
import util.ToastUtil;
import devservice.DeviceManager;
import app.device.MonitorRegistry;
import listmodel.ListItem;
import listmodel.SectionAdapter;
import listremoval.SelectionCallback;
import listremoval.SelectionListAdapter;
import listremoval.SelectionManager;

//预警
@Deprecated
public class V2AlarmFragment extends BaseFragment implements AlarmListener, AlarmEventListener {
    /*ui*/
    private TextView titleView;//标题
    private PinnedSectionListView listView;
    private LinearLayout noAlarmLayout;//无预警布局
    private RelativeLayout addLayout;
    /**
     * Holds either areaSetLayout, outside select mode, or deleteText, in select mode;
     * toggleSelectMode and the selection callback swap its single child.
     */
    private FrameLayout deleteLayout;
    /**
     * selectLayoutParams fills the parent and is used for areaSetLayout; fullLayoutParams wraps
     * and centres, and is used for the icon and for deleteText.
     */
    private FrameLayout.LayoutParams selectLayoutParams;
    private FrameLayout.LayoutParams fullLayoutParams;
    private AutoFitTextView selectText; //选择;
    private AutoFitTextView deleteText;//删除;

    private ImageView areaSetIcon;
    private FrameLayout areaSetLayout;
    /*params*/
    //父页面回调
    private AlarmHostCallback pageCallback;
    /**
     * Built in pairs, an AlarmGroupItem followed by its AlarmItem, so every AlarmItem sits at an
     * odd index with its header just before it. size()/2 is the number of selectable rows: three
     * populated slots give six entries and a count of 3.
     */
    private List<ListItem> alarmItems;//itme数据
    private List<ListItem> selectedItems;//删除items
    /**
     * Indexes into selectedItems, not alarmItems, of the entries handled by removeSelectedAlarms;
     * it is filled and cleared within that one call.
     */
    private List<Integer> selectedPositions; //删除的位置信息
    private AlarmListAdapter adapter;//适配器

    /*状态*/
    private boolean selectMode = false;//是否是选择模式;

    /*其他*/
    private DeviceManager deviceManager;
    private PwInfoDialog deleteDialog;
    private AlarmDeleteReceiver eventReceiver;

    /**
     * Built in initListView with selectionCallback, whose onDismiss gets SelectionEntry arrays
     * like those assembled in deleteSelectedItems.
     */
    SelectionManager selectionManager;//删除管理者

    private IAlarmDao alarmDao;
    private INewAlarmDao newAlarmDao;
    /**
     * Row 0 holds the begin and row 1 the end of each of eight slots, as returned by
     * AlarmTimeUtil.getDayRanges. Index i lines up with alarmDates, alarmCounts, latestTimes and
     * latestTimeTexts at i. Until the first successful load every value is 0.
     */
    private long[][] alarmTimes = new long[2][8];
    private String[] alarmDates = new String[ 8];
    private int[] alarmCounts = new int[8];
    private int[] latestTimes = new int[8];
    private String[] latestTimeTexts = new String[8];

    /**
     * Its handleMessage turns message 1001, which onAlarmUpdate sends, into a refreshList call.
     */
    private AlarmRefreshCallback refreshHandler = new AlarmRefreshCallback();//msg处理器

    /**
     * Counts alarms once, over the span from the begin of slot 7 to the end of slot 0. A result of
     * zero or less shows the empty layout, hides the select and delete controls and forces select
     * mode off, but leaves selectedItems untouched.
     */
    private void updateEmptyState() {
        // 显示空布局
        if (alarmDao.queryCountByTime(xmSdk.xmGetCurAccount().getmUserId(),
                alarmTimes[0][7], alarmTimes[1][0]) <= 0) {
            noAlarmLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            addLayout.setVisibility(View.INVISIBLE);
            deleteText.setVisibility(View.INVISIBLE);
            deleteText.setText(R.string.select);
            selectMode = false;
            // 非空布局
        } else{
            noAlarmLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only ever hides areaSetLayout, when there are no devices or none with owner type 0. It never
     * makes the layout visible again, so a later call with owned devices leaves it hidden.
     */
    private void updateAreaSetVisibility(){
        List<MdXmDevice> devList = deviceManager.getDevices();
        if(devList == null || devList.size() <= 0){
            areaSetLayout.setVisibility(View.GONE);
            return;
        }
        boolean hasOmDev = false;
        for(MdXmDevice dev : devList){
            if(dev.getDevInfo().getmOwnerType() == 0){
                hasOmDev = true;
            }
        }
        if(!hasOmDev){
            areaSetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes from both alarm stores every record of the current user whose camera the SDK no
     * longer finds, or whose device has owner type 1 or 2. It runs at the start of each load,
     * before counting, so those records never reach the slot counts.
     */
    private void removeInvalidAlarms(){
        if(alarmDao == null){
            return;
        }
        ArrayList<DbXmAlarm> list = new ArrayList<>();
        list = (ArrayList<DbXmAlarm>) alarmDao.queryAllByUserId(xmSdk.xmGetCurAccount().getmUserId());
        if(list == null){
            return;
        }
        for (DbXmAlarm dbAlarm : list){
            XmDevice dev = xmSdk.xmFindDevice(dbAlarm.getCameraId());
            if(dev == null){
                alarmDao.removeByRecordId(dbAlarm.getRecordId());
                newAlarmDao.deleteByRecord(dbAlarm.getRecordId());
            }else {
                if(dev.getmOwnerType() == 1
                        || dev.getmOwnerType() == 2){
                    alarmDao.removeByRecordId(dbAlarm.getRecordId());
                    newAlarmDao.deleteByRecord(dbAlarm.getRecordId());
                }
            }
        }
    }

    /**
     * Removes each entry's ListItem, headers and items alike, from alarmItems. It then leaves
     * select mode by restoring the select label and the area-set icon, clears the selection,
     * redraws, and rechecks the empty state.
     */
    SelectionCallback selectionCallback = new SelectionCallback() {
        @Override
        public void onDismiss(@NonNull ViewGroup list, @NonNull SelectionManager.SelectionEntry[] entries) {
            for (SelectionManager.SelectionEntry entry : entries) {
                if (entry.item instanceof ListItem) {
                    alarmItems.remove(entry.item);
                }
            }
            selectMode = false;
            selectText.setText(R.string.select);
            deleteLayout.removeAllViews();
            deleteLayout.addView(areaSetLayout, selectLayoutParams);
            selectedItems.clear();
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    };

    /*删除数据*/
    private void deleteSelectedItems() {
        // For each selected item still in alarmItems, the entry at pos and its header at pos - 1
        // are queued. With [G0, I0, G1, I1] and I1 selected, pos is 3, so entries 2 and 3 are
        // added. The entries must be built before removeSelectedAlarms runs, because that call
        // removes the handled items from selectedItems.
        List<SelectionManager.SelectionEntry> entries = new ArrayList<>();
        if (selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (alarmItems.contains(selectedItems.get(i))) {
                    int pos = alarmItems.indexOf(selectedItems.get(i));
                    entries.add(new SelectionManager.SelectionEntry(pos - 1, alarmItems.get(pos - 1))); // 添加group
                    entries.add(new SelectionManager.SelectionEntry(pos, alarmItems.get(pos))); // 添加要删除的item
                }
            }
            // Database and file removal come first; alarmItems itself is trimmed only later, in
            // selectionCallback.onDismiss.
            removeSelectedAlarms();
            selectionManager.dismissEntries(entries);
        }
    }

    /**
     * For each selected AlarmItem present in alarmItems, loads the user's records in its begin-end
     * range, deletes them from the alarm DAO and deletes their files. The same range, narrowed to
     * int, is also deleted from the new-alarm DAO. Handled entries are then removed from
     * selectedItems via their recorded indexes, and the delete label is updated. If a range query
     * returns null, the method returns at once and skips both steps.
     */
    private void removeSelectedAlarms() {
        List<ListItem> selecItems = new ArrayList<>();
        // 删除选中
        if (selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (alarmItems.contains(selectedItems.get(i))) {
                    if (selectedItems.get(i) instanceof AlarmItem) {
                        List<DbXmAlarm> list = alarmDao.queryByTime(xmSdk.xmGetCurAccount().getmUserId(), ((AlarmItem) selectedItems.get(i)).getBeginTime(), ((AlarmItem) selectedItems.get(i)).getEndTime());
                        if (list == null) {
                            return;
                        }
                        new StringBuilder().append("alarm deleteall time begin{}--end{}--count{}  ")
                                .append(AlarmTimeUtil.formatTime(((AlarmItem) selectedItems.get(i)).getBeginTime() * 1000))
                                .append(" ").append(AlarmTimeUtil.formatTime(((AlarmItem) selectedItems.get(i)).getEndTime() * 1000))
                                .append(" ").append(list.size());
                        alarmDao.remove(list);
                        deleteAlarmFiles(list);
                        newAlarmDao.deleteByTime(xmSdk.xmGetCurAccount().getmUserId(),
                                (int) (((AlarmItem) selectedItems.get(i)).getBeginTime()),
                                (int) (((AlarmItem) selectedItems.get(i)).getEndTime()));
                    }
                    selectedPositions.add(i);
                }
            }
        }
        // The objects are collected first and removed with removeAll afterwards, so the indexes in
        // selectedPositions stay valid while they are read.
        for (int i = 0; i < selectedPositions.size(); i++) {
            selecItems.add(selectedItems.get(selectedPositions.get(i)));
        }
        selectedItems.removeAll(selecItems);
        selectedPositions.clear();
        // Shows selected rows over selectable rows: one item still selected with four entries in
        // alarmItems gives (1/2).
        deleteText.setText(getString(R.string.delete) + "(" + selectedItems.size() + "/" + alarmItems.size() / 2 + ")");
        return;
    }

    /*刷新*/
    private void loadAlarmsAsync() {
        // Queries run on workHandler and the list is rebuilt on uiHandler. Unlike
        // reloadAlarmsAsync, this method creates the adapter and SelectionManager through
        // initListView, which makes it the load started from onViewCreated.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // showLoading is called from the worker runnable; hideLoading runs only after the
                // list has been built on the UI side.
                hostActivity.showLoading();
                loadAlarmData();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        alarmItems.clear();
                        // Only slots with a non-zero count get a header and an item row, and they
                        // are added in slot order.
                        for (int i = 0; i < alarmCounts.length; i++) {
                            if (alarmCounts[i] != 0) {
                                alarmItems.add(new AlarmGroupItem(alarmDates[i], latestTimeTexts[i]));
                                alarmItems.add(new AlarmItem(alarmCounts[i], alarmTimes[0][i], alarmTimes[1][i]));
                            }
                        }
                        updateEmptyState();
                        initListView();//适配器加载初始化放在这个位置,因为开始initview时list数据还没加载出来
                        hostActivity.hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Synchronized because it runs on workHandler and also from refreshList, and it overwrites the
     * shared slot arrays. The DAOs are created lazily on the first call.
     */
    private synchronized void loadAlarmData() {
        if(newAlarmDao == null){
            newAlarmDao = AlarmDaoFactory.getNewAlarmDao(getActivity());
        }

        if (alarmDao == null) {
            alarmDao = AlarmDaoFactory.getAlarmDao(getActivity().getApplicationContext());
        }
        removeInvalidAlarms();
        try {
            // On ParseException the previous alarmTimes stay in place, which means all zeros
            // before the first success.
            alarmTimes = AlarmTimeUtil.getDayRanges();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        alarmDates = AlarmTimeUtil.getDayTitles(getActivity().getApplicationContext());
        // All counts are taken first. The latest time is then looked up only for slots with
        // alarms, so the texts of empty slots keep earlier values, but those texts are never
        // shown.
        for (int i = 0; i < alarmCounts.length; i++) {
            alarmCounts[i] = alarmDao.queryCountByTime(xmSdk.xmGetCurAccount().getmUserId(), alarmTimes[0][i], alarmTimes[1][i]);
        }
        for (int i = 0; i < alarmCounts.length; i++) {
            if (alarmCounts[i] != 0) {
                //秒
                latestTimes[i] = alarmDao.queryLatestTime(xmSdk.xmGetCurAccount().getmUserId(), alarmTimes[0][i], alarmTimes[1][i]);
                latestTimeTexts[i] = DateUtil.formatDateTime(latestTimes[i]);
            }
        }
    }

    /**
     * Builds the header controls in code. The select label goes into addLayout, whose click
     * reaches onClick and toggles select mode, and deleteLayout starts out holding the area-set
     * icon. deleteText is created here, but only toggleSelectMode places it into deleteLayout. For
     * demo accounts, deleteLayout is made invisible.
     */
    private void initActionViews() {
        selectLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fullLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addLayout.setVisibility(View.VISIBLE);//置类型为可见
        addLayout.setOnClickListener(this);
        addLayout.removeAllViews();

        addLayout.setGravity(Gravity.CENTER);
        selectText = new AutoFitTextView(getActivity());
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(DensityUtils.dip2px(getActivity(), 80.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
        selectText.setLayoutParams(params);
        selectText.setGravity(Gravity.CENTER);
        selectText.setSingleLine();

        deleteText = new AutoFitTextView(getActivity());
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(DensityUtils.dip2px(getActivity(), 90.0f),ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteText.setLayoutParams(params1);
        deleteText.setSingleLine();

        areaSetIcon = new ImageView(getActivity());
        areaSetLayout = new FrameLayout(hostActivity);
        areaSetLayout.addView(areaSetIcon, fullLayoutParams);

        // demo class not support set camera area
        if (SdkRegistry.getInstance().xmGetCurAccount().isDemo()) {
            deleteLayout.setVisibility(View.INVISIBLE);
        }
        areaSetIcon.setImageResource(R.drawable.area_set);
        areaSetIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.color_text_privary), PorterDuff.Mode.SRC_IN));
        // Opens the area setup screen as soon as a device with owner type 0 that is not an IoT
        // device is found. Otherwise a toast says no camera can be set. A missing account or a
        // demo account stops earlier.
        areaSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XmAccount account = SdkRegistry.getInstance().xmGetCurAccount();
                if (account == null) {
                    return;
                }
                //demo帐号限制
                if (account.isDemo()) {
                    ToastUtil.show(getActivity(), R.string.you_do_not_have_this_permission);
                    return;
                }
                List<MdXmDevice> all = deviceManager.getDevices();
                for (MdXmDevice dev : all) {
                    if (dev.getDevInfo().getmOwnerType() == 0 && !dev.getDevInfo().isIotDevice()) {
                        Intent intent = new Intent(getActivity(), AlarmAreaSetActivity.class);
                        startActivity(intent);
                        hostActivity.playEnterTransition();
                        return;
                    }
                }
                ToastUtil.show(getContext(), R.string.no_setable_camera);
            }
        });

        selectText.setText(getResources().getString(R.string.select));
        selectText.setTextColor(getResources().getColor(R.color.color_text_privary));
        selectText.setTextSize(16.0f);
        selectText.setLines(2);
        selectText.setGravity(Gravity.CENTER);
        addLayout.addView(selectText);

        // 删除选择
        deleteLayout.addView(areaSetLayout, selectLayoutParams);
        // Deleting asks for confirmation first and does nothing while no row is selected.
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItems.size() > 0) {
                    showDeleteConfirm();
                }
            }
        });
        updateAreaSetVisibility();
    }

    private void bindViews(View mContentView) {
        titleView = mContentView.findViewById(ViewIds.v2_tv_title);
        listView = mContentView.findViewById(ViewIds.v2_alarm_listv);
        noAlarmLayout = mContentView.findViewById(ViewIds.lay_alarm_none);
        addLayout = mContentView.findViewById(ViewIds.v2_tv_addlayout);
        deleteLayout = mContentView.findViewById(ViewIds.v2_tv_delete_layout);
    }

    /**
     * Runs the same load as loadAlarmsAsync, but reuses the existing adapter, so initListView must
     * already have run. It shows no loading indicator and keeps selectedItems as they are.
     */
    private void reloadAlarmsAsync() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                loadAlarmData();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        alarmItems.clear();
                        for (int i = 0; i < alarmCounts.length; i++) {
                            if (alarmCounts[i] != 0) {
                                alarmItems.add(new AlarmGroupItem(alarmDates[i], latestTimeTexts[i]));
                                alarmItems.add(new AlarmItem(alarmCounts[i], alarmTimes[0][i], alarmTimes[1][i]));
                            }
                        }
                        adapter.setData(alarmItems);//刷新数据列表
                        adapter.notifyDataSetChanged();//刷新适配器
                        updateEmptyState();
                    }
                });
            }
        });
    }

    /**
     * Loads on the calling thread, then rebuilds the list on uiHandler and clears the selection,
     * so the delete count restarts at 0. The null checks let it run before the lists or the first
     * adapter exist.
     */
    private void refreshList() {
        loadAlarmData();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                alarmItems.clear();
                for (int i = 0; i < alarmCounts.length; i++) {
                    if (alarmCounts[i] != 0) {
                        alarmItems.add(new AlarmGroupItem(alarmDates[i], latestTimeTexts[i]));
                        alarmItems.add(new AlarmItem(alarmCounts[i], alarmTimes[0][i], alarmTimes[1][i]));
                    }
                }
                //清空选择
                if (selectedItems != null) {
                    selectedItems.clear();
                    deleteText.setText(getString(R.string.delete) + "(" + selectedItems.size() + "/" + alarmItems.size() / 2 + ")");
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                updateEmptyState();
            }
        });
    }

    /**
     * Entering select mode swaps the area-set icon in deleteLayout for the delete label, styled
     * and counted from the current selection. Leaving swaps them back and drops the selection.
     * Both branches redraw the list so the row icons switch between check boxes and arrows.
     */
    private void toggleSelectMode() {
        if (!selectMode) {
            selectMode = true;
            selectText.setText(R.string.cancel);
            deleteLayout.removeAllViews();
            deleteLayout.addView(deleteText, fullLayoutParams);
            deleteText.setVisibility(View.VISIBLE);
            deleteText.setTextColor(getResources().getColor(R.color.color_white));
            deleteText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.dimen_pelrelio_text_small));
            deleteText.setGravity(Gravity.CENTER);
            deleteText.setText(getString(R.string.delete) + "(" + selectedItems.size() + "/" + alarmItems.size() / 2 + ")");
            adapter.notifyDataSetChanged();
        } else {
            //remove select mode
            selectMode = false;
            selectText.setText(R.string.select);
            deleteLayout.removeAllViews();
            deleteLayout.addView(areaSetLayout, selectLayoutParams);
            selectedItems.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Subscribes a separate receiver object rather than the fragment itself; onDestroy unregisters
     * that same instance.
     */
    private void registerEventReceiver() {
        eventReceiver = new AlarmDeleteReceiver();
        EventBus.getInstance().register(eventReceiver);//订阅eventbus
    }

    // 监听报警删除事件
    private class AlarmDeleteReceiver {
        /**
         * Delivered on the main thread; any action other than ALARM_DELETE_ACTION is ignored.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(ActionEvent event) {
            if (event.getAction().equals("ALARM_DELETE_ACTION")) {
                reloadAlarmsAsync();//刷新数据列表
            }
        }
    }

    // 分组列表数据Item
    public static class AlarmGroupItem extends ListItem {
        /**
         * Header row holding the slot title and the formatted latest alarm time; bindGroup splits
         * that time on spaces.
         */
        public String groupTitle;
        public String lastAlarmTime;

        AlarmGroupItem(String t, String times) {
            groupTitle = t;
            lastAlarmTime = times;
        }

        @Override
        public ListItem.ListItemType getType() {
            return ListItem.ListItemType.Group;
        }
    }

    public static class AlarmItem extends ListItem {
        /**
         * Count row for one slot. beginTime and endTime are the slot bounds, used for deletion and
         * passed to the detail screens.
         */
        public int alarmCount;
        public long beginTime, endTime; // 选择delete时间段

        AlarmItem(int count, long begin, long end) {
            alarmCount = count;
            beginTime = begin;
            endTime = end;
        }

        @Override
        public ListItem.ListItemType getType() {
            return ListItem.ListItemType.Item;
        }

        public long getBeginTime() {
            return beginTime;
        }

        public long getEndTime() {
            return endTime;
        }
    }

    /**
     * Passes the item_photo and item_date_group layouts to PinnedSectionAdapter. Binding reads
     * selectMode and selectedItems from the fragment, so each change to either needs
     * notifyDataSetChanged before it shows.
     */
    private class AlarmListAdapter extends PinnedSectionAdapter<ListItem> {
        AlarmListAdapter(List<ListItem> items) {
            super(items, R.layout.item_photo, R.layout.item_date_group);
        }

        @Override
        public void bindItem(SectionAdapter.ListViewHolder holder, ListItem item) {
            //设置填充
            if (!(item instanceof AlarmItem)) {
                return;
            }else if(holder == null){
                return;
            }
            final AlarmItem alarmItem = (AlarmItem) item;
            TextView countStr = (TextView) holder.getView(ViewIds.tv_photo_count_str);
            RelativeLayout rel_background = (RelativeLayout) holder.getView(ViewIds.rel_background);
            ImageView ivCheck = (ImageView) holder.getView(ViewIds.iv_check);
            FrameLayout imgLayout = (FrameLayout) holder.getView(ViewIds.fm_pic);
            // The thumbnail frame of the shared photo layout is hidden; only the count text and
            // the check icon are used.
            imgLayout.setVisibility(View.GONE);//设置不可见
            RelativeLayout left_sig_line = (RelativeLayout) holder.getView(ViewIds.left_sig_line);
            if (countStr != null) {
                countStr.setTextSize(16.0f);
                String text=getContext().getString(R.string.total) + alarmItem.alarmCount +getContext().getString(R.string.alarm_information);
                countStr.setText(  text+"");
            }
            //是否是选择模式
            left_sig_line.setVisibility(View.VISIBLE);
            rel_background.setBackgroundColor(getResources().getColor(R.color.color_white));
            // The icon is an empty box in select mode and an arrow otherwise; the checked icon
            // replaces either when the item is in selectedItems.
            if(selectMode){
                ivCheck.setImageResource(R.drawable.nocheck);
            }else {
                ivCheck.setImageResource(R.drawable.alarm_next);
            }
            for (int i = 0; i < selectedItems.size(); i++) {
                if (selectedItems.contains(alarmItem)) {
                    ivCheck.setImageResource(R.drawable.checked);
                }
            }
        }

        @Override
        public void bindGroup(SectionAdapter.ListViewHolder holder, ListItem item) {
            //数据填充
            if (!(item instanceof AlarmGroupItem)){
                return;
            }else if(holder == null){
                return;
            }
            AlarmGroupItem alarmGroupItem = (AlarmGroupItem) item;
            TextView groupDateText = (TextView) holder.getView(ViewIds.tv_group_date);
            TextView lastDate = (TextView) holder.getView(ViewIds.tv_last_date);
            if (groupDateText != null) {
               groupDateText.setText(alarmGroupItem.groupTitle);
            }
            // The text must contain a space; only the second space-separated token is shown after
            // the last-alarm label.
            if(!TextUtils.isEmpty(alarmGroupItem.lastAlarmTime )){
                lastDate.setVisibility(View.VISIBLE);
                String[] b = alarmGroupItem.lastAlarmTime .split(" ");
                String text=getContext().getString(R.string.the_last_alarm_happened_at) + b[1];
                lastDate.setText(text+"");
            }else{
                lastDate.setVisibility(View.GONE);
            }
        }
    }

    private class AlarmRefreshCallback implements CallbackHandler.MessageCallback {
        @Override
        public boolean handleMessage(Object o, Message msg) {
            switch (msg.what) {
                case 1001:
                    refreshList();
                    break;
            }
            return false;
        }
    }

    /**
     * Registers with the host for alarm updates before super.onCreate, so hostActivity is used at
     * that point; onDestroy unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.d("AAAAA", "=====onCreate=====");
        hostActivity.registerAlarmListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_v2_alarm, container, false);
    }

    /**
     * Without a current account, the host is finished and nothing else is set up. Otherwise the
     * order matters: the device manager is fetched before initActionViews reads it, and the lists
     * exist before loadAlarmsAsync posts work that fills them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        //判空
        XmAccount xmAccount = xmSdk.xmGetCurAccount();
        if (null == xmAccount) {
            hostActivity.finish();
            return;
        }
        //监听
        if (getActivity() != null) {
            // When the host implements AlarmHostCallback, it is told about every row click.
            if (getActivity() instanceof AlarmHostCallback) {
                pageCallback = (AlarmHostCallback) getActivity();
            }
        }
        addMessageCallback(refreshHandler);
        deviceManager = (DeviceManager) MonitorRegistry.get("TAG_DEV_MONITOR");//获取设备服务类
        initActionViews();//初始化头布局
        titleView.setText(R.string.alarm);
        registerEventReceiver();
        //创建数据源
        alarmItems =  new ArrayList<>();
        selectedItems =  new ArrayList<>();
        selectedPositions = new ArrayList<>();

        //加载数据
        loadAlarmsAsync();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        deviceManager = (DeviceManager) MonitorRegistry.get("TAG_DEV_MONITOR");//获取设备服务类
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.v2_tv_addlayout) {
            // 切换选择模式
            toggleSelectMode();
        }
    }

    /**
     * Each resume posts a full refreshList, which also clears any selection.
     */
    @Override
    public void onResume() {
        super.onResume();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshList();//重新加载数据
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getInstance().unregister(eventReceiver);
            hostActivity.unregisterAlarmListener(this);
        } catch (Exception e) {
        }
        hostActivity.unregisterAlarmListener(this);//解除注册
    }

    /**
     * Builds a new adapter and SelectionManager each time it is called, and wires the row clicks.
     */
    private void initListView() {
        adapter = new AlarmListAdapter(alarmItems);
        listView.setAdapter(adapter);

        selectionManager = new SelectionManager(new SelectionListAdapter(listView), selectionCallback);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(pageCallback != null) {
                    pageCallback.onListItemClick();
                }
                // position indexes alarmItems directly; header rows fall through because only
                // AlarmItem is handled.
                final ListItem item = alarmItems.get(position);
                if(item instanceof AlarmItem){
                    if(!selectMode){
                        deviceManager = (DeviceManager) MonitorRegistry.get("TAG_DEV_MONITOR");//获取设备服务类
                        if(deviceManager == null) return;
                        // With exactly one device, the device alarm list opens for that camera.
                        // With more than one, the per-device screen opens without a camera id.
                        // With none, nothing happens. Both screens receive the slot's begin and
                        // end time.
                        if(deviceManager.getDevices().size() == 1) {
                            Intent intent = new Intent(hostActivity, V2AlarmDeviceListActivity.class);
                            intent.putExtra("alarm_begin_time", ((AlarmItem)item).getBeginTime());
                            intent.putExtra("alarm_end_time", ((AlarmItem)item).getEndTime());
                            intent.putExtra("device_camera_id", ((MdXmDevice) deviceManager.getDevices().get(0)).getDevInfo().getmCameraId());
                            startActivityForResult(intent, 0);
                            hostActivity.playEnterTransition();
                        }else if (deviceManager.getDevices().size() > 1){
                            Intent intent = new Intent(hostActivity, V2DeviceAlarmActivity.class);
                            intent.putExtra("alarm_begin_time", ((AlarmItem)item).getBeginTime());
                            intent.putExtra("alarm_end_time", ((AlarmItem)item).getEndTime());
                            startActivityForResult(intent, 0);
                            hostActivity.playEnterTransition();
                        }
                    }else{
                        // Clicking a selected row deselects it; clicking any other row adds it.
                        if(alarmItems.contains(item)){//判断这个数据是否是报警数据;
                            if(selectedItems.size() > 0){
                                if(selectedItems.contains(item)){
                                    selectedItems.remove(item);
                                }else{
                                    selectedItems.add(item);
                                }
                            }else{
                                selectedItems.add(item);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // When every count row is selected, the label switches to delete-all
                        // instead of the n/m count.
                        if(selectedItems.size() == alarmItems.size() / 2){
                            deleteText.setText(R.string.delete_all);
                        }else{
                            deleteText.setText(getString(R.string.delete) + "(" + selectedItems.size() + "/" + alarmItems.size() / 2 + ")");
                        }
                    }
                }

            }
        });

    }

    /**
     * Deletes the file at each record's path, but only if FileUtils accepts the path and the file
     * exists.
     */
    private void deleteAlarmFiles(List<DbXmAlarm> list) {
        for (int i = 0; i < list.size(); i++) {
            if (FileUtils.isValidPath(list.get(i).getPath())) {
                File file = new File(list.get(i).getPath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Confirming runs deleteSelectedItems; the dialog is otherwise built without a cancel action
     * here.
     */
    private void showDeleteConfirm() {
        deleteDialog = hostActivity.createInfoDialog(R.string.reminder, R.string.are_you_sure_you_want_to_delete_these_items, null, null,
                new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteSelectedItems();
                    }
                }, null);
        deleteDialog.show();
    }

    @Override
    public void onReserveStatusChanged(boolean isreserve, int setStatus) {

    }

    /**
     * Any pending 1001 message is dropped first, so rapid updates collapse into one refresh.
     * Additions wait 100 ms, and removals are sent at once.
     */
    @Override
    public void onAlarmUpdate(boolean isAdd, DbXmAlarm dbXmAlarm) {
        workHandler.removeMessages(1001);
        Message msg=workHandler.obtainMessage(1001);
        workHandler.sendMessageDelayed(msg,isAdd?100:0);
    }
}
