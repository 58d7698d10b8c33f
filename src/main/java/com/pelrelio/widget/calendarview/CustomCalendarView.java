package com.pelrelio.widget.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A month calendar built in code: a header with the month and arrows, a row of week-day names
 * (setWeekStr, Sunday first) and the days in six rows. The arrows ask the listener to move
 * (it calls changeMonth); a tap on a day reports it. With setTodayLimit(true), days after today
 * cannot be picked.
 */
public class CustomCalendarView extends LinearLayout {

    /** What the calendar reports; see the class comment. */
    public interface CalendarViewListener {
        /** The shown month changed; calendar is its first day. */
        void onCalendarChanged(Calendar calendar);

        /** A day was tapped. */
        void onDateSelected(Calendar calendar);

        /** The shown month moved by direction months; monthText is its title. */
        void onMonthChanged(int direction, String monthText);

        void onNextMonth();

        void onPreviousMonth();
    }

    private static final int BLUE = Color.rgb(0x2d, 0x9c, 0xf0);

    private final Calendar shownMonth = Calendar.getInstance();
    private Calendar selectedDay;
    private boolean todayLimit;
    private CalendarViewListener listener;
    private final TextView titleView;
    private final LinearLayout weekRow;
    private final LinearLayout dayRows;

    public CustomCalendarView(Context context, Calendar selected) {
        this(context, (AttributeSet) null);
        setSelectDay(selected);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = headerButton("\u2039");
        previous.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPreviousMonth();
            }
        });
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        TextView next = headerButton("\u203a");
        next.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNextMonth();
            }
        });
        header.addView(previous, new LayoutParams(dp(48), dp(48)));
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next, new LayoutParams(dp(48), dp(48)));
        addView(header);

        weekRow = new LinearLayout(context);
        addView(weekRow);
        dayRows = new LinearLayout(context);
        dayRows.setOrientation(VERTICAL);
        addView(dayRows);

        List<String> defaultWeek = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        SimpleDateFormat weekFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            day.set(Calendar.DAY_OF_WEEK, i);
            defaultWeek.add(weekFormat.format(day.getTime()));
        }
        setWeekStr(defaultWeek);
        setSelectDay(Calendar.getInstance());
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private TextView headerButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        button.setTextColor(BLUE);
        return button;
    }

    public void setOnClickListener(CalendarViewListener listener) {
        this.listener = listener;
    }

    /** Names of the week days, Sunday first. */
    public void setWeekStr(List<String> weekStr) {
        weekRow.removeAllViews();
        for (String name : weekStr) {
            TextView label = new TextView(getContext());
            label.setText(name);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.GRAY);
            weekRow.addView(label, new LayoutParams(0, dp(32), 1));
        }
    }

    /** Marks day and shows its month. */
    public void setSelectDay(Calendar day) {
        if (day == null) {
            return;
        }
        selectedDay = (Calendar) day.clone();
        shownMonth.setTimeInMillis(day.getTimeInMillis());
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        render();
    }

    public void setTodayLimit(boolean todayLimit) {
        this.todayLimit = todayLimit;
        render();
    }

    /** Shows the month direction months away from the shown one and tells the listener. */
    public void changeMonth(int direction) {
        shownMonth.add(Calendar.MONTH, direction);
        render();
        if (listener != null) {
            listener.onCalendarChanged((Calendar) shownMonth.clone());
            listener.onMonthChanged(direction, titleView.getText().toString());
        }
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private void render() {
        titleView.setText(new SimpleDateFormat("yyyy-MM", Locale.US).format(shownMonth.getTime()));
        dayRows.removeAllViews();
        Calendar today = Calendar.getInstance();
        Calendar cell = (Calendar) shownMonth.clone();
        cell.add(Calendar.DAY_OF_MONTH, -(cell.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        for (int row = 0; row < 6; row++) {
            LinearLayout line = new LinearLayout(getContext());
            for (int col = 0; col < 7; col++) {
                final Calendar day = (Calendar) cell.clone();
                TextView view = new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                boolean inMonth = day.get(Calendar.MONTH) == shownMonth.get(Calendar.MONTH);
                boolean future = todayLimit && day.after(today) && !sameDay(day, today);
                if (!inMonth) {
                    view.setVisibility(View.INVISIBLE);
                } else if (future) {
                    view.setTextColor(Color.LTGRAY);
                } else {
                    view.setTextColor(Color.BLACK);
                    view.setOnClickListener(v -> {
                        setSelectDay(day);
                        if (listener != null) {
                            listener.onDateSelected((Calendar) day.clone());
                        }
                    });
                }
                if (inMonth && sameDay(day, selectedDay)) {
                    GradientDrawable mark = new GradientDrawable();
                    mark.setShape(GradientDrawable.OVAL);
                    mark.setColor(BLUE);
                    view.setBackground(mark);
                    view.setTextColor(Color.WHITE);
                }
                line.addView(view, new LayoutParams(0, dp(40), 1));
                cell.add(Calendar.DAY_OF_MONTH, 1);
            }
            dayRows.addView(line);
        }
    }
}
