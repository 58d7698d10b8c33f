package com.pelrelio.widget.myScrollView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A level picker: a line of marks from minLevel to level (written under the marks) with a knob on
 * the chosen one. The current level is counted from the first mark (0 = minLevel), so a device
 * value is getCurrentLevel() + getMinLevel(). Dragging or tapping moves the knob; lifting the
 * finger tells the listener.
 */
public class LevelScrollView extends View {

    public interface OnLevelSelectListener {
        void onLevelSelect(int level);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level = 5;
    private int minLevel;
    private int currentLevel;
    private OnLevelSelectListener listener;

    public LevelScrollView(Context context) {
        this(context, null);
    }

    public LevelScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Number of the last mark (the highest device level). */
    public void setLevel(int level) {
        this.level = level;
        setCurrentLevel(currentLevel);
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
        setCurrentLevel(currentLevel);
    }

    public int getMinLevel() {
        return minLevel;
    }

    /** Chooses mark currentLevel (0 = minLevel), clamped to the marks; the listener is not told. */
    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = Math.max(0, Math.min(currentLevel, steps()));
        invalidate();
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setOnSelectListener(OnLevelSelectListener listener) {
        this.listener = listener;
    }

    private int steps() {
        return Math.max(0, level - minLevel);
    }

    private float markX(int index) {
        float left = getPaddingLeft() + dp(16);
        float right = getWidth() - getPaddingRight() - dp(16);
        return steps() == 0 ? (left + right) / 2f : left + (right - left) * index / steps();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) dp(56), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int nearest = 0;
        for (int i = 1; i <= steps(); i++) {
            if (Math.abs(event.getX() - markX(i)) < Math.abs(event.getX() - markX(nearest))) {
                nearest = i;
            }
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                setCurrentLevel(nearest);
                return true;
            case MotionEvent.ACTION_MOVE:
                setCurrentLevel(nearest);
                return true;
            case MotionEvent.ACTION_UP:
                setCurrentLevel(nearest);
                performClick();
                if (listener != null) {
                    listener.onLevelSelect(currentLevel);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + dp(16);
        paint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
        paint.setStrokeWidth(dp(2));
        canvas.drawLine(markX(0), cy, markX(steps()), cy, paint);
        paint.setTextSize(dp(12));
        for (int i = 0; i <= steps(); i++) {
            paint.setColor(i <= currentLevel ? Color.rgb(0x2d, 0x9c, 0xf0) : Color.rgb(0xcc, 0xcc, 0xcc));
            canvas.drawCircle(markX(i), cy, dp(4), paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.valueOf(i + minLevel), markX(i), cy + dp(24), paint);
        }
        paint.setColor(Color.rgb(0x2d, 0x9c, 0xf0));
        canvas.drawCircle(markX(currentLevel), cy, dp(9), paint);
    }
}
