/*
 * Static helpers that draw an activity edge to edge and pad views so their content clears the
 * system bars. enable turns on edge-to-edge through androidx, then paints both bars black and asks
 * for light icons. The two apply methods each install a window-insets listener that rewrites a
 * view's padding every time insets are dispatched. The player variant picks its padding from the
 * current orientation. Both listeners hand the insets back unconsumed, so child views still
 * receive them.
 */
package com.pelrelio.base;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.Objects;

import logging.Logger;

public class EdgeToEdgeCompat {

    public static void enable(@NonNull ComponentActivity activity) {
        // A null activity fails here with NullPointerException before any window change is made.
        Objects.requireNonNull(activity);
        EdgeToEdge.enable(activity);
        Window window = activity.getWindow();
        if (window == null) {
            Logger.warn("[EdgeToEdgeCompat]enable: window is null.");
            return;
        }

        // 状态栏与导航栏背景设为黑色
        window.setStatusBarColor(Color.BLACK);
        // Both bar colors are written after EdgeToEdge.enable has run, so they are the last colors
        // set on the window.
        window.setNavigationBarColor(Color.BLACK);
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        // 状态栏与导航栏使用浅色图标
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
    }


    /**
     * 按系统栏内边距调整视图的上下 padding。
     *
     * @param view        视图
     * @param applyTop    是否生效上面的Insets
     * @param applyBottom 是否生效下面的Insets
     */
    public static void applySystemInsets(View view, boolean applyTop, boolean applyBottom) {
        if (view == null) {
            Logger.warn("[EdgeToEdgeCompat]applySystemInsets: view is null.");
            return;
        }
        // Installing a listener replaces any listener already on the view. The inset value
        // overwrites the padding instead of adding to it: an original top padding of 10 with a 63
        // px status bar becomes 63, not 73. With applyBottom false and a bottom padding of 20, the
        // bottom stays 20.
        ViewCompat.setOnApplyWindowInsetsListener(view, (target, insets) -> {
            Logger.info("[EdgeToEdgeCompat]applySystemInsets: insets=[" + insets + "], view=[" + target + "], context=[" + target.getContext() + "]");

            // 1. 获取系统栏（状态栏/导航栏）的内边距
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // 2. 计算 top 和 bottom 的内边距
            int topPadding = applyTop ? systemBars.top : view.getPaddingTop();
            int bottomPadding = applyBottom ? systemBars.bottom : view.getPaddingBottom();

            // 3. 应用内边距 (保留原有的左/右内边距)
            target.setPadding(
                    target.getPaddingLeft(),
                    topPadding,
                    target.getPaddingRight(),
                    bottomPadding
            );

            return insets;
        });
    }

    /**
     * 播放器布局的内边距处理：
     * 横屏时取刘海屏与系统栏内边距中的较大值；
     * 竖屏时上下使用系统栏内边距，左右保留原始 padding。
     *
     * @param view 视图
     */
    public static void applySystemInsetsWithPlayer(View view) {
        if (view == null) {
            Logger.warn("[EdgeToEdgeCompat]applySystemInsetsWithPlayer: view is null.");
            return;
        }

        // 记住原始 padding
        Rect startPadding = new Rect();
        // Captured once, when the listener is installed, so later dispatches reuse these left and
        // right values rather than whatever padding the previous dispatch wrote.
        startPadding.set(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());

        ViewCompat.setOnApplyWindowInsetsListener(view, (target, insets) -> {
            // 获取当前屏幕方向
            int orientation = target.getContext().getResources().getConfiguration().orientation;
            // Orientation is read on each dispatch, so after a rotation the other branch runs the
            // next time insets arrive.
            boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
            Logger.info("[EdgeToEdgeCompat]applySystemInsetsWithPlayer: insets=[" + insets + "], view=[" + target + "], context=[" + target.getContext() + "], orientation=[" + orientation + "].");

            if (isLandscape) {
                // 1. 横屏 (LANDSCAPE)
                // 获取系统栏和刘海屏的内边距
                Insets displayCutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                // The original padding is dropped in this branch. For example, cutout left 80 with
                // bar left 0 and bar bottom 42 gives left 80 and bottom 42.
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

                // 为视频视图应用最大的内边距，以避开刘海屏和状态栏
                target.setPadding(
                        Math.max(displayCutout.left, systemBars.left),
                        Math.max(displayCutout.top, systemBars.top),
                        Math.max(displayCutout.right, systemBars.right),
                        Math.max(displayCutout.bottom, systemBars.bottom)
                );
            } else {
                // 2. 竖屏 (PORTRAIT)
                // 上下使用系统栏内边距，左右保留原始 padding
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                int top = systemBars.top;
                int bottom = systemBars.bottom;
                // With start padding 16,8,16,8 and bars top 63, bottom 42, the result is
                // 16,63,16,42.
                target.setPadding(
                        startPadding.left,
                        top,
                        startPadding.right,
                        bottom);
            }

            // 返回 insets，不消费
            return insets;
        });
    }
}
