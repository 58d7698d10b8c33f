package com.pelrelio.widget.common.tab.tab_item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A two-state tab item used as an on/off switch.
 */
public class TwoStateSwitchItemLayout extends TwoStateTabItemLayout {

    public TwoStateSwitchItemLayout(Context context) {
        this(context, null);
    }

    public TwoStateSwitchItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Flips between on and off. */
    public void toggle() {
        setState(state == 0 ? 1 : 0);
    }
}
