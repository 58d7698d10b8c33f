package com.pelrelio.widget.img;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The outlined text button laid over the camera picture (alarm area "done", "go to play"):
 * white text and border on a translucent dark ground.
 */
public class AreaSetButton extends AppCompatButton {

    public AreaSetButton(Context context) {
        this(context, null);
    }

    public AreaSetButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public AreaSetButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        bg.setColor(Color.argb(0x66, 0, 0, 0));
        bg.setStroke((int) Math.max(1, density), Color.WHITE);
        setBackground(bg);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setAllCaps(false);
    }
}
