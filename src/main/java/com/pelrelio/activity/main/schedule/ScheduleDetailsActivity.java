/*
 * Edits one entry of a schedule, either a new one or a copy of an entry passed from the list
 * screen, and saves it through the SDK. onCreate reads both parcelables, and initSchedule narrows
 * a copy of the schedule to this single entry. The day picker and the two time pickers report back
 * through onRepeatSelected and onParamChanged, which write into details and the text views. The
 * more button checks the inputs and calls saveSchedule. saveSchedule sends the schedule off the UI
 * thread and, on success, sets result code 1001 with the returned schedule.
 */
package com.pelrelio.activity.main.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.iot.CustomDayListDialogFragment;
import com.pelrelio.activity.iot.RepeatSelectListener;
import com.pelrelio.activity.iot.RepeatUtil;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.ScheduleTimePickerDialogFragment;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmSchedule;
import com.nordaren.core.model.XmScheduleDetails;

import listener.ParamChangeListener;

import java.util.ArrayList;

import util.ToastUtil;

import app.task.FetchTask;

import timeutil.CloudTimeUtil;
import timeutil.TimeFormatUtil;

public class ScheduleDetailsActivity extends BaseActivity implements RepeatSelectListener, ParamChangeListener {
    private final String TAG = "ScheduleDetails";

    /**
     * Rebuilt by initSchedule; its item list holds only details, so saving sends just this entry.
     */
    private XmSchedule schedule;
    private XmScheduleDetails details;

    /**
     * Current day bitmask. The day picker opens preselected with it, and onRepeatSelected keeps it
     * in step with details.
     */
    private int repeatMask;
    ScheduleDetailsViews views;


    // Bit 0x40 is Sunday, bits 0x01 to 0x20 are Monday to Saturday.
    private void applyRepeatMask(int mask) {
        // Each day flag becomes 1 when its bit is set and 0 otherwise; e.g. mask 0x41 sets Sunday
        // and Monday and clears the other five.
        if ((mask & 0x40) > 0) {
            details.setSunday(1);
        } else {
            details.setSunday(0);
        }

        if ((mask & 1) > 0) {
            details.setMonday(1);
        } else {
            details.setMonday(0);
        }

        if ((mask & 2) > 0) {
            details.setTuesday(1);
        } else {
            details.setTuesday(0);
        }

        if ((mask & 4) > 0) {
            details.setWednesday(1);
        } else {
            details.setWednesday(0);
        }

        if ((mask & 8) > 0) {
            details.setThursday(1);
        } else {
            details.setThursday(0);
        }

        if ((mask & 0x10) > 0) {
            details.setFriday(1);
        } else {
            details.setFriday(0);
        }

        if ((mask & 0x20) > 0) {
            details.setSaturday(1);
        } else {
            details.setSaturday(0);
        }
    }


    private void showSetFailure() {
        ToastUtil.show(activityInstance, R.string.set_fail);
    }


    /**
     * Only sets the result; the caller receives it once this activity finishes, such as through
     * the back button's finish().
     */
    private void returnResult(XmSchedule schedule) {
        Intent data = new Intent();
        // The cast selects the Parcelable overload of putExtra, matching the
        // getParcelableExtra("schedule") reads in ScheduleActivity.
        data.putExtra("schedule", (Parcelable) schedule);
        setResult(1001, data);
    }


    private int getRepeatMask() {
        // Same bit layout as applyRepeatMask, read back from details: Sunday's 0x40 is set first,
        // then each weekday equal to 1 ORs its bit; e.g. only Saturday set gives 0x20 (32).
        int repeatMask = 0;
        if (details.getSunday() == 1) {
            repeatMask = 64;
        }

        if (details.getMonday() == 1) {
            repeatMask |= 1;
        } else {
            repeatMask &= ~1;
        }

        if (details.getTuesday() == 1) {
            repeatMask |= 2;
        } else {
            repeatMask &= ~2;
        }

        if (details.getWednesday() == 1) {
            repeatMask |= 4;
        } else {
            repeatMask &= ~4;
        }

        if (details.getThursday() == 1) {
            repeatMask |= 8;
        } else {
            repeatMask &= ~8;
        }

        if (details.getFriday() == 1) {
            repeatMask |= 0x10;
        } else {
            repeatMask &= ~0x10;
        }

        if (details.getSaturday() == 1) {
            repeatMask |= 0x20;
        } else {
            repeatMask &= ~0x20;
        }

        return repeatMask;
    }


    private void initSchedule() {
        // Rebuilds the schedule with the same header fields and a new ArrayList of its items, so
        // the list changes below go through the rebuilt schedule rather than the object read from
        // the intent.
        schedule = new XmSchedule(schedule.getCameraId(),
                                  schedule.getUserId(),
                                  schedule.getVer(),
                                  schedule.getOnlyGet(),
                                  schedule.getExtern(),
                                  schedule.getExt(),
                                  new ArrayList<XmScheduleDetails>(schedule.getItems()));

        // No entry passed means a new one: all seven days on, start minute 540 and end minute
        // 1080.
        if (details == null) {
            details = new XmScheduleDetails();
            details.setSunday(1);
            details.setMonday(1);
            details.setTuesday(1);
            details.setWednesday(1);
            details.setThursday(1);
            details.setFriday(1);
            details.setSaturday(1);
            details.setStartMinute(540);
            details.setEndMinute(1080);
        } else {
            details.toString();

            // The passed entry is removed by equals before the list is cleared. It is then
            // replaced by a field-by-field copy, so later edits do not touch the object read from
            // the intent.
            schedule.getItems().remove(details);
            details = new XmScheduleDetails(details.getSunday(),
                                            details.getMonday(),
                                            details.getTuesday(),
                                            details.getWednesday(),
                                            details.getThursday(),
                                            details.getFriday(),
                                            details.getSaturday(),
                                            details.getOccupied(),
                                            details.getActive(),
                                            details.getExtern(),
                                            details.getStartMinute(),
                                            details.getEndMinute(),
                                            details.getExt());
            details.toString();
        }

        // Whatever the list held, it ends with exactly one item: the entry being edited.
        schedule.getItems().clear();
        schedule.getItems().add(details);
    }


    /**
     * Shows the loading indicator, then runs the SDK call through FetchTask. Each of the three
     * outcomes (a result, null, or an exception) posts back with runOnUiThread, which closes the
     * indicator and either returns the result or shows a failure toast.
     */
    public void saveSchedule() {
        showLoading();

        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Marks the entry active and clears onlyGet before sending; both changes land
                    // on the objects this activity holds.
                    details.setActive(1);
                    schedule.setOnlyGet(0);

                    Gson gson = new Gson();
                    String jsonResult = gson.toJson(schedule);

                    final XmSchedule finalSchedule = xmSystem.xmSchedule(schedule);

                    jsonResult = gson.toJson(finalSchedule);
                    // A null from xmSchedule counts as a failed save, the same as an exception.
                    if (finalSchedule == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeLoading();
                                showSetFailure();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeLoading();
                                // The SDK's returned schedule, not the local copy, is what the
                                // list screen receives.
                                returnResult(finalSchedule);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception from the SDK call or the Gson steps ends in the same failure
                    // toast.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeLoading();
                            showSetFailure();
                        }
                    });
                }
            }
        });
    }


    @Override
    protected void onIdle() {
        // The text and the day picker both start from the flags in details, so an edited entry
        // shows its saved days and a new one shows all seven.
        repeatMask = getRepeatMask();
        views.repeatTypeText.setText(RepeatUtil.describeRepeat(activityInstance, repeatMask));

        String onTime = TimeFormatUtil.format(CloudTimeUtil.minutesToTime(details.getStartMinute()));
        views.onTimeText.setText(onTime);

        String offTime = TimeFormatUtil.format(CloudTimeUtil.minutesToTime(details.getEndMinute()));
        views.offTimeText.setText(offTime);

        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        views.repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens with the current mask; this activity implements
                // RepeatSelectListener to take the choice.
                DialogFragment fragment = CustomDayListDialogFragment.newWeekOptInstance(repeatMask);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragment.show(ft, "custom");
            }
        });

        views.onLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Argument 0 is the start-time picker; onParamChanged treats type 0 as the start
                // minute.
                DialogFragment timePick = ScheduleTimePickerDialogFragment.newInstance(0);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                timePick.show(ft, "on");
            }
        });

        views.offLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Argument 1 is the end-time picker, matching type 1 in onParamChanged.
                DialogFragment timePick = ScheduleTimePickerDialogFragment.newInstance(1);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                timePick.show(ft, "off");
            }
        });

        views.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty repeat text stops the save without any message.
                if (TextUtils.isEmpty(views.repeatTypeText.getText())) {
                    return;
                }

                TextUtils.isEmpty(views.onTimeText.getText());
                TextUtils.isEmpty(views.offTimeText.getText());

                // If either time text is empty, a toast is shown and no save happens.
                if (TextUtils.isEmpty(views.onTimeText.getText()) || TextUtils.isEmpty(views.offTimeText.getText())) {
                    ToastUtil.show(activityInstance, R.string.iot_schedule_no_time_setting);
                    return;
                }

                // Equal start and end minutes, e.g. 540 and 540, open a single-button notice whose
                // confirm does nothing, and no save happens. Any other pair is saved, including an
                // end before the start.
                if (details.getStartMinute() == details.getEndMinute()) {
                    PwInfoDialog pid = new PwInfoDialog(activityInstance);
                    pid.setMessage(R.string.iot_schedule_open_close_same);
                    pid.setSingleButton();

                    pid.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
                        @Override
                        public void onConfirm() {
                        }
                    });

                    pid.show();
                } else {
                    saveSchedule();
                }
            }
        });
    }


    @Override
    public void onRepeatSelected(int mask) {
        // Stored so the next day picker opens with this choice, then written into the day flags of
        // details, which saveSchedule sends.
        repeatMask = mask;
        applyRepeatMask(mask);
        views.repeatTypeText.setText(RepeatUtil.describeRepeat(activityInstance, mask));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_one_scheduler);
        views = new ScheduleDetailsViews(getWindow().getDecorView());

        // The title uses the add text for both new and edited entries.
        views.titleText.setText(R.string.add_schedule);

        schedule = getIntent().getParcelableExtra("schedule");
        // Absent when adding; initSchedule then creates a default entry.
        details = getIntent().getParcelableExtra("scheduleDetails");
        // Needs schedule to be non-null, since initSchedule reads its fields without a check.
        initSchedule();
    }


    @Override
    public void onParamChanged(int type, int minutes) {
        // The time text is formatted before the type is checked; a type other than 0 or 1 changes
        // nothing.
        String time = TimeFormatUtil.format(CloudTimeUtil.minutesToTime(minutes));
        if (type == 0) {
            details.setStartMinute(minutes);
            views.onTimeText.setText(time);
        } else if (type == 1) {
            details.setEndMinute(minutes);
            views.offTimeText.setText(time);
        }
    }


    /**
     * Caches this screen's views by id; each cast throws ClassCastException if the view in
     * iot_one_scheduler has another type.
     */
    private static class ScheduleDetailsViews {
        private RelativeLayout rootLayout;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private LinearLayout moreLayout;
        private LinearLayout repeatLayout;
        private TextView repeatTypeText;
        private LinearLayout onLayout;
        private TextView onTimeText;
        private LinearLayout offLayout;
        private TextView offTimeText;


        public ScheduleDetailsViews(View rootView) {
            rootLayout = (RelativeLayout)rootView.findViewById(R.id.vTitleAll);
            backButton = (ImageButton)rootView.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView)rootView.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView)rootView.findViewById(R.id.tv_bar_title);
            moreLayout = (LinearLayout)rootView.findViewById(R.id.vMore);
            repeatLayout = (LinearLayout)rootView.findViewById(R.id.vRepeat);
            repeatTypeText = (TextView)rootView.findViewById(R.id.vRepeatType);
            onLayout = (LinearLayout)rootView.findViewById(R.id.vOn);
            onTimeText = (TextView)rootView.findViewById(R.id.vOnTime);
            offLayout = (LinearLayout)rootView.findViewById(R.id.vOff);
            offTimeText = (TextView)rootView.findViewById(R.id.vOffTime);
        }
    }
}
