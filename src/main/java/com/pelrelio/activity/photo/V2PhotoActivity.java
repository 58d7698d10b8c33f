/*
 * Shows a grid of media items for the day in the media_day extra, read from the monitor registered
 * as TAG_Media_MONITOR. In browse mode a tap opens MediaShowActivity at that position. The title
 * button switches to select mode, where taps toggle items in selectedItems and in the adapter's
 * checked set together. Delete removes the selected items on a background thread, then posts a
 * MediaRemoveEvent. The monitor's observer rebuilds the list and adapter, and the screen closes
 * once the day has no items left after a deletion or after returning from MediaShowActivity.
 */
package com.pelrelio.activity.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.device.MediaMonitor;
import app.device.MonitorRegistry;

import bus.EventBus;

import event.MediaRemoveEvent;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdMediaInfo;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;

import media.MediaDeleter;

import adapter.MediaGridAdapter;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class V2PhotoActivity extends BaseActivity {
    private TextView deleteButton;
    private TextView checkAllButton;
    private PwInfoDialog deleteDialog;
    /**
     * Set by select-all, or when taps bring the selection to the full list size; it decides
     * whether the check-all button reads inverse or select_all.
     */
    private boolean allSelected = false;
    private boolean selectMode = false;
    private boolean pendingRefresh = false;
    /**
     * Kept in step with the adapter's checked set, because toggleItem changes both together.
     */
    private ArrayList<MdMediaInfo> selectedItems = new ArrayList<>();
    private ArrayList<MdMediaInfo> mediaItems = new ArrayList<>();
    private GridView gridView;
    private MediaGridAdapter mediaAdapter;
    private AutoFitTextView titleNextView;
    private IXmFilePlayCtrl filePlayCtrl;

    private MediaMonitor mediaMonitor;
    private String mediaDay;

    /**
     * Monitor callbacks are reposted through handler so the list and a newly built adapter are
     * swapped in on the handler's thread; a null observable is ignored.
     */
    private Observer mediaObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (observable == null) {
                        return;
                    }
                    reloadMediaList();
                    mediaAdapter = new MediaGridAdapter(V2PhotoActivity.this, xmSystem.xmGetCurAccount().getmUserId(), mediaItems);
                    mediaAdapter.getCount();
                    gridView.setAdapter(mediaAdapter);
                    mediaAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Replaces mediaItems with whatever the monitor returns for mediaDay, which may be null.
     */
    private void reloadMediaList() {
        if (mediaItems != null) {
            mediaItems.size();
        }
        mediaItems = new ArrayList<>();
        mediaItems = mediaMonitor.getMediaList(mediaDay);
        if(mediaItems != null) {
            mediaItems.size();
        }
    }

    /**
     * Restores full match-parent height after adjustGridHeight shrank the grid for the bottom
     * buttons.
     */
    private void resetGridLayout() {
        LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(lP);
    }

    private void initViews() {
        setTitleWithBack("");
        titleNextView = (AutoFitTextView) findViewByIdWithClick(R.id.btn_common_title_next);
        findViewByIdWithClick(R.id.btn_bar_back);
        titleNextView.setVisibility(View.VISIBLE);
        titleNextView.setText(R.string.select);
        gridView = (GridView) findViewById(R.id.gridview_photo);
        deleteButton = (TextView) findViewById(R.id.tv_photo_delete);
        checkAllButton = (TextView) findViewById(R.id.tv_photo_checkall);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when nothing is selected; confirming the dialog runs
                // deleteSelected.
                if (selectedItems != null && selectedItems.size() > 0) {
                    deleteDialog = createInfoDialog(R.string.reminder,
                            R.string.are_you_sure_you_want_to_delete_these_items,
                            null, null, new DialogConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    deleteSelected();
                                }
                            }, null);
                    deleteDialog.show();
                }
            }
        });

        checkAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!allSelected) {//explain: Selected all
                    // A partial selection is cleared first because the loop toggles every item:
                    // with 2 of 5 selected, toggling without clearing would leave 3 selected
                    // instead of 5.
                    if (selectedItems.size() < mediaItems.size() && selectedItems.size() > 0) {//等check all时不为空、不为全部、大于一个  Check the dirty data when all
                        selectedItems.clear();
                        mediaAdapter.clearChecked();
                    }
                    for (int i = 0; i < mediaItems.size(); i++) {
                        toggleItem(mediaItems.get(i));
                        mediaAdapter.setMode(2);
                    }
                    allSelected = true;
                    checkAllButton.setText(R.string.inverse);
                } else {
                    // allSelected means the selection is full, so toggling each item again removes
                    // all of them.
                    for (int i = 0; i < mediaItems.size(); i++) {// explain :Select item
                        toggleItem(mediaItems.get(i));
                        mediaAdapter.setMode(1);
                    }
                    allSelected = false;
                    checkAllButton.setText(R.string.select_all);
                }
                // The title is the choosed string, the count, then the pieces string; an empty
                // selection shows an empty title.
                if (selectedItems.size() == 0) {
                    setTitleWithBack("");
                } else {
                    String choosed = getContext().getString(R.string.choosed);
                    String pieces = getContext().getString(R.string.pieces);
                    String selectSize = selectedItems.size() + "";
                    setTitleWithBack(choosed + selectSize + pieces);
                }
            }
        });

        // Runs after the listeners are set but before any adapter is built, since the adapter
        // needs the account's user id.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        // With a null or empty list mediaAdapter stays null; onViewClicked then ignores the select
        // button.
        if (mediaItems != null && mediaItems.size() > 0) {
            mediaAdapter = new MediaGridAdapter(this, xmSystem.xmGetCurAccount().getmUserId(), mediaItems);
        }
        gridView.setAdapter(mediaAdapter);
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (!selectMode) {//Browse mode
                    Intent intent = new Intent(V2PhotoActivity.this, MediaShowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("media_day", mediaDay);
                    bundle.putInt("media_position", position);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                    applyExitTransition();
                } else {//Select mode
                    // The grid's adapter wraps the same list, so the item at this position is the
                    // one toggled.
                    MdMediaInfo item = (MdMediaInfo) parent.getAdapter().getItem(position);
                    toggleItem(item);//Add to selected item
                    mediaAdapter.setMode(2);
                    if (selectedItems.size() == 0) {//No select
                        setTitleWithBack("");
                    } else {
                        String choosed_pieces = getContext().getString(R.string.choosed) + selectedItems.size() + getContext().getString(R.string.pieces);
                        setTitleWithBack(choosed_pieces);
                    }
                    // Selecting the last unselected item flips the button to inverse; unselecting
                    // any item flips it back.
                    if (selectedItems.size() == mediaItems.size()) {
                        allSelected = true;
                        checkAllButton.setText(R.string.inverse);
                    } else {
                        allSelected = false;
                        checkAllButton.setText(R.string.select_all);
                    }
                }
            }
        });
    }

    /**
     * Deletes run off the main thread over selectedItems as it stands; list and UI updates go back
     * through handler only after every delete call returns.
     */
    private void deleteSelected() {
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (MdMediaInfo sd : selectedItems) {
                    MediaDeleter.delete(getContext(), sd.getId(), sd.getMimeType());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaItems != null) {
                            // Deleted items come out of the local list here, before
                            // toggleSelectMode clears selectedItems.
                            mediaItems.removeAll(selectedItems);
                        }
                        setTitleWithBack("");
                        toggleSelectMode();
                        //通知对应的monitor删除监测到的图片
                        notifyMediaChanged(mediaDay);
                        // If deletion emptied the day, the screen closes.
                        if (mediaItems == null || mediaItems.size() <= 0) {
                            finish();
                            applyEnterTransition();
                        }
                        closeLoading();
                    }
                });


            }
        }).start();
    }

    /**
     * Null items are ignored; each call flips the item in selectedItems and in the adapter, so two
     * calls restore both.
     */
    private void toggleItem(MdMediaInfo mediaData) {
        if (mediaData != null) {
            if (selectedItems.contains(mediaData)) {//selectItem has the item
                selectedItems.remove(mediaData);
            } else {
                selectedItems.add(mediaData);//add into selectItem
            }
            mediaAdapter.toggleChecked(mediaData);
        }
    }

    /**
     * Entering select mode shrinks the grid by the check-all button's height and shows the bottom
     * buttons. Leaving it restores the layout, clears the selection and sets adapter mode 0.
     * Setting the adapter again at the end makes the grid rebind its views.
     */
    private void toggleSelectMode() {
        if (!selectMode) {
            adjustGridHeight();
            mediaAdapter.setMode(1);
            selectMode = true;
            titleNextView.setText(R.string.cancel);
            deleteButton.setVisibility(View.VISIBLE);
            checkAllButton.setVisibility(View.VISIBLE);
        } else {
            // When everything was selected, toggling each item removes it from both sets before
            // the clear below.
            if (allSelected) {
                for (int i = 0; i < mediaItems.size(); i++) {
                    toggleItem(mediaItems.get(i));
                    mediaAdapter.setMode(1);
                }
                allSelected = false;
                checkAllButton.setText(R.string.select_all);
            }
            resetGridLayout();
            selectedItems.clear();
            mediaAdapter.clearChecked();
            setTitleWithBack("");
            mediaAdapter.setMode(0);
            selectMode = false;
            titleNextView.setText(R.string.select);
            deleteButton.setVisibility(View.GONE);
            checkAllButton.setVisibility(View.GONE);
            for (int i = 0; i < selectedItems.size(); i++) {
                toggleItem(selectedItems.get(i));
            }
        }
        gridView.setAdapter(mediaAdapter);
    }

    private void notifyMediaChanged(String mediaDay) {
        // Carries the list left after deletion together with its day, so other subscribers can
        // drop the removed items.
        MediaRemoveEvent mediaRemoveEvent = new MediaRemoveEvent();
        mediaRemoveEvent.setMediaList(mediaItems);
        mediaRemoveEvent.setMediaDay(mediaDay);
        EventBus.getDefault().post(mediaRemoveEvent);
    }

    private void adjustGridHeight() {
        ViewGroup.LayoutParams lp;
        lp = gridView.getLayoutParams();
        // For a 1200 px grid and a 100 px button, the grid becomes 1100 px tall.
        lp.height = gridView.getHeight() - checkAllButton.getHeight();
        gridView.setLayoutParams(lp);
    }

    @Override
    protected void onViewClicked(int viewId) {
        if (viewId == R.id.btn_bar_back) {
            finish();
            applyEnterTransition();
        } else if (viewId == R.id.btn_common_title_next && mediaAdapter != null) {
            toggleSelectMode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from MediaShowActivity (request 100) re-reads the monitor; if the day has no
        // items left, this screen closes too.
        if (requestCode == 100) {
            if (mediaMonitor.getMediaList(mediaDay) == null || mediaMonitor.getMediaList(mediaDay).size() <= 0) {
                finish();
                applyEnterTransition();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_photo);
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        mediaDay = getIntent().getStringExtra("media_day");
        filePlayCtrl = xmSystem.xmGetFilePlayController();
        // Without the monitor, mediaItems stays an empty list and no observer is registered.
        mediaMonitor = (MediaMonitor) MonitorRegistry.get("TAG_Media_MONITOR");
        if (mediaMonitor != null) {
            mediaMonitor.addObserver(mediaObserver);
            // reloadMediaList reads the same monitor list again right after this.
            mediaItems = mediaMonitor.getMediaList(mediaDay);
            reloadMediaList();
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaMonitor != null) {
            // Matches the addObserver in onCreate, so the monitor keeps no reference to a
            // destroyed screen.
            mediaMonitor.deleteObserver(mediaObserver);
        }
    }
}
