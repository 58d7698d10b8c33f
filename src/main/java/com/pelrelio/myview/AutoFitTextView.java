/*
 * Shrinks this TextView's font on every draw until the text's measured width fits inside the
 * padded view width. The first width comes from getTextBounds. Each later width is the sum of
 * per-character advances at the reduced size. The result is applied in pixels.
 */
package com.pelrelio.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import logging.Logger;

public class AutoFitTextView extends TextView {

    private Paint paint = new Paint();
    private float currentTextSize;

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitTextView(Context context) {
        super(context);
    }

    /**
     * 调整文字大小
     */
    private void refitText(String text, int textViewWidth) {
        if (text == null) {
            return;
        }
        
        // Before layout, the width is zero, so nothing is measured.
        if(textViewWidth <=0){
        	return;
        }

        paint.set(this.getPaint());

        int availableTextViewWidth = getWidth() - getPaddingLeft()
                - getPaddingRight();

        float[] widths = new float[text.length()];
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);

        int textWidth = r.width();

        currentTextSize = getTextSize();
        Logger.debug("refitText", "textWidth:"+textWidth+", availableTextViewWidth:"+availableTextViewWidth+", mTextSize:"+currentTextSize);
        // The loop steps 3px at a time and checks the floor before each step. Starting at 32px, it
        // tries 29, 26, 23, 20 and 17, then stops, so the final size can land anywhere from 17 to
        // 19px.
        while (textWidth > availableTextViewWidth) {
            if (currentTextSize < 20) {
                break;
            }
            currentTextSize = currentTextSize - 3;
            paint.setTextSize(currentTextSize);
            paint.getTextWidths(text, widths);
            // 按新字号累加各字符宽度
            float measuredWidth = 0;
            for (float w : widths) {
                measuredWidth += w;
            }
            textWidth = (int) measuredWidth;
        }

        // Each pass starts from the current getTextSize, so the size only ever shrinks and never
        // grows back for shorter text.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = getText().toString();
        refitText(text, getWidth());
    }

}
