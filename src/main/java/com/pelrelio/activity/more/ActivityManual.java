/*
 * Shows the help manual in a WebView by POSTing a form of app, key, locale and section fields to a
 * manual URL that depends on the user's login country. onCreate reads the section from the intent
 * and sets up progress and request logging. A worker thread then builds the URL and parameters and
 * posts the load back through the handler. On a TLS error, matchesBundledCertificate compares the
 * server certificate with the one packaged in assets: a match lets the page continue, and anything
 * else goes to showSslErrorDialog. The back key walks the WebView history before leaving the
 * screen.
 */
package com.pelrelio.activity.more;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;

import app.locale.CloudConfig;
import app.locale.CloudConfigManager;

import app.webview.JsAlertChromeClient;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import logging.Logger;

import common.AppKeys;
import trace.TraceLog;

import okhttp3.OkHttpClient;

import org.apache.http.util.EncodingUtils;

public class ActivityManual extends BaseActivity {
    /**
     * Country-specific config that supplies the manual URL; set in onCreate before the worker
     * thread reads it through getBaseUrl.
     */
    private CloudConfig urlProvider;
    /**
     * Holds the section named by the intent's "index" extra; it is null when the extra is absent,
     * and the loader treats that like an empty string.
     */
    private String manualIndex = "";
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Builds the form body sent with the POST. For index "" and support "all" under an en_US
     * locale the result is
     * appname=153&key=<key>&lan=en&api_version=Android.153.001&index=&support=all&region=US.
     * Values are inserted without URL encoding, so they must not contain & or =.
     */
    private String buildParams(String index, String support) {
        String appName = "153";
        // The inner format takes no arguments and only puts the app name into the version pattern,
        // giving Android.153.001.
        return String.format("appname=%1$s&key=%2$s&lan=%3$s&api_version=%4$s&index=%5$s&support=%6$s&region=%7$s", appName, AppKeys.getKey(), Locale.getDefault().getLanguage(), String.format(String.format("Android.%1$s.001", appName), new Object[0]), index, support, Locale.getDefault().getCountry());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is null only if onCreate never reached the WebView lookup; otherwise the WebView is
        // destroyed together with the screen.
        WebView webView2 = this.webView;
        if (webView2 != null) {
            webView2.destroy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_manual);
        String stringExtra = getIntent().getStringExtra("index");
        this.manualIndex = stringExtra;
        // Only the Add_Device section gets the video-help title; a null, empty or any other index
        // shows the general manual title.
        if (stringExtra == null || !stringExtra.equals("Add_Device")) {
            setTitleResAndListener((int) R.string.help_manual);
        } else {
            setTitleResAndListener((int) R.string.video_help);
        }
        String loginCountry = this.xmSystem.xmGetUserLoginCountry();
        // TextUtils.isEmpty also covers null, so a missing login country falls back to "CN" and a
        // config can still be looked up.
        String country = TextUtils.isEmpty(loginCountry) ? "CN" : loginCountry;
        this.urlProvider = CloudConfigManager.getInstance(getContext(), country);
        this.progressBar = (ProgressBar) findViewById(R.id.web_progress);
        this.webView = (WebView) findViewById(R.id.root_webview);
        this.webView.getSettings().setJavaScriptEnabled(true);
        JsAlertChromeClient chromeClient = new JsAlertChromeClient(this) {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // Progress arrives as 0 to 100 and is copied straight into the bar.
                ActivityManual.this.progressBar.setProgress(newProgress);
                Logger.debug("WebProgress", "newProgress " + newProgress + " thread " + TraceLog.getThreadId());
            }
        };
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebViewClient() {
            // Both intercept overloads and shouldOverrideUrlLoading only log and return the
            // default result, so requests load as they would without this client.
            @Override
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Logger.info("ActivityManualTAG", "shouldInterceptRequest request:" + request.getUrl());
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Logger.info("ActivityManualTAG", "shouldInterceptRequest url:" + url);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Logger.info("ActivityManualTAG", "shouldOverrideUrlLoading request:" + request.getUrl());
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.info("ActivityManualTAG", "setWebViewClient view.getUrl:" + view.getUrl());
                // The load continues only if the bundled-certificate check passes; otherwise the
                // decision is left to the dialog.
                if (ActivityManual.this.matchesBundledCertificate(error)) {
                    handler.proceed();
                } else {
                    ActivityManual.this.showSslErrorDialog(handler, view.getUrl());
                }
            }
        });
        // Parameters are built off the main thread. The WebView is only touched inside the handler
        // post, because WebView methods must be called on the thread that created it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url;
                final String postUrl;
                final String postParams;
                // Maps the section: Wireless_mode jumps to the #Wireless_mode anchor and sends its
                // index, and Add_Device sends its index without an anchor. Null, empty or unknown
                // values load the top of the page with an empty index. Every branch sends
                // support=all.
                if (ActivityManual.this.manualIndex == null || ActivityManual.this.manualIndex.equals("")) {
                    url = ActivityManual.this.getBaseUrl();
                    postParams = ActivityManual.this.buildParams("", "all");
                    postUrl = url;
                } else if (ActivityManual.this.manualIndex.equals("Wireless_mode")) {
                    url = ActivityManual.this.getBaseUrl() + "#Wireless_mode";
                    postParams = ActivityManual.this.buildParams(ActivityManual.this.manualIndex, "all");
                    postUrl = url;
                } else if (ActivityManual.this.manualIndex.equals("Add_Device")) {
                    url = ActivityManual.this.getBaseUrl();
                    postParams = ActivityManual.this.buildParams(ActivityManual.this.manualIndex, "all");
                    postUrl = url;
                } else {
                    url = ActivityManual.this.getBaseUrl();
                    postParams = ActivityManual.this.buildParams("", "all");
                    postUrl = url;
                }
                Logger.info("ActivityManualTAG", "mIndex:" + (ActivityManual.this.manualIndex == null ? "" : ActivityManual.this.manualIndex));
                Logger.info("ActivityManualTAG", "manualurl:" + postUrl);
                Logger.info("ActivityManualTAG", "manualparam:" + postParams);
                ActivityManual.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // postUrl sends a POST with these bytes as the body, so the first history
                        // entry is this POST page.
                        ActivityManual.this.webView.postUrl(postUrl, EncodingUtils.getBytes(postParams, "BASE64"));
                    }
                });
            }
        }).start();
    }

    private String getBaseUrl() {
        return this.urlProvider.manualUrl();
    }

    private OkHttpClient.Builder applyCertificates(OkHttpClient.Builder clientBuilder, InputStream... certificates) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
            keyStore.load((KeyStore.LoadStoreParameter) null);
            int index = 0;
            for (InputStream certificate : certificates) {
                int i = index + 1;
                keyStore.setCertificateEntry(Integer.toString(index), certificateFactory.generateCertificate(certificate));
                if (certificate != null) {
                    try {
                        certificate.close();
                    } catch (IOException e) {
                    }
                }
                index = i;
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            clientBuilder.sslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return clientBuilder;
    }

    private boolean matchesBundledCertificate(SslError error) {
        // Returns false below API 29, because SslCertificate.getX509Certificate only exists from
        // Android 10 on.
        if (error == null || error.getCertificate() == null || Build.VERSION.SDK_INT < 29) {
            return false;
        }
        X509Certificate serverCert = error.getCertificate().getX509Certificate();
        if (serverCert == null) {
            return false;
        }
        // server.cert is read from assets on every error, and try-with-resources closes the
        // stream.
        try (InputStream in = getAssets().open("server.cert")) {
            Certificate bundled = CertificateFactory.getInstance("X.509").generateCertificate(in);
            // An identical certificate is accepted at once, without a validity check.
            if (bundled.equals(serverCert)) {
                return true;
            }
            // Otherwise the server certificate must be within its validity dates and carry a
            // signature made by the bundled key. Either check throws on failure and lands in the
            // catch, which returns false; a missing or unparsable asset ends the same way.
            serverCert.checkValidity();
            serverCert.verify(bundled.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Tells the user the server certificate is not the bundled one; the load is cancelled either way.
    private void showSslErrorDialog(SslErrorHandler errorHandler, String url) {
        {
            final PwInfoDialog errorDialog = new PwInfoDialog(this);
            // Back presses and outside taps cannot dismiss it, so the handler is answered only
            // through one of the two buttons.
            errorDialog.setCancelable(false);
            errorDialog.setMessage(R.string.notification_error_ssl_cert_invalid);
            errorDialog.setCancelButton(R.string.cancel, new DialogCancelListener() {
                @Override
                public void onCancel() {
                    errorHandler.cancel();
                }
            });
            errorDialog.setConfirmButton(R.string.add_device_continue, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    errorHandler.cancel();
                }
            });
            // Posting defers the show until the current WebView callback has returned.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    errorDialog.show();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK. It steps back through the page history while there is any,
        // and leaves the screen only when the WebView has no page to return to.
        if (keyCode != 4 || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }
}
