/*
 * Shows a dialog with a number picker limited to 0 through 59, preset from the "arg_init_num"
 * argument, and sends the chosen number to the hosting context when OK is pressed. newInstance
 * stores the layout and the initial value. onAttach takes the listener from the context, onCreate
 * reads the initial value, and onCreateDialog wires the picker and buttons. Cancel only closes the
 * dialog.
 */
package com.pelrelio.activity.iot;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pelrelio.R;
import com.pelrelio.widget.PopupDialogFragment;

public class NumPickerDialogFragment extends PopupDialogFragment {

	/**
	 * Stays null when the attached context is not a NumberSetListener, because the failed cast is
	 * swallowed.
	 */
	NumberSetListener listener;
	/**
	 * Stays 0 when the fragment has no arguments.
	 */
	int initialValue = 0;
	PickerViewHolder pickerViews;
	
	public NumPickerDialogFragment() {
	}
	
	public static DialogFragment newInstance(int initValue) {
        NumPickerDialogFragment frag = new NumPickerDialogFragment();
        frag.setLayoutArguments(R.layout.iot_num_pick, Gravity.CENTER);
        frag.getArguments().putInt("arg_init_num", initValue);
        return frag;
    }
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			listener = (NumberSetListener) context;
		} catch (Exception ex) {
			
		}
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			initialValue = getArguments().getInt("arg_init_num");
		}
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		Dialog ret = super.onCreateDialog(savedInstanceState);
		
		// Views are looked up in the inherited contentView only after super.onCreateDialog has
		// run.
		pickerViews = new PickerViewHolder(contentView);
		pickerViews.numberPicker.setMinValue(0);
		// The selectable range is 0 through 59 inclusive.
		pickerViews.numberPicker.setMaxValue(59);
		pickerViews.numberPicker.setValue(initialValue);
		pickerViews.okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int value = pickerViews.numberPicker.getValue();
				// Reports the picked value before dismissing, so the listener receives it while
				// the dialog is still attached.
				listener.onNumberSet(value);
				dismiss();
			}
		});
		pickerViews.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return ret;
	}
	
	/**
	 * Caches the dialog's title, picker and buttons found by id in the content view.
	 */
	private static class PickerViewHolder {
		private TextView titleView;
		private NumberPicker numberPicker;
		private Button cancelButton;
		private Button okButton;
		
		public PickerViewHolder(View contentView) {
			titleView = (TextView) contentView.findViewById(R.id.tv_title);
			numberPicker = (NumberPicker) contentView.findViewById(R.id.vNumPicker);
			cancelButton = (Button) contentView.findViewById(R.id.vCancel);
			okButton = (Button) contentView.findViewById(R.id.vOk);
		}
	}
}
