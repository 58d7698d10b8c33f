/*
 * Draws a volume meter of seven horizontal bars, stacked and centred in the view, that widen from
 * bottom to top. onDraw hands the canvas to drawBars, which paints the lowest volumeValue bars
 * white and the rest gray. volumeValue is set directly by setmVolumeValue or derived by
 * setmVolumeDB, and neither setter triggers a redraw.
 */
package com.nordaren.core.view.widget.talkview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import wave.TalkWaveView;
import logging.Logger;

public class XmPwTalkView extends View implements TalkWaveView {
    int x;
    int y;
    private int width;
    private int height;
    private Paint paint;
    private int volumeValue = 0;
    private int volumeDB = 0;
    private int barCount = 7;
    private int barHeight = 4;
    private int barWidth = 13;
    private int barSpacing = 7;
    private int barStep = 5;
    private int[] levels = new int[]{20, 30, 40, 50, 60, 70, 80, 90, 100};

    public XmPwTalkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XmPwTalkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs);
    }

    private void drawBars(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        // The widest bar is barWidth + barStep*(barCount-1) = 13 + 30 = 43 px, so x starts 21 px
        // left of centre, and every bar shares this left edge.
        x = getWidth() / 2 - (barWidth + barStep * (barCount - 1)) / 2;
        // The stack is 7*4 + 6*7 = 70 px tall, so y starts 35 px below centre, at the top edge of
        // the bottom bar.
        y = getHeight() / 2 + (barHeight * barCount + barSpacing * (barCount - 1)) / 2;
        Logger.info("onMeasure", "mX:" + x + ", mY:" + y);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < barCount; i++) {
            // The colour is never reset inside the loop, so bar volumeValue and every bar above it
            // are gray. For example, 3 lights bars 0–2, and 0 or less leaves all seven gray.
            if (i >= volumeValue) {
                paint.setColor(Color.GRAY);
            }
            Rect rect = new Rect(x, y, x + barWidth + barStep * i, y + barHeight);
            x = x;
            // Steps up one bar plus its gap (11 px), because bars are drawn from the bottom up.
            y -= barHeight + barSpacing;
            canvas.drawRect(rect, paint);
        }
    }

    private void initPaint(Context context, AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
    }

    @Override
    public void onVolumeUpdate(float volume) {

    }

    public int getmVolumeValue() {
        return volumeValue;
    }

    public void setmVolumeDB(int mVolumeDB) {
        Logger.info("XmPwTalkView", "mVolumeDB:" + mVolumeDB);
        this.volumeDB = mVolumeDB;
        // Integer scaling to a bar count: 50 gives 350/100 = 3 lit bars, 100 gives all 7, and
        // anything below 15 gives 0.
        volumeValue = volumeDB * 7 / 100;
    }

    public void setmVolumeValue(int mVolumeValue) {
        this.volumeValue = mVolumeValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBars(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.info("onMeasure", "mWid:" + width + ", mHei:" + height);
    }

    @Override
    public void setWaveColor(int integer) {

    }
}
