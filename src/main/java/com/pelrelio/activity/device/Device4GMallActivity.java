/*
 * Opens a 4G data-plan shop for one camera in a WebView by POSTing account and device details to a
 * payment server. The caller must set the static deviceParam and pass a non-zero cameraid extra,
 * or onCreate finishes at once. onCreate sets up the views, then builds the form body and posts
 * it. onDestroy clears deviceParam, so each launch needs it set again.
 */
package com.pelrelio.activity.device;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.sys.SdkRegistry;

import java.util.Locale;
import java.util.TimeZone;

import common.AppKeys;

import org.apache.http.util.EncodingUtils;

public class Device4GMallActivity extends BaseActivity {
    private WebView webView;
    private int cameraId;
    /**
     * Shared static input that supplies the IMSI and module serial read by buildPostParams; it is
     * set to null in onDestroy.
     */
    public static Xm4GDeviceParam deviceParam;

    /**
     * pageSign is fixed at 0 and online at 1. zone is the raw offset in seconds, without DST. For
     * example, UTC+8 gives 28800. The user's and the device's names are URL-encoded, so a name
     * such as "A&B" stays one field.
     */
    private String buildPostParams() {
        return String.format("name=%1$s&id=%2$s&devicetype=%3$s&app_id=%4$s&l=%5$s&pageSign=%6$s&online=%7$s"
                .concat("&region=%8$s&UUID=%9$s&devicename=%10$s&zone=%11$s&imsi=%12$s&modulesn=%13$s&key=%14$s"),
                Uri.encode(SdkRegistry.getInstance().xmGetCurAccount().getmUsername()),
                cameraId, SdkRegistry.getInstance().xmFindDevice(cameraId).getmDevPara(),
                "YOUR_APP_ID", Locale.getDefault().getLanguage(), 0, 1,

                SdkRegistry.getInstance().xmGetUserLoginCountry(), SdkRegistry.getInstance().xmFindDevice(cameraId).getmUuid(),
                Uri.encode(SdkRegistry.getInstance().xmFindDevice(cameraId).getmName()),
                TimeZone.getDefault().getRawOffset() / 1000, deviceParam.getImsi(), deviceParam.getCgsn(),
                AppKeys.getKey()
        );
    }

    private void initViews() {
        findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitleResWithBack(R.string.macket_4g);
        webView = (WebView) findViewById(R.id.webview);
        // Loads every followed link inside this WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void postPaymentPage() {
        final String url = "https://payment.vendor.example:20001/Index/DCP_index";
        final String postData = buildPostParams();
        // WebView methods must be called on the UI thread, so the POST is run through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_4g_mall);
        if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
            return;
        } else {
            cameraId = getIntent().getExtras().getInt("cameraid");
        }
        if (deviceParam == null || cameraId == 0) {
            finish();
            return;
        }
        initViews();
        postPaymentPage();
    }

    @Override
    protected void onDestroy() {
        deviceParam = null;
        super.onDestroy();
    }
}
