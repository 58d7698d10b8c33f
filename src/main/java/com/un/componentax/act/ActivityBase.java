/*
 * Base activity that runs a fixed start-up order in onCreate: it stores itself as the current
 * activity, calls the layout hook, then the window hook, and queues a one-shot idle callback that
 * calls onFirstIdle when the main message queue first goes idle. It also routes activity results
 * to listeners kept in a SparseArray keyed by request code, and drops each listener after it fires
 * once. Subclasses fill in the empty hooks.
 */
package com.un.componentax.act;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import result.ActivityResultListener;

/**
 * 当前Activity 的部分功能封装
 */
public abstract class ActivityBase extends AppCompatActivity {
    //当前活跃的AppCompatActivity
    protected FragmentActivity activity;
    /**
     * Listeners keyed by request code, with at most one listener per code; nothing in this class
     * adds entries.
     */
    SparseArray<ActivityResultListener> callbacks = new SparseArray<>();

    /**
     * 结束创建后的第一个空闲时调用
     */
    protected void onFirstIdle() {}


    /**
     * 间接初始化布局,此处才进行布局初始化
     */
    protected void initView() {}

    /**
     * 在activity onCreate 之后进行
     * 窗口初始化以及配置
     */
    protected void initWindow(){
    }

    /**
     * 移除funKey 相关的回调
     * @param funKey 回调标识
     */
    public void removeCallback(int funKey) {
        // Deleting a key that is not present does nothing, so repeated removal is harmless.
        callbacks.delete(funKey);
    }

    /**
     * 获取 AssetManager
     * @return AssetManager
     */
    @Override
    public AssetManager getAssets() {
        // Returns the asset manager of whatever getResources currently returns, so assets follow
        // any resources that override supplies.
        return getResources().getAssets();
    }

    /**
     * onActivityResult 方法功能回调
     * 寻找已注册的特定标识的回调，如果存在，则回调之，并在结束后移除该回调
     * @param requestCode 请求标识
     * @param resultCode 返回码
     * @param data 返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing key gives null, and the result is then only handled by the superclass.
        ActivityResultListener listener = callbacks.get(requestCode);
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
            // Removed after the call, so a later result with the same request code no longer
            // reaches this listener.
            removeCallback(requestCode);
        }
    }

    /**
     * 当前活跃 AppCompatActivity 赋值
     * 进行初始化布局
     * 窗口初始化操作，子类具体实现
     * 空闲时触发异步方法
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the hooks so that initView and initWindow can already use activity.
        activity=this;
        initView();
        initWindow();
        //添加空闲time 的事件监听
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                onFirstIdle();
                // Returning false unregisters the handler, so onFirstIdle runs once per onCreate.
                return false;
            }
        });
    }


}
