package com.pelrelio.widget.common.tab.tab_item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ui.binding.OnTabEventListener;
import ui.binding.ViewBinder;

/**
 * A tab item whose content is built and redrawn by a ViewBinder: init() lets the binder fill the
 * item, and every state change calls the binder's bindView with the item and the new state. A tap
 * reports the current state to the OnTabEventListener.
 */
public class StateControlTabItemLayout extends FrameLayout {

    protected int state;
    private ViewBinder funcUpdateStateUI;
    private OnTabEventListener onTabEvent;

    public StateControlTabItemLayout(Context context) {
        this(context, null);
    }

    public StateControlTabItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTabEvent != null) {
                    onTabEvent.onTabEvent(state);
                }
            }
        });
    }

    public void setFuncUpdateStateUI(ViewBinder funcUpdateStateUI) {
        this.funcUpdateStateUI = funcUpdateStateUI;
    }

    public void setOnTabEvent(OnTabEventListener onTabEvent) {
        this.onTabEvent = onTabEvent;
    }

    /** Rebuilds the content through the binder and draws the current state. */
    public void init() {
        removeAllViews();
        if (funcUpdateStateUI != null) {
            funcUpdateStateUI.prepareGroup(this);
        }
        updateStateUI();
    }

    public void setState(int state) {
        this.state = state;
        updateStateUI();
    }

    protected void updateStateUI() {
        if (funcUpdateStateUI != null) {
            funcUpdateStateUI.bindView(this, state);
        }
    }
}
