/*
 * Opens a page by POST in a WebView, taking the address, the post body and a mode flag from intent
 * extras. onCreate closes the screen when the flag is 0. Otherwise initWebView attaches the
 * clients and then calls postUrlDelayed, which posts the load back through the activity's handler.
 * The chrome client mirrors load progress into the progress bar.
 */
package com.pelrelio.activity.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

import app.task.FetchTask;

import logging.Logger;

import org.apache.http.util.EncodingUtils;

public class ActivityWebview extends BaseActivity {
    private WebView webView;
    private String url;
    private String postParam;
    private int flag;
    private ProgressBar progressBar;

    private void initWebView(){
        // Only flag 1 sets the transfer-order title. The back button is wired for every flag that
        // reaches this method.
        if (flag == 1)
            setTitleResWithBack( R.string.transfer_order);
        findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressBar = (ProgressBar)findViewById(R.id.web_progress);
        webView = (WebView)findViewById(R.id.web_redeemcode);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);


        // Both overrides defer to the default WebViewClient behaviour. The String variant only
        // adds a log line for each URL it is asked about.
        WebViewClient webPageCreater = new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.info("ActivityWebviewTAG", "shouldOverrideUrlLoading url:"+url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        };

        WebChromeClient webChromeClient= new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and is copied straight into the bar.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        };

        webView.setWebViewClient(webPageCreater);
        webView.setWebChromeClient(webChromeClient);
        // Called last, so both clients are attached before the post is scheduled.
        postUrlDelayed();
    }

    private void postUrlDelayed(){
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                // The Runnable given to FetchTask.submit does nothing but post the load through
                // handler, so the WebView is used on that handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.postUrl(url,EncodingUtils.getBytes(postParam,"BASE64"));
                    }
                });
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // The flag defaults to 0 when the extra is missing, which closes the screen below.
        flag  = this.getIntent().getIntExtra("KEY_CODE_FLAG",0);
        url = this.getIntent().getStringExtra("KEY_CODE_URL");
        postParam = this.getIntent().getStringExtra("KEY_CODE_PARAM");
        xmSystem.xmGetUserLoginCountry();
        // finish() does not return early, so onCreate returns right after it when flag is
        // 0.
        if (flag==0) {
            finish();
            return;
        }
        Logger.info("ActivityWebviewTAG", "mFlag:"+flag+", mUrl:"+url+", mParam:"+postParam);
        initWebView();
    }

}
