/*
 * Modal prompt dialog centred on screen, 90% of the screen width, with its height wrapping the
 * content. It also stores the host activity in activity2 during onCreate.
 */
package com.un.componentax.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import screen.ScreenUtil;

/**
 * 提示对话框
 * 默认显示在大窗
 */
public abstract class DialogFragmentPrompt extends DialogFragmentModal {
    protected FragmentActivity activity2;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null when there is no host activity, and in that case no WindowLayout is set
        // either.
        activity2=getActivity();
        Activity act=getActivity();
        if (act==null)
            return;

        //设置占据屏幕宽度大小的0.9
        DisplayMetrics metrics = ScreenUtil.getDisplayMetrics(act.getWindowManager());
        // The width is read from the metrics on each call; for example, a 1080-pixel-wide screen
        // gives 972 pixels.
        setWindowLayout(new WindowLayout() {
            @Override
            public int getWidth() { return (int) (metrics.widthPixels * 0.9);
            }

            @Override
            public int getHeight() {
                return ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            @Override
            public int getGravity() {
                return Gravity.CENTER;
            }
        });
    }
}
