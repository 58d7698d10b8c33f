package com.pelrelio.widget.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh around one scrolling child (the first child of the layout). Pulling down while
 * the child is at its top moves it down (at half the finger's speed) under a spinner; the
 * listener hears the distance, whether letting go now would refresh, and onRefresh when the
 * finger lifts past the trigger distance. The spinner then stays until setRefreshing(false).
 */
public class SuperSwipeRefreshLayout extends FrameLayout {

    public interface OnPullRefreshListener {
        void onRefresh();

        /** The pulled distance in pixels. */
        void onPullDistance(int distance);

        /** Whether letting go now starts a refresh. */
        void onPullEnable(boolean enable);
    }

    private final ProgressBar spinner;
    private final int touchSlop;
    private final int triggerDistance;
    private OnPullRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private boolean pullEnabled;
    private float downY;
    private int offset;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                getResources().getDisplayMetrics());
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(View.GONE);
        int size = triggerDistance / 2;
        LayoutParams params = new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        params.topMargin = size / 2;
        addView(spinner, params);
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows (true) or ends (false) the refresh: the content moves back up and the spinner goes. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            moveTo(triggerDistance);
            spinner.setVisibility(View.VISIBLE);
        } else {
            moveTo(0);
            spinner.setVisibility(View.GONE);
        }
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != spinner) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        View target = target();
        if (target != null) {
            target.setTranslationY(offset);
        }
    }

    private boolean canChildScrollUp() {
        View target = target();
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                int distance = (int) Math.max(0, (ev.getY() - downY) / 2f);
                moveTo(distance);
                spinner.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
                boolean enable = distance >= triggerDistance;
                if (listener != null) {
                    listener.onPullDistance(distance);
                    if (enable != pullEnabled) {
                        listener.onPullEnable(enable);
                    }
                }
                pullEnabled = enable;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                dragging = false;
                boolean trigger = pullEnabled && ev.getActionMasked() == MotionEvent.ACTION_UP;
                pullEnabled = false;
                if (trigger) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    setRefreshing(false);
                }
                return true;
            }
            default:
                return super.onTouchEvent(ev);
        }
    }
}
