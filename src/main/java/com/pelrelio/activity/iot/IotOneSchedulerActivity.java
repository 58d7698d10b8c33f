/*
 * Edits one IoT timer schedule (repeat days, an on time and an off time), then saves it through
 * xmSystem and closes. onCreate builds the views and a ScheduleRequest from the intent extras,
 * filling in a new schedule when none was passed. onIdle then shows the current values and wires
 * the rows. The picks come back through onRepeatSelected and onParamChanged, which write straight
 * into args.schedule and update the labels. The object that gets saved is therefore the one these
 * callbacks edited.
 */
package com.pelrelio.activity.iot;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.TimePickerDialogFragment;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmIotTimerSchedule;

import java.util.TimeZone;

import listener.ParamChangeListener;
import params.ScheduleRequest;
import timeutil.CloudTimeUtil;
import timeutil.TimeFormatUtil;
import util.ToastUtil;

public class IotOneSchedulerActivity extends BaseActivity implements RepeatSelectListener, ParamChangeListener {

    SchedulerViews views;

    /**
     * Reads args, so it needs onCreate to have set it. Times are shown only for an existing
     * schedule and only for the enabled parts; otherwise the labels keep their layout text.
     */
    @Override
    protected void onIdle() {
        views.repeatText.setText(RepeatUtil.describeRepeat(activityInstance, args.schedule.weekDayOpts));
        if (!args.isNew) {
            if (args.schedule.openEnable) {
                String openStr = TimeFormatUtil.format(CloudTimeUtil.fromInterval(args.schedule.openTimeInterval));
                views.onTimeText.setText(openStr);
            }
            if (args.schedule.closeEnable) {
                String closeStr = TimeFormatUtil.format(CloudTimeUtil.fromInterval(args.schedule.closeTimeInterval));
                views.offTimeText.setText(closeStr);
            }
        }
        views.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        views.repeatRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens on the index derived from the current weekDayOpts.
                DialogFragment dialog = RepeatTypeListDialogFragment.newInstance(RepeatUtil.toRepeatTypeIndex(args.schedule.weekDayOpts));
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                dialog.show(ft, "repeat");
            }
        });
        views.onRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Argument 0 marks the on time; onParamChanged treats position 0 as the open time.
                DialogFragment dialog = TimePickerDialogFragment.newInstance(0);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                dialog.show(ft, "on");
            }
        });
        views.offRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Argument 1 marks the off time, matching position 1 in onParamChanged.
                DialogFragment dialog = TimePickerDialogFragment.newInstance(1);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                dialog.show(ft, "off");
            }
        });
        views.moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checks run in order. A missing schedule or zero repeat days returns
                // silently, and neither time set shows a toast. Equal open and close times show an
                // information dialog. Only when all checks pass is the schedule saved.
                if (args.schedule == null || args.schedule.weekDayOpts == 0) {
                    return;
                }
                //判空
                if (!args.schedule.openEnable && !args.schedule.closeEnable) {
                    ToastUtil.show(activityInstance, R.string.iot_schedule_no_time_setting);
                    return;
                }
                if (args.schedule.isOpenCloseSame()) {
                    PwInfoDialog info = new PwInfoDialog(activityInstance);
                    info.setContentText(R.string.iot_schedule_open_close_same);
                    info.hideCancelButton();
                    // Confirming only closes the dialog; the schedule stays unsaved.
                    info.setPositiveButton(R.string.confirm, new DialogConfirmListener() {
                        @Override
                        public void onConfirm() {
                        }
                    });
                    info.show();
                } else {
                    saveSchedule();
                }
            }
        });
    }

    /**
     * The chosen value is stored directly as weekDayOpts, so it must be in the form that
     * describeRepeat and toRepeatTypeIndex read.
     */
    @Override
    public void onRepeatSelected(int repeatIndex) {
        //选择重复周期
        args.schedule.weekDayOpts = repeatIndex;
        views.repeatText.setText(RepeatUtil.describeRepeat(activityInstance, repeatIndex));
    }

    /**
     * Order matters: the views must exist before the title is set, and args must be built and
     * initSchedule run before onIdle reads args.schedule.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_one_scheduler);
        views = new SchedulerViews(getWindow().getDecorView());
        views.titleText.setText(R.string.add_schedule);
        args = new ScheduleRequest(getIntent().getExtras());
        initSchedule();
    }

    ScheduleRequest args;

    /**
     * timeStep is stored unchanged as the schedule's interval and converted only for the label.
     * Picking a time also enables that half of the schedule; positions other than 0 and 1 are
     * ignored.
     */
    @Override
    public void onParamChanged(int position, int timeStep) {
        //时间戳对应到tv文本
        String timeStr = TimeFormatUtil.format(CloudTimeUtil.fromInterval(timeStep));
        if (position == 0) {
            args.schedule.openEnable = true;
            args.schedule.openTimeInterval = timeStep;
            views.onTimeText.setText(timeStr);
        } else if (position == 1) {
            args.schedule.closeEnable = true;
            args.schedule.closeTimeInterval = timeStep;
            views.offTimeText.setText(timeStr);
        }
    }

    /**
     * Only a missing schedule is filled in; a passed-in one is left as it is. A new schedule takes
     * the first id in scheduleIds when there is one. getRawOffset is in milliseconds and excludes
     * daylight saving, so UTC+8 gives 28800000 / 1000 = 28800 seconds.
     */
    public void initSchedule() {
        if (args.schedule == null) {
            args.schedule = new XmIotTimerSchedule();
            args.schedule.cameraId = args.cameraId;
            args.schedule.iotType = args.iotType;
            args.schedule.scheduleEnable = 1;
            args.schedule.weekDayOpts = 128;
            if (args.scheduleIds != null && args.scheduleIds.length > 0) {
                args.schedule.scheduleId = args.scheduleIds[0];
            }
            // raw time zone offset in seconds
            args.schedule.timezoneOffset = TimeZone.getDefault().getRawOffset() / 1000;
        }
    }

    /**
     * The save call runs off the UI thread. On success the activity sets result code 0 and
     * finishes; otherwise it stays open and shows a failure toast.
     */
    public void saveSchedule() {
        new AsyncTask<Void, Void, Boolean>() {
            protected void onPreExecute() {
                showLoading();
            }

            protected Boolean doInBackground(Void[] params) {
                return xmSystem.xmIotSetTimeSchedule(args.schedule);
            }

            protected void onPostExecute(Boolean result) {
                closeLoading();
                if (result) {
                    setResult(0);
                    finish();
                } else {
                    ToastUtil.show(activityInstance, R.string.set_fail);
                }
            }

        }.execute();
    }

    /**
     * Looks up every view once from the decor view; each id must exist in iot_one_scheduler.
     */
    private static class SchedulerViews {

        private RelativeLayout titleBar;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private LinearLayout moreButton;
        private LinearLayout repeatRow;
        private TextView repeatText;
        private LinearLayout onRow;
        private TextView onTimeText;
        private LinearLayout offRow;
        private TextView offTimeText;

        public SchedulerViews(View root) {
            titleBar = root.findViewById(R.id.vTitleAll);
            backButton = root.findViewById(R.id.btn_bar_back);
            titleIcon = root.findViewById(R.id.iv_title_icon);
            titleText = root.findViewById(R.id.tv_bar_title);
            moreButton = root.findViewById(R.id.vMore);
            repeatRow = root.findViewById(R.id.vRepeat);
            repeatText = root.findViewById(R.id.vRepeatType);
            onRow = root.findViewById(R.id.vOn);
            onTimeText = root.findViewById(R.id.vOnTime);
            offRow = root.findViewById(R.id.vOff);
            offTimeText = root.findViewById(R.id.vOffTime);
        }
    }
}
