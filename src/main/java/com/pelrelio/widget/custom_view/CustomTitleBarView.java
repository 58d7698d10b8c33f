/*
 * Builds a composite title bar: it inflates a layout with a back button, a right button and an
 * auto-fitting title into this RelativeLayout, then styles those children from CustomTitleBarView
 * XML attributes. initViews must run before applyAttributes, because applyAttributes writes into
 * the child views that initViews looks up. Click handling is attached later through the two setter
 * methods, which forward to the buttons.
 */
package com.pelrelio.widget.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.myview.AutoFitTextView;

public class CustomTitleBarView extends RelativeLayout {
    Button leftButton;
    Button rightButton;
    AutoFitTextView titleView;

    public CustomTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        applyAttributes(context, attrs);
    }

    /**
     * Every attribute is optional. When one is absent, the child keeps its layout setting, except
     * the background (defaults to color_primary), button visibility (left visible, right
     * invisible) and title colour (white).
     */
    private void applyAttributes(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBarView);
        if(typedArray==null){
            return;
        }
        //background
        int backgroundRes = typedArray.getResourceId(R.styleable.CustomTitleBarView_title_background_color, R.color.color_primary);
        // setBackgroundResource accepts any resource id, so the attribute may name a colour or a
        // drawable.
        setBackgroundResource(backgroundRes);
        //left button
        boolean leftVisiable = typedArray.getBoolean(R.styleable.CustomTitleBarView_left_button_visiable, true);
        if(leftVisiable){
            leftButton.setVisibility(VISIBLE);
        }
        else{
            // INVISIBLE keeps the button's space in the layout, where GONE would remove it.
            leftButton.setVisibility(INVISIBLE);
        }
        //text
        String leftText = typedArray.getString(R.styleable.CustomTitleBarView_left_button_text);
        if(!TextUtils.isEmpty(leftText)){
            leftButton.setText(leftText);
        }
        //drawable
        int leftDrawable = typedArray.getResourceId(R.styleable.CustomTitleBarView_left_button_drawable,-1);
        if(leftDrawable!=-1){
            leftButton.setCompoundDrawablesWithIntrinsicBounds(leftDrawable,0,0,0);
        }
        //title
        int titleDrawable = typedArray.getResourceId(R.styleable.CustomTitleBarView_title_text_drawable,-1);
        if(titleDrawable!=-1){
            // Uses the relative (start) variant, so in right-to-left layouts the icon moves to the
            // other side, unlike the buttons' absolute placement.
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(titleDrawable,0,0,0);
        }
        else{
            String titleText = typedArray.getString(R.styleable.CustomTitleBarView_title_text);
            if(!TextUtils.isEmpty(titleText)){
                titleView.setText(titleText);
            }
            int titleColor = typedArray.getColor(R.styleable.CustomTitleBarView_title_text_color,Color.WHITE);
            titleView.setTextColor(titleColor);
        }
        //right button
        boolean rightVisiable = typedArray.getBoolean(R.styleable.CustomTitleBarView_right_button_visiable, false);
        // the right button follows its own visibility flag
        if(rightVisiable){
            rightButton.setVisibility(VISIBLE);
        }
        else{
            rightButton.setVisibility(INVISIBLE);
        }
        //Text
        String rightText = typedArray.getString(R.styleable.CustomTitleBarView_right_button_text);
        if(!TextUtils.isEmpty(rightText)){
            rightButton.setText(rightText);
            // The right text colour is applied only when right text is given; otherwise the button
            // keeps its layout colour.
            int rightTextColor = typedArray.getColor(R.styleable.CustomTitleBarView_right_button_text_color,Color.WHITE);
            rightButton.setTextColor(rightTextColor);
        }
        //drawable
        int rightDrawable = typedArray.getResourceId(R.styleable.CustomTitleBarView_right_button_drawable,-1);
        if(rightDrawable!=-1){
            // The drawable is placed on the right of the button text.
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0,0,rightDrawable,0);
        }
        // Recycling returns the TypedArray for reuse, so nothing may read typedArray after this
        // line.
        typedArray.recycle();
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the inflated children directly, which is why
        // findViewById below can find them.
        inflate(context, R.layout.custom_title_bar_view,this);
        leftButton = findViewById(R.id.btn_back);
        rightButton = findViewById(R.id.btn_right);
        titleView = findViewById(R.id.tv_title);
    }

    public void setLeftBtnClickListener(View.OnClickListener listener){
        leftButton.setOnClickListener(listener);
    }

    public void setRightBtnClickListener(View.OnClickListener listener){
        rightButton.setOnClickListener(listener);
    }
}
