/*
 * Shows a web page in a WebView with JavaScript enabled and a progress bar driven by the chrome
 * client. onCreate reads the Flag_Key extra, then calls initWebView, prepareUrl and loadPage in
 * that order, so the address is chosen before loading starts. The back key steps through the
 * WebView's history before leaving the screen.
 */
package com.pelrelio.activity.more;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

import app.webview.JsAlertChromeClient;

import trace.TraceLog;

import logging.Logger;

import org.apache.http.util.EncodingUtils;

@Deprecated
public class ActivityWeb extends BaseActivity {
    private WebView webView;
    /**
     * Comes from the Flag_Key extra and defaults to 0. A value of 1 selects the help-video title
     * and the fixed page, and it is the only case in which this class assigns url and postParam.
     */
    private int flag=0;
    private String url;
    private String postParam;
    private ProgressBar progressBar;
    private void loadPage(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread's only work is to post the load back to the UI thread, where WebView
                // calls must be made.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Flag 1 loads with a GET. Any other flag attempts a POST, and only when
                        // both url and postParam are non-null.
                        if (flag ==1) {
                            webView.loadUrl(url);
                        }else if (url != null && postParam != null) {
                            webView.postUrl(url, EncodingUtils.getBytes(postParam, "BASE64"));
                        }
                    }
                });
            }
        }).start();


    }

    private void prepareUrl(){
        if (flag ==1) {
            url = "https://youtu.be/wvWEn7jxoNA";
            postParam="";
        }
    }

    private void initWebView(){
        if (flag ==1) {
            setTitleResAndListener(R.string.video_help);
        }
        progressBar = (ProgressBar)findViewById(R.id.web_progress);
        webView = (WebView)findViewById(R.id.root_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new JsAlertChromeClient(this){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                Logger.debug("WebProgress", "newProgress "+newProgress+" thread "+TraceLog.threadInfo());
            }
        });
        webView.setWebViewClient(new WebViewClient(){

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        flag  = getIntent().getIntExtra("Flag_Key",0);
        initWebView();
        prepareUrl();
        loadPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources when the activity ends.
        if (webView!=null){
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key while there is page history to go back through.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;		}
        else
            return super.onKeyDown(keyCode, event);
    }
}
