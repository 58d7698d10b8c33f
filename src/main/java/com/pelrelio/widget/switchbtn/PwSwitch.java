package com.pelrelio.widget.switchbtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob. A tap toggles it (unless touch is
 * disabled) and tells the listener; changeState does the same from code, setState only shows a
 * state without telling anyone.
 */
public class PwSwitch extends View {

    /** Told the new state after a tap or changeState. */
    public interface OnStateChangeListener {
        void onStateChanged(boolean state);
    }

    private static final int COLOR_ON = Color.rgb(0x2d, 0x9c, 0xf0);
    private static final int COLOR_OFF = Color.rgb(0xcc, 0xcc, 0xcc);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean state;
    private boolean touchEnable = true;
    private boolean drawText = true;
    private OnStateChangeListener listener;

    public PwSwitch(Context context) {
        this(context, null);
    }

    public PwSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PwSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean getState() {
        return state;
    }

    /** Shows state; the listener is not told. */
    public void setState(boolean state) {
        if (this.state != state) {
            this.state = state;
            invalidate();
        }
    }

    /** Sets state and tells the listener, as a tap does. */
    public void changeState(boolean state) {
        setState(state);
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    /** With false, taps do nothing; the state then changes only from code. */
    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    /** Whether "ON"/"OFF" is written on the track. */
    public void setIsDrawText(boolean drawText) {
        this.drawText = drawText;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable || !isEnabled()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        changeState(!state);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) dp(52), widthMeasureSpec), resolveSize((int) dp(30), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;
        track.set(left, top, left + w, top + h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isEnabled() ? (state ? COLOR_ON : COLOR_OFF) : Color.LTGRAY);
        canvas.drawRoundRect(track, radius, radius, paint);

        float knobRadius = radius - dp(2);
        float cx = state ? left + w - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);

        if (drawText) {
            paint.setTextSize(h * 0.35f);
            paint.setTextAlign(Paint.Align.CENTER);
            float textX = state ? left + (w - 2 * radius) / 2f + radius / 2f : left + w - (w - 2 * radius) / 2f - radius / 2f;
            float textY = top + radius - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(state ? "ON" : "OFF", textX, textY, paint);
        }
    }
}
