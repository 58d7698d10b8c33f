/*
 * Callback contract that PwWebView uses for everything it relays: page, error, progress, custom
 * view and file chooser events from its WebView, and bridge calls from page script, which are
 * split into support queries, calls that return a string and calls that return nothing.
 */
package com.pelrelio.activity.web;

import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.nordaren.core.def.PwJsBridgeMethodDef;

import org.json.JSONObject;

public interface PwWebViewClient {

    void onPageFinished(PwWebView zhWebView, String url);

    void onSslError(PwWebView zhWebView, SslErrorHandler handler, SslError error);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    void onReceivedError(PwWebView zhWebView,
                         WebResourceRequest request, WebResourceError error);

    /**
     * Return true to stop the WebView from loading url.
     */
    boolean shouldOverrideUrl(PwWebView zhWebView, String url);

    void onProgressChanged(PwWebView zhWebView, int newProgress);

    boolean onShowFileChooser(PwWebView zhWebView,
                              ValueCallback<Uri[]> filePathCallback,
                              WebChromeClient.FileChooserParams fileChooserParams);

    /**
     * Answers the page's jsBridgeMethodSupport query for one method name.
     */
    boolean isBridgeMethodSupported(@PwJsBridgeMethodDef String method);

    String onBridgeCallWithResult(@PwJsBridgeMethodDef String method, JSONObject params);

    void onBridgeCall(@PwJsBridgeMethodDef String method, JSONObject params);
}
