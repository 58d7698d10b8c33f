package com.pelrelio.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A flat horizontal bar that fills from the left with progress/max, optionally with the
 * percentage written in its middle.
 */
public class PwLandProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max = 100;
    private int progress;
    private boolean showText;

    public PwLandProgressBar(Context context) {
        this(context, null);
    }

    public PwLandProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PwLandProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        fillPaint.setColor(Color.rgb(0x2d, 0x9c, 0xf0));
        textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public synchronized void setMax(int max) {
        if (max > 0) {
            this.max = max;
            this.progress = Math.min(progress, max);
            postInvalidate();
        }
    }

    public synchronized int getProgress() {
        return progress;
    }

    /** Clamped to 0..max; may be called from any thread. */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    /** Whether the percentage is written over the bar. */
    public synchronized void setShowText(boolean showText) {
        this.showText = showText;
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        float radius = (bottom - top) / 2f;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        float filled = (right - left) * progress / max;
        if (filled > 0) {
            rect.set(left, top, left + filled, bottom);
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
        }
        if (showText) {
            String text = (progress * 100 / max) + "%";
            float y = (top + bottom) / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, (left + right) / 2f, y, textPaint);
        }
    }
}
