/*
 * Shows a popup with date and time pickers for choosing a playback search time, and echoes the
 * choice in a label. The Context constructor inflates the layout and chains to the View
 * constructor. That constructor runs initialize, which finds the views, seeds the fields from the
 * current Calendar time and attaches the picker listeners. Each picker listener stores its part
 * into the shared year, month, day, hour and minute fields and rewrites the label. Both buttons
 * only dismiss the popup.
 */
package com.pelrelio.activity.play;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelrelio.R;

import java.util.Calendar;

/**
 * 回放时间选择
 */

public class TimeSelectPopup extends PopupWindow {
    private Context context;
    private View contentView;
    private int year;
    /**
     * Zero-based, as in Calendar and DatePicker; it is shown with 1 added.
     */
    private int month;
    private int day;
    private int hour;
    private int minute;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button cancelBtn, sureBtn;
    private TextView tvTime;

    public TimeSelectPopup(Context context) {
        this(LayoutInflater.from(context).inflate(R.layout.popup_playback_timeselect, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // context is assigned only after the chained constructor has already run initialize, so
        // that setup cannot use it.
        this.context = context;
        this.setFocusable(true);
        this.setOutsideTouchable(true);
    }

    private void initCalendar() {

        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        //initialize time
        updateTime(year, month + 1, day, hour, minute);
        //initialize date spinner
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int y, int m, int d) {
                year = y;
                month = m;
                day = d;
                // The date listener keeps the stored hour and minute, and the time listener keeps
                // the stored date, so each label shows both latest choices.
                updateTime(y, m+1, d, hour, minute);
            }
        });
        //initialize hour:minutes spinner
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {
                hour = hourOfDay;
                minute = minuteOfHour;
                updateTime(year,month+1,day,hour,minute);
            }
        });
    }

    private void initialize() {
        findViews(contentView);

        initCalendar();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    private void findViews(View contentView) {
        datePicker = (DatePicker) contentView.findViewById(R.id.datePicker);
        timePicker = (TimePicker) contentView.findViewById(R.id.timePicker);
        cancelBtn = (Button) contentView.findViewById(R.id.time_set_cancel);
        sureBtn = (Button) contentView.findViewById(R.id.time_set_sure);
        tvTime = (TextView) contentView.findViewById(R.id.tv_time);
    }

    private void updateTime(int year, int month, int day, int hour, int minute) {
        String hStr = String.valueOf(hour);
        String mStr = String.valueOf(minute);
        // Only hour and minute are zero-padded: 9:05 on day 5 of month 3 shows as "-3-5 09:05".
        if (hour < 10) {
            hStr = "0" + hStr;
        }
        if (minute < 10) {
            mStr = "0" + mStr;
        }
        tvTime.setText("请选择搜索的时间:" + year + "-" + month + "-" + day + " "
                + hStr + ":" + mStr);
    }

    public TimeSelectPopup(View conentView, int width, int height, boolean focus) {
        super(conentView, width, height, focus);
        // contentView must be set before initialize, because findViews reads it.
        this.contentView = conentView;
        initialize();
    }

    public interface TimeSelectListener {

    }
}
