/*
 * Edits a wakeup schedule for one device, passed in WakeupRequest extras. onCreate reads the
 * request and guarantees a schedule object, so the handlers can dereference it. onIdle fills the
 * repeat, time and duration rows and opens picker dialogs whose results return through the
 * listener methods implemented here, each writing into the schedule. Saving sends the schedule on
 * a background task and on success returns it with the wakeup-success code; back finishes with no
 * data.
 */
package com.pelrelio.activity.iot;

import android.content.Intent;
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
import com.nordaren.core.model.XmIotWakeupSchedule;

import listener.ParamChangeListener;
import util.ToastUtil;
import params.WakeupRequest;
import result.ResultCode;
import result.WakeupResultData;
import navigation.ActivityNavigator;
import timeutil.CloudTimeUtil;
import timeutil.TimeFormatUtil;

public class IotWakeupActivity extends BaseActivity implements RepeatSelectListener
        , ParamChangeListener, NumberSetListener {
    WakeupViews views;
    WakeupRequest wakeupParams;

    @Override
    protected void onIdle() {
        XmIotWakeupSchedule param = wakeupParams.schedule;
        if (param != null && param.isValid()) {
            views.repeatTypeText.setText(RepeatUtil.describeRepeat(activityInstance, wakeupParams.schedule.weekDayOpts));
            int time = wakeupParams.schedule.timeAction;
            // A negative time action is shown as blank instead of being formatted.
            if (time < 0) {
                views.onTimeText.setText("");
            } else {
                views.onTimeText.setText(TimeFormatUtil.formatTime(CloudTimeUtil.toLocalTime(time)));
            }
            // The stored duration is 60 times the shown number: stored 300 shows 5, and integer
            // division drops any remainder, so stored 90 shows 1.
            views.durationText.setText(String.valueOf(wakeupParams.schedule.wakeDuration / 60));
        }
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        views.repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current weekDayOpts is mapped to a list index so the dialog opens
                // preselected; the choice returns via onRepeatSelected.
                int repeat = RepeatUtil.toRepeatTypeIndex(wakeupParams.schedule.weekDayOpts);
                DialogFragment frag = RepeatTypeListDialogFragment.newInstance(repeat);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                frag.show(ft, "repeat");
            }
        });
        views.onLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag string tells the fragments apart; the chosen time returns via
                // onParamChanged.
                DialogFragment frag = TimePickerDialogFragment.newInstance(0);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                frag.show(ft, "on");
            }
        });

        views.durationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the shown number, not the stored one; the result returns
                // via onNumberSet.
                DialogFragment frag = NumPickerDialogFragment.newInstance(wakeupParams.schedule.wakeDuration /
                        60);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                frag.show(ft, "off");
            }
        });

        views.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is silently blocked without a schedule, and also when weekDayOpts is 0.
                if (wakeupParams.schedule == null) {
                    return;
                }

                if (wakeupParams.schedule.weekDayOpts == 0) {
                    return;
                }

                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        showLoading();
                    }

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        return xmSystem.xmIotSetWakeupSchedule(wakeupParams.schedule);
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        closeLoading();
                        // On success the edited schedule is returned so IotSettingActivity can
                        // adopt it; on failure a toast is shown and the screen stays open for
                        // another try.
                        if (aBoolean) {
                            WakeupResultData result = new WakeupResultData();
                            result.schedule = wakeupParams.schedule;
                            Intent data = new Intent();
                            data.putExtras(result.toBundle());
                            setResult(ActivityNavigator.ordinalOf(ResultCode.RESULT_WAKEUP_SUCCESS), data);
                            finish();
                        } else {
                            ToastUtil.showErrorToast(activityInstance, R.string.set_fail);
                        }
                    }
                }.execute();
            }
        });
    }

    @Override
    public void onRepeatSelected(int selection) {
        // The selection is stored as weekDayOpts unchanged.
        wakeupParams.schedule.weekDayOpts = selection;
        views.repeatTypeText.setText(RepeatUtil.describeRepeat(activityInstance, selection));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.iot_wakeup);
        views = new WakeupViews(getWindow().getDecorView());

        views.titleText.setText(R.string.iot_wakeup);

        wakeupParams = new WakeupRequest();
        wakeupParams.fromBundle(getIntent().getExtras());

        ensureSchedule();
    }

    @Override
    public void onNumberSet(int num) {
        views.durationText.setText(String.valueOf(num));
        // Converted back to the stored scale, for example 5 becomes 300.
        wakeupParams.schedule.wakeDuration = num * 60;
    }

    @Override
    public void onParamChanged(int type, int param) {
        // The type argument is ignored; the raw value is stored as timeAction and is converted to
        // local time only for display.
        views.onTimeText.setText(TimeFormatUtil.formatTime(CloudTimeUtil.toLocalTime(param)));
        wakeupParams.schedule.timeAction = param;
    }

    /**
     * Creates a schedule when none was passed and initialises an invalid one for this camera id; a
     * valid schedule is left as it is.
     */
    public void ensureSchedule() {
        if (wakeupParams.schedule == null) {
            wakeupParams.schedule = new XmIotWakeupSchedule();
        }
        if (!wakeupParams.schedule.isValid()) {
            wakeupParams.schedule.init(wakeupParams.cameraId);
        }
    }

    /**
     * Holds the wakeup layout's widgets, cast once when the activity is created.
     */
    private static class WakeupViews {
        private RelativeLayout titleLayout;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private LinearLayout moreLayout;
        private LinearLayout repeatLayout;
        private TextView repeatTypeText;
        private LinearLayout onLayout;
        private TextView onTimeText;
        private LinearLayout durationLayout;
        private TextView durationText;

        public WakeupViews(View root) {
            titleLayout = (RelativeLayout) root.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) root.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) root.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView) root.findViewById(R.id.tv_bar_title);
            moreLayout = (LinearLayout) root.findViewById(R.id.vMore);
            repeatLayout = (LinearLayout) root.findViewById(R.id.vRepeat);
            repeatTypeText = (TextView) root.findViewById(R.id.vRepeatType);
            onLayout = (LinearLayout) root.findViewById(R.id.vOn);
            onTimeText = (TextView) root.findViewById(R.id.vOnTime);
            durationLayout = (LinearLayout) root.findViewById(R.id.vDuration);
            durationText = (TextView) root.findViewById(R.id.vDurationTime);
        }
    }
}
