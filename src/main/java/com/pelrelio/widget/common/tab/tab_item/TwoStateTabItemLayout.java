package com.pelrelio.widget.common.tab.tab_item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A tab item with two states: 0 (not selected / off) and 1 (selected / on); any non-zero state is
 * taken as 1.
 */
public class TwoStateTabItemLayout extends StateControlTabItemLayout {

    public TwoStateTabItemLayout(Context context) {
        this(context, null);
    }

    public TwoStateTabItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setState(int state) {
        super.setState(state == 0 ? 0 : 1);
    }
}
