/*
 * Base fragment that logs each lifecycle step, records when it detaches, and gives subclasses two
 * handlers: a main-thread one built with the fragment and an optional background one. The
 * background handler exists only after initHandler is called, and onDestroy clears its pending
 * work and quits its looper. onAttach keeps the host as a BaseActivity. onViewCreated queues a
 * one-shot onMessageQueueIdle call for subclasses, which runs once the main queue goes idle. The
 * view helpers search the host activity's whole hierarchy, not this fragment's own view.
 */
package com.pelrelio.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.puwell.util.log.LogUtil;

import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmSystem;

import lifecycle.AliveCheckable;
import handler.LooperThread;
import handler.WeakHandler;

public class BaseFragment extends Fragment implements View.OnClickListener, AliveCheckable {
    /**
     * Set true in onDetach and read through isAlive; nothing in this class sets it back to false.
     */
    protected boolean detached = false;

    /**
     * Filled in onAttach by casting the host, so a host that is not a BaseActivity throws
     * ClassCastException there.
     */
    public BaseActivity activity;
    /**
     * 在主线程中处理事件
     */
    public Handler mainHandler = new MainHandler(this);
    /**
     * 在后台线程中处理事件(获取该Handler必须在initHandler()或initHandler(callback)后)
     */
    public Handler handler = null;
    /**
     * Both this field and xmSystem are read from singletons once, when the fragment object is
     * constructed.
     */
    public PelrelioApplication app = PelrelioApplication.getInstance();
    /**
     * 当前xmSystem,获取后便可直接调用sdk接口
     */
    public IXmSystem xmSystem = SdkRegistry.getInstance();

    protected Fragment self = this;


    @Override
    public boolean isAlive() {
        return !detached;
    }

    /**
     * 初始化后台线程的Handler
     */
    public void initHandler() {
        // Quitting the previous handler's looper first means a second call does not leave the old
        // loop running.
        if (handler != null)
            handler.getLooper().quit();
        handler = LooperThread.create(this);
    }

    /**
     * 初始化后台线程的Handler
     *
     * @param callback 回调函数
     */
    public void initHandler(LooperThread.MessageCallback callback) {
        if (handler != null)
            handler.getLooper().quit();
        handler = LooperThread.create(this, callback);
    }

    /**
     * 通过id查找View并为其设置点击监听
     *
     * @param id 控件id
     * @return 找到的View
     */
    protected View findViewByIdAndBindClick(int id) {
        // Looks the id up in the whole host activity. getActivity() is null before attach or after
        // detach, and v is null when the id is absent; either case throws here.
        View v = getActivity().findViewById(id);
        v.setOnClickListener(this);
        return v;
    }

    protected View findViewById2(int id) {
        View v = getActivity().findViewById(id);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.i("[Lifecycle]" + this.getClass().getSimpleName() + " fragment: onActivityCreated");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    /**
     * Empty, so the listener set by findViewByIdAndBindClick does nothing until a subclass
     * overrides this method.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("[Lifecycle]" + this.getClass().getSimpleName() + " fragment: onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("[Lifecycle]" + this.getClass().getSimpleName() + " fragment: onDestroy");
        if (handler != null) {
            // A null token removes every queued callback and message before the looper stops.
            // Nulling the field afterwards lets a later initHandler skip the quit.
            handler.removeCallbacksAndMessages(null);
            Looper looper = handler.getLooper();
            looper.quit();
            handler = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.i("[Lifecycle]" + this.getClass().getSimpleName() + " fragment: onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.detached = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i("[Lifecycle]" + this.getClass().getSimpleName() + " fragment: onPause");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i("[Lifecycle]" + this.getClass().getSimpleName() + " fragment: onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.i("[Lifecycle]" + this.getClass().getSimpleName() + " fragment: onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i("[Lifecycle]" + this.getClass().getSimpleName() + " fragment: onStop");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.i("[Lifecycle]" + this.getClass().getSimpleName() + " fragment: onViewCreated");

        // Each onViewCreated adds a new one-shot idle handler, so a recreated view triggers
        // onMessageQueueIdle again. Returning false removes the handler after its first run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // 在视图UI渲染完成后执行
                onMessageQueueIdle();
                // 如果持续执行记得返回 true
                return false;
            }
        });
    }

    protected void onMessageQueueIdle() {
    }

    /**
     * Static, so it holds no hidden reference to the outer fragment; the fragment is handed to
     * WeakHandler explicitly, and handleMessage only defers to the superclass.
     */
    private static class MainHandler extends WeakHandler<BaseFragment> {
        MainHandler(BaseFragment Fragment) {
            super(Fragment, Looper.getMainLooper());
        }

        @Override
        public void handleMessage(BaseFragment Fragment, Message msg) {
            super.handleMessage(Fragment, msg);
        }
    }
}
