/*
 * Modal progress dialog shown as a centred square whose side is 40% of the screen's shorter edge,
 * computed once in onCreate from the display metrics.
 */
package com.un.componentax.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;

import androidx.annotation.Nullable;

import screen.ScreenUtil;

/**
 * 有模态Progress 遮罩
 * 默认显示在小窗
 */
public abstract class DialogFragmentIndistinctProgress extends DialogFragmentModal {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity act=getActivity();
        // Without a host activity no WindowLayout is set, and the base class then leaves the
        // window size unchanged.
        if (act==null)
            return;
        //边长为屏幕较短边的0.4
        DisplayMetrics metrics = ScreenUtil.getDisplayMetrics(act.getWindowManager());
        // For example, 1080 by 2340 pixels gives min 1080 times 0.4, which is 432 pixels per side.
        int size = (int) (Math.min(metrics.widthPixels,metrics.heightPixels) * 0.4);
        setWindowLayout(new WindowLayout() {
            @Override
            public int getWidth() { return size;
            }

            @Override
            public int getHeight() {
                return size;
            }

            @Override
            public int getGravity() {
                return Gravity.CENTER;
            }
        });
    }
}
