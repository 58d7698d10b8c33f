package com.nordaren.core.view.widget.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

/**
 * A label the timeline draws into its tip band: a rounded box of the background colour with one
 * line of text in it. It is no View of its own; the timeline places it with setPosition and draws
 * it with draw(canvas) from its onDraw.
 */
public class TipView {

    private static final int TEXT_COLOR = Color.rgb(0x33, 0x33, 0x33);

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final float padding;
    private final float corner;
    private String text = "";
    private int x;
    private int y;
    private float anchorX;
    private float anchorY;
    private int minWidth;
    private int height;

    public TipView(Context context, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        corner = 4 * density;
        boxPaint.setStyle(Paint.Style.FILL);
        boxPaint.setColor(color);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setColor(int color) {
        boxPaint.setColor(color);
    }

    /**
     * Places the box so that point (x, y) lies anchorX of its width from its left edge and
     * anchorY of its height from its bottom edge. The box is height tall and at least minWidth
     * wide, wider when the text needs it.
     */
    public void setPosition(int x, int y, float anchorX, float anchorY, int minWidth, int height) {
        this.x = x;
        this.y = y;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.minWidth = minWidth;
        this.height = height;
    }

    public void draw(Canvas canvas) {
        if (height <= 0) {
            return;
        }
        // The text takes about half the box height.
        textPaint.setTextSize(height * 0.5f);
        float width = Math.max(minWidth, textPaint.measureText(text) + 2 * padding);
        float left = x - width * anchorX;
        float bottom = y + height * anchorY;
        box.set(left, bottom - height, left + width, bottom);
        canvas.drawRoundRect(box, corner, corner, boxPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = box.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, box.centerX(), baseline, textPaint);
    }
}
