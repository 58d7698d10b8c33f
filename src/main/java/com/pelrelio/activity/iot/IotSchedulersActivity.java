/*
 * Shows the timer schedules of one IoT device, named by the camera id and IoT type read from the
 * launch intent, in a swipeable list where each row can be switched on or off, opened for editing
 * or deleted. LoadSchedulesTask fetches the schedules from the SDK in the background, replaces the
 * contents of the shared schedules list, and then calls sortSchedules, which orders that list and
 * refreshes the adapter. The activity and ScheduleAdapter hold the same list instance, so every
 * change is made in place and followed by notifyDataSetChanged. onIdle relies on onCreate having
 * already built the views, cameraParams and the list. Returning from the add or edit screen always
 * starts a fresh reload.
 */
package com.pelrelio.activity.iot;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.common.recycleview.CommonRecycleView;
import com.pelrelio.widget.common.recycleview.CommonRecycleViewItem;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmIotTimerSchedule;
import com.nordaren.core.model.XmIotTimerScheduleList;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import navigation.ActivityNavigator;
import util.ToastUtil;
import params.IotParams;
import params.ScheduleRequest;
import logging.Logger;
import timeutil.CloudTimeUtil;
import timeutil.TimeFormatUtil;

public class IotSchedulersActivity extends BaseActivity {
    /**
     * SDK instance used by the row switch to write a changed schedule back.
     */
    IXmSystem xmSystem2;
    IotParams cameraParams;
    /**
     * The same instance is handed to ScheduleAdapter, so it must be cleared and refilled, never
     * reassigned, or the adapter would keep showing the old list.
     */
    List<XmIotTimerSchedule> schedules;
    private ActivityViews views;
    ScheduleAdapter scheduleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedulers);

        // Must follow setContentView, because the views are looked up in the inflated layout.
        views = new ActivityViews(getWindow().getDecorView());

        views.titleText.setText(R.string.iot_schedule);
        views.moreButton.setVisibility(View.INVISIBLE);

        xmSystem2 = SdkRegistry.getInstance();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // cameraId and iotType from these params identify the device in every SDK query and every
        // editor launch made by this screen.
        cameraParams = new IotParams(extras);

        schedules = new ArrayList<>();
    }

    @Override
    protected void onIdle() {
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        views.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Eight is the limit, matching the id range 0..7 below. With eight schedules a
                // toast is shown and the editor is not opened.
                if (schedules != null && schedules.size() >= 8) {
                    ToastUtil.showToast(activityInstance, R.string.iot_prompt_schedules_max);
                    return;
                }

                // Collect the schedule ids 0..7 that are not in use yet
                Map<Integer, Integer> idMap = new HashMap<>();

                for (int i = 0; i < 8; i++) {
                    idMap.put(i, i);
                }

                if (schedules != null && schedules.size() > 0) {
                    for (XmIotTimerSchedule schedule : schedules) {
                        idMap.remove(schedule.scheduleId);
                    }
                }

                // The ids are copied in HashMap key order, which the code does not sort. For
                // example, schedules with ids 0, 2 and 5 leave the five-element array of 1, 3, 4,
                // 6 and 7.
                int[] map = new int[idMap.size()];
                int index = 0;
                for (int key : idMap.keySet()) {
                    map[index ++] = key;
                }

                // The add path passes true, no schedule and the free ids. The row-click path
                // passes false, the row's schedule and no ids.
                ScheduleRequest request = new ScheduleRequest(cameraParams.cameraId, cameraParams.iotType, true, null, map);
                ActivityNavigator.launchLampOneScheduler(activityInstance, request, new ActivityResultListener() {
                    @Override
                    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {

                        // The listener ignores requestCode and resultCode, so any return from the
                        // editor triggers a reload. The query object carries only the device
                        // identity.
                        XmIotTimerSchedule schedule1 = new XmIotTimerSchedule();
                        schedule1.cameraId = cameraParams.cameraId;
                        schedule1.iotType = cameraParams.iotType;

                        new LoadSchedulesTask().execute(schedule1);
                    }
                });
            }
        });

        views.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        scheduleAdapter = new ScheduleAdapter(activityInstance, schedules);
        views.recyclerView.setAdapter(scheduleAdapter);
        views.recyclerView.setEmptyView(views.emptyView);
        views.recyclerView.setItemAnimator(new DefaultItemAnimator());
        views.recyclerView.addItemDecoration(new CustomDividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // First load, started once the adapter is attached, so onPostExecute always has an adapter
        // to notify.
        XmIotTimerSchedule schedule1 = new XmIotTimerSchedule();
        schedule1.cameraId = cameraParams.cameraId;
        schedule1.iotType = cameraParams.iotType;

        new LoadSchedulesTask().execute(schedule1);
    }

    /**
     * Each reload needs a new instance, because an AsyncTask runs only once. The outcome reaches
     * onPostExecute through the loaded field, and the Boolean result is not read. A null or
     * invalid reply leaves loaded null and the list unchanged. A valid reply replaces the list
     * with its schedules, or empties it when the reply has no array.
     */
    public class LoadSchedulesTask extends AsyncTask<XmIotTimerSchedule, Void, Boolean> {
        /**
         * Stays null unless the SDK reply was valid. A null value tells onPostExecute to keep the
         * current rows.
         */
        private XmIotTimerSchedule[] loaded;

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected Boolean doInBackground(XmIotTimerSchedule... schedule) {
            // With no query argument the task returns null without touching loaded, so the list is
            // kept and only re-sorted.
            if (schedule == null || schedule.length <= 0) {
                return null;
            }
            XmIotTimerScheduleList scheduleList = SdkRegistry.getInstance().xmIotGetTimeSchedule(schedule[0]);
            if (scheduleList == null) {
                return false;
            }
            if (scheduleList.isValid()) {
                // The list is cleared in onPostExecute even for a valid reply with no schedule
                // array, which therefore leaves the list empty rather than stale.
                loaded = new XmIotTimerSchedule[0];
                if (scheduleList.schedules == null) {
                    return false;
                }
                // onPostExecute fills the same list instance the adapter holds. Rows change only
                // after notifyDataSetChanged in sortSchedules.
                loaded = scheduleList.schedules;

                for (XmIotTimerSchedule schedule1:loaded) {
                    Logger.log("XmIotTimerSchedule", "scheduleEnable:" + schedule1.scheduleEnable + ", openEnable:" + schedule1.openEnable);
                }

                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            closeLoading();
            // The list is touched on the main thread only, after the background work has finished.
            if (loaded != null) {
                schedules.clear();
                schedules.addAll(Arrays.asList(loaded));
            }
            // This runs even when nothing was loaded, so the rows are refreshed and the loading
            // state is closed in every case.
            sortSchedules();
        }
    }

    /**
     * Sorts the shared list in place. Schedules with an open time come first, in ascending
     * openTimeInterval order. Next come schedules with only a close time, ordered by
     * closeTimeInterval when both have one. Any other pair compares equal, and so does any pair
     * with a null element. For example, A (open 480), B (open 420), C (close-only 1200) and D
     * (neither) give B before A, since 480 - 420 = 60 > 0. C and D then stay in their input order,
     * because Collections.sort is stable.
     */
    final void sortSchedules() {
        if (schedules.size() > 1) {
            Collections.sort(schedules, new Comparator<XmIotTimerSchedule>() {
                @Override
                public int compare(XmIotTimerSchedule schedule1, XmIotTimerSchedule schedule2) {
                    int result = 0;
                    if (schedule1 != null && schedule2 != null) {
                        if (schedule1.openEnable) {
                            if (schedule2.openEnable) {
                                result = schedule1.openTimeInterval - schedule2.openTimeInterval;
                            } else {
                                result = -1;
                            }
                        } else {
                            if (schedule2.openEnable) {
                                result = 1;
                            } else {
                                if (schedule1.closeEnable && schedule2.closeEnable) {
                                    result = schedule1.closeTimeInterval - schedule2.closeTimeInterval;
                                } else {
                                    result = 0;
                                }
                            }
                        }
                    }
                    return result;
                }
            });
        }
        // Called for any size, including 0 or 1, so removals and reloads are always shown.
        scheduleAdapter.notifyDataSetChanged();
    }

    /**
     * Binds each row to an element of the activity's list. Because the constructor keeps the
     * passed reference, later in-place changes show after a notify. Only a null argument gets a
     * private list that nothing else updates.
     */
    class ScheduleAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        BaseActivity activity;
        List<XmIotTimerSchedule> schedules;

        public ScheduleAdapter(BaseActivity activity, List<XmIotTimerSchedule> schedules) {
            this.activity = activity;
            this.schedules = schedules;
            if (this.schedules == null) {
                this.schedules = new ArrayList<>();
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.iot_scheduler_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            int width = getResources().getDisplayMetrics().widthPixels;
            // Each row's content is set to the full screen width in pixels instead of the layout's
            // own width.
            holder.itemLayout.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Done on every bind because holders are recycled, and a reused holder could otherwise
            // keep the previous row's swipe position.
            holder.swipeItem.reset();
            final XmIotTimerSchedule schedule = schedules.get(position);

            // Both times enabled shows an open-close period. Only one shows that single time with
            // its label. Neither clears both texts, so a recycled holder does not show stale
            // values. Intervals are converted to a time and then formatted.
            if (schedule.openEnable && schedule.closeEnable) {
                holder.timePrompt.setText(R.string.iot_open_period);
                String openTimeText = TimeFormatUtil.format(CloudTimeUtil.intervalToTime(schedule.openTimeInterval));
                String closeTimeText = TimeFormatUtil.format(CloudTimeUtil.intervalToTime(schedule.closeTimeInterval));
                holder.timeText.setText(openTimeText + "-" + closeTimeText);
            } else {
                if (schedule.openEnable) {
                    holder.timePrompt.setText(R.string.iot_open_time);
                    String openTimeText = TimeFormatUtil.format(CloudTimeUtil.intervalToTime(schedule.openTimeInterval));
                    holder.timeText.setText(openTimeText);
                } else if (schedule.closeEnable) {
                    holder.timePrompt.setText(R.string.iot_close_time);
                    String closeTimeText = TimeFormatUtil.format(CloudTimeUtil.intervalToTime(schedule.closeTimeInterval));
                    holder.timeText.setText(closeTimeText);
                } else {
                    holder.timePrompt.setText("");
                    holder.timeText.setText("");
                }
            }

            // Builds the repeat text from the schedule's weekday options.
            String repeat = RepeatUtil.describeRepeat(activityInstance, schedule.weekDayOpts);

            holder.repeatTypeText.setText(repeat);
            // Direct touch is off, so a toggle only starts from eventSwitchLayout calling
            // changeState, which then fires the listener below. An enabled state is stored as
            // scheduleEnable == 1.
            holder.switchView.setTouchEnable(false);
            holder.switchView.setState(schedule.scheduleEnable == 1);
            holder.switchView.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
                @Override
                public void onStateChanged(boolean isOn) {
                    // Flips the model in the background and writes it to the device. If the write
                    // fails, it flips the model back, so the in-memory schedule matches the
                    // device. onPostExecute then redraws the switch from the model, which undoes
                    // the visual change on failure.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            showLoading();
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            schedule.switchEnable();
                            boolean result = xmSystem2.xmIotSetTimeSchedule(schedule);
                            if (!result) {
                                schedule.switchEnable();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            holder.switchView.setState(schedule.scheduleEnable == 1);
                            closeLoading();
                        }
                    }.execute();
                }
            });

            holder.eventSwitchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the row is swiped open (non-zero scroll), the click only refreshes the
                    // rows, and the rebind resets the swipe. Otherwise the switch is toggled as
                    // well.
                    if (holder.swipeItem.getScrollX() != 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetChanged();
                        holder.switchView.changeState(!holder.switchView.getState());
                    }
                }
            });

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same swipe check as the switch. The editor opens only for a row that is not
                    // swiped open.
                    if (holder.swipeItem.getScrollX() != 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetChanged();
                        ScheduleRequest request = new ScheduleRequest(cameraParams.cameraId, cameraParams.iotType,
                                false, schedule, null);

                        // Reloads after editing, for the same reason as the add path.
                        ActivityNavigator.launchLampOneScheduler(activity, request, new ActivityResultListener() {
                            @Override
                            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                                XmIotTimerSchedule schedule1 = new XmIotTimerSchedule();
                                schedule1.cameraId = cameraParams.cameraId;
                                schedule1.iotType = cameraParams.iotType;

                                new LoadSchedulesTask().execute(schedule1);
                            }
                        });
                    }
                }
            });

            // Deletion first asks for confirmation. Cancelling does nothing.
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PwInfoDialog pwInfoDialog = new PwInfoDialog(activityInstance);
                    pwInfoDialog.setContent(R.string.iot_confirm_delete_schedule)
                            .setConfirmButton(R.string.confirm, new DialogConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    new AsyncTask<Void, Void, Boolean>() {
                                        @Override
                                        protected void onPreExecute() {
                                            showLoading();
                                        }

                                        @Override
                                        protected Boolean doInBackground(Void... voids) {
                                            // Uses xmSystem rather than xmSystem2 for the delete
                                            // call.
                                            boolean result = xmSystem.xmIotDeleteTimeSchedule(schedule);
                                            return result;
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean result) {
                                            // On success the bound object is removed from the
                                            // shared list by List.remove(Object) and the rows are
                                            // refreshed through sortSchedules. On failure a toast
                                            // is shown and the list is left unchanged. The loading
                                            // state is closed in both cases.
                                            if (result) {
                                                IotSchedulersActivity.this.schedules.remove(schedule);
                                                sortSchedules();
                                            } else {
                                                ToastUtil.showToast(getContext(), R.string.set_fail);
                                            }
                                            closeLoading();
                                        }
                                    }.execute();
                                }
                            })
                            .setCancelButton(R.string.cancel, new DialogCancelListener() {
                                @Override
                                public void onCancel() {

                                }
                            });
                    pwInfoDialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so the count follows every in-place change once notified.
            return schedules.size();
        }
    }

    /**
     * Caches the row's child views once per inflated item, so binding does no lookups.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private CommonRecycleViewItem swipeItem;
        private LinearLayout itemLayout;
        private TextView timePrompt;
        private TextView timeText;
        private TextView repeatTypeText;
        private LinearLayout eventSwitchLayout;
        PwSwitch switchView;
        private LinearLayout deleteLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            swipeItem = itemView.findViewById(R.id.vSwipeItem);
            itemLayout = itemView.findViewById(R.id.vItemAll);
            timePrompt = itemView.findViewById(R.id.vTimePrompt);
            timeText = itemView.findViewById(R.id.vTime);
            repeatTypeText = itemView.findViewById(R.id.vRepeatType);
            eventSwitchLayout = itemView.findViewById(R.id.vEventSwitch);
            switchView = itemView.findViewById(R.id.vSwitch);
            deleteLayout = itemView.findViewById(R.id.vDel);
        }
    }

    /**
     * Looks up the title bar, list, empty view and add button from the activity's root view once.
     * titleBar and titleIcon are looked up but not used elsewhere in this class.
     */
    private static class ActivityViews {
        private RelativeLayout titleBar;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private ImageButton moreButton;
        private CommonRecycleView recyclerView;
        private LinearLayout emptyView;
        private CommonButton addButton;

        public ActivityViews(View rootView) {
            titleBar = (RelativeLayout) rootView.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) rootView.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) rootView.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView) rootView.findViewById(R.id.tv_bar_title);
            moreButton = (ImageButton) rootView.findViewById(R.id.vMore);
            recyclerView = (CommonRecycleView) rootView.findViewById(R.id.vRecyclerView);
            emptyView = (LinearLayout) rootView.findViewById(R.id.vEmptyView);
            addButton = (CommonButton) rootView.findViewById(R.id.tvAdd);
        }
    }
}
