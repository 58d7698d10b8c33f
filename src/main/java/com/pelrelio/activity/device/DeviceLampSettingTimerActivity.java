/*
 * Lets the user pick one of three lamp timer modes: custom, always open or always close. Tapping a
 * row calls setMode, which stores the mode and shows only that row's icon; the custom begin/end
 * area is shown only for mode 1. mode starts at 0 and setMode is not called until a row is tapped,
 * so the first look comes from the layout.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;

public class DeviceLampSettingTimerActivity extends BaseActivity {

    private AutoFitTextView titleNextButton;
    private RelativeLayout customRow;
    private RelativeLayout alwaysOpenRow;
    private RelativeLayout alwaysCloseRow;
    private ImageView customIcon;
    private ImageView alwaysOpenIcon;
    private ImageView alwaysCloseIcon;
    private LinearLayout customLayout;
    private FrameLayout customFrame;
    private TextView beginText;
    private TextView endText;

    /**
     * 1 is custom, 2 always open and 3 always close; the value stays 0 until a row is tapped.
     */
    private int mode = 0;

    private void initViews() {
        setTitleResWithBack(R.string.ipc_led_ctrl_set_time_title);
        titleNextButton = (AutoFitTextView) findViewByIdWithClick(R.id.btn_common_title_next);
        titleNextButton.setText(R.string.done);
        titleNextButton.setVisibility(View.VISIBLE);
        findViewByIdWithClick(R.id.btn_bar_back);
        customRow = (RelativeLayout) findViewByIdWithClick(R.id.rl_custom);
        alwaysOpenRow = (RelativeLayout) findViewByIdWithClick(R.id.rl_always_open);
        alwaysCloseRow = (RelativeLayout) findViewByIdWithClick(R.id.rl_always_close);
        customIcon = findViewById(R.id.img_custom);
        alwaysOpenIcon = findViewById(R.id.img_always_open);
        alwaysCloseIcon = findViewById(R.id.img_always_close);
        customLayout = findViewById(R.id.ll_custom);
        customFrame = findViewById(R.id.fl_custom);
        beginText = (TextView) findViewByIdWithClick(R.id.tv_begin);
        endText = (TextView) findViewByIdWithClick(R.id.tv_end);
    }

    /**
     * Values other than 1 to 3 are stored but change no views. Each branch sets all five views, so
     * switching between any two modes leaves nothing from the previous mode visible.
     */
    private void setMode(int mode) {
        this.mode = mode;
        if (mode == 1) {
            customLayout.setVisibility(View.VISIBLE);
            customFrame.setVisibility(View.VISIBLE);
            customIcon.setVisibility(View.VISIBLE);
            // Icons use INVISIBLE, which keeps their space in the row, while the custom area uses
            // GONE and gives its space up.
            alwaysOpenIcon.setVisibility(View.INVISIBLE);
            alwaysCloseIcon.setVisibility(View.INVISIBLE);
        }
        if (mode == 2) {
            customLayout.setVisibility(View.GONE);
            customFrame.setVisibility(View.GONE);
            customIcon.setVisibility(View.INVISIBLE);
            alwaysOpenIcon.setVisibility(View.VISIBLE);
            alwaysCloseIcon.setVisibility(View.INVISIBLE);
        }
        if (mode == 3) {
            customLayout.setVisibility(View.GONE);
            customFrame.setVisibility(View.GONE);
            customIcon.setVisibility(View.INVISIBLE);
            alwaysOpenIcon.setVisibility(View.INVISIBLE);
            alwaysCloseIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back goes through onBackPressed, and each row tap maps to its mode number.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_bar_back) {
            onBackPressed();
        } else if (viewId == R.id.rl_custom) {
            setMode(1);
        } else if (viewId == R.id.rl_always_open) {
            setMode(2);
        } else if (viewId == R.id.rl_always_close) {
            setMode(3);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_lamp_setting_timer);
        initViews();
    }
}
