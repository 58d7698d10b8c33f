/*
 * Lets the user pick a day and a start and end time. After a confirmation dialog it passes the
 * camera id and both calendars to BizCloudStoreUtil.checkCloudSetTime. startCalendar and
 * endCalendar are the shared state: onCreate sets them to today at 00:00:00 and 23:59:59, the date
 * picker resets both to the picked day, and onParamChanged moves either one by request code, 0 for
 * the start and 1 for the end, the codes the time pickers are created with. On success an
 * OperationResult with code 7 is posted to the registered device monitor when one exists.
 */
package com.pelrelio.activity.device;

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
import com.pelrelio.widget.CalendarDialogFragment;
import com.pelrelio.widget.TimePickerDialogFragment;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;

import app.device.DeviceController;
import app.device.MonitorRegistry;
import app.device.OperationResult;
import app.device.XmDeviceMonitor;

import listener.CalendarPickCallback;
import listener.ParamChangeListener;

import java.util.Calendar;

import util.ToastUtil;

import params.CameraParams;

import timeutil.CalendarHelper;
import timeutil.TimeFormatUtil;

import cloudstore.BizCloudStoreUtil;
import cloudstore.CloudCallback;
import cloudstore.CloudResultCode;

public class CloudAlarmDeleteActivity extends BaseActivity implements CalendarPickCallback, ParamChangeListener
{
    /**
     * Holds the widgets looked up once from the decor view in onCreate.
     */
    public static class DeleteViews
    {
        public RelativeLayout rootLayout;
        public ImageButton backButton;
        public ImageView titleIcon;
        public AutoFitTextView titleText;

        public ImageButton moreButton;
        public LinearLayout selectDateLayout;
        public TextView dateText;
        public LinearLayout startTimeLayout;
        public TextView startTimeText;

        public LinearLayout endTimeLayout;
        public TextView endTimeText;
        public CommonButton deleteButton;

        public DeleteViews(View root)
        {
            rootLayout = root.findViewById(R.id.vTitleAll);
            backButton = root.findViewById(R.id.btn_bar_back);
            titleIcon = root.findViewById(R.id.iv_title_icon);
            titleText = root.findViewById(R.id.tv_bar_title);

            moreButton = root.findViewById(R.id.vMore);
            selectDateLayout = root.findViewById(R.id.vSeleteDate);
            dateText = root.findViewById(R.id.vDate);
            startTimeLayout = root.findViewById(R.id.vSelectStartTime);
            startTimeText = root.findViewById(R.id.vStartTime);
            endTimeLayout = root.findViewById(R.id.vSelectEndTime);
            endTimeText = root.findViewById(R.id.vEndTime);
            deleteButton = root.findViewById(R.id.vDeleteDevice);
        }
    }

    /**
     * Read from the intent extras; its cameraId goes to both the cloud call and the posted event.
     */
    CameraParams params;
    DeleteViews views;

    /**
     * The range to delete. The date picker puts both on one day, and the time pickers change only
     * each one's offset from that day's start.
     */
    Calendar startCalendar;
    Calendar endCalendar;
    /**
     * Looked up from MonitorRegistry in onCreate and possibly null; when it is null, no event is
     * posted after a delete.
     */
    private DeviceController deviceMonitor;


    private void bindListeners()
    {
        views.backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });


        views.selectDateLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog gets a clone so it cannot change startCalendar itself; the picked day
                // is applied in onCalendarPicked.
                Calendar calNow = (Calendar) startCalendar.clone();
                DialogFragment frag = null;
                frag = CalendarDialogFragment.newInstance(calNow);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                frag.show(transaction, "date");
            }
        });

        views.startTimeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogFragment frag = null;
                // Request code 0 is the one onParamChanged treats as the start time.
                frag = TimePickerDialogFragment.newInstance(0);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                frag.show(transaction, "start");
            }
        });

        views.endTimeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogFragment frag = null;
                // Request code 1 is the one onParamChanged treats as the end time.
                frag = TimePickerDialogFragment.newInstance(1);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                frag.show(transaction, "start");
            }
        });

        views.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An end before the start is refused with no dialog; equal times pass.
                if (endCalendar.getTimeInMillis() < startCalendar.getTimeInMillis())
                {
                    ToastUtil.show(activityInstance, R.string.cloud_delete_end_less_than_start);
                    return;
                }

                PwInfoDialog deleteDialog = new PwInfoDialog(activityInstance);
                deleteDialog.setCanceledOnTouchOutside(false);
                deleteDialog.setMessage(R.string.delete_cloud_confirm);
                deleteDialog.setNegativeButton(R.string.cancel, new DialogCancelListener()
                {
                    @Override
                    public void onCancel()
                    {

                    }
                });
                // Only confirming starts the request; the cancel callback does nothing here.
                deleteDialog.setPositiveButton(R.string.confirm, new DialogConfirmListener()
                {
                    @Override
                    public void onConfirm()
                    {

                        showLoading();
                        // Both outcomes close the loading dialog before showing their toast.
                        BizCloudStoreUtil.checkCloudSetTime(activityInstance, params.cameraId, startCalendar, endCalendar,
                                new CloudCallback()
                                {
                                    @Override
                                    public void onFailure(CloudResultCode  xmErrInfo)
                                    {
                                        // Any failure code is reported to the user as no index
                                        // found.
                                        closeLoading();
                                        ToastUtil.show(activityInstance, R.string.cloud_no_index_find);
                                    }

                                    @Override
                                    public void onSuccess()
                                    {
                                        closeLoading();
                                        // Code 7 with the camera id is posted only when a monitor
                                        // was found in onCreate.
                                        if (null != deviceMonitor)
                                        {
                                            OperationResult event = new OperationResult(7, params.cameraId);
                                            ((XmDeviceMonitor) deviceMonitor).postEvent(event);
                                        }
                                        ToastUtil.show(activityInstance, R.string.delete_cloud_success);
                                    }
                                }, xmSystem);
                    }
                });
                deleteDialog.show();

            }
        });

    }

    /**
     * Both texts are rebuilt together after any change to either calendar.
     */
    private void updateTimeTexts()
    {
        views.startTimeText.setText(TimeFormatUtil.formatTime(startCalendar.getTimeInMillis()));
        views.endTimeText.setText(TimeFormatUtil.formatTime(endCalendar.getTimeInMillis()));
    }


    @Override
    protected void onIdle()
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        params = new CameraParams(getIntent().getExtras());
        setContentView(R.layout.activity_delete_cloud_alarm);
        // Today is normalized, then the start is set to 00:00:00 and the end to 23:59:59 of the
        // same day, so the default range covers the whole day.
        Calendar calNow = Calendar.getInstance();
        CalendarHelper.normalize(calNow);
        startCalendar = CalendarHelper.toDayStart(calNow);
        endCalendar = (Calendar) startCalendar.clone();
        CalendarHelper.setTimeOfDay(endCalendar, 23, 59, 59);

        views = new DeleteViews(getWindow().getDecorView());
        views.titleText.setText(R.string.cloud_delete_alarm);
        views.dateText.setText(TimeFormatUtil.formatDate(startCalendar.getTimeInMillis()));

        updateTimeTexts();

        views.moreButton.setVisibility(View.INVISIBLE);
        // The registry lookup may return null; the delete success path checks for that.
        deviceMonitor = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");

        bindListeners();

    }

    /**
     * Picking a day discards any chosen times: the start goes to 00:00:00 and the end to 23:59:59
     * of that day. The request code is ignored.
     */
    @Override
    public void onCalendarPicked(int requestCode, Calendar cal)
    {
        startCalendar = CalendarHelper.toDayStart(cal);
        endCalendar = (Calendar) startCalendar.clone();
        CalendarHelper.setTimeOfDay(endCalendar, 23, 59, 59);
        views.dateText.setText(TimeFormatUtil.formatDate(startCalendar.getTimeInMillis()));
        updateTimeTexts();
    }

    /**
     * value is multiplied by 1000 before addMillis, so it is taken as seconds from the day's
     * start. The end adds 59 more seconds, so a value of 3600 gives a start of 01:00:00 or an end
     * of 01:00:59. Each call first resets that calendar to its day start, so repeated picks do not
     * add up. A full day of 86400 seconds becomes 86,400,000 ms, which stays within int. Other
     * request codes change nothing but still refresh the texts.
     */
    @Override
    public void onParamChanged(int requestCode, int value)
    {
        if (requestCode == 0)
        {//start
            startCalendar = CalendarHelper.toDayStart(startCalendar);
            CalendarHelper.addMillis(startCalendar, value * 1000);
        }
        else if (requestCode == 1)
        {
            endCalendar = CalendarHelper.toDayStart(endCalendar);
            CalendarHelper.addMillis(endCalendar, (value + 59) * 1000);
        }

        updateTimeTexts();

    }
}
