/*
 * Dialog fragment base with no title and a transparent window that fills the width and wraps its
 * height. The lifecycle order is as follows: onAttach keeps the host activity; onCreate sets the
 * style, then passes the arguments to onReadArguments; onCreateDialog applies configureDialog.
 * onViewCreated then sizes the window first and calls onViewReady, onBindView and
 * observeViewLifecycle in that order, and queues onFirstIdle for the next idle moment. Subclasses
 * change behaviour by overriding these empty or default hooks.
 */
package com.un.componentax.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

/**
 * 无标题、透明背景的对话框基类
 * 默认宽度铺满窗口，高度自适应
 */
public class CustomDialogFragment extends AppCompatDialogFragment {
    /**
     * Host activity set in onAttach; it stays null when the attached context is not a
     * FragmentActivity.
     */
    protected FragmentActivity activity;

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the fragment
     * after a restore.
     */
    public CustomDialogFragment() {}

    /**
     * 获取传递的参数
     * @param arguments 配置的参数
     * @param savedInstanceState 曾保存的实例状态
     */
    protected void onReadArguments(@Nullable Bundle arguments, @Nullable Bundle savedInstanceState) {
    }

    /**
     * 监听视图生命周期
     * @param viewLifecycleOwner 视图生命周期
     */
    protected void observeViewLifecycle(LifecycleOwner viewLifecycleOwner){}

    /**
     * 设置style
     * 默认style：STYLE_NO_TITLE 0
     * 设置没有title
     */
    protected void setupStyle() {
        // Theme 0 keeps the default theme for the chosen style.
        setStyle(STYLE_NO_TITLE,0);
    }

    /**
     * 视图创建完毕，窗口配置后调用该方法
     * @param rootView 根视图
     * @param savedInstanceState 曾保存的实例状态
     */
    protected void onViewReady(@NonNull View rootView, @Nullable Bundle savedInstanceState) {}

    @Override
    public void onAttach(@NonNull Context context) {
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here because setStyle must run before the dialog is created in
        // onCreateDialog.
        setupStyle();
        Bundle arguments = getArguments();
        onReadArguments(arguments, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        // requireDialog throws when the fragment has no dialog, for example when it is used as a
        // plain embedded fragment.
        Dialog dialog = requireDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            // The window is sized before the view hooks run, so onViewReady and onBindView see the
            // final width and height.
            configureWindow(window);
        }
        super.onViewCreated(rootView, savedInstanceState);
        onViewReady(rootView, savedInstanceState);
        onBindView(rootView);
        observeViewLifecycle(getViewLifecycleOwner());
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                onFirstIdle();
                // A one-shot handler, but it is queued each time the view is created, so a
                // recreated view calls onFirstIdle again.
                return false;
            }
        });
    }

    protected void onBindView(View rootView){};

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        configureDialog(dialog);
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The default of false keeps the dialog open on outside touches; override it to return true to
     * allow cancelling.
     */
    protected boolean shouldCancelOnTouchOutside() {
        return false;
    }

    protected void onFirstIdle() {
    }

    /**
     * 可以对dialog进行配置
     * 设置触摸外部不可关闭
     * @param dialog dialog
     */
    protected void configureDialog(@NonNull Dialog dialog) {
        dialog.setCanceledOnTouchOutside(shouldCancelOnTouchOutside());
    }

    /**
     * 配置窗口：透明背景，宽度铺满，高度自适应
     */
    protected void configureWindow(@NonNull Window window) {
        // A transparent window background leaves only the root view's own background visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // MATCH_PARENT width spans the window, and WRAP_CONTENT height follows the content.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    public CustomDialogFragment(int contentLayoutId) {
        // Passes the layout id to AppCompatDialogFragment, whose default onCreateView inflates it;
        // the onCreateView override above only delegates.
        super(contentLayoutId);
    }


}
