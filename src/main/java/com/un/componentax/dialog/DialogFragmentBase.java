/*
 * Abstract dialog fragment whose content comes from getLayoutId and whose window is shaped by two
 * optional strategies: a DialogConfigurator applied to the Dialog and a WindowLayout giving width,
 * height and gravity. onCreateView inflates the layout and passes it, with 8 dp converted to
 * pixels, to ViewBackgroundUtil. onViewCreated removes the title, clears the window background and
 * queues onWindowReady for the next idle moment. onActivityCreated then applies the configurator
 * and the layout. A LiveData observer can show the dialog with slide animations, guarded by a lock
 * and a three-value state.
 */
package com.un.componentax.dialog;

import android.app.Dialog;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.pelrelio.R;
import com.un.utilax.livedata.LiveDataSetDirect;

import com.pelrelio.myutil.DensityUtil;
import background.ViewBackgroundUtil;

/**
 * 次级对话
 * 对话提供过渡动画效果，大小和位置由WindowLayout决定
 */

public abstract class DialogFragmentBase extends AppCompatDialogFragment {
    /**
     * Optional size and gravity source; when null, onActivityCreated leaves the window size
     * unchanged. Subclasses set it in onCreate, which runs before it is read.
     */
    private WindowLayout windowLayout;
    /**
     * Optional dialog setup strategy; when null, that step is skipped.
     */
    private DialogConfigurator dialogConfigurator;
    private FragmentActivity activity;
    /**
     * States INIT, PENDING and SHOWN; showObserver acts only in PENDING and moves to SHOWN, so
     * each pending state leads to at most one show.
     */
    private final int STATE_INIT=0;
    private final int STATE_PENDING=1;
    private final int STATE_SHOWN=2;
    private int state = STATE_INIT;
    private LiveDataSetDirect<Object> dataSet = new LiveDataSetDirect<>();
    /**
     * Guards reads and writes of state inside showObserver.
     */
    private final Object lock = new Object();


    /**
     * 布局资源id
     * @return 布局资源id
     */
    protected abstract int getLayoutId();



    /**
     * 活动创建完成时调用
     * @param savedInstanceState 曾保存的实例状态
     *                           配置dialog
     *                           按WindowLayout调整窗口位置与大小
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            //对当前dialog进行配置
            if (dialogConfigurator != null)
                dialogConfigurator.configure(dialog);
            Window window = dialog.getWindow();
            //对window 进行调整
            if (window != null && windowLayout != null) {
                // Gravity goes through the layout attributes, and setLayout afterwards writes the
                // width and height.
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = windowLayout.getGravity();
                window.setAttributes(layoutParams);
                window.setLayout(windowLayout.getWidth(), windowLayout.getHeight());

            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment adds the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        // The 8 dp value is converted to pixels for the current screen density before it is passed
        // on.
        ViewBackgroundUtil.setBackgroundColor(view,DensityUtil.dp2px(getContext(),8));
        return view;
    }

    /***
     * @param rootView 视图
     * @param savedInstanceState 曾保存的实例状态
     */
    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            //窗口无标题，透明背景
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawableResource(android.R.color.transparent);

                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        onWindowReady();
                        // Returning false removes the handler, so onWindowReady is called once per
                        // view creation.
                        return false;
                    }
                });
            }
        }
    }

    protected void onWindowReady(){}

    public void setDialogConfigurator(DialogConfigurator config) {
        this.dialogConfigurator = config;
    }

    public void setWindowLayout(WindowLayout layout) {
        this.windowLayout = layout;
    }


    Observer<Object> showObserver = new Observer<Object>() {
        @Override
        public void onChanged(Object notify) {
            // Null notifications are ignored.
            if (notify == null) return;
            synchronized (lock) {


                if (state ==STATE_PENDING) {
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(
                            R.anim.translate_enter_from_left,
                            R.anim.translate_exit_to_left);
                    // show commits the transaction with an empty tag, and the custom enter and
                    // exit animations apply to this add.
                    show(transaction, "");
                    state =STATE_SHOWN;
                }
            }

        }
    };


}
