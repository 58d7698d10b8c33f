package com.pelrelio.widget.dragView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A rectangle over the video that the user moves by dragging inside it and resizes by dragging
 * its bottom-right corner. Each change is reported in view pixels.
 */
public class dragScaleView extends View {

    /** Told the box edges, in view pixels, after every move. */
    public interface LocationListener2 {
        void onLocationChanged(int left, int top, int right, int bottom);
    }

    /** Touch distance from the bottom-right corner that resizes instead of moving. */
    private static final int CORNER = 48;
    /** Smallest box side. */
    private static final int MIN_SIZE = 60;

    private final Rect region = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LocationListener2 listener;
    private boolean resizing;
    private float lastX, lastY;

    public dragScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(Color.RED);
    }

    public void setLocationListener(LocationListener2 listener) {
        this.listener = listener;
    }

    public void setRegion(int left, int top, int right, int bottom) {
        region.set(left, top, right, bottom);
        invalidate();
    }

    /** Drops the listener when the screen goes away. */
    public void release() {
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!region.isEmpty()) {
            canvas.drawRect(region, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!region.contains((int) x, (int) y)) {
                    return false;
                }
                resizing = x > region.right - CORNER && y > region.bottom - CORNER;
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (x - lastX);
                int dy = (int) (y - lastY);
                lastX += dx;
                lastY += dy;
                if (resizing) {
                    region.right = Math.min(getWidth(), Math.max(region.left + MIN_SIZE, region.right + dx));
                    region.bottom = Math.min(getHeight(), Math.max(region.top + MIN_SIZE, region.bottom + dy));
                } else {
                    // The box stays inside the view.
                    dx = Math.max(-region.left, Math.min(getWidth() - region.right, dx));
                    dy = Math.max(-region.top, Math.min(getHeight() - region.bottom, dy));
                    region.offset(dx, dy);
                }
                invalidate();
                if (listener != null) {
                    listener.onLocationChanged(region.left, region.top, region.right, region.bottom);
                }
                return true;
            default:
                return true;
        }
    }
}
