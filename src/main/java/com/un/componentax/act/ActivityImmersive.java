/*
 * Immersive activity base whose window setup clears the fullscreen flag, applies
 * ImmersiveUtil.setFullscreenLayout to the window, then calls the empty initImmersive hook for
 * subclass system-bar setup.
 */
package com.un.componentax.act;

import android.view.Window;
import android.view.WindowManager;

import immersive.ImmersiveUtil;

/**
 * 显示内容全屏
 */
public abstract class ActivityImmersive extends ActivityBase {

    /**
     * 窗口初始化操作，进行全屏，沉浸设置
     */
    @Override
    protected void initWindow() {
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImmersiveUtil.setFullscreenLayout(w);
        initImmersive();
    }

    /**
     * 初始化沉浸式系统栏
     */
    protected void initImmersive(){

    }


}
