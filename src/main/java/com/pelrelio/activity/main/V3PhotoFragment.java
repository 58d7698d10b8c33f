/*
 * Shows the signed-in account's stored photos and videos as a list grouped by day, lets the user
 * open a day or select and delete whole days. Once storage permission is granted, setupList loads
 * the media on the inherited handler, groups it by date string in mediaByDay and flattens it into
 * items, where each day has a DateGroupItem row followed by one PhotoItem row. A MediaMonitor
 * registered under a fixed tag reports changes, and its observer rebuilds the rows on handler18.
 * Deletion runs in order: confirm, remove the files from the media store, animate the rows out,
 * then drop the days from the map and the list.
 */
package com.pelrelio.activity.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.activity.photo.V2PhotoActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdMediaInfo;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.TimezoneUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionListView;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.SdkRegistry;

import app.device.MediaMonitor;
import app.device.MonitorRegistry;

import handler.WeakHandler;
import listadapter.ListItem;
import media.MediaDeleter;
import media.MediaInfoRecord;
import media.MediaPathResolver;
import permission.DeviceConnector;
import permission.PermissionCallback;
import swipe.BatchDismissAdapter;
import swipe.DeleteCallback;
import swipe.ListViewWrapper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class V3PhotoFragment extends BaseFragment implements  PermissionCallback {
    private TextView titleView;
    private PinnedSectionListView listView;
    private PhotoListAdapter adapter;

    private RelativeLayout addLayout;
    private AutoFitTextView deleteAllButton;
    private ImageView addButton;
    private AutoFitTextView selectButton;

    private PwInfoDialog confirmDialog;
    private MediaMonitor mediaMonitor;

    private BatchDismissAdapter selectionController;
    /**
     * Rows backing the adapter, always in header/photo pairs: even index is a DateGroupItem, the
     * next odd index its PhotoItem, so a photo row's header is at position minus one and the day
     * count is size / 2.
     */
    List<ListItem> items = new ArrayList<>();

    /**
     * Date string to that day's media; emptiness of this map decides whether the list and select
     * button are shown.
     */
    private HashMap<String, ArrayList<MdMediaInfo>> mediaByDay = new HashMap<String, ArrayList<MdMediaInfo>>();

    /**
     * Set by setupList so a later permission grant does not load the list a second time.
     */
    boolean loaded = false;

    /**
     * Rebuilds the day groups whenever the media monitor reports a change.
     */
    private Observer mediaObserver = new Observer() {
        @Override
        public void update(final Observable observable, Object data) {
            // The map is replaced, the rows are rebuilt and the adapter is refreshed in the same
            // pass on handler18.
            handler18.post(new Runnable() {
                @Override
                public void run() {

                    // A null observable has no map to read, so the current rows are kept.
                    if (observable == null) {
                        return;
                    }

                    // Takes the monitor's map as the new source of the day groups instead of
                    // patching the current one.
                    mediaByDay = ((MediaMonitor) observable).getMediaMap();
                    rebuildItems();
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                }
            });
        }
    };

    /**
     * Called by the BatchDismissAdapter after deleteSelected hands it the rows to remove; it
     * leaves selection mode and removes the deleted days from both the map and the row list.
     */
    DeleteCallback selectionListener = new DeleteCallback() {

        @Override
        public void onItemsDeleted(@NonNull ViewGroup listView, @NonNull BatchDismissAdapter.DismissItem[] dismissItems) {
            adapter.setSelectionMode(false);
            // Must run while the selected flags and header/photo pairing in items are still
            // intact, since it finds each day through the row before a selected photo row.
            handleGroupSelection(false);
            // Each dismissed entry carries the ListItem it refers to, so both the header and photo
            // row of a deleted day are removed by identity, not by index.
            for (BatchDismissAdapter.DismissItem item : dismissItems) {
                if (item.item instanceof ListItem) {
                    items.remove(item.item);
                }
            }
            selectButton.setText(R.string.select);
            deleteAllButton.setVisibility(View.INVISIBLE);

            handler18.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
            updateEmptyState();
        }
    };

    /**
     * Runs the UI updates and the permission-granted message for this fragment.
     */
    private Handler handler18 = new FragmentHandler(this);
    /**
     * Holds the fragment through WeakHandler and passes it as host to handleMessage.
     */
    private static class FragmentHandler extends WeakHandler<V3PhotoFragment> {

        public FragmentHandler(V3PhotoFragment reference) {
            super(reference);
        }

        @Override
        public void handleMessage(V3PhotoFragment host, Message msg) {
            switch (msg.what) {
                // Sent by onPermissionResult once storage access is granted, to load the list and
                // update the empty state.
                case 101:
                    host.setupList();
                    host.updateEmptyState();
                    break;
            }
        }
    }

    /**
     * Adds a media item to the list group of its date.
     */
    private void addMediaToGroup(MdMediaInfo mdMediaInfo) {
        // Media is grouped by its transTime string; the first item of a new day creates that day's
        // list.
        String key = mdMediaInfo.getTransTime();
        ArrayList<MdMediaInfo> list = mediaByDay.get(mdMediaInfo.getTransTime());
        if (list == null) {
            list = new ArrayList<>();
            list.add(mdMediaInfo);
            mediaByDay.put(mdMediaInfo.getTransTime(), list);
        } else {
            list.add(mdMediaInfo);
        }
    }

    /**
     * Picks the cover shown on a day's photo row: the first non-null item, flagged as video if it
     * is one. For a list of a null item followed by a video, the loop skips the null and takes the
     * video, so isVideo is true.
     */
    private CoverInfo buildCoverInfo(ArrayList<MdMediaInfo> pics) {
        Uri coverUri = null;
        boolean coverVideo = false;
        // Never set to true here, so every cover is built with autoPlay false.
        boolean autoPlay = false;
        if (pics != null && pics.size() > 0) {
            for (MdMediaInfo pi : pics) {
                // With no signed-in account the loop stops before choosing, leaving the fallback
                // below to use the first item.
                if(SdkRegistry.getInstance().xmGetCurAccount()==null){
                    break;
                }
                if (pi == null) {
                    continue;
                }
                coverUri = pi.uri;
                if (pi.isVideo()) {
                    coverVideo = true;
                }
                break;
            }
            // Fallback when the loop chose nothing; it only applies when the first item is not
            // null.
            if(coverUri == null && pics.get(0) != null){
                coverUri = pics.get(0).getUri();
                if(pics.get(0).isVideo()){
                    coverVideo = true;
                }
            }

        }
        return new CoverInfo(coverUri, coverVideo, autoPlay);
    }

    /**
     * Posted to handler18 so the visibility changes happen after any pending list update on the
     * same handler.
     */
    private void updateEmptyState() {
        handler18.post(new Runnable() {
            @Override
            public void run() {
                if (mediaByDay.size() <= 0) {
                    selectButton.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.GONE);
                    // With no media the layout stops toggling selection mode, since onClick routes
                    // its clicks to toggleSelectMode.
                    addLayout.setOnClickListener(null);
                } else {
                    selectButton.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    addLayout.setOnClickListener(V3PhotoFragment.this);
                }
            }
        });
    }

    /**
     * Deletes the media entry from the media store.
     */
    private void exportMedia(MdMediaInfo info) {
        // Entries without a uri are skipped; the rest are removed from the media store by id and
        // mime type.
        if (info.getUri() == null) return;
        MediaDeleter.deleteMedia(getContext(), info.getId(), info.getMimeType());
    }

    /**
     * Deletes the selected groups from the media store and removes their rows from the list.
     */
    private void deleteSelected() {
        // Queues the media-store deletion of every selected day before the rows are handed to the
        // dismiss animation.
        handleGroupSelection(true);
        ArrayList<BatchDismissAdapter.DismissItem> toDelete = new ArrayList<BatchDismissAdapter.DismissItem>();
        if (items.size() <= 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ListItem listItem = items.get(i);
            if (listItem instanceof PhotoItem) {
                PhotoItem pi = (PhotoItem) listItem;
                if (pi.getSelected()) {
                    // Each selected day yields two entries, its photo row at i and its header row
                    // at i - 1, so both disappear together.
                    toDelete.add(new BatchDismissAdapter.DismissItem(i, items.get(i)));
                    toDelete.add(new BatchDismissAdapter.DismissItem(i - 1, items.get(i - 1)));
                }
            }
        }
        selectionController.dismiss(toDelete);
    }

    private void loadMedia() {
        // Drops any monitor left under the tag so only the one created below reports changes.
        if (MonitorRegistry.get("TAG_Media_MONITOR") != null) {
            MonitorRegistry.unregister("TAG_Media_MONITOR");
        }
        XmAccount account = xmSystem.xmGetCurAccount();
        if (account != null) {

            // Media is looked up in a folder named after the account's user name under a fixed
            // prefix.
            String path = String.format("%s/%s/", "_360eyesPro", account.getmUsername());

            List<MediaInfoRecord> datas = MediaDeleter.queryMedia(getContext(), path);

            for (MediaInfoRecord record : datas) {
                // Only images and videos are listed; other records returned by the query are
                // ignored.
                if(record.isImage() || record.isVideo()) {
                    MdMediaInfo pi = new MdMediaInfo();

                    pi.setUri(record.getUri());
                    pi.setPath(MediaPathResolver.getPath(getContext(), record.getUri()));
                    pi.setMimeType(record.getMimeType());
                    pi.setId(record.getId());
                    pi.setTime(record.getTime());
                    // The date string derived from the record time becomes the grouping key in
                    // mediaByDay.
                    pi.setTransTime(TimezoneUtils.toDateString(record.getTime()));

                    addMediaToGroup(pi);
                }
            }

            // The adapter is built on handler18 after the map is filled, since setupAdapter
            // touches the list view.
            handler18.post(new Runnable() {
                @Override
                public void run() {
                    setupAdapter();
                }
            });

            // The monitor is created with the map just filled and registered under the same tag
            // that onDestroy removes.
            if (mediaByDay != null) {
                mediaMonitor = new MediaMonitor(mediaByDay, activity);
                MonitorRegistry.register("TAG_Media_MONITOR", mediaMonitor);
                mediaMonitor.addObserver(mediaObserver);
            }
        }
    }



    /**
     * Counts selected photo rows, which equals the number of selected days.
     */
    private int countSelected() {
        int selected = 0;
        for (ListItem item : items) {
            if (item instanceof PhotoItem && ((PhotoItem) item).getSelected()) {
                selected++;
            }
        }
        return selected;
    }

    /**
     * Replaces the adapter with one over the freshly rebuilt items and then refreshes the empty
     * state.
     */
    private void setupAdapter() {
        rebuildItems();
        adapter = new PhotoListAdapter(items);
        items.size();
        listView.setAdapter(adapter);
        updateEmptyState();
    }

    /**
     * Flattens mediaByDay into rows. With two days holding 3 and 1 items, items ends as header,
     * photo(3), header, photo(1), newest day first.
     */
    private void rebuildItems() {
        items.clear();
        String[] days = new String[mediaByDay.keySet().toArray().length];
        days = mediaByDay.keySet().toArray(days);
        // DayComparator orders the keys from the latest day to the earliest.
        Arrays.sort(days, new DayComparator());
        for (int i = 0; i < days.length; i++) {
            String day = days[i];
           Comparator<MdMediaInfo> comparator = new TimeComparator();
            ArrayList<MdMediaInfo> list = mediaByDay.get(days[i]);
            // After this sort index 0 holds the newest item of the day, whose time goes into the
            // header text.
            Collections.sort(list, comparator);
            MdMediaInfo info = list.get(0);
            String time = activity.getString(R.string.the_last_picture_happened_at) + TimezoneUtils.toTimeString(info.getTime());
            items.add(new DateGroupItem(day, time));
            CoverInfo coverInfo = buildCoverInfo(list);
            // The photo row stores the day's item count and cover data, not the media list itself.
            items.add(new PhotoItem(list.size(), coverInfo.uri, coverInfo.isVideo, coverInfo.autoPlay));
        }
        items.size();
    }

    private void initViews() {
        deleteAllButton.setSingleLine(true);
        addLayout.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);

        selectButton.setSingleLine(true);
        selectButton.setText(AppContextHolder.getInstance().getContext().getResources().getString(
                R.string.select));
        deleteAllButton.setOnClickListener(this);
    }

    /**
     * Parses both keys with the yyyy-MM-dd pattern and returns -1 when the first is later, so
     * later days sort first.
     */
    private class DayComparator implements Comparator {
        @Override
        public int compare(Object o, Object t1) {
            String day1 = (String) o;
            String day2 = (String) t1;
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d1, d2;
            try {
                d1 = sdf.parse(day1);
                d2 = sdf.parse(day2);

                if(d1.getTime() > d2.getTime())
                    return -1;
                else if(d1.getTime() < d2.getTime())
                    return 1;
            } catch (ParseException e) {
                e.printStackTrace();
                // A key that fails to parse makes the result -1 whatever the order of the
                // arguments.
                return -1;
            }
            return 0;
        }
    }

    /**
     * Orders media newest first: for times 500 and 800, comparing the 500 item to the 800 item
     * gives 300, so the 800 item comes first.
     */
    private class TimeComparator implements Comparator{
        @Override
        public int compare(Object o, Object t1) {
            MdMediaInfo info1 = (MdMediaInfo) o;
            MdMediaInfo info2 = (MdMediaInfo) t1;
            return (int)(info2.getTime()-info1.getTime());
        }
    }

    /**
     * Starts loading on the inherited handler and wires row clicks; the dismiss adapter is created
     * here, so deleteSelected needs setupList to have run first.
     */
    private void setupList() {
        // Set before loading starts, so a permission result arriving meanwhile does not start a
        // second load.
        loaded = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.showLoading();
                loadMedia();
                activity.closeLoading();
            }
        });

        selectionController = new BatchDismissAdapter(new ListViewWrapper(listView), selectionListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes items directly because the adapter is built over the same list.
                ListItem listItem = items.get(position);
                if (listItem instanceof PhotoItem) {
                    if (adapter != null && !adapter.getSelectionMode()) {
                        Intent intent = new Intent(activity,
                                V2PhotoActivity.class);
                        Bundle bundle = new Bundle();
                        // The day is read from the header row just above the tapped photo row and
                        // passed as media_day.
                        bundle.putString("media_day", ((DateGroupItem) items.get(position - 1)).getDate());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 100);
                        activity.applyExitTransition();
                    } else {
                        if (items.contains(listItem)) {
                            PhotoItem pi = (PhotoItem) listItem;
                            if (pi.getSelected()) {
                                pi.setSelected(false);
                            } else {
                                pi.setSelected(true);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        int selected = countSelected();
                        // items.size() / 2 is the day count; with 6 rows and 2 days selected the
                        // button shows the delete label followed by (2/3), and with all 3 selected
                        // it shows the delete-all label.
                        if(selected != items.size()/2) {
                            deleteAllButton.setText(getString(R.string.delete) + "(" + selected + "/" + items.size()/2 + ")");
                        } else {
                            deleteAllButton.setText(R.string.delete_all);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (xmSystem.xmGetCurAccount() == null) {
            activity.finish();
            return;
        }

        initHandler();
        if (DeviceConnector.hasPermission(getActivity(), DeviceConnector.PermissionType.Storage)) {
            setupList();
        } else {
            activity.connectDevice(
                    activity,
                    DeviceConnector.PermissionType.Storage,
                    109,
                    true);
        }
        // Runs in both branches so the empty-state UI matches the current map even before loading
        // finishes.
        updateEmptyState();
    }

    @Override
    public void onClick(View v) {

        // Clicks on the add layout toggle selection mode; clicks on the delete button may open the
        // confirmation.
        switch (v.getId()) {
            case R.id.v2_tv_addlayout: {
                toggleSelectMode();
                break;
            }
            case R.id.v2_tv_delete_all:{
                // The dialog opens when the button shows the delete-all label or at least one day
                // is selected; otherwise the click does nothing.
                if(deleteAllButton.getText().toString().equals(
                        AppContextHolder.getInstance().getContext().getResources().getString(R.string.delete_all)) || countSelected()!=0) {
                    confirmDelete();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        activity.registerEventTarget(this);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v2_photo, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        if (mediaMonitor != null) {
            mediaMonitor.deleteObserver(mediaObserver);
            if (MonitorRegistry.get("TAG_Media_MONITOR") == mediaMonitor) {
                MonitorRegistry.unregister("TAG_Media_MONITOR");
            }
        }
        activity.unregisterEventTarget(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (xmSystem.xmGetCurAccount() == null) {
            activity.finish();
            return;
        }
        bindViews(view);
        titleView.setText(R.string.ablum);
        titleView.setOnClickListener(this);
        initViews();
    }

    /**
     * Looks up every view field used by this fragment; it must run before initViews or any method
     * touching these fields.
     */
    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.v2_tv_title);
        listView = (PinnedSectionListView) view.findViewById(R.id.v2_photo_listv);
        addLayout = (RelativeLayout) view.findViewById(R.id.v2_tv_addlayout);
        deleteAllButton = view.findViewById(R.id.v2_tv_delete_all);
        addButton = view.findViewById(R.id.v2_tv_addbtn);
        selectButton = view.findViewById(R.id.tv_quit);
    }

    /**
     * Switches between browsing and selection mode and updates the buttons to match.
     */
    private void toggleSelectMode() {
        // Clears selections on every toggle, including when there is no adapter yet.
        deselectAll();
        if (adapter == null) {
            return;
        }
        if (adapter.getSelectionMode() == false) {
            adapter.setSelectionMode(true);
            selectButton.setText(R.string.cancel);
            deleteAllButton.setText(R.string.delete_all);
            deleteAllButton.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setSelectionMode(false);
            selectButton.setText(R.string.select);
            deleteAllButton.setVisibility(View.INVISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * For every selected photo row, finds its day through the header above it. With export true it
     * posts the media-store deletion of that day's media; with false it removes the day from
     * mediaByDay.
     */
    private void handleGroupSelection(boolean export) {
        if (items.size() <= 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ListItem lItem = items.get(i);
            if (lItem instanceof PhotoItem) {
                PhotoItem pi = (PhotoItem) lItem;
                if (pi.getSelected()) {
                    DateGroupItem item = (DateGroupItem) items.get(i - 1);
                    final String day = item.getDate();
                    final ArrayList<MdMediaInfo> group = mediaByDay.get(day);
                    // A day missing from the map stops the scan, so later selected days are not
                    // processed in this call.
                    if(group == null){
                        break;
                    }
                    if (!export) {
                        mediaByDay.remove(day);
                    } else {
                        // Deletion runs on the inherited handler with the loading indicator shown
                        // around it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.showLoading();
                                for (MdMediaInfo info : group) {
                                    exportMedia(info);
                                }

                                activity.closeLoading();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Marks every day as selected; used when delete is confirmed with nothing selected.
     */
    private void selectAll() {
        for (ListItem item : items) {
            if (item instanceof PhotoItem) {
                ((PhotoItem) item).setSelected(true);
            }
        }
    }

    /**
     * Clears every day's selection flag without refreshing the adapter.
     */
    private void deselectAll() {
        for (ListItem item : items) {
            if (item instanceof PhotoItem) {
                ((PhotoItem) item).setSelected(false);
            }
        }
    }

    /**
     * Asks for confirmation; only the confirm callback leads to deletion.
     */
    private void confirmDelete() {
        confirmDialog = activity.createInfoDialog(R.string.reminder,
                R.string.are_you_sure_you_want_to_delete_these_items, null,
                null, new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming with nothing selected deletes every day, which matches the
                        // delete-all label shown on entering selection mode.
                        if (countSelected() == 0) {
                            selectAll();
                        }
                        deleteSelected();
                    }
                }, null);
        confirmDialog.show();
    }

    @Override
    public void onPermissionResult(boolean b, int requstCode) {
        if (requstCode == 109) {
            if (b && !loaded) {
                handler18.sendEmptyMessage(101);
            }
        }
    }

    /**
     * Cover choice returned by buildCoverInfo and copied into a PhotoItem.
     */
    private class CoverInfo {
        Uri uri;
        boolean isVideo;
        boolean autoPlay;

        CoverInfo(Uri uri, boolean isVideo, boolean autoPlay) {
            this.uri = uri;
            this.isVideo = isVideo;
            this.autoPlay = autoPlay;
        }
    }
}
