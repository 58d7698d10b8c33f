/*
 * Switch that lets code set the checked state without calling the checked-change listener
 * remembered by setOnCheckedChangeListenerNoWatch.
 */
package com.un.componentax.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * 程序填值，无重复Watch
 */
public class SwitchNoWatch extends SwitchCompat {

    public SwitchNoWatch(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    public SwitchNoWatch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only a listener set through setOnCheckedChangeListenerNoWatch is kept here;
     * setCheckedNoWatch restores this field, so a listener set another way is replaced, or set to
     * null if this field was never set.
     */
    CompoundButton.OnCheckedChangeListener checkedListener;
    public void setCheckedNoWatch(boolean check) {
        // Clearing the listener first keeps setChecked from calling it.
        setOnCheckedChangeListener(null);
        setChecked(check);
        setOnCheckedChangeListener(checkedListener);

    }

    public void setOnCheckedChangeListenerNoWatch(CompoundButton.OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        this.checkedListener=listener;
    }
}
