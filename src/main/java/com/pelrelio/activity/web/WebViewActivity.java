/*
 * Shows one URL in a PwWebView. startLoadUrl packs the URL into the intent, and onCreate hands the
 * intent to WebViewViewModel, finishing at once if the view model is not initialized; otherwise it
 * binds the views and loads the URL. The installed client answers two bridge queries with app and
 * account data as JSON, sends redirect links to an outside app and drives the progress bar, while
 * the other events are ignored. The system back press and the title bar button both just finish
 * the activity.
 */
package com.pelrelio.activity.web;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import app.puwell.util.log.LogUtil;

import com.nordaren.core.def.PwJsBridgeMethodDef;
import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.entity.web.PwJsAppInfo;
import com.pelrelio.entity.web.PwJsUserInfo;
import com.pelrelio.myutil.JsonUtil;
import com.nordaren.core.model.XmAccount;

import codec.StringCodec;

import java.util.Locale;
import java.util.Objects;

import util.ActivityUtils;
import timeutil.TimeZoneUtil;

import click.ClickListener;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
    private WebViewViewModel viewModel;

    private ViewHolder views;

    private void initTitleBar() {
        LogUtil.i("[WebViewActivity]initTitleBar() called.");

        // The back button ends the page through onSingleClick, just like the system back press.
        views.backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View view) {
                LogUtil.i("[WebViewActivity]onThrottleClick() mTitleBarBack.");
                exitPage();
            }
        });
    }

    private void initViews() {
        // The callback is enabled from the start, so back closes the activity instead of stepping
        // back through the page's history.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                LogUtil.i("[WebViewActivity]handleOnBackPressed() called.");
                exitPage();
            }
        });
        initTitleBar();

        views.containerLayout.setVisibility(View.VISIBLE);
        views.titleBarLayout.setVisibility(View.GONE);

        initWebView();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        LogUtil.i("[WebViewActivity]initWebView() called.");
        views.progressBar.setMax(100);

        // The client is set before loadUrl so that the first progress and navigation events
        // already reach it.
        views.webView.setPwWebViewClient(new PwWebViewClient() {
            @Override
            public boolean isBridgeMethodSupported(@PwJsBridgeMethodDef String method) {
                // Only these two names are reported as supported, and they match the two branches
                // of onBridgeCallWithResult.
                if ("jsGetAppInfo".equals(method)) {
                    return true;
                }
                if ("jsGetAccountInfo".equals(method)) {
                    return true;
                }
                return false;
            }

            @Override
            public String onBridgeCallWithResult(@PwJsBridgeMethodDef String method,
                                                 JSONObject params) {
                if ("jsGetAppInfo".equals(method)) {
                    PwJsAppInfo appInfo = new PwJsAppInfo();
                    String language = Locale.getDefault().getLanguage();
                    String region = xmSystem.xmGetUserLoginCountry();
                    String appVersion = ActivityUtils.getVersionName(activityInstance);
                    // Integer division of the offset by 1000; for example 28800000 becomes 28800.
                    long zone = TimeZoneUtil.getOffset() / 1000;
                    appInfo.setLang(language);
                    appInfo.setRegion(region);
                    appInfo.setAppCode(String.valueOf(153));
                    appInfo.setAppVersion(appVersion);
                    appInfo.setMarket("googleplay");
                    appInfo.setZone(zone);
                    return new Gson().toJson(appInfo);
                }
                if ("jsGetAccountInfo".equals(method)) {
                    // Without a current account, the id, name and nickname stay at PwJsUserInfo's
                    // defaults while the other fields are still filled; the username passes
                    // through StringCodec.encode before being sent.
                    PwJsUserInfo userInfo = new PwJsUserInfo();
                    XmAccount account = xmSystem.xmGetCurAccount();
                    if (account != null) {
                        userInfo.setUserId(String.valueOf(account.getmUserId()));
                        userInfo.setUserName(StringCodec.encode(account.getmUsername()));
                        userInfo.setNickName("");
                    }
                    userInfo.setAppCode(153);
                    userInfo.setCountryCode(xmSystem.xmGetUserLoginCountry());
                    userInfo.setServerCode(xmSystem.xmGetServerCode());
                    return JsonUtil.toJson(userInfo);
                }
                // Unknown methods, including getDeviceListForAbilityMall, get an empty string
                // rather than null.
                return "";
            }

            @Override
            public void onBridgeCall(@PwJsBridgeMethodDef String method, JSONObject params) {

            }

            @Override
            public void onPageFinished(PwWebView view, String url) {

            }

            @Override
            public void onReceivedError(PwWebView view,
                                        WebResourceRequest request, WebResourceError error) {

            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

            }

            @Override
            public void onSslError(PwWebView view, SslErrorHandler handler, SslError error) {

            }

            @Override
            public boolean shouldOverrideUrl(PwWebView view, String url) {
                // Only http or https links containing redirect?url= are intercepted. Everything
                // after the first occurrence is URL-decoded and opened outside the WebView, and
                // returning true stops WebView from loading the original link. Example: a link
                // ending in redirect?url=a%20b opens "a b". Other links load normally.
                if ((url.startsWith("http:") || url.startsWith("https:"))
                        && url.contains("redirect?url=")) {
                    String redirectUrl = url.substring(
                            url.indexOf("redirect?url=") + "redirect?url=".length());
                    LogUtil.i("[WebViewActivity]shouldOverrideUrlLoading to redirect. url=[" + url + "].");
                    redirectUrl(Uri.decode(redirectUrl));
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onProgressChanged(PwWebView view, int newProgress) {
                // Clamped to at least 5 so a page that is just starting still shows some fill; 0
                // becomes 5 and 60 stays 60.
                updateProgress(Math.max(5, newProgress));
            }

            @Override
            public void onHideCustomView() {

            }

            @Override
            public boolean onShowFileChooser(
                    PwWebView view,
                    ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                return false;
            }
        });

        // Shows the bar at 5 before the first progress callback, matching the clamp in
        // onProgressChanged.
        updateProgress(5);
        views.webView.loadUrl(viewModel.getWebUrl());
    }

    /**
     * The extra keys load_type and web_url must match what WebViewViewModel.initData reads; a null
     * or empty url makes the new activity finish straight away.
     */
    public static void startLoadUrl(Context context, String url) {
        LogUtil.i("[WebViewActivity]startLoadUrl() called with: context=[" + context +
                "], url=[" + url + "].");
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("load_type", WebViewViewModel.LoadType.LOAD_URL);
        intent.putExtra("web_url",url);
        context.startActivity(intent);
    }

    private void updateProgress(int progress) {
        // At 100 or more the bar is hidden and pinned at full; below that it is shown with the
        // given value.
        if (progress >= 100) {
            views.progressBar.setVisibility(View.GONE);
            views.progressBar.setProgress(100);
        } else {
            views.progressBar.setVisibility(View.VISIBLE);
            views.progressBar.setProgress(progress);
        }
    }

    private void exitPage() {
        LogUtil.i("[WebViewActivity]exitPage() called.");
        finish();
    }

    protected void redirectUrl(String url) {
        // Opens url with any app that handles ACTION_VIEW; a null url, or no matching app, is
        // logged and ignored.
        if (url == null) {
            LogUtil.i("[WebViewActivity]redirectUrl() fail, url=[" + url + "].");
            return;
        }
        Uri uri = Uri.parse(url);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            LogUtil.e("[WebViewActivity]redirectUrl() no activity, url=[" + url + "].");
            return;
        }
        LogUtil.i("[WebViewActivity]redirectUrl() url=[" + url + "].");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        LogUtil.i("[WebViewActivity]onCreate() called.");

        // ViewModelProvider keeps the same view model across configuration changes, and initData
        // ignores the intent once it has run, so a recreated activity reuses the first URL.
        viewModel = new ViewModelProvider(this).get(WebViewViewModel.class);
        viewModel.initData(getIntent());

        if (!viewModel.isInitialized()) {
            LogUtil.e("[WebViewActivity]onCreate: call finish, viewModel not init.");
            exitPage();
            return;
        }

        views = new ViewHolder(findViewById(R.id.root_view));
        initViews();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i("[WebViewActivity]onDestroy() called.");
        // views is null when onCreate finished early; otherwise the PwWebView is torn down before
        // the activity goes.
        if (views != null && views.webView != null)
            views.webView.destroy();
        super.onDestroy();
    }

    /**
     * Looks up each child once by id from the root of activity_web_view; only the root is checked
     * for null.
     */
    private static class ViewHolder {
        public final View rootView;
        public ViewGroup titleBarLayout;
        public LinearLayout containerLayout;
        public ProgressBar progressBar;
        public PwWebView webView;
        public ImageButton backButton;

        public ViewHolder(@NonNull View rootView) {
            this.rootView = Objects.requireNonNull(rootView);
            titleBarLayout = rootView.findViewById(R.id.title_bar_layout);
            containerLayout = rootView.findViewById(R.id.container_layout);
            progressBar = rootView.findViewById(R.id.progress_bar);
            webView = rootView.findViewById(R.id.pw_web_view);
            backButton = rootView.findViewById(R.id.btn_bar_back);
        }
    }
}
