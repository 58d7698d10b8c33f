/*
 * Non-modal drawer dialog pinned to the start edge. onCreate measures the host window's visible
 * rectangle once and sets a WindowLayout of 80% of its width and its full height.
 * onActivityCreated sets the dialog window to a fullscreen layout with a light status bar before
 * the base class applies the configurator and the size.
 */
package com.un.componentax.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.un.componentax.utils.StatusBarUtil;

import immersive.ImmersiveUtil;

/**
 * 抽屉式对话框，无模态，靠起始边显示
 * 对话Window宽度为可见区域的0.8，高度为可见区域高度
 */
public abstract class DialogFragmentDrawer extends DialogFragmentNoModal {
    /**
     * 需等布局Dialog 创建之后才可进行相关配置
     *
     * @param savedInstanceState 曾保存的实例状态
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Dialog d = getDialog();
        Window win = d.getWindow();
        win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImmersiveUtil.setFullscreenLayout(win);
        //配置状态栏
        ImmersiveUtil.setLightStatusBar(win);
        // When StatusBarUtil reports that dark status-bar text is not supported, a fixed status
        // bar colour is set instead.
        if (!StatusBarUtil.supportsDarkText(getActivity(),true)){
            ImmersiveUtil.setStatusBarColor(win,1056964608);
        }

        // Called last so that the base class applies gravity and size after these window flags are
        // set.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //抽屉对话框宽度为可见区域宽度的0.8
        if (getActivity()==null)
            return;

        Rect r=new Rect();
        // The rectangle is measured once here and captured by the WindowLayout, so later size
        // changes are not reflected. For example, a 1080 by 2200 visible area gives a width of 864
        // and a height of 2200.
        getActivity().getWindow().getDecorView().getGlobalVisibleRect(r);
        setWindowLayout(new WindowLayout() {
            @Override
            public int getWidth() {
                return (int)(r.width()*0.8);
            }
            @Override
            public int getHeight() {
                return r.height();
            }

            @Override
            public int getGravity() {
                return Gravity.START;
            }

        });



    }








}
