/*
 * Lists the entries of a schedule taken from the launching intent and lets the user add, edit or
 * delete them. onCreate reads the "schedule" parcelable and the SDK system; onIdle then wires the
 * buttons and binds ScheduleAdapter to the schedule's item list. When getOnlyGet() is 1, onIdle
 * also fetches the current schedule through LoadScheduleTask. Add and row clicks open the details
 * screen, and a 1001 result replaces the schedule and re-sorts it. Delete goes through
 * DeleteClickListener and its dialog listeners, which read the package-private schedule, adapter
 * and system fields directly.
 */
package com.pelrelio.activity.main.schedule;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.iot.RepeatUtil;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.common.recycleview.CommonRecycleView;
import com.pelrelio.widget.common.recycleview.CommonRecycleViewItem;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmSchedule;
import com.nordaren.core.model.XmScheduleDetails;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import util.ToastUtil;

import navigation.ActivityNavigator;

import timeutil.CloudTimeUtil;
import timeutil.TimeFormatUtil;

public class ScheduleActivity extends BaseActivity {
    public final String TAG = "ScheduleActivity";

    ScheduleViews views;
    IXmSystem system;
    /**
     * Replaced by a result from the details screen, refilled in place by LoadScheduleTask, and
     * shrunk by the delete task; the adapter shows its item list.
     */
    XmSchedule schedule;
    /**
     * Created in onIdle; every caller of sortAndShowItems is started from a listener or task set
     * up in onIdle, after the adapter exists.
     */
    ScheduleAdapter adapter;


    /**
     * Sorts the current item list in place and hands it to the adapter. It must run again whenever
     * schedule is replaced, because the adapter otherwise keeps the old list object.
     */
    final void sortAndShowItems() {
        // A list of zero or one item is already in order, so sorting is skipped, but the list is
        // still passed to the adapter.
        if (schedule.getItems().size() > 1) {
            Collections.sort(schedule.getItems(), new Comparator<XmScheduleDetails>() {
                @Override
                public int compare(XmScheduleDetails o1, XmScheduleDetails o2) {
                    // Ascending by start minute, ties broken by end minute; e.g. (600-700),
                    // (540-1080), (540-600) become (540-600), (540-1080), (600-700). A null on
                    // either side counts as equal to the other item.
                    if ((o1 != null) && (o2 != null)) {
                        int start1 = o1.getStartMinute();
                        int start2 = o2.getStartMinute();
                        // Plain subtraction gives the sign the comparator needs; e.g. 540 - 600 =
                        // -60 puts the 540 start first.
                        return (start1 != start2) ? (start1 - start2) : (o1.getEndMinute() - o2.getEndMinute());
                    }
                    return 0;
                }
            });
        }

        adapter.setNewData(schedule.getItems());
    }


    @Override
    protected void onIdle() {
        // Back only closes the screen; this activity sets no result before finishing.
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        views.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The details screen gets the whole schedule under "schedule" and no
                // "scheduleDetails", which makes it start a new entry.
                Bundle bl = new Bundle();
                bl.putParcelable("schedule", schedule);

                ActivityNavigator.launchLowPowerScheduleDetails(activityInstance, bl, new ActivityResultListener() {
                    @Override
                    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                        // 1001 is the code ScheduleDetailsActivity.returnResult sets together with
                        // the saved schedule; any other code, or missing data, leaves the list
                        // unchanged.
                        if ((data != null) && (resultCode == 1001)) {
                            // The returned schedule replaces the field, so sortAndShowItems must
                            // follow to point the adapter at its new item list.
                            schedule = data.getParcelableExtra("schedule");
                            sortAndShowItems();
                        }
                    }
                });
            }
        });

        views.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts on the schedule's own list object. LoadScheduleTask refills that same
        // list, while results from the details screen swap in a new one.
        adapter = new ScheduleAdapter(schedule.getItems());
        views.recyclerView.setAdapter(adapter);
        views.recyclerView.setEmptyView(views.emptyView);
        views.recyclerView.setItemAnimator(new DefaultItemAnimator());
        views.recyclerView.addItemDecoration(new CustomDividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // An onlyGet of 1 sends this schedule to the SDK and shows the entries that come back; any
        // other value shows the passed-in items unchanged.
        if (schedule.getOnlyGet() == 1) {
            new LoadScheduleTask().execute(schedule);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedulers);
        // Views are looked up once from the decor view; onIdle and the adapter use them
        // afterwards.
        views = new ScheduleViews(getWindow().getDecorView());

        views.titleText.setText(R.string.iot_schedule);
        // INVISIBLE rather than GONE hides the more button but keeps its space in the title bar.
        views.moreButton.setVisibility(View.INVISIBLE);

        system = SdkRegistry.getInstance();
        // Expected to be present: onIdle calls getItems() on it without a null check.
        schedule = getIntent().getParcelableExtra("schedule");

        Gson gson = new Gson();
        String jsonResult = gson.toJson(schedule);
    }


    /**
     * Binds each XmScheduleDetails to a row. Each row gets its time range and repeat text, a
     * switch flipped only through its surrounding layout, a click that opens the entry for
     * editing, and a delete area.
     */
    class ScheduleAdapter extends BaseQuickAdapter<XmScheduleDetails, ItemViewHolder> {
        public ScheduleAdapter(@Nullable List<XmScheduleDetails> data) {
            super(R.layout.iot_scheduler_item, data);
        }

        // Bit 0x40 is Sunday, bits 0x01 to 0x20 are Monday to Saturday.
        private int getRepeatFlags(XmScheduleDetails item) {
            // Sunday sets bit 0x40 first, then each weekday getter equal to 1 ORs its bit and any
            // other value clears it; e.g. Sunday, Monday and Friday give 0x40 | 0x01 | 0x10 = 0x51
            // (81).
            int repeatMask = 0;
            if (item.getSunday() == 1) {
                repeatMask = 64;
            }

            if (item.getMonday() == 1) {
                repeatMask |= 1;
            } else {
                repeatMask &= ~1;
            }

            if (item.getTuesday() == 1) {
                repeatMask |= 2;
            } else {
                repeatMask &= ~2;
            }

            if (item.getWednesday() == 1) {
                repeatMask |= 4;
            } else {
                repeatMask &= ~4;
            }

            if (item.getThursday() == 1) {
                repeatMask |= 8;
            } else {
                repeatMask &= ~8;
            }

            if (item.getFriday() == 1) {
                repeatMask |= 0x10;
            } else {
                repeatMask &= ~0x10;
            }

            if (item.getSaturday() == 1) {
                repeatMask |= 0x20;
            } else {
                repeatMask &= ~0x20;
            }

            return repeatMask;
        }

        @Override
        protected void convert(ItemViewHolder viewHolder, XmScheduleDetails item) {
            // Row content takes the full screen width in pixels on every bind; the sideways scroll
            // that the click handlers check is reset just after.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            viewHolder.itemLayout.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Rows are recycled, so an open swipe menu left from an earlier bind is closed here;
            // the click handlers' notifyDataSetChanged calls rely on this to close open rows.
            viewHolder.swipeItem.closeMenu();

            viewHolder.timePrompt.setText(R.string.iot_open_period);

            // Start and end minutes are converted with CloudTimeUtil, formatted with
            // TimeFormatUtil and joined as "start-end".
            String startTime = TimeFormatUtil.format(CloudTimeUtil.minutesToTime(item.getStartMinute()));
            String endTime = TimeFormatUtil.format(CloudTimeUtil.minutesToTime(item.getEndMinute()));
            viewHolder.timeText.setText(String.format("%s-%s", startTime, endTime));

            int repeatMask = getRepeatFlags(item);
            // The repeat text is built from the day bitmask, not from the seven flags directly.
            viewHolder.repeatText.setText(RepeatUtil.describeRepeat(activityInstance, repeatMask));

            // Touch is turned off on the switch itself, so its state changes only through setState
            // from the layout click below.
            viewHolder.eventSwitch.setTouchEnable(false);
            viewHolder.eventSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
                @Override
                public void onStateChanged(boolean on) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            showLoading();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void val) {
                            closeLoading();
                        }
                    }.execute();
                }
            });

            viewHolder.eventSwitchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A scroll of 0 means the row is not swiped open, so the switch state flips.
                    // Otherwise the click only rebinds all rows, which closes the open menu
                    // through closeMenu in convert.
                    if (viewHolder.swipeItem.getScrollX() == 0) {
                        notifyDataSetChanged();
                        viewHolder.eventSwitch.setState(!viewHolder.eventSwitch.getState());
                    } else {
                        notifyDataSetChanged();
                    }
                }
            });

            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolder.swipeItem.getScrollX() == 0) {
                        notifyDataSetChanged();

                        // Passing "scheduleDetails" makes the details screen edit a copy of this
                        // entry instead of starting a new one.
                        Bundle bl = new Bundle();
                        bl.putParcelable("schedule", schedule);
                        bl.putParcelable("scheduleDetails", item);

                        ActivityNavigator.launchLowPowerScheduleDetails(ScheduleActivity.this, bl, new ActivityResultListener() {
                            @Override
                            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                                if ((data != null) && (resultCode == 1001)) {
                                    schedule = data.getParcelableExtra("schedule");
                                    sortAndShowItems();

                                }
                            }
                        });
                    } else {
                        notifyDataSetChanged();
                    }
                }
            });

            // A new listener per bind ties the delete area to the entry now shown in this recycled
            // row.
            viewHolder.deleteLayout.setOnClickListener(new DeleteClickListener(ScheduleActivity.this, item));
        }


        /**
         * Returns a new XmSchedule with schedule's header fields and a new ArrayList of its items,
         * minus item. List.remove(Object) drops only the first element equal to item, and leaves
         * the list as it is if none matches.
         */
        public XmSchedule buildScheduleWithout(XmScheduleDetails item) {
            schedule.getItems().size();
            // The removal below goes through ret rather than schedule's own list;
            // ConfirmDeleteTask removes the entry there only after the SDK call.
            ArrayList<XmScheduleDetails> items = new ArrayList<>(schedule.getItems());
            XmSchedule ret = new XmSchedule(schedule.getCameraId(),
                                            schedule.getUserId(),
                                            schedule.getVer(),
                                            schedule.getOnlyGet(),
                                            schedule.getExtern(),
                                            schedule.getExt(),
                                            items);

            schedule.getItems().size();
            ret.getItems().remove(item);
            return ret;
        }
    }

    /**
     * Fetches the schedule from the SDK off the UI thread, then copies the returned entries into
     * the activity's current list.
     */
    public class LoadScheduleTask extends AsyncTask<XmSchedule, Void, XmSchedule> {

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected XmSchedule doInBackground(XmSchedule... schedules) {
            // Only the first argument is used; onIdle passes the activity's schedule.
            XmSchedule schedule = schedules[0];

            Gson gson = new Gson();
            String jsonResult = gson.toJson(schedule);
            return SdkRegistry.getInstance().xmSchedule(schedule);
        }

        @Override
        protected void onPostExecute(XmSchedule result) {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(result);
            closeLoading();
            // A null result counts as a failed fetch: the user sees a toast and the list keeps its
            // previous contents.
            if (result == null) {
                ToastUtil.show(activityInstance, R.string.iot_get_fail);
            } else {
                // Refilled in place with clear and addAll, so the list object bound to the adapter
                // stays the same; only the items of the result are taken, not its header fields.
                schedule.getItems().clear();
                schedule.getItems().addAll(result.getItems());
                sortAndShowItems();
            }
        }
    }

    /**
     * Caches a row's child views by id, so convert can reach them without repeated lookups.
     */
    static class ItemViewHolder extends BaseViewHolder {
        private CommonRecycleViewItem swipeItem;
        private LinearLayout itemLayout;
        private TextView timePrompt;
        private TextView timeText;
        private TextView repeatText;
        private LinearLayout eventSwitchLayout;
        private PwSwitch eventSwitch;
        private LinearLayout deleteLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            swipeItem = (CommonRecycleViewItem)itemView.findViewById(R.id.vSwipeItem);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.vItemAll);
            timePrompt = (TextView)itemView.findViewById(R.id.vTimePrompt);
            timeText = (TextView)itemView.findViewById(R.id.vTime);
            repeatText = (TextView)itemView.findViewById(R.id.vRepeatType);
            eventSwitchLayout = (LinearLayout)itemView.findViewById(R.id.vEventSwitch);
            eventSwitch = (PwSwitch)itemView.findViewById(R.id.vSwitch);
            deleteLayout = (LinearLayout)itemView.findViewById(R.id.vDel);
        }
    }


    /**
     * Caches this screen's views by id; each cast throws ClassCastException if the view in
     * activity_schedulers has another type.
     */
    private static class ScheduleViews {
        private RelativeLayout rootLayout;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private ImageButton moreButton;
        private CommonRecycleView recyclerView;
        private LinearLayout emptyView;
        private CommonButton addButton;


        public ScheduleViews(View rootView) {
            rootLayout = (RelativeLayout)rootView.findViewById(R.id.vTitleAll);
            backButton = (ImageButton)rootView.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView)rootView.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView)rootView.findViewById(R.id.tv_bar_title);
            moreButton = (ImageButton)rootView.findViewById(R.id.vMore);
            recyclerView = (CommonRecycleView)rootView.findViewById(R.id.vRecyclerView);
            emptyView = (LinearLayout)rootView.findViewById(R.id.vEmptyView);
            addButton = (CommonButton)rootView.findViewById(R.id.tvAdd);
        }
    }
}
