/*
 * Shows one legal or service document in a WebView and lets the page call back into the activity.
 * initData reads the file type from the launch intent. It picks the base address from a cached
 * host pair or built-in defaults, and chooses the cn or en variant by login country or locale.
 * initViews then sets the title, configures the WebView and posts the load of the base address
 * plus buildParams() onto the main handler. Pages reach the activity through the "PwAndroid"
 * interface, whose bridge methods parse {"method","params"} JSON and forward to jsBridgeListener.
 */
package com.pelrelio.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.JsonUtil;
import com.nordaren.core.model.XmAccount;

import util.ActivityUtils;
import codec.StringCodec;
import logging.Logger;
import navigation.ActivityNavigator;
import urlutil.UrlQuery;
import app.webview.JsAlertChromeClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class AgreementWebActivity extends BaseActivity {


    /**
     * Base address chosen by selectPrivacyUrl in initData. loadPage appends the query to it, and
     * shouldOverrideUrlLoading sends it as the Referer header on in-page navigations.
     */
    private String url = "";
    private String fileType = "";
    private String country = "";
    private String language = "";
    private ProgressBar progressBar;
    private WebView webView;
    @Nullable
    private JsBridgeHandler jsBridgeListener;
    private LinearLayout container;
    private ViewGroup titleBar;
    private int appId;
    private ShowFileUrls baseUrls;


    /**
     * Builds the query string without a leading '?'. With fileType "provision", country "cn",
     * language "en" and appId 153 it yields "filetype=provision&nation=cn&lan=en&appid=153". Only
     * the "PersonalInfo" type appends the current account's name and id.
     */
    private String buildParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("filetype=").append(fileType)
                .append("&nation=").append(country)
                .append("&lan=").append(language)
                .append("&appid=").append(appId);

        if (TextUtils.equals(fileType, "PersonalInfo")) {
            String name = null;
            int id = 0;
            XmAccount xmAccount = xmSystem.xmGetCurAccount();
            if (xmAccount != null) {
                name = xmAccount.getmUsername();
                id = xmAccount.getmUserId();
            }

            // The name is first passed through StringCodec.encode and then URL-encoded as UTF-8.
            // If the URL step throws, the codec output is kept and the failure is logged.
            if (name != null) {
                name = StringCodec.encode(name);
                try {
                    name = URLEncoder.encode(name, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.error("[AgreementWebActivity]getParam encode str=[" + name + "] fail.", e);
                }
            }
            // With no current account the name stays null and is sent empty, and the id is sent as
            // 0.
            sb.append("&user_name=").append(name == null ? "" : name).append("&&user_id=").append(id);
        }

        return sb.toString();
    }

    /**
     * Exposed to page scripts as PwAndroid.getAppInfo(). It returns a JSON object with the single
     * property appVersion.
     */
    @JavascriptInterface
    public String getAppInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("appVersion", ActivityUtils.getAppVersion(activityInstance));
        String result = info.toString();
        Logger.info("[AgreementWebActivity]getAppInfo() return=[" + result + "].");
        return result;
    }

    @JavascriptInterface
    public String jsBridgeMethodSupport(String jsonStr) {
        String method = getJsMethod(jsonStr);
        boolean isSupport = false;
        if (!TextUtils.isEmpty(method) && jsBridgeListener != null) {
            isSupport = jsBridgeListener.hasHandler(method);
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", method == null ? "" : method);
        jsonObject.addProperty("support", isSupport);
        String result = jsonObject.toString();
        Logger.info("[AgreementWebActivity]jsBridgeMethodSupport() jsonStr=[" + jsonStr + "] return=[" + result + "]");
        return result;
    }

    /**
     * 例如: "{"method":"getAppInfo"}"
     */
    public static String getJsMethod(String jsonStr) {
        JSONObject jsonObject = JsonUtil.toJsonObject(jsonStr);
        if (jsonObject == null) {
            return null;
        }

        return jsonObject.optString("method");
    }

    @JavascriptInterface
    public void jsBridgeNoResult(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr) || jsBridgeListener == null) {
            return;
        }
        JSONObject jsonObj = JsonUtil.toJsonObject(jsonStr);
        String method = JsonUtil.getString(jsonObj, "method");
        if (TextUtils.isEmpty(method)) {
            Logger.info("[AgreementWebActivity]jsBridgeNoResult() jsonStr = [" + jsonStr + "] method = [" + method + "] is empty.");
            return;
        }
        Logger.info("[AgreementWebActivity]jsBridgeNoResult() jsonStr = [" + jsonStr + "] method = [" + method + "]");
        // The optional "params" object is forwarded as-is to the listener's dispatchEvent.
        JSONObject param = JsonUtil.getJsonObject(jsonObj, "params");

        jsBridgeListener.dispatchEvent(method, param);
    }


    @JavascriptInterface
    public String jsBridgeWithResult(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr) || jsBridgeListener == null) {
            return null;
        }
        JSONObject jsonObj = JsonUtil.toJsonObject(jsonStr);
        String method = JsonUtil.getString(jsonObj, "method");
        if (TextUtils.isEmpty(method)) {
            Logger.info("[AgreementWebActivity]jsBridgeWithResult() jsonStr = [" + jsonStr + "] method = [" + method + "] is empty.");
            return null;
        }

        Logger.info("[AgreementWebActivity]jsBridgeWithResult() jsonStr = [" + jsonStr + "] method = [" + method + "]");

        JSONObject param = JsonUtil.getJsonObject(jsonObj, "params");

        String result = jsBridgeListener.handleRequest(method, param);
        Logger.debug("[AgreementWebActivity]jsBridgeWithResult() jsonStr = [" + jsonStr + "] return = [" + result + "].");
        return result;
    }

    @Override
    public void onClick(View v) {
        // The back button is registered for clicks by initBackButton.
        if (v.getId() == R.id.btn_bar_back) {
            onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_web);

        // initData must run before initViews, because setTitleBarUi reads fileType and loadPage
        // reads url and calls buildParams.
        initData();
        initViews();
        initBackButton();
    }

    private void initData() {
        // baseUrls must be filled before selectPrivacyUrl reads it below.
        baseUrls = initBaseUrls();

        parseExtraArgs();

        country = xmSystem.xmGetUserLoginCountry();
        String XMServerCode = xmSystem.xmGetServerCode();
        language = getResources().getConfiguration().locale.getLanguage();
        // Fixed application id, sent as "appid" in every query.
        appId = Integer.valueOf("153");
        // Passing false skips the cn-only branch, so the choice always follows login country or
        // locale.
        url = selectPrivacyUrl(baseUrls, false);

        Logger.info("initData param=(" + fileType + ", " + country + ", " + XMServerCode + ", " + language + ", " + appId + "), url=[" + url + "].");

        // Only "jsJumpPrivatePolicy" is reported as supported and acted on. Other method names are
        // just logged.
        jsBridgeListener = new JsBridgeHandler() {
            @Override
            public boolean hasHandler(String method) {
                Logger.info("[AgreementWebActivity]isSupportJsBridgeMethod() method = [" + method + "]");
                if (TextUtils.equals("jsJumpPrivatePolicy", method)) {
                    return true;
                }
                return false;
            }

            @Nullable
            @Override
            public String handleRequest(String method, JSONObject paramsJson) {
                return null;
            }

            @Override
            public void dispatchEvent(String method, JSONObject paramsJson) {
                Logger.info("[AgreementWebActivity]onJsBridgeNoResult() method = [" + method + "], paramsJson = [" + paramsJson + "]");

                // Opens a new instance of this page for the "pravicy" document on top of the
                // current one.
                if (TextUtils.equals("jsJumpPrivatePolicy", method)) {
                    // start new page
                    ActivityNavigator.openAgreementWeb(activityInstance, "pravicy");
                }
            }
        };
    }

    private void initViews() {
        titleBar = (ViewGroup) findViewById(R.id.vTitleBar);
        container = (LinearLayout) findViewById(R.id.vContainer);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        webView = (WebView) findViewById(R.id.webview);

        container.setVisibility(View.VISIBLE);

        // The title is set before the WebView is configured, and loading is started last, once the
        // client and interface are attached.
        setTitleBarUi();
        initWebView();
        loadPage();
    }

    private void initBackButton() {
        findViewByIdWithClick(R.id.btn_bar_back);
    }


    @NonNull
    private ShowFileUrls initBaseUrls() {
        SharedPreferences sp = getSharedPreferences("__XM_SDK_SP" + ActivityUtils.getSpNameSuffix(this),
                Context.MODE_PRIVATE);
        String s = sp.getString("__XM_SDK_IP_SP", "");

        ShowFileUrls result = null;
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                String webcn = jsonObject.getString("webcn");
                String weben = jsonObject.getString("weben");
                String urlCn = "https://" + webcn + "/Index/showFile";
                String urlEn = "https://" + weben + "/Index/showFile";
                result = new ShowFileUrls(urlEn, urlCn);
            } catch (Exception e) {
                // json转换有错，需要清除缓存数据
                sp.edit().putString("__XM_SDK_IP_SP", "").commit();
            }
        }

        // Covers both an empty cache and a failed parse.
        if (result == null) {
            result = new ShowFileUrls("https://appint.service.example/Index/showFile", "https://appcn.service.example:20443/Index/showFile");
        }
        Logger.info("[AgreementWebActivity]initBaseUrl() return=[" + result + "].");
        return result;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        Logger.info("[AgreementWebActivity]initWebView() called");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(this, "PwAndroid");

        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);


        webView.setWebChromeClient(new JsAlertChromeClient(AgreementWebActivity.this) {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                logging.Logger.debug("webview", message + " -- From line "
                        + lineNumber + " of "
                        + sourceID);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Drives the progress bar directly from the WebView's 0–100 progress.
                progressBar.setProgress(newProgress);
                String url = view.getUrl();
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.info("[AgreementWebActivity]setWebViewClient view.getUrl:" + view.getUrl());
                handler.cancel();
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest url) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            Logger.info("[AgreementWebActivity]shouldInterceptRequest -> " +
                                    "WebView:" + view.getUrl() + ",WebResourceRequest:" + url);
                        }
                    }
                });
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        Logger.info("[AgreementWebActivity]setWebViewClient url:" + url);
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.error("[AgreementWebActivity]shouldOverrideUrlLoading() url = [" + url + "] error", e);
                    }
                    return true;
                }
                // A shop event address whose query has type=window_close closes this page. Other
                // event types fall through and load like any page.
                if (url.startsWith("https://payen.shop.example/event?")) {
                    Map<String, String> map = UrlQuery.parse(url);
                    String type = map.get("type");
                    if (StringUtils.equals(type, "window_close")) {
                        onCloseEvent();
                        return true;
                    }

                }

                Map<String, String> extraHeaders = new HashMap<>();
                // Qualified with the activity because the url parameter shadows the field.
                extraHeaders.put("Referer", AgreementWebActivity.this.url);
                view.loadUrl(url, extraHeaders);
                return true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            Logger.info("[AgreementWebActivity]shouldInterceptRequest -> " +
                                    "WebView:" + view.getUrl() + ",url:" + url);
                        }
                    }
                });
                return super.shouldInterceptRequest(view, url);
            }
        });
    }

    private void loadPage() {
        // The worker thread only posts back to the main handler, so the load runs on the UI thread
        // after onCreate has returned. The address is url + "?" + buildParams().
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String getUrl = AgreementWebActivity.this.url;
                        String params = buildParams();
                        Logger.info("[AgreementWebActivity]GET:" + AgreementWebActivity.this.url + "?" + params);
                        webView.loadUrl(AgreementWebActivity.this.url + "?" + params);
                    }
                });
            }
        }).start();
    }

    /**
     * Resolves which base address to load. With isEuropean true it returns the cn address
     * directly.
     */
    private String selectPrivacyUrl(@NonNull ShowFileUrls urls, boolean isEuropean) {
        String baseUrl = "";

        if (isEuropean) {
            String urlCn = urls.getCnUrl();
            baseUrl = urlCn;
            Logger.info("[AgreementWebActivity]selectPrivacyUrl() onlyCn, url=[" + baseUrl + "].");
            return baseUrl;
        }

        // A login country equal to "cn" in any case selects the cn address; any other non-null
        // country selects en. Without a login country, a default locale language containing "zh"
        // selects cn, otherwise en. For example, "CN" gives cn and "de" gives en.
        if (xmSystem.xmGetUserLoginCountry() != null) {
            if (xmSystem.xmGetUserLoginCountry().toLowerCase().equals("cn")) {
                baseUrl = urls.getCnUrl();
            } else {
                baseUrl = urls.getEnUrl();
            }
        } else {
            logging.Logger.debug("LoginActivityTAG", "Locale Language:" + Locale.getDefault().getLanguage());
            if (Locale.getDefault().getLanguage().contains("zh")) {
                baseUrl = urls.getCnUrl();
            } else {
                baseUrl = urls.getEnUrl();
            }
        }
        // Keeps the field non-null even if ShowFileUrls holds a null address.
        if (baseUrl == null) {
            baseUrl = "";
        }
        Logger.info("[AgreementWebActivity]selectPrivacyUrl() baseUrl = [" + urls + "], onlyCn = [" + isEuropean + "], return=[" + baseUrl + "].");
        return baseUrl;
    }


    private void onCloseEvent() {
        Logger.info("[AgreementWebActivity]onCloseEvent() called");
        finish();
    }


    private void parseExtraArgs() {
        // A missing extra becomes an empty type. setTitleBarUi then hides the title bar, and
        // buildParams sends "filetype=" with no value.
        String fileTypeTmp = getIntent().getStringExtra("extra_file_type");
        if (fileTypeTmp == null) {
            fileTypeTmp = "";
        }
        fileType = fileTypeTmp;
        Logger.info("[AgreementWebActivity]parseExtraArgs() fileType=[" + fileType + "].");
    }

    /**
     * Launch helper. The type string decides the title in setTitleBarUi and whether buildParams
     * adds account fields.
     */
    public static void start(Context ctx, String type) {
        Logger.info("[AgreementWebActivity]start() fileType = [" + type + "].");
        Intent intent = new Intent(ctx, AgreementWebActivity.class);
        intent.putExtra("extra_file_type", type);
        ctx.startActivity(intent);

    }



    /**
     * Builds a PKCS12 key store from the Bouncy Castle provider and adds each stream's X.509
     * certificate under its index alias ("0", "1", …). Each stream is closed after parsing. It
     * then installs a TLS socket factory on the builder that trusts only those certificates. On
     * any exception the trace is printed and the builder is returned, without a socket factory if
     * the failure came before that step.
     */
    private OkHttpClient.Builder addSslCertificates(OkHttpClient.Builder client, InputStream... certificates) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                try {
                    if (certificate != null) {
                        certificate.close();
                    }
                } catch (IOException e) {
                    //Empty
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

                sslContext.init(null,
                        trustManagerFactory.getTrustManagers(), new SecureRandom());
                client.sslSocketFactory(sslContext.getSocketFactory());

        } catch (Exception e) {

            e.printStackTrace();
        }
        return client;
    }


    /**
     * 设置AgreementWebActivity标题
     */
    private void setTitleBarUi() {
        Logger.info("[AgreementWebActivity]setTitleBarUi() fileType = [" + fileType + "]");
        // 软件用户协议
        if (TextUtils.equals(fileType, "provision")) {
            titleBar.setVisibility(View.VISIBLE);
            setTitleResWithBack(R.string.software_agreement);
        }

        // 隐私政策
        else if (TextUtils.equals(fileType, "pravicy")) {
            titleBar.setVisibility(View.VISIBLE);
            setTitleResWithBack(R.string.privacy_policies);
        }

        // 云服务条款
        else if (TextUtils.equals(fileType, "cloudterms")) {
            titleBar.setVisibility(View.VISIBLE);
            setTitleResWithBack(R.string.cloud_introduction);
        }

        // 语音服务说明
        else if (TextUtils.equals(fileType, "echo") || TextUtils.equals(fileType, "google") || TextUtils.equals(fileType, "tmall")) {
            titleBar.setVisibility(View.VISIBLE);
            setTitleResWithBack(R.string.voice_access);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }


}
