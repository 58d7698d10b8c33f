/*
 * Provides a horizontal LinearLayout to hold tab views. Both constructors pass the attributes to
 * the superclass and then call setup, which fixes the orientation and which subclasses can
 * override.
 */
package com.un.componentax.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import tabs.OnTabChangeListener;
import tabs.TabViewAdapter;

import java.util.HashMap;
import java.util.Map;

public class LinearLayoutTab extends LinearLayout {
    Map<Object, View> tabViews = new HashMap<>();
    Object tag = null;

    public LinearLayoutTab(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }
    public LinearLayoutTab(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }
    /**
     * Called from the constructors, so a subclass override runs before that subclass's own field
     * initializers have been applied.
     */
    protected void setup(){
        setOrientation(HORIZONTAL);
    }

    public void setTabViewAdapter(TabViewAdapter tabViewFactory) {
    }

    public void setOnTabChange(OnTabChangeListener onTabChange) {
    }

    public void setOnTabChangeNotify(OnTabChangeListener onTabChange) {
    }

}
