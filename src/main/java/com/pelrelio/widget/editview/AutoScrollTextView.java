package com.pelrelio.widget.editview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that scrolls from right to left while started, like a marquee that runs on
 * demand. Call {@link #init} once the text is set, then {@link #startScroll} / {@link #stopScroll}.
 */
public class AutoScrollTextView extends AppCompatTextView {
    /** Pixels moved per frame. */
    private static final float STEP = 2f;

    private Paint paint;
    private String text = "";
    private float textWidth;
    private float viewWidth;
    private float offset;
    private boolean scrolling;

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures the text; the scroll width is the view's, or the screen's before layout.
     */
    public void init(WindowManager windowManager) {
        paint = getPaint();
        paint.setColor(getCurrentTextColor());
        text = getText().toString();
        textWidth = paint.measureText(text);
        viewWidth = getWidth();
        if (viewWidth <= 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            viewWidth = metrics.widthPixels;
        }
        offset = 0;
    }

    public void startScroll() {
        scrolling = true;
        invalidate();
    }

    public void stopScroll() {
        scrolling = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint == null) {
            super.onDraw(canvas);
            return;
        }
        float y = getPaddingTop() - paint.ascent();
        canvas.drawText(text, viewWidth - offset, y, paint);
        if (scrolling) {
            offset += STEP;
            // Starts again from the right once the text has left on the left.
            if (offset > viewWidth + textWidth) {
                offset = 0;
            }
            invalidate();
        }
    }
}
