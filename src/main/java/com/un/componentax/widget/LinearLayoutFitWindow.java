/*
 * LinearLayout that, when constructed, sets its top padding to the status bar height from
 * StatusBarUtil and its other sides to zero, so children start below the status bar.
 */
package com.un.componentax.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.un.componentax.utils.StatusBarUtil;

public class LinearLayoutFitWindow extends LinearLayout {

    public LinearLayoutFitWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // setPadding replaces all four sides, so any padding given in XML attributes is
        // overwritten here.
        applyStatusBarPadding(context); // 构造函数中调用 fit
    }

    public LinearLayoutFitWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStatusBarPadding(context); // 构造函数中调用 fit
    }

    /**
     * 应用对应的状态栏预留
     */
    private void applyStatusBarPadding(Context context) {
        // 设置padding
        setPadding(0, StatusBarUtil.getStatusBarHeight(context),0,0);
    }

}
