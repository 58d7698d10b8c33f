/*
 * Shows a 24-hour time picker popup whose OK button reports the chosen hour and minute as seconds
 * since midnight. newInstance stores the layout and a pickType tag, and onCreate reads the tag
 * back. onAttach takes the host context as a ParamChangeListener. On OK the listener receives
 * (pickType, seconds) before the dialog closes, and Cancel only closes it.
 */
package com.pelrelio.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pelrelio.R;

import listener.ParamChangeListener;

import java.util.Calendar;

public class TimePickerDialogFragment extends PopupDialogFragment{

    ParamChangeListener callback;

    TimePickerViews pickerViews;

    int pickType;

    public TimePickerDialogFragment(){

    }

    public static DialogFragment newInstance(int pickType){
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        fragment.setLayoutArguments(R.layout.time_pick,Gravity.CENTER);
        // setLayoutArguments has just created the Bundle, so getArguments() is non-null. Adding
        // the type afterwards keeps it from being replaced.
        fragment.getArguments().putInt("arg_type",pickType);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement ParamChangeListener, the exception is swallowed and
            // callback is left unchanged, which is null for a new instance.
            callback = (ParamChangeListener) context;
        }catch (Exception e){

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!= null){
            // A missing key yields -1, while missing arguments leave pickType at 0.
            pickType = getArguments().getInt("arg_type",-1);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        pickerViews = new TimePickerViews(contentView);
        pickerViews.timePicker.setIs24HourView(true);
        // The hour starts at the current hour of day, and the minute is not preset.
        pickerViews.timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        pickerViews.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared so a value typed into the picker is committed before it is
                // read.
                pickerViews.timePicker.clearFocus();
                int hours = pickerViews.timePicker.getCurrentHour();
                int minutes = pickerViews.timePicker.getCurrentMinute();
                // Example: 14:30 gives 14*3600 + 30*60 = 52200. The value is always a multiple of
                // 60 between 0 and 86340.
                int seconds = hours * 60*60 + minutes * 60;
                callback.onParamChanged(pickType, seconds);
                dismiss();
            }
        });
        pickerViews.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        pickerViews.clipView.setBackgroundShape(R.drawable.bg_corners);
        return dialog;
    }

    private static class TimePickerViews {
        private ClipViewGroup clipView;
        private TextView titleView;
        private TimePicker timePicker;
        private Button okButton,cancelButton;

        public TimePickerViews(View root) {
            titleView =  root.findViewById(R.id.tv_title);
            timePicker =  root.findViewById(R.id.vTimePicker);
            cancelButton =  root.findViewById(R.id.vCancel);
            okButton =  root.findViewById(R.id.vOk);
            clipView = root.findViewById(R.id.vClip);
        }
    }
}
