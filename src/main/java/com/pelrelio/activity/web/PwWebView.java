/*
 * Wraps a WebView in a frame layout, configures it for scripted pages, and relays its page,
 * progress, error, file chooser and custom view events to the one PwWebViewClient the host sets.
 * The same object is registered as the JavaScript bridge named PwAndroid. Page scripts call its
 * annotated methods, which parse a JSON string carrying a method name and params, hand it to the
 * client, and return the client's answer as a string. TLS errors are settled here: a page may
 * proceed only when its certificate verifies against the server.cert asset. When no client is set,
 * each relay does nothing or returns a default.
 */
package com.pelrelio.activity.web;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.puwell.util.log.LogUtil;

import com.google.gson.JsonObject;
import com.pelrelio.R;
import com.pelrelio.myutil.JsonUtil;

import logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import util.ActivityUtils;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class PwWebView extends FrameLayout {
    private final Context context;
    private final HashMap<String, Object> extras;
    private boolean bottomInsetEnabled;
    /**
     * Created in initView from the constructor, so it is non-null for every other method; after
     * destroy() it still points at the destroyed WebView.
     */
    private WebView webView;
    /**
     * Receives all relayed events and bridge calls; it is null until setPwWebViewClient is called,
     * and each use checks for null first.
     */
    private PwWebViewClient client;

    public PwWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two-argument constructor used by layout inflation passes 0 as defStyleAttr; the inner
     * WebView is built here, so the view can be used straight after inflation.
     */
    public PwWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.extras = new HashMap<>();
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Must run after initView has created webView. It enables script and DOM storage, lets script
     * open windows without a user gesture, and blocks HTTP subresources on HTTPS pages.
     */
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes this object to page script as window.PwAndroid; only methods marked
        // @JavascriptInterface can be called, and they run on the WebView's bridge thread rather
        // than the UI thread.
        webView.addJavascriptInterface(this, "PwAndroid");
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Each chrome callback forwards to the client when one is set, and the super calls keep
        // WebView's default behaviour as well.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (PwWebView.this.client != null) {
                    PwWebView.this.client.onHideCustomView();
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (PwWebView.this.client != null) {
                    // Progress is reported with this wrapper as the view, so the client only ever
                    // sees the wrapper, not the inner WebView.
                    PwWebView.this.client.onProgressChanged(PwWebView.this, newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                if (PwWebView.this.client != null) {
                    PwWebView.this.client.onShowCustomView(view, callback);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                if (PwWebView.this.client != null) {
                    return PwWebView.this.client.onShowFileChooser(PwWebView.this, filePathCallback, fileChooserParams);
                } else {
                    // Returning false means filePathCallback will not be invoked by the app,
                    // leaving the choice to WebView's default handling.
                    return false;
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.info("[PwWebView]onPageFinished() url = [" + url + "]");
                if (PwWebView.this.client != null) {
                    PwWebView.this.client.onPageFinished(PwWebView.this, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The logging is wrapped so that a failure while building the message cannot stop
                // the super call and the relay below.
                try {
                    Logger.warn("[PwWebView]onReceivedError() request=" +
                            "[" + request.getMethod() + "," +
                            request.getUrl() + "]," +
                            "error = [" + error.getErrorCode() + ":" + error.getDescription() + "]", error);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("[PwWebView]onReceivedError() log err. e=" + e, error);
                }
                super.onReceivedError(view, request, error);
                if (PwWebView.this.client != null) {
                    PwWebView.this.client.onReceivedError(PwWebView.this, request, error);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                try {
                    Logger.warn("[PwWebView]onReceivedSslError() error = " +
                            "[" + error.getUrl() + "," + error.getPrimaryError() + "]", error);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("[PwWebView]onReceivedSslError() log err. e=" + e, error);
                }
                // The client is told first, but resolveSslError settles the handler right after,
                // whatever the client did.
                if (PwWebView.this.client != null) {
                    PwWebView.this.client.onSslError(PwWebView.this, handler, error);
                }
                PwWebView.this.resolveSslError(handler, error, view.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (PwWebView.this.client != null) {
                    // True stops WebView from loading url; with no client set, every navigation
                    // loads in place.
                    return PwWebView.this.client.shouldOverrideUrl(PwWebView.this, url);
                }
                return false;
            }
        });
    }

    public static String getMethodName(String jsonStr) {
        // Returns null when JsonUtil yields no object, and an empty string when the object has no
        // method key, as org.json optString does. Example: {"method":"jsGetAppInfo"} yields
        // jsGetAppInfo.
        JSONObject jsonObj = JsonUtil.toJSONObject(jsonStr);
        if (jsonObj == null) {
            return null;
        }
        return jsonObj.optString("method");
    }

    // start, resolve ssl error.

    private void resolveSslError(SslErrorHandler handler, SslError error, String url) {
        // Settles the handler exactly once. It cancels when the bundled certificate cannot be
        // turned into a trust setup or when the presented certificate does not verify against it,
        // and proceeds otherwise. The asset is opened a second time in isBundledCertificate
        // because setCertificates closes the stream it reads.
        boolean resolved = true;
        OkHttpClient.Builder clientBuilder = null;
        try {
            clientBuilder = setCertificates(
                    new OkHttpClient.Builder(),
                    getContext().getAssets().open("server.cert"));
        } catch (IOException e) {
            // the builder stays null and is reported below.
        }
        // A null builder covers both an IOException while opening the asset and any failure inside
        // setCertificates.
        if (clientBuilder == null) {
            LogUtil.e("[PwWebView]resolveSslErr(" + url + ") fail.");
            handler.cancel();
            resolved = false;
        } else if (!isBundledCertificate(error)) {
            LogUtil.e("[PwWebView]resolveSslErr(" + url + ") certificate not trusted.");
            handler.cancel();
            resolved = false;
        } else {
            resolved = true;
        }
        if (resolved) {
            handler.proceed();
        }
    }

    // Accepts the page only when its certificate is signed by the bundled server certificate.
    private boolean isBundledCertificate(SslError error) {
        if (error == null || error.getCertificate() == null) {
            return false;
        }
        // SslCertificate keeps the presented certificate's encoded bytes under this bundle key;
        // when they are missing there is nothing to check, so the page is refused.
        byte[] encoded = SslCertificate.saveState(error.getCertificate()).getByteArray("x509-certificate");
        if (encoded == null) {
            return false;
        }
        try (InputStream stream = getContext().getAssets().open("server.cert")) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Certificate bundled = certificateFactory.generateCertificate(stream);
            Certificate presented = certificateFactory.generateCertificate(new ByteArrayInputStream(encoded));
            // verify throws when the presented certificate was not signed with the bundled
            // certificate's key; the throw lands in the catch and gives false. A self-signed
            // bundled certificate presented as is also passes.
            presented.verify(bundled.getPublicKey());
            return true;
        } catch (Exception e) {
            LogUtil.e("[PwWebView]isBundledCertificate() fail.", e);
            return false;
        }
    }

    /**
     * Builds an in-memory trust store from the given streams and installs on builder a TLS socket
     * factory that trusts only those certificates. Returns builder on success and null on any
     * exception, which resolveSslError treats as failure.
     */
    private OkHttpClient.Builder setCertificates(OkHttpClient.Builder builder,
                                                 InputStream... certificates) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
            // load(null) creates an empty store instead of reading one.
            keyStore.load(null);

            int index = 0;
            for (InputStream certificate : certificates) {
                // Aliases are the stream positions, so one certificate is stored as "0", and two
                // as "0" and "1".
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias,
                        certificateFactory.generateCertificate(certificate));
                // Each stream is closed here once parsed, so callers must not reuse it.
                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.e("[PwWebView]setCertificates() close certificate fail.", e);
                }
            }

            //初始化trustManager
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // The code below needs exactly one X509TrustManager; any other result throws, and the
            // catch turns that into a null return.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException(
                        "Unexpected default trust managers:" +
                                Arrays.toString(trustManagers));
            }

            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            //初始化sslContext
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null,
                    new TrustManager[]{trustManager},
                    new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            builder.sslSocketFactory(sslSocketFactory, trustManager)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("[PwWebView]setCertificates() fail.", e);
            return null;
        }
        return builder;
    }

    // end, resolve ssl error.

    public void destroy() {
        // Detaches the WebView from this layout before tearing it down. After this, loadUrl and
        // setBackgroundColor act on a destroyed WebView, so the wrapper must not be reused.
        LogUtil.i("[PwWebView]destroy() called");
        removeView(webView);
        webView.stopLoading();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }

    protected void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes come from the PwWebView styleable, and the TypedArray is recycled right after
        // the single read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PwWebView);

        // Defaults to true when the layout omits the attribute.
        bottomInsetEnabled = ta.getBoolean(
                R.styleable.PwWebView_bottomInsetEnabled, true);

        ta.recycle();

        // The inner WebView is created in code rather than inflated, and it fills this frame.
        webView = new WebView(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(webView, params);

        // Runs last because it configures the webView created just above.
        setupWebView();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @JavascriptInterface
    public String getAppInfo() {
        // Returns a one-key JSON string of the form {"appVersion":<version name>}.
        JsonObject objReturn = new JsonObject();
        objReturn.addProperty("appVersion", ActivityUtils.getVersionName(context));
        String ret = objReturn.toString();
        Logger.info("[PwWebView]getAppInfo() return=[" + ret + "].");
        return ret;
    }

    @JavascriptInterface
    public String getDeviceListForAbilityMall() {
        // Relays with null params and returns the client's string, or null to the page when no
        // client is set.
        if (client != null) {
            Logger.info("[PwWebView]getDeviceListForAbilityMall() called");
            return client.onBridgeCallWithResult("getDeviceListForAbilityMall", null);
        }
        return null;
    }

    @JavascriptInterface
    public String jsBridgeMethodSupport(String jsonStr) {
        String method = PwWebView.getMethodName(jsonStr);
        boolean support = false;
        // support stays false without a client or a method, and the echoed method is empty rather
        // than null. Example: {"method":"jsGetAppInfo"} gives
        // {"method":"jsGetAppInfo","support":true} when the client accepts that name.
        if (!TextUtils.isEmpty(method) && client != null) {
            support = client.isBridgeMethodSupported(method);
        }
        JsonObject objReturn = new JsonObject();
        objReturn.addProperty("method", method == null ? "" : method);
        objReturn.addProperty("support", support);

        String ret = objReturn.toString();
        Logger.info("[PwWebView]jsBridgeMethodSupport() jsonStr=[" + jsonStr + "] return=[" + ret + "]");
        return ret;
    }

    @JavascriptInterface
    public void jsBridgeNoResult(String jsonStr) {
        // Expects {"method":..., "params":{...}}. Empty input, no client or no method drops the
        // call, and only the missing-method case is logged.
        if (!TextUtils.isEmpty(jsonStr) && client != null) {
            JSONObject jsonObj = JsonUtil.toJSONObject(jsonStr);
            String method = JsonUtil.optString(jsonObj, "method");
            if (TextUtils.isEmpty(method)) {
                Logger.info("[PwWebView]jsBridgeNoResult() jsonStr = [" + jsonStr + "] " +
                        "method = [" + method + "] is empty.");
                return;
            }
            Logger.info("[PwWebView]jsBridgeNoResult() jsonStr = [" + jsonStr + "] " +
                    "method = [" + method + "]");
            // A missing params key is passed on as whatever JsonUtil.optJSONObject yields for it.
            JSONObject params = JsonUtil.optJSONObject(jsonObj, "params");
            client.onBridgeCall(method, params);
        }
    }

    @JavascriptInterface
    public String jsBridgeWithResult(String jsonStr) {
        // Takes the same message shape as jsBridgeNoResult, but hands the client's string back to
        // the page; it returns null for empty input, no client or no method.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        if (client != null) {
            JSONObject jsonObj = JsonUtil.toJSONObject(jsonStr);
            String method = JsonUtil.optString(jsonObj, "method");
            if (TextUtils.isEmpty(method)) {
                Logger.info("[PwWebView]jsBridgeWithResult() jsonStr = [" + jsonStr + "] " +
                        "method = [" + method + "] is empty.");
                return null;
            }
            Logger.info("[PwWebView]jsBridgeWithResult() jsonStr = [" + jsonStr + "] " +
                    "method = [" + method + "]");
            JSONObject params = JsonUtil.optJSONObject(jsonObj, "params");
            String ret = client.onBridgeCallWithResult(method, params);
            Logger.debug("[PwWebView]jsBridgeWithResult() jsonStr = [" + jsonStr + "] " +
                    "return = [" + ret + "].");
            return ret;
        }
        return null;
    }

    @JavascriptInterface
    public void openTrialPage(String abilityId) {
        if (TextUtils.isEmpty(abilityId)) {
            Logger.info("[PwWebView]openTrialPage() abilityId = [" + abilityId + "] is empty.");
            return;
        }
        if (client != null) {
            Logger.info("[PwWebView]openTrialPage() abilityId = [" + abilityId + "].");
            // Wraps the id as {"abilityId":id} and sends it as a no-result openTrialPage call; a
            // JSONException from put is logged and the call is skipped.
            JSONObject params = new JSONObject();
            try {
                params.put("abilityId", abilityId);
                client.onBridgeCall("openTrialPage", params);
            } catch (JSONException e) {
                Logger.exception("[PwWebView]openTrialPage() put abilityId = [" + abilityId + "] fail.", e);
            }
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colours the inner WebView, not this frame. For Color.TRANSPARENT only, the background
        // drawable is also forced to zero alpha and rendering moves to a software layer.
        webView.setBackgroundColor(color);
        if (color == Color.TRANSPARENT) {
            webView.setBackgroundResource(android.R.color.transparent);
            Drawable drawable = webView.getBackground();
            if (drawable != null) {
                drawable.setAlpha(0);
            }
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setPwWebViewClient(PwWebViewClient client) {
        // May be called at any time, including with null; every relay and bridge method reads this
        // field on each call, so a new client takes effect from the next event.
        this.client = client;
    }

    @JavascriptInterface
    public void setTitleBarVisible(String value) {
        // Forwards the whole parsed object only when it has a non-empty code key; no client,
        // unparsable JSON or a missing code drops the call.
        if (client != null) {
            JSONObject jsonObj = JsonUtil.toJSONObject(value);
            if (jsonObj == null) {
                Logger.info("[PwWebView]setTitleBarVisible() value = [" + value + "] " +
                        "json is null.");
                return;
            }
            String code = jsonObj.optString("code");
            if (TextUtils.isEmpty(code)){
                Logger.info("[PwWebView]setTitleBarVisible() value = [" + value + "] " +
                        "code is empty.");
                return;
            }
            client.onBridgeCall("setTitleBarVisible", jsonObj);
        }
    }
}
