/*
 * A ScrollView that replaces the height spec it is given with a fixed cap derived from the display
 * size, leaving width measuring unchanged.
 */
package com.pelrelio.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    public MyScrollView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 最大高度限制为屏幕高度的一半
        try{
            WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // AT_MOST lets shorter content wrap; e.g. a 1920 px tall display caps the view at 960
            // px.
            heightMeasureSpec=MeasureSpec.makeMeasureSpec(dm.heightPixels/2,MeasureSpec.AT_MOST);
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
