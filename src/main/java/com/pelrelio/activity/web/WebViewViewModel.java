/*
 * Holds the load type and URL taken from the launching intent; they are set once by initData and
 * then kept for the view model's lifetime.
 */
package com.pelrelio.activity.web;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import app.puwell.util.log.LogUtil;

public class WebViewViewModel extends AndroidViewModel {

    private final Object lock = new Object();
    private boolean initialized;
    private int loadType;
    private String webUrl;

    public WebViewViewModel(@NonNull Application application) {
        super(application);
        LogUtil.i("[WebViewViewModel]WebViewViewModel() called with: application=[" + application + "].");
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void initData(Intent intent) {
        // The unlocked check skips work on repeat calls, and the check inside the lock stops two
        // callers from both storing values. A LOAD_URL intent without a non-empty web_url leaves
        // the model uninitialized, which makes WebViewActivity finish.
        if (initialized) {
            LogUtil.i("[WebViewViewModel]initData cancel, init is true.");
            return;
        }
        // A missing load_type counts as LOAD_URL.
        int loadType = intent.getIntExtra("load_type", LoadType.LOAD_URL);
        String webUrl = intent.getStringExtra("web_url");
        if (loadType == LoadType.LOAD_URL && TextUtils.isEmpty(webUrl)) {
            // must input webUrl.
            LogUtil.w("[WebViewViewModel]initData: fail, LOAD_URL webUrl must not null. webUrl=[" + webUrl + "].");
            return;
        }

        synchronized (lock) {
            if (initialized) {
                LogUtil.i("[WebViewViewModel]initData cancel, init is true.");
                return;
            }
            this.loadType = loadType;
            this.webUrl = webUrl;
            this.initialized = true;
        }

        LogUtil.i("[WebViewViewModel]initData end, loadType=[" + this.loadType + "]," +
                " webUrl=[" + this.webUrl + "].");
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    protected void onCleared() {
        LogUtil.i("[WebViewViewModel]onCleared() called.");
        super.onCleared();
    }

    /**
     * Annotation type that here only holds the load type constants; LOAD_URL is 0.
     */
    public @interface LoadType {
        int LOAD_URL = 0;
    }
}
