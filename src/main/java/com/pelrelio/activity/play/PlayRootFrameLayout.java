/*
 * Extends FrameLayout to remember the last time a touch passed through it. Each
 * onInterceptTouchEvent call stamps the wall-clock time, and getLastTouchTime returns it.
 */
package com.pelrelio.activity.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PlayRootFrameLayout extends FrameLayout{

    /**
     * The time starts at construction, so before any touch it reports when the layout was created.
     */
    private long lastTouchTime = System.currentTimeMillis();
    public PlayRootFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayRootFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public long getLastTouchTime() {
        return lastTouchTime;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        lastTouchTime = System.currentTimeMillis();
        // Returning super's answer leaves intercepting unchanged; only the timestamp is added.
        return super.onInterceptTouchEvent(ev);
    }

}
