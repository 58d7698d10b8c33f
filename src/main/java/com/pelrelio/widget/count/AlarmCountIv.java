/*
 * Draws a badge: a red pill-shaped background that fills the view, with the text centred on top of
 * it. The constructor reads the text, size and colour from XML attributes into one TextPaint,
 * which both measuring and drawing then use. onMeasure sizes the view from that paint under
 * AT_MOST specs and keeps the width at least equal to the height. setText changes the text and
 * asks for both a new layout and a redraw, because the measured size depends on the text.
 */
package com.pelrelio.widget.count;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import common.ByteUtil;

public class AlarmCountIv extends View {
    private Paint paint = new Paint();
    private String text;
    private TextPaint textPaint;
    private int textColor;
    private float textSize;
    private final String androidNamespace = "http://schemas.android.com/apk/res/android";

    public AlarmCountIv(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing attribute becomes the empty string, so measureText and drawText later never
        // receive null.
        text = attrs.getAttributeValue(androidNamespace, "text");
        if (text == null) {
            text = "";
        }
        // textSize is read as a dimension from the android namespace. The fallback is
        // ByteUtil.toPx(context, 12).
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize});
        textSize = a.getDimension(0, ByteUtil.toPx(context, 12.0F));
        a.recycle();
        // Falls back to white when the attribute is absent.
        textColor = attrs.getAttributeIntValue(androidNamespace, "textColor", Color.WHITE);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        // STROKE draws glyph outlines instead of filled glyphs, and CENTER makes the x passed to
        // drawText the horizontal middle of the text.
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public AlarmCountIv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        //圆角背景
        canvas.save();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        RectF rectF = new RectF(0, 0, w, h);
        // Corner radii of half the height turn the short sides into semicircles; when onMeasure
        // makes width equal height, the shape becomes a circle.
        canvas.drawRoundRect(rectF, h / 2.0F, h / 2.0F, paint);
        canvas.restore();
        //文字描边
        canvas.save();
        // The baseline is placed so the font's descent ends at the bottom edge; e.g. h = 40 and
        // bottom = 8 puts the baseline at y = 32.
        float textY = h - fontMetrics.bottom;
        canvas.drawText(text, (float) w / 2, textY, textPaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.AT_MOST) {
            // Wraps the text width plus 10 px; e.g. text measuring 23.6 px gives (int) 23.6 + 10 =
            // 33.
            widthSize = (int) textPaint.measureText(text) + 10;
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Full line height; top is negative, so e.g. top = -30 and bottom = 8 gives 38.
            heightSize = (int) (fontMetrics.bottom - fontMetrics.top);
        }
        // Raises the width to at least the height, so the pill is never narrower than it is tall;
        // e.g. width 20 and height 38 measure as 38x38. The reused variable now holds a pixel
        // size, not a spec.
        widthMeasureSpec = widthSize < heightSize ? heightSize : widthSize;
        setMeasuredDimension(widthMeasureSpec, heightSize);
    }

    public void setText(String text) {
        this.text = text;
        // A new layout is needed because the width depends on the text; postInvalidate can be
        // called from any thread.
        requestLayout();
        postInvalidate();
    }
}
