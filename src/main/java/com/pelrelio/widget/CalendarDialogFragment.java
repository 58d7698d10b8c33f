/*
 * Shows a centered date-picking popup built on PopupDialogFragment. newInstance stores the layout,
 * the gravity and the starting day in the arguments, onCreate reads the day back or falls back to
 * today, and onCreateDialog binds the inflated views and wires up the calendar. onAttach takes the
 * host context as the CalendarPickCallback. A chosen date closes the dialog and is passed to that
 * callback with 0 as the first argument, and the month arrows step the calendar one month either
 * way.
 */
package com.pelrelio.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pelrelio.R;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.widget.calendarview.CustomCalendarView;

import listener.CalendarPickCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import timeutil.CalendarHelper;

public class CalendarDialogFragment extends PopupDialogFragment{

    CalendarPickCallback pickListener;
    CalendarDialogViews calendarViews;
    //当前选择的日期
    Calendar selectedDay;

    public CalendarDialogFragment(){

    }

    /**
     * getArguments() is non-null here only because setLayoutArguments has just created the Bundle.
     * The day goes into that same Bundle, so it is kept along with the layout and gravity keys.
     */
    public static DialogFragment newInstance(Calendar selectedDay){
        CalendarDialogFragment fragment = new CalendarDialogFragment();
        fragment.setLayoutArguments(R.layout.calendar_pick,Gravity.CENTER);
        fragment.getArguments().putSerializable("arg_day",selectedDay);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the context does not implement CalendarPickCallback, the cast exception is
            // swallowed and pickListener keeps its previous value, which is null on a fresh
            // fragment.
            pickListener = (CalendarPickCallback) context;
        }catch (Exception e){

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args!=null){
            selectedDay = (Calendar) args.getSerializable("arg_day");
        }
        // This covers both absent arguments and a Bundle without "arg_day". The fallback is the
        // current moment run through CalendarHelper.normalize.
        if(selectedDay == null){
            selectedDay = Calendar.getInstance();
            CalendarHelper.normalize(selectedDay);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // contentView is assigned inside super.onCreateDialog, so the views can only be looked up
        // after that call.
        calendarViews = new CalendarDialogViews(contentView);
        calendarViews.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        calendarViews.clipView.setBackgroundShape(R.drawable.bg_corners);

        Resources resources = AppContextHolder.getInstance().getContext().getResources();
        // Labels are added Sunday through Saturday, so index 0 is Sunday and index 6 is Saturday
        // in the list handed to setWeekStr.
        List<String> weekStr = new ArrayList<>();
        weekStr.add(resources.getString(R.string.sunday));
        weekStr.add(resources.getString(R.string.monday));
        weekStr.add(resources.getString(R.string.tuesday));
        weekStr.add(resources.getString(R.string.wednesday));
        weekStr.add(resources.getString(R.string.thursday));
        weekStr.add(resources.getString(R.string.friday));
        weekStr.add(resources.getString(R.string.saturday));
        calendarViews.calendarView.setWeekStr(weekStr);

        calendarViews.calendarView.setSelectDay(selectedDay);
        calendarViews.calendarView.setTodayLimit(true);
        calendarViews.calendarView.setOnClickListener(new CustomCalendarView.CalendarViewListener() {
            @Override
            public void onCalendarChanged(Calendar day) {
            }

            @Override
            public void onDateSelected(Calendar day) {
                // The dialog is dismissed before the callback runs, and the day passed on is
                // exactly the Calendar the view reported.
                dismiss();
                pickListener.onCalendarPicked(0,day);
            }

            @Override
            public void onMonthChanged(int day, String monthDate) {

            }

            @Override
            public void onNextMonth() {
                // The next and previous arrows map to offsets of +1 and -1 on changeMonth.
                calendarViews.calendarView.changeMonth(1);
            }

            @Override
            public void onPreviousMonth() {
                calendarViews.calendarView.changeMonth(-1);
            }
        });

        calendarViews.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }

    /**
     * Looks up each child of the inflated root once by id, so the dialog code works with typed
     * fields instead of repeated findViewById calls.
     */
    private static class CalendarDialogViews{
        private ClipViewGroup clipView;
        private TextView titleView;
        private Button cancelButton;
        private CustomCalendarView calendarView;

        public CalendarDialogViews(View root) {
            clipView = root.findViewById(R.id.vClip);
            titleView = root.findViewById(R.id.tv_title);
            calendarView = root.findViewById(R.id.vCalendarPicker);
            cancelButton = root.findViewById(R.id.vCancel);
        }
    }
}
