/*
 * Runs a camera's cloud-storage store in a WebView and, for devices whose server code is not "sh",
 * links that page to the Play Billing client. onCreate reads the camera id and page flags from the
 * intent, then loadInitialPage either posts the store request at once or connects billing. With
 * billing, the code queries owned in-app purchases and product details before posting the page
 * with a price list. shouldOverrideUrlLoading routes the page's links: URLs with currency and
 * price start a billing flow, other web URLs reload with a Referer, and other schemes go to
 * outside apps. Owned purchases are reported to a checkout endpoint, then consumed.
 */
package com.pelrelio.activity.more;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import billing.SkuDefaults;

import app.locale.CloudConfig;
import app.locale.CloudConfigManager;
import app.locale.DeviceInfo;

import codec.StringCodec;

import collection.ListUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.DeviceInfoUtil;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmInfoManager;

import version.AppVersionUtil;
import common.RateParser;

import config.AppConfig;

import app.device.DeviceController;
import app.device.MonitorRegistry;

import click.ClickListener;

import logging.Logger;

import app.config.DevParaParser;

import prefs.PrefsStore;

import app.task.FetchTask;

import app.puwell.util.log.LogUtil;

import util.ActivityUtils;
import common.AppKeys;
import util.HttpClientUtil;
import util.StringUtils;
import util.ToastUtil;

import urlutil.UrlQuery;

import app.webview.JsAlertChromeClient;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are declared between the methods. cameraId can be replaced by the 4G parameter builders.
 * purchases, productDetailsList and consumeCounter are used from billing callbacks, FetchTask jobs
 * and WebView callbacks. xmSystem, handler and activityInstance are inherited, not declared here.
 */
public class ActivityCloudStoragePurchase extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage_purchase);
        // Without a logged-in account the activity ends before viewHolder or urlBuilder is set and
        // before any billing client exists, which is why onDestroy checks viewHolder for null.
        if (xmSystem.xmGetCurAccount() == null) {
            Logger.info("[ActivityCloudStoragePurchase]onCreate fail, finish activity, xmGetCurAccount is null.");
            finish();
            return;
        }
        // The holder is built from the decor view, so each id it looks up must exist in
        // activity_cloud_storage_purchase; a missing id leaves that field null and its first use
        // throws.
        viewHolder = new PurchaseViewHolder(getWindow().getDecorView());
        // Camera id 0 is the fallback when the extra is absent; if no device has that id,
        // loadInitialPage logs a warning and nothing is loaded.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        Logger.debug("[ActivityCloudStoragePurchase]cameraid " + cameraId);
        // pageSign is sent to the store by the legacy and billing parameter builders; the 4G
        // builders send a fixed 0 instead.
        pageSign = getIntent().getIntExtra("sp_key_cloud_sign", 0);
        needGuide = getIntent().getBooleanExtra("needGuide", false);
        echoShow = getIntent().getBooleanExtra("echoshow", false);
        mall4G = getIntent().getBooleanExtra("Mall_4G", false);
        Logger.debug("[ActivityCloudStoragePurchase]url:" + getIntent().getData());
        // The 4G mall page is shown without the native title bar; onNewIntent hides it the same
        // way when the mall is reached through a link.
        if (mall4G) {
            viewHolder.titleLayout.setVisibility(View.GONE);
        }
        imsi = getIntent().getStringExtra("IMSI");
        cgsn = getIntent().getStringExtra("CGSN");
        online = getIntent().getBooleanExtra("OnLine", false);
        // A null or empty login country falls back to "CN", so CloudConfigManager receives a
        // country code when it chooses the store configuration.
        String country = xmSystem.xmGetUserLoginCountry();
        if (TextUtils.isEmpty(country)) {
            country = "CN";
        }
        urlBuilder = CloudConfigManager.getInstance(getContext(), country);
        // Order matters here: updateTitle reads echoShow and mall4G, which are set just before.
        // initWebView must install its clients before any page load, and loadInitialPage starts
        // that load, directly or through billing.
        updateTitle();
        initBackButton();
        initWebView();
        loadInitialPage();
    }

    @Override
    protected void onDestroy() {
        // stopLoading ends the current request before destroy releases the WebView. The field is
        // then set to null, so nothing after this point may expect a WebView.
        super.onDestroy();
        if (viewHolder != null) {
            if (viewHolder.webView != null) {
                viewHolder.webView.stopLoading();
                viewHolder.webView.removeAllViews();
                viewHolder.webView.destroy();
                viewHolder.webView = null;
            }
        }
        // endConnection runs only when the client reports ready; a client that is still connecting
        // is left as it is.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key presses are swallowed while the WebView has history; otherwise false lets the
        // default handling see the key-down. onKeyUp performs the back action for every back key,
        // so goBack is not called anywhere here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && viewHolder.webView.canGoBack()) {
            Logger.debug("[ActivityCloudStoragePurchase]onKeyDown: can go Back ");
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing back resets the camera's CloudOrder cache state, returns result code 1 with
        // the camera id under KEY_RETURN_CAMERAID, and goes back. initBackButton does the same for
        // the title-bar button. Returning true consumes every key-up, whether it is back or not.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            xmSystem.xmGetInfoManager(cameraId).xmResetCacheState(XmInfoCacheState.CloudOrder);
            Intent intent = new Intent();
            intent.putExtra("KEY_RETURN_CAMERAID", cameraId);
            setResult(1, intent);
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("[ActivityCloudStoragePurchase]onNewIntent: url = "+intent.getDataString());
        // Only intents with the "eyesapp" scheme switch to mall mode. Their parameters come from
        // this new intent's data, because getIntent still returns the launching intent. Any other
        // intent reruns loadInitialPage with the fields set in onCreate; its extras are not read.
        if ("eyesapp".equals(intent.getScheme())) {
            mall4G = true;
            Logger.debug("[ActivityCloudStoragePurchase]onNewIntent: getscheme = "+intent.getScheme());
            Logger.info("[ActivityCloudStoragePurchase]onNewIntent isMall4G=" + mall4G);
            viewHolder.titleLayout.setVisibility(View.GONE);
            // getMall4GParamsNew is evaluated twice, once for the log and once for the load. Each
            // call may reset cameraId from external_link_device_id, but both read the same intent,
            // so they agree.
            Logger.debug("[ActivityCloudStoragePurchase]onNewIntent: para = "+getMall4GParamsNew(intent));
            loadMallPage(getMall4GParamsNew(intent));
            Logger.info("[ActivityCloudStoragePurchase]onNewIntent load:on");
            Logger.info("[ActivityCloudStoragePurchase]onNewIntent isMall4G=" + mall4G);
        } else {
            loadInitialPage();
        }
    }

    /**
     * Page-mode flags from the launching intent. needGuide selects the introduction URL and a GET
     * load, echoShow selects the value-added-service URL, and mall4G selects the 4G mall URL and
     * parameter set. onNewIntent can turn mall4G on later.
     */
    private boolean needGuide = false;
    private boolean echoShow = false;
    private boolean mall4G = false;


    /**
     * Holds the purchase layout's views, looked up once by id; onDestroy clears the webView field.
     */
    public static class PurchaseViewHolder {
        private RelativeLayout titleLayout;
        private ImageButton leftButton;
        private AutoFitTextView middleText;
        private WebView webView;
        private ProgressBar progressBar;

        public PurchaseViewHolder(View view) {
            titleLayout = (RelativeLayout) view.findViewById(R.id.vTitle);
            leftButton = (ImageButton) view.findViewById(R.id.vLeft);
            middleText = (AutoFitTextView) view.findViewById(R.id.vMiddle);
            progressBar = (ProgressBar) view.findViewById(R.id.vProgress);
            webView = (WebView) view.findViewById(R.id.vWebView);
        }
    }

    /**
     * Stays null when onCreate finishes early because there is no account.
     */
    PurchaseViewHolder viewHolder;

    /**
     * Created in initGoogleBilling; the consumeAsync and launchBillingFlow calls rely on it having
     * been built.
     */
    private BillingClient billingClient;
    /**
     * Filled by queryProductDetails after a successful query. findProductBySku,
     * findProductFromSkus and loadWithGoogleBilling read it, and loadWithGoogleBilling returns
     * while it is null.
     */
    List<ProductDetails> productDetailsList;
    /**
     * Store configuration for the login country. It supplies the store, index and introduction
     * URLs and the Referer, and it encodes DeviceInfo into request parameters.
     */
    private CloudConfig urlBuilder;
    /**
     * Set from the intent in onCreate, then replaced whenever a 4G parameter builder finds a
     * nonzero external_link_device_id. Every device lookup and order-parameter key uses its
     * current value.
     */
    private int cameraId;
    /**
     * Set to 2 when the successful-purchase dialog is confirmed, so the following
     * loadWithGoogleBilling sends 2.
     */
    private int pageSign;
    private String imsi;
    private String cgsn;
    private boolean online;

    /**
     * Hands a non-web URL from the page to another app. Intent.parseUri with URI_INTENT_SCHEME
     * accepts "intent:" URIs as well as plain ones such as a custom scheme, which become
     * ACTION_VIEW intents. A true result tells shouldOverrideUrlLoading that the link was handled.
     * Every failure shows a toast and returns false, which lets the WebView try to load the URL
     * itself.
     */
    private boolean launchExternalLink(String url) {
        Logger.info("extracted: Enter other");

        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            ToastUtil.show(activityInstance, "can not parse uri");
            return false;
        }

        // BROWSABLE limits the match to activities that declare they can be opened from a web
        // link.
        intent.addCategory("android.intent.category.BROWSABLE");

        // No matching activity means the needed app is absent, so nothing is started.
        if (getPackageManager().resolveActivity(intent, 0) == null) {
            ToastUtil.show(activityInstance, "not install necessary app !");
            return false;
        }

        if (!url.startsWith("android-app://")) {
            intent.setComponent(null);
        }
        try {
            // Request code -1 means no result is expected. The boolean that startActivityIfNeeded
            // returns is ignored, so reaching the end counts as handled.
            startActivityIfNeeded(intent, -1);
        } catch (ActivityNotFoundException e2) {
            ToastUtil.show(activityInstance, "Not install necessary app !");
            return false;
        }
        return true;
    }


    /**
     * Returns everything after "&external_link_para=" in the query part of the url, or null when it is missing or empty.
     *
     * @param url
     * @return
     */
    public static String getExternalLinkPara(String url) {
        Logger.debug("[ActivityCloudStoragePurchase]link_para: get**********");
        String url_31 = url;
        // The url must contain "?"; without it, split[1] does not exist and the call throws
        // ArrayIndexOutOfBoundsException. Text after a second "?" is dropped by this split.
        String[] split = url_31.split("\\?");

        // Everything after the marker is kept, later parameters included:
        // "x?a=1&external_link_para=p=2&b=3" yields "p=2&b=3". The marker needs its leading "&",
        // so a value placed first after "?" is not found and null is returned.
        String[] split_x_para = split[1].split("&external_link_para=");
        String link_para = (split_x_para.length < 2 || "".equals(split_x_para[1]) || split_x_para[1] == null
                ? null : split_x_para[1]);
        if (link_para == null) {
            Logger.debug("[ActivityCloudStoragePurchase]getLinkPara: split[1] No");
        }
        Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: device_id============" + link_para);
        return link_para;
    }


    /**
     * Builds the form body for the 4G mall from the launching intent's data URL, the current
     * account, the device for cameraId, and the system locale and time zone. It is reached through
     * getPurchaseParam when mall4G was set in onCreate. getMall4GParamsNew does the same for an
     * intent that arrives later.
     */
    private String getMall4GParams() {
        Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: url:====" + getIntent().getDataString());
        String name = SdkRegistry.getInstance().xmGetCurAccount().getmUsername();
        String Data = getIntent().getDataString();
        if ("".equals(Data) || Data == null) {
            Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: device_id++++++++++" + cameraId);
        } else {
            // With a data URL present, a nonzero external_link_device_id replaces cameraId for the
            // rest of the activity: "...?external_link_device_id=42" makes cameraId 42, while "=0"
            // keeps the current one. A non-numeric value makes Integer.valueOf throw
            // NumberFormatException, and a data URL without "?" makes getQueryParam throw.
            if (!"".equals(getQueryParam(Data, "external_link_device_id")) && getQueryParam(Data, "external_link_device_id") != null) {
                if (Integer.valueOf(getQueryParam(Data, "external_link_device_id")) == 0) {
                    Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: device_id_temp" + Integer.valueOf(getQueryParam(Data, "external_link_device_id")));
                } else {

                    cameraId = Integer.valueOf(getQueryParam(Data, "external_link_device_id"));
                    Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: cameraid     new" + cameraId);
                    int device_id = cameraId;
                    Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: device_id+++++++:::::::::" + device_id);
                }
            } else {
                Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: No++++++++++");
            }

        }
        String external_link_type;
        String external_link_para;

        if ("".equals(Data) || Data == null) {
            Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams:  No_url");
            external_link_type = "";
            external_link_para = "";
        } else {
            if (!"".equals(getQueryParam(Data, "external_link_type")) && getQueryParam(Data, "external_link_type") != null) {
                external_link_type = getQueryParam(Data, "external_link_type");
                Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: external_link_type=" + external_link_type);
            } else {
                Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: external_link_type+NO");
                external_link_type = "";
            }
            // Here external_link_para goes into the body unchanged. Because it is everything after
            // its marker, it can carry further "&" pairs into the body.
            if ((!"".equals(getExternalLinkPara(Data)) && getExternalLinkPara(Data) != null)) {
                external_link_para = getExternalLinkPara(Data);
                Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: external_link_para =" + external_link_para);
            } else {
                Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: etLinkPara(data) No");
                external_link_para = "";
            }
        }

        // The device for cameraId must exist, because its para, uuid and name are read without a
        // null check.
        String devPara = SdkRegistry.getInstance().xmFindDevice(cameraId).getmDevPara();
        if (devPara.startsWith("00000")) {
            devPara = devPara.substring(5);
        }
        if (devPara.startsWith("01111")) {
            devPara = devPara.substring("01111".length());
        }
        String app_version = String.valueOf(AppVersionUtil.parseVersion("3.9.9.4"));
        String languages = Locale.getDefault().getLanguage();
        String region = SdkRegistry.getInstance().xmGetUserLoginCountry();
        String current_uuid = SdkRegistry.getInstance().xmFindDevice(cameraId).getmUuid();
        String Device_name = SdkRegistry.getInstance().xmFindDevice(cameraId).getmName();
        int rawOffset = TimeZone.getDefault().getRawOffset();

        // The raw offset is in milliseconds and excludes daylight saving. Dividing by 1000 gives
        // seconds, so UTC+8 gives 28800000 / 1000 = 28800 and UTC-5 gives -18000.
        rawOffset /= 1000;

        if ("".equals(Data) || Data == null) {
            Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: imsi&&modulesn" + imsi + "," + cgsn);
        } else {
            Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: url   new imsi&&modulesn");
        }

        Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: key+");
        // The value from AppKeys is sent as the "key" field of the body.
        String key12 = AppKeys.getKey();
        Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: key-");

        int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
        Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: ");
        // The inner format yields "Android.153.001". The outer format gets no arguments and finds
        // no further "%", so it returns the same text.
        String api_version = String.format(String.format("Android.%1$s.001", "153"));
        // This may be null when getRedeemCodeDeviceInfo2 aborts; %s then writes the text "null"
        // into the body.
        String device_info_list = getRedeemCodeDeviceInfo2();
        Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: device_info enter");

        // Positional fields 1 to 15. app_id is fixed at "153", pageSign at 0 and compatible at 1,
        // whatever the pageSign field holds.
        String s_param = String.format("name=%1$s" +
                        "&app_id=%2$s" +
                        "&lan=%3$s" +
                        "&pageSign=%4$s" +
                        "&region=%5$s" +

                        "&current_uuid=%6$s" +
                        "&zone=%7$s" +
                        "&key=%8$s" +
                        "&user_id=%9$s" +
                        "&app_version=%10$s" +

                        "&external_link_type=%11$s" +
                        "&external_link_para=%12$s" +
                        "&api_version=%13$s" +

                        "&compatible=%14$s" +
                        "&device_info_list=%15$s",
                name, "153", languages, 0, region,
                current_uuid, rawOffset, key12, userId, app_version,
                external_link_type, external_link_para, api_version,
                1, device_info_list);


        Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: param 4G: " + s_param);
        return s_param;
    }

    /**
     * Builds the same body as getMall4GParams from the intent given to onNewIntent, and it may
     * also replace cameraId. The difference is external_link_para: it is rewritten as
     * "external_link_para=<value>" and Base64-encoded. A value holding "&" or "=" then arrives as
     * one opaque field instead of splitting the body.
     */
    private String getMall4GParamsNew(Intent intent) {
        Logger.debug("[ActivityCloudStoragePurchase]getMall4GParamsNew: url:====" + intent.getDataString());
        String name = SdkRegistry.getInstance().xmGetCurAccount().getmUsername();
        String Data = intent.getDataString();
        if ("".equals(Data) || Data == null) {
            Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: device_id++++++++++" + cameraId);
        } else {
            if (!"".equals(getQueryParam(Data, "external_link_device_id")) && getQueryParam(Data, "external_link_device_id") != null) {
                if (Integer.valueOf(getQueryParam(Data, "external_link_device_id")) == 0) {
                    Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: device_id_temp" + Integer.valueOf(getQueryParam(Data, "external_link_device_id")));
                } else {

                    cameraId = Integer.valueOf(getQueryParam(Data, "external_link_device_id"));
                    Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: cameraid     new" + cameraId);
                    int device_id = cameraId;
                    Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: device_id+++++++:::::::::" + device_id);
                }
            } else {
                Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: No++++++++++");
            }

        }
        String external_link_type;
        String external_link_para;
        if ("".equals(Data) || Data == null) {
            Logger.debug("[ActivityCloudStoragePurchase]getMall4GParamsNew: No_url");
            external_link_type = "";
            external_link_para = "";
        } else {
            if (!"".equals(getQueryParam(Data, "external_link_type")) && getQueryParam(Data, "external_link_type") != null) {
                external_link_type = getQueryParam(Data, "external_link_type");
                Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: external_link_type=" + external_link_type);
            } else {
                Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: external_link_type+NO");
                external_link_type = "";
            }
            if ((!"".equals(getExternalLinkPara(Data)) && getExternalLinkPara(Data) != null)) {
                external_link_para = "external_link_para=" + getExternalLinkPara(Data);
                // NO_WRAP keeps the encoded text on one line. getBytes uses the platform default
                // charset, which is UTF-8 on Android.
                external_link_para = Base64.encodeToString(external_link_para.getBytes(), Base64.NO_WRAP);
                Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: external_link_para=" + external_link_para);
            } else {
                Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: etLinkPara(data) No");
                external_link_para = "";
            }
        }

        String devPara = SdkRegistry.getInstance().xmFindDevice(cameraId).getmDevPara();
        if (devPara.startsWith("00000")) {
            devPara = devPara.substring(5);
        }
        if (devPara.startsWith("01111")) {
            devPara = devPara.substring("01111".length());
        }
        String app_version = String.valueOf(AppVersionUtil.parseVersion("3.9.9.4"));
        String languages = Locale.getDefault().getLanguage();
        String region = SdkRegistry.getInstance().xmGetUserLoginCountry();
        String current_uuid = SdkRegistry.getInstance().xmFindDevice(cameraId).getmUuid();
        String Device_name = SdkRegistry.getInstance().xmFindDevice(cameraId).getmName();
        int rawOffset = TimeZone.getDefault().getRawOffset();

        rawOffset /= 1000;

        // This reads the same intent data as Data above and only selects which log message is
        // written.
        String dataString = intent.getDataString();
        if ("".equals(dataString) || dataString == null) {
            Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: imsi&&modulesn" + imsi + "," + cgsn);
        } else {
            Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: url   new imsi&&modulesn");
        }

        String key12 = AppKeys.getKey();

        int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
        String api_version = String.format(String.format("Android.%1$s.001", "153"));
        String device_info_list = getRedeemCodeDeviceInfo2();

        String s_param = String.format("name=%1$s" +
                        "&app_id=%2$s" +
                        "&lan=%3$s" +
                        "&pageSign=%4$s" +
                        "&region=%5$s" +

                        "&current_uuid=%6$s" +
                        "&zone=%7$s" +
                        "&key=%8$s" +
                        "&user_id=%9$s" +
                        "&app_version=%10$s" +

                        "&external_link_type=%11$s" +
                        "&external_link_para=%12$s" +
                        "&api_version=%13$s" +

                        "&compatible=%14$s" +
                        "&device_info_list=%15$s",
                name, "153", languages, 0, region,
                current_uuid, rawOffset, key12, userId, app_version,
                external_link_type, external_link_para, api_version,
                1, device_info_list);


        Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: param 4G_back: " + s_param);
        return s_param;
    }

    /**
     * Chooses the 4G mall body when mall4G is set, otherwise the legacy DeviceInfo body;
     * loadPurchasePage is its caller.
     */
    private String getPurchaseParam() {
        if (mall4G) return getMall4GParams();
        return getLegacyPurchaseParam();
    }

    /**
     * Builds the store body for a load without billing from the device record. It returns "" when
     * the device is gone, and the store then receives an empty body.
     */
    private String getLegacyPurchaseParam() {
        LogUtil.info("[ActivityCloudStoragePurchase]getPuachaseParam() toPageSign = " + pageSign);
        XmDevice device = xmSystem.xmFindDevice(cameraId);
        if (device == null) {
            return "";
        }

        String devParam = device.getmDevPara();
        // One leading "00000" is stripped, then one leading "01111", and both can apply in turn:
        // "0000001111X" becomes "01111X" and then "X".
        if (devParam.startsWith("00000")) {
            devParam = devParam.substring(5);
        }
        if (devParam.startsWith("01111")) {
            devParam = devParam.substring("01111".length());
        }

        String serverCode = device.getmServerCode();

        // A null or empty server code is sent as "sh".
        if (!StringUtils.hasText(serverCode)) {
            serverCode = "sh";
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setId(cameraId);
        deviceInfo.setDeviceType(devParam);
        // Here the name is the platform UID for the current user and the app id is the OS type.
        // The billing builder uses the encoded username and AppConfig.appId instead.
        deviceInfo.setName(xmSystem.xmGetPlatformUIDForCurUsername());
        deviceInfo.setAppId(xmSystem.getOSType());
        deviceInfo.setPageSign(this.pageSign);
        deviceInfo.setExtraInfo(serverCode);
        deviceInfo.setRegion(SdkRegistry.getInstance().xmGetUserLoginCountry());

        // The online state comes from the device monitor. When the monitor has no entry for
        // cameraId, setOnline is skipped and DeviceInfo keeps its own default.
        DeviceController deviceController = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        MdXmDevice mdXmDevice = deviceController.getDeviceByCameraId(cameraId);
        if (mdXmDevice != null) {
            deviceInfo.setOnline(mdXmDevice.isOnline() ? 1 : 0);
        }

        deviceInfo.setMac(device.getmUuid());
        deviceInfo.setDeviceName(device.getmName());
        return urlBuilder.buildRequestParams(deviceInfo);
    }


    /**
     * Body for the priced store page. Apart from its device parameter, it differs from
     * getLegacyPurchaseParam in the name, which is the username passed through StringCodec.encode,
     * and in the app id, taken from AppConfig. loadWithGoogleBilling appends the price list to the
     * result.
     */
    private String getPurchaseParamWithGoogleBilling() {
        XmDevice device = xmSystem.xmFindDevice(cameraId);
        if (device == null) {
            return "";
        }

        // the device parameter is sent unmodified here
        String devParam = device.getmDevPara();

        String serverCode = device.getmServerCode();

        if (!StringUtils.hasText(serverCode)) {
            serverCode = "sh";
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setId(cameraId);
        deviceInfo.setDeviceType(devParam);
        deviceInfo.setName(StringCodec.encode(xmSystem.xmGetCurAccount().getmUsername()));
        deviceInfo.setAppId(AppConfig.appId);
        deviceInfo.setPageSign(this.pageSign);
        deviceInfo.setExtraInfo(serverCode);
        Logger.info("[ActivityCloudStoragePurchase]xmGetUserLoginCountry: " + SdkRegistry.getInstance().xmGetUserLoginCountry());
        deviceInfo.setRegion(SdkRegistry.getInstance().xmGetUserLoginCountry());

        DeviceController deviceController = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        MdXmDevice mdXmDevice = deviceController.getDeviceByCameraId(cameraId);
        if (mdXmDevice != null) {
            deviceInfo.setOnline(mdXmDevice.isOnline() ? 1 : 0);
        }

        deviceInfo.setMac(device.getmUuid());
        deviceInfo.setDeviceName(device.getmName());

        Logger.info("[ActivityCloudStoragePurchase]getPuachaseParamWithGoogleBilling param: " + new Gson().toJson(deviceInfo));
        String puachaseParam = urlBuilder.buildRequestParams(deviceInfo);
        Logger.info("[ActivityCloudStoragePurchase]getPuachaseParamWithGoogleBilling puachaseParam: " + puachaseParam);
        return puachaseParam;
    }

    /**
     * Title-bar back button. It resets the camera's CloudOrder cache state, returns result 1 with
     * the camera id and goes back, just as releasing the back key does.
     */
    private void initBackButton() {
        viewHolder.leftButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                xmSystem.xmGetInfoManager(cameraId).xmResetCacheState(XmInfoCacheState.CloudOrder);
                Intent intent = new Intent();
                intent.putExtra("KEY_RETURN_CAMERAID", cameraId);
                setResult(1, intent);
                onBackPressed();
            }
        });
    }

    /**
     * Returns the value of the first query parameter of the url whose "key=value" part contains the given name,
     * or null when none does.
     *
     * @param url
     * @param name
     * @return
     */
    public static String getQueryParam(String url, String name) {
        Logger.debug("[ActivityCloudStoragePurchase]getQueryParams: getQuery**********");
        String url_split_para = url;
        // The query is the text between the first and second "?"; a url with no "?" throws
        // ArrayIndexOutOfBoundsException.
        String[] split_para = url_split_para.split("\\?");
        String[] para = split_para[1].split("&");
        boolean contains_device_id = false;
        int device_id_num = -1;
        // The loop does not stop at a hit, so the index kept is that of the last pair containing
        // the name. Matching is by substring: for the name "type", both "?link_type=a&type=b" and
        // "?type=a&subtype=b" return "b".
        for (int i = 0; i < para.length; i++) {
            if (para[i].contains(name)) {
                contains_device_id = true;
                device_id_num = i;
            }
        }
        if (!contains_device_id) {
            return null;
        }
        // Only the text between the first and second "=" is returned, so "k=v=w" gives "v". A pair
        // with nothing after "=", such as "k=", splits into one element, and split[1] throws.
        String[] split = para[device_id_num].split("=");

        Logger.debug("[ActivityCloudStoragePurchase]getMall4GParams: device_id============" + split[1]);
        return split[1];
    }


    /**
     * Describes the account's own 4G cameras for the device_info_list field of the 4G mall body.
     * Each monitored device with the 4G feature that is not shared gets a DeviceInfoUtil.format
     * entry, keyed by uuid. DeviceInfoUtil.join turns the map into the result. For any qualifying
     * device, a missing info manager, a missing account or user id 0 aborts the whole list with
     * null.
     */
    public static String getRedeemCodeDeviceInfo2() {
        Logger.info("[ActivityCloudStoragePurchase]getRedeemCodeDeviceInfo() enter");
        Map<String, String> map = new HashMap<>();
        DeviceController iDevMonitor = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        Logger.info("[ActivityCloudStoragePurchase]getRedeemCodeDeviceInfo: iDevMonitor  " + iDevMonitor);
        List<MdXmDevice> devices = iDevMonitor.getDevices();
        for (int icount = 0; icount < devices.size(); icount++) {
            Logger.info("[ActivityCloudStoragePurchase]getRedeemCodeDeviceInfo: enter for");
            MdXmDevice mdXmDevice = devices.get(icount);

            final XmDevice devInfo = mdXmDevice.getDevInfo();
            // Shared cameras and cameras without the 4G feature are skipped before any other
            // lookup, so they can never cause the null return.
            boolean has4GFeature = SdkRegistry.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, devInfo.getmCameraId());
            boolean ownDeviceFlag = !devInfo.isShared();
            if (!has4GFeature || !ownDeviceFlag) continue;
            int CameraId = devInfo.getmCameraId();
            IXmInfoManager iXmInfoManager = SdkRegistry.getInstance().xmGetInfoManager(CameraId);
            if (iXmInfoManager == null) {
                Logger.debug("[ActivityCloudStoragePurchase]getRedeemCodeDeviceInfo: iXmInfoManager");
                return null;
            }
            XmAccount xmAccount = SdkRegistry.getInstance().xmGetCurAccount();
            if (xmAccount == null) {
                Logger.debug("[ActivityCloudStoragePurchase]getRedeemCodeDeviceInfo: XmAccount");

                return null;
            }
            int userId = xmAccount.getmUserId();
            if (userId == 0) {
                Logger.debug("[ActivityCloudStoragePurchase]getRedeemCodeDeviceInfo: userid");

                return null;
            }

            // Only the locally stored 4G parameters supply imsi and cgsn; without them, both are
            // sent empty. The result of XmGet4gDeviceParams here only decides whether a log line
            // is written.
            Xm4GDeviceParam deviceParam = iXmInfoManager.XmGet4gDeviceParamsLocal(userId);
            String imsi;
            String cgsn;
            if (deviceParam == null) {
                if (iXmInfoManager.XmGet4gDeviceParams(userId) == null) {
                    Logger.info("[ActivityCloudStoragePurchase]getRedeemCodeDeviceInfo: deviceParam  null");
                }
                imsi = "";
                cgsn = "";

            } else {
                Logger.info("[ActivityCloudStoragePurchase]getRedeemCodeDeviceInfo: have deviceParam");
                imsi = deviceParam.getImsi();
                cgsn = deviceParam.getCgsn();
            }

            // The share field is always "owner" at this point because shared devices were skipped.
            // The device parameter is sent without prefix stripping.
            String deviceInfoStr = DeviceInfoUtil.format(CameraId + "", devInfo.getmName(),
                    SdkRegistry.getInstance().xmGetInfoManager(CameraId).xmGetLocalCameraVersion(),
                    devInfo.getmDevPara() + "", devInfo.getmServerCode(), mdXmDevice.isOnline() ? "on" : "off",
                    devInfo.isShared() ? "share" : "owner", imsi, cgsn);
            String name = devInfo.getmUuid();
            Logger.debug("[ActivityCloudStoragePurchase]getRedeemCodeDeviceInfo: name:param" + name + deviceInfoStr);
            // Entries are keyed by uuid, so two devices with the same uuid leave only the later
            // one. HashMap iteration does not follow the monitor's list order.
            map.put(name, deviceInfoStr);
        }
        String piw = DeviceInfoUtil.join(map);
        Logger.debug("[ActivityCloudStoragePurchase]getRedeemCodeDeviceInfo: irlParam: " + piw);


        return piw;
    }

    /**
     * Sets up the page before the first load. JavaScript is on and scripts may open windows. The
     * chrome client logs console messages and drives the progress bar, and the view client handles
     * SSL errors, link routing and request logging.
     */
    private void initWebView() {
        WebSettings settings = viewHolder.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        viewHolder.webView.setWebChromeClient(new JsAlertChromeClient(this) {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                LogUtil.debug("webview", message + " -- From line " +
                        lineNumber + " of " + sourceID);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                viewHolder.progressBar.setProgress(newProgress);
            }
        });
        viewHolder.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.info("[ActivityCloudStoragePurchase]setWebViewClient setWebViewClient view.getUrl:" + view.getUrl());
                if (matchesBundledCertificate(error)) {
                    handler.proceed();
                } else {
                    handleSslError(handler, view.getUrl());
                }
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView webView, WebResourceRequest request) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            Logger.info("[ActivityCloudStoragePurchase]setWebViewClient shouldInterceptRequest -> WebView:" + webView.getUrl() + ",WebResourceRequest:" + String.valueOf(request));
                            Logger.info("[ActivityCloudStoragePurchase]shouldInterceptRequest: now intercept");
                        }
                    }
                });
                return super.shouldInterceptRequest(webView, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                Logger.debug("[ActivityCloudStoragePurchase]Cloud webview " + url);
                viewHolder.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                // A checkout event URL whose "type" query value is "window_close" closes the
                // activity; other event types fall through to the web branch.
                if (url.startsWith("https://checkout.example/event?")) {
                    Logger.debug("[ActivityCloudStoragePurchase]Cloud webviewis  " + url);
                    if (com.blankj.utilcode.util.StringUtils.equals((String) UrlQuery.parse(url).get("type"), "window_close")) {
                        finish();
                        return true;
                    }
                }

                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // A web URL containing both "currency" and "price" anywhere is taken as a
                    // payment request and handed to startGooglePay instead of being loaded.
                    if (url.contains("currency") && url.contains("price")) {
                        Logger.info("[ActivityCloudStoragePurchase]return url:" + url);
                        startGooglePay(url);
                    } else {
                        if (echoShow) {
                            loadUrlWithReferer(webView, url);
                        } else {
                            loadUrlWithReferer(webView, url);
                        }
                    }
                    return true;
                }
                // Non-web schemes go to launchExternalLink; its false result lets the WebView
                // attempt the load.
                return launchExternalLink(url);

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView webView, final String url) {
                Logger.info("[ActivityCloudStoragePurchase]purchases initWebView setWebViewClient shouldInterceptRequest url:" + url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            Logger.info("[ActivityCloudStoragePurchase]setWebViewClient shouldInterceptRequest -> WebView:" + webView.getUrl() + ",url:" + url);
                            Logger.info("[ActivityCloudStoragePurchase]shouldInterceptRequest: old intercept");
                            // opens the Alipay download page when an Alipay payment starts without the app installed
                            Context context = getContext();
                            if (context == null) {
                                ToastUtil.show(activityInstance, "not get context");
                                return;
                            }
                            // Only a request whose URL contains this exact gateway prefix triggers
                            // the installation check.
                            if (url.contains("https://openapi.alipay.com/gateway.do?alipay_sdk=alipay-sdk-PHP-4.11.14.ALL&app_id=")) {
                                Logger.debug("[ActivityCloudStoragePurchase]run: enter  install alipy ");
                                boolean alipayInstalled = isAlipayInstalled(context);
                                if (!alipayInstalled) {
                                    Logger.debug("[ActivityCloudStoragePurchase]shouldInterceptRequest: uri  " + "https://mobile.alipay.com/index.htm");
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://mobile.alipay.com/index.htm"));
                                    startActivity(intent);
                                }
                            }


                        }
                    }

                });

                Logger.debug("[ActivityCloudStoragePurchase]shouldInterceptRequest: new Url = " + url);
                return super.shouldInterceptRequest(webView, url);

            }
        });
    }

    /**
     * Asks the package manager whether any activity handles ACTION_VIEW for the "alipays" scheme
     * URI; a null package manager counts as not installed.
     */
    public static boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager packageManager = context.getPackageManager();
        if (null == packageManager) return false;
        ComponentName componentName = intent.resolveActivity(packageManager);
        Logger.debug("[ActivityCloudStoragePurchase]shouldOverrideUrlLoading: return" + (componentName != null));
        return componentName != null;
    }

    /**
     * Loads the store without billing prices. The URL and body are built in a FetchTask job, and
     * the WebView call is posted through handler. It runs directly for "sh" devices and as the
     * fallback when billing setup, or the product query after it, fails.
     */
    private void loadPurchasePage() {
        Logger.info("[ActivityCloudStoragePurchase]load");
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {

                Logger.debug("[ActivityCloudStoragePurchase]load_run_xmDevice: " + xmSystem.xmFindDevice(cameraId));
                // If the device has disappeared, the job ends quietly and the page stays as it
                // was.
                if (xmSystem.xmFindDevice(cameraId) == null) {
                    return;
                }
                String serverCode = xmSystem.xmFindDevice(cameraId).getmServerCode();
                Logger.debug("[ActivityCloudStoragePurchase]load_run_cameraid: " + cameraId);
                Logger.info("[ActivityCloudStoragePurchase]load_run_serverCode" + serverCode);
                String puachaseUrl;
                // URL precedence: needGuide picks the introduction page, otherwise the store index
                // is used. echoShow then overrides either, and mall4G overrides last, so with both
                // flags set the 4G mall URL wins.
                if (needGuide) {
                    puachaseUrl = urlBuilder.introduceUrl(serverCode);
                } else {
                    puachaseUrl = urlBuilder.storeIndexUrl(serverCode);
                    Logger.info("[ActivityCloudStoragePurchase]load url 3: " + puachaseUrl);
                }


                if (echoShow) {
                    puachaseUrl = "https://mall.example:20001/Index/Vas_index";
                }
                if (mall4G) {
                    puachaseUrl = "https://mall.example:20001/DcpUL/Store";
                }
                Logger.info("[ActivityCloudStoragePurchase]purchases load: " + puachaseUrl);
                // Built on this job's thread; with mall4G set this is getMall4GParams, which may
                // also change cameraId.
                String puachaseParam = getPurchaseParam();
                Logger.debug("[ActivityCloudStoragePurchase]puachaseParam: " + puachaseParam);


                Logger.info("[ActivityCloudStoragePurchase]load puachaseUrl:" + puachaseUrl + ", puachaseParam:" + puachaseParam);
                final String finalUrl = puachaseUrl;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (echoShow) {
                            Logger.info("[ActivityCloudStoragePurchase]EchoShowPurchase postUrl:" + finalUrl + "====puachaseParam:" + puachaseParam);
                            viewHolder.webView.postUrl(finalUrl, EncodingUtils.getBytes(puachaseParam, "BASE64"));
                        } else if (mall4G) {
                            Logger.info("[ActivityCloudStoragePurchase]Mall4G postUrl:" + finalUrl + "====puachaseParam:" + puachaseParam);
                            viewHolder.webView.postUrl(finalUrl, EncodingUtils.getBytes(puachaseParam, "BASE64"));

                        } else {
                            // Only the guide page is fetched with GET, with the body appended
                            // after "?"; every other mode POSTs the body to the URL.
                            if (needGuide) {
                                viewHolder.webView.loadUrl(finalUrl + "?" + puachaseParam);
                            } else {
                                Logger.info("[ActivityCloudStoragePurchase]===mWebview.postUrl===");
                                viewHolder.webView.postUrl(finalUrl, EncodingUtils.getBytes(puachaseParam, "BASE64"));
                            }
                            Logger.info("[ActivityCloudStoragePurchase]postUrl:" + finalUrl + "====puachaseParam:" + puachaseParam);
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts a prebuilt 4G body to the fixed mall store URL, with bytes in the platform default
     * charset. The scheme in the first log line comes from the launching intent, not from the one
     * given to onNewIntent.
     */
    private void loadMallPage(String purchaseParam) {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                Logger.info("[ActivityCloudStoragePurchase]4GNew_load " + getIntent().getScheme());
                String puachaseUrl_31 = "https://mall.example:20001/DcpUL/Store";
                Logger.info("[ActivityCloudStoragePurchase]purchases load: " + puachaseUrl_31);

                final String para = purchaseParam;
                Logger.debug("[ActivityCloudStoragePurchase]run: " + para);
                Logger.info("[ActivityCloudStoragePurchase]load puachaseUrl:" + puachaseUrl_31 + ", puachaseParam:" + para);
                final String finalUrl_31 = puachaseUrl_31;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.webView.postUrl(finalUrl_31, para.getBytes());
                        Logger.debug("[ActivityCloudStoragePurchase]run: .getBytes = " + para.getBytes());
                        Logger.info("[ActivityCloudStoragePurchase]loadUrlMall puachaseParam" + para);
                    }
                });
            }
        });
    }

    /**
     * Loads a URL with urlBuilder.storeUrl as the Referer header, so the server receives the store
     * URL as the referring page.
     */
    private void loadUrlWithReferer(WebView webView, String url) {
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", urlBuilder.storeUrl());
        webView.loadUrl(url, extraHeaders);
    }

    private void loadInitialPage() {
        // With no device for cameraId, nothing is loaded and the WebView stays empty.
        if (xmSystem.xmFindDevice(cameraId) == null) {
            Logger.warn("[ActivityCloudStoragePurchase]loadWeb fail, xmFindDevice is null.");
            return;
        }
        // devices on the "sh" server load the page directly, all others go through Google billing first
        String serverCode = xmSystem.xmFindDevice(cameraId).getmServerCode();
        Logger.info("[ActivityCloudStoragePurchase]purchases serverCode: " + serverCode);
        if ("sh".equals(serverCode)) {
            loadPurchasePage();
        } else {
            initGoogleBilling();
        }
    }

    /**
     * Owned purchases waiting to be reported and consumed. The list is replaced on each successful
     * query or update, filtered by account in handlePurchases, and shrinks as consumptions
     * succeed. Whether it is empty when the counter finishes decides between the success and retry
     * dialogs.
     */
    List<Purchase> purchases = new ArrayList<>();

    /**
     * Connects the billing client and chains the next steps in its callbacks: setup, then owned
     * in-app purchases, then product details, then either purchase handling or the store load. A
     * call while the client is ready returns at once and loads nothing.
     */
    private void initGoogleBilling() {
        Logger.info("[ActivityCloudStoragePurchase]purchases initGoogleBilling begin.");
        if (billingClient != null && billingClient.isReady()) {
            Logger.info("[ActivityCloudStoragePurchase]purchases initGoogleBilling finish, client is ready.");
            return;
        }

        billingClient = BillingClient.newBuilder(activityInstance).
                setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                        int responseCode = billingResult.getResponseCode();
                        Logger.info("[ActivityCloudStoragePurchase]onPurchasesUpdated:" + responseCode);
                        if (responseCode == 0 && list != null) {
                            purchases.clear();
                            purchases.addAll(list);
                            handlePurchases();
                        }
                    }
                }).enablePendingPurchases(
                        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).enableAutoServiceReconnection().build();
        Logger.info("[ActivityCloudStoragePurchase]purchases initGoogleBilling startConnection.");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                Logger.info("[ActivityCloudStoragePurchase]purchases onBillingSetupFinished responseCode:" + responseCode);
                // If setup fails, the store is still shown through loadPurchasePage, without
                // prices.
                if (responseCode != 0) {
                    loadPurchasePage();
                    return;
                }
                QueryPurchasesParams params =
                        QueryPurchasesParams.newBuilder()
                                .setProductType("inapp")
                                .build();
                billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        int responseCode = billingResult.getResponseCode();

                        // A failed purchase query skips purchase handling; product details are
                        // still fetched and the page then loads with prices.
                        if (responseCode != 0) {
                            Logger.info("[ActivityCloudStoragePurchase]purchases onBillingSetupFinished billingResult=[" + billingResult + "].");
                            queryProductDetails(false);
                            return;
                        }

                        purchases.clear();

                        Logger.info("[ActivityCloudStoragePurchase]purchases onBillingSetupFinished purchaseList size=" + list.size());
                        purchases.addAll(list);

                        // Purchases are handled only after product details arrive, because
                        // verifyPurchase needs productDetailsList to match and price each order.
                        queryProductDetails(true);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.info("[ActivityCloudStoragePurchase]onBillingServiceDisconnected");

            }
        });
        Logger.info("[ActivityCloudStoragePurchase]purchases initGooglePlayBilling end.");
    }

    /**
     * Fetches details for the camera's SKUs, or for SkuDefaults.defaultSkus when none are
     * configured. A non-zero response code or an empty result falls back to loadPurchasePage.
     * Otherwise it stores the list and continues with handlePurchases or loadWithGoogleBilling, as
     * the flag says.
     */
    private void queryProductDetails(boolean handlePurchases) {
        if (billingClient == null) {
            Logger.warn("[ActivityCloudStoragePurchase]purchases getSkuList mBillingClient is null, return.");
            return;
        }

        List<String> skuList = new ArrayList<>();
        List<String> supportSkus = getSupportedSkus();
        if (ListUtils.isEmpty(supportSkus)) {
            skuList.addAll(SkuDefaults.defaultSkus);
        } else {
            skuList.addAll(supportSkus);
        }
        Logger.info("[ActivityCloudStoragePurchase]purchases getSkuList skus.size=[" + skuList.size()
                + "], supportSkuList.size=[" + ListUtils.size(supportSkus) + "].");

        List<QueryProductDetailsParams.Product> p = new ArrayList<>();
        for (String skuTemp : skuList) {
            p.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skuTemp)
                            .setProductType("inapp")
                            .build()
            );
            Logger.info("[ActivityCloudStoragePurchase]purchases getSkuList add sku: " + skuTemp);
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(p).build();

        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult skuDetailsResult) {
                int responseCode = billingResult.getResponseCode();
                // This local list shadows the field; the assignment below reaches the field
                // through ActivityCloudStoragePurchase.this.
                List<ProductDetails> productDetailsList = skuDetailsResult.getProductDetailsList();
                List<?> unfetchedProductList = skuDetailsResult.getUnfetchedProductList();
                Logger.info("[ActivityCloudStoragePurchase]purchases queryProductDetailsAsync responseCode=[" + responseCode + "]"
                        + ", msg=[" + billingResult.getDebugMessage() + "]"
                        + ", productDetailsList.size=[" + ListUtils.size(productDetailsList) + "]"
                        + ", unfetchedProductList.size=[" + ListUtils.size(unfetchedProductList) + "].");
                if (responseCode != 0) {
                    Logger.warn("[ActivityCloudStoragePurchase]purchases queryProductDetailsAsync error, responseCode: "
                            + responseCode);
                    loadPurchasePage();
                    return;
                }
                if (ListUtils.isEmpty(productDetailsList)) {
                    Logger.warn("[ActivityCloudStoragePurchase]purchases queryProductDetailsAsync productDetailsList is empty.");
                    loadPurchasePage();
                    return;
                }
                ActivityCloudStoragePurchase.this.productDetailsList = productDetailsList;
                if (handlePurchases) {
                    handlePurchases();
                } else {
                    loadWithGoogleBilling();
                }
            }
        });
    }

    /**
     * Reads the SKU list for the camera's rate from JSON stored in preferences under
     * "__XM_SDK_PRODUCT_LIST_SP". The index from RateParser is shifted by one to form the key:
     * index 0 gives "rate1", so {"rate1":["a","b"]} yields [a, b]. A negative index leaves the key
     * empty. A missing device gives an empty list. A missing key, or stored text that is empty or
     * malformed, throws JSONException, which is logged; the list stays empty and the caller uses
     * the defaults.
     */
    private List<String> getSupportedSkus() {
        List<String> skuList = new ArrayList<>();

        XmDevice mXmDevice = SdkRegistry.getInstance().xmFindDevice(cameraId);
        if (mXmDevice == null) {
            return skuList;
        }
        String devParam = mXmDevice.getmDevPara();

        int rate = RateParser.parseRateIndex(devParam);
        String rateKey = "";
        if (rate >= 0) {
            rate++;
            rateKey = "rate" + rate;
        }
        String productList = DevParaParser.getPrefs(activityInstance).getString("__XM_SDK_PRODUCT_LIST_SP", "");
        Logger.info("[ActivityCloudStoragePurchase]purchases getSkus devParam=[" + devParam + "]"
                + ", rate=[" + rate + "], rateKey=[" + rateKey + "]"
                + ", productList=[" + productList + "].");
        try {
            JSONObject productListObj = new JSONObject(productList);
            JSONArray skuArray = productListObj.getJSONArray(rateKey);
            int len = skuArray.length();
            for (int i = 0; i < len; i++) {
                skuList.add(skuArray.getString(i));
            }
        } catch (JSONException e) {
            Logger.error("[ActivityCloudStoragePurchase]purchases getSkus parse productList error: " + e.getMessage(), e);
        }
        Logger.info("[ActivityCloudStoragePurchase]purchases getSkus skus.size(): " + skuList.size());
        return skuList;
    }

    /**
     * With no purchases, the priced store loads at once. Otherwise a loading view is shown, and a
     * FetchTask job creates a fresh ConsumeCounter, drops other accounts' purchases and verifies
     * the rest. The counter's callback closes the loading view and shows the outcome dialog.
     */
    private synchronized void handlePurchases() {
        // verify and consume the pending purchases before loading the store page
        if (purchases != null && !purchases.isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });

            FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    consumeCounter = new ConsumeCounter();
                    // Each path through verifyPurchase decrements the counter once; the consuming
                    // paths do it from their consume callback.
                    consumeCounter.setCount(purchases.size());
                    consumeCounter.setCallback(new ConsumeCounter.ConsumeCallback() {
                        @Override
                        public void onFinished() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeLoading();
                                }
                            });
                            Logger.info("[ActivityCloudStoragePurchase]handlePurchases onConsumeFinished mPurchases.isEmpty(): "
                                    + purchases.isEmpty());
                            // An empty list means every purchase was either filtered out for
                            // another account or consumed. Confirming the success dialog sets
                            // pageSign to 2 and loads the priced store. Otherwise the retry
                            // dialog's confirm runs handlePurchases again on the purchases still
                            // listed, and cancel leaves the page as it is.
                            if (purchases.isEmpty()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PwInfoDialog dialog = new PwInfoDialog(activityInstance);
                                        dialog.setMessage(R.string.google_order_ok);
                                        dialog.hideCancelButton();
                                        dialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                pageSign = 2;
                                                loadWithGoogleBilling();
                                            }
                                        });
                                        dialog.show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PwInfoDialog dialog = new PwInfoDialog(activityInstance);
                                        dialog.setMessage(R.string.google_order_error_please_retry);
                                        dialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                handlePurchases();
                                            }
                                        });
                                        dialog.setCancelButton(R.string.cancel, new DialogCancelListener() {
                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                                        dialog.show();
                                    }
                                });
                            }
                        }
                    });
                    for (int i = purchases.size() - 1; i >= 0; i--) {
                        Purchase purchase = purchases.get(i);
                        Logger.info("[ActivityCloudStoragePurchase]handlePurchases purchase info:" + purchase);
                        String accountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                        if (!ActivityUtils.getCurrentAccountId(activityInstance).equals(accountId)) {
                            purchases.remove(i);
                        }
                    }
                    // Purchases are verified one after another on this job's thread, and each may
                    // wait for the checkout server's reply.
                    for (Purchase purchase : purchases) {
                        verifyPurchase(purchase);
                    }
                }
            });
        } else {
            loadWithGoogleBilling();
        }


    }

    /**
     * Reports one purchase to the checkout server, consumes it and counts it. The state comes from
     * the purchaseState field of the original JSON. If that field cannot be parsed, state stays 0
     * and the purchase goes on to server reporting.
     */
    void verifyPurchase(final Purchase purchase) {
        final int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
        // purchases that are not in the purchased state are consumed right away
        String json = purchase.getOriginalJson();
        int state = 0;
        JSONObject orderInfo = null;
        String key = "purchaseState";
        try {
            orderInfo = new JSONObject(json);
            state = orderInfo.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error(
                    "[ActivityCloudStoragePurchase]verifyDeveloperPayload"
                            + " parse " + key + " err. json:" + json
                    , e);
        }

        // A successful consume removes the purchase and clears the stored order parameter for this
        // user and camera. A failed one leaves both, so the retry dialog offers it again. Either
        // way the counter advances.
        if (state != 0) {
            Logger.info("[ActivityCloudStoragePurchase]verifyDeveloperPayload userId:" + userId + ", state:" + state);
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                    if (billingResult.getResponseCode() == 0) {
                        purchases.remove(purchase);
                        PrefsStore.putString(activityInstance, "SP_KEY_LAST_ORDER_PARAM_"
                                + userId + "_" + cameraId, "");
                    }
                    consumeCounter.onItemConsumed();
                }
            });

            return;
        }
        List<String> skus = purchase.getProducts();
        ProductDetails selectSku = findProductFromSkus(skus);
        // A purchase whose products have no loaded details is counted without being consumed and
        // stays listed, so it leads to the retry dialog.
        if (selectSku == null) {
            Logger.info("[ActivityCloudStoragePurchase]verifyDeveloperPayload selectSku == null. userId:" + userId + ", skus:" + skus);
            consumeCounter.onItemConsumed();
            return;
        }

        // Stored by startGooglePay under SP_KEY_LAST_ORDER_PARAM_<userId>_<cameraId>; user 7 and
        // camera 3 give "SP_KEY_LAST_ORDER_PARAM_7_3". Without a stored value, the purchase is
        // consumed with no server report.
        String param = PrefsStore.getString(activityInstance, "SP_KEY_LAST_ORDER_PARAM_" + userId + "_" + cameraId);
        Logger.info("[ActivityCloudStoragePurchase]verifyDeveloperPayload userId:" + userId + ", param:" + param);
        if (param == null || param.isEmpty()) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                    if (billingResult.getResponseCode() == 0) {
                        purchases.remove(purchase);
                        PrefsStore.putString(activityInstance, "SP_KEY_LAST_ORDER_PARAM_"
                                + userId + "_" + cameraId, "");
                    }
                    consumeCounter.onItemConsumed();
                }

            });
            return;
        }

        String url = "https://checkout.example/Googlepay/returnurl";
        JSONObject post = new JSONObject();
        // the purchase is consumed only after the server accepted it
        String postReturnContent = "";
        try {
            ProductDetails.OneTimePurchaseOfferDetails pricing = selectSku.getOneTimePurchaseOfferDetails();
            post.put("signtureData", purchase.getOriginalJson());
            post.put("signture", purchase.getSignature());
            post.put("para", param);
            // The price is micros divided by one million, rounded half up to two places: 4990000
            // gives "4.99" and 1235000 gives "1.24".
            post.put("price", BigDecimal.valueOf(pricing.getPriceAmountMicros() / 1000000.0).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            post.put("currency", pricing.getPriceCurrencyCode());

            Logger.info("[ActivityCloudStoragePurchase]verifyDeveloperPayload post:" + post.toString());
            postReturnContent = HttpClientUtil.post(url, post.toString());
        } catch (Exception e) {
            // Any failure while building or sending the request, including a product without
            // one-time offer details, counts as an empty reply.
            Logger.error("[ActivityCloudStoragePurchase]verifyDeveloperPayload post error", e);
            postReturnContent = "";
        }

        Logger.info("[ActivityCloudStoragePurchase]verifyDeveloperPayload postReturnContent:" + postReturnContent);
        // Only the exact reply "success" leads to consumption; any other reply counts the purchase
        // and leaves it listed for a retry.
        if (postReturnContent.equals("success")) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                            if (billingResult.getResponseCode() == 0) {
                                purchases.remove(purchase);
                                PrefsStore.putString(activityInstance, "SP_KEY_LAST_ORDER_PARAM_"
                                        + userId + "_" + cameraId, "");
                            }
                            consumeCounter.onItemConsumed();
                        }
                    }
            );
        } else {
            consumeCounter.onItemConsumed();
        }
    }

    /**
     * Linear search of productDetailsList by product id; startGooglePay uses it for the SKU taken
     * from the payment URL.
     */
    private ProductDetails findProductBySku(String sku) {
        if (sku == null || sku.isEmpty()) {
            return null;
        }
        for (ProductDetails skuDetails : productDetailsList) {
            if (sku.equals(skuDetails.getProductId())) {
                return skuDetails;
            }
        }
        return null;
    }

    /**
     * The first product id of the purchase, in the purchase's own order, that has loaded details
     * decides the match.
     */
    private ProductDetails findProductFromSkus(List<String> skus) {
        if (skus == null || skus.isEmpty()) {
            return null;
        }

        for (String sku : skus) {
            for (ProductDetails details : productDetailsList) {
                if (sku.equals(details.getProductId())) {
                    return details;
                }
            }
        }
        return null;
    }

    /**
     * Replaced on each handlePurchases run; verifyPurchase callbacks decrement whichever counter
     * is current when they fire.
     */
    private ConsumeCounter consumeCounter;

    /**
     * Counts outstanding purchases down and calls its callback once the count reaches zero or
     * below. With count 2, the first onItemConsumed leaves 1 and the second reaches 0 and fires; a
     * further call would fire again at -1. It has no locking of its own.
     */
    private static class ConsumeCounter {

        private interface ConsumeCallback {
            void onFinished();
        }

        int count;
        ConsumeCallback callback;

        public ConsumeCounter() {
        }

        private void setCount(int count) {
            this.count = count;
        }

        private void onItemConsumed() {
            count--;
            if (count <= 0) {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        }

        private void setCallback(ConsumeCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Later assignments win: the cloud title comes first, then the value-added title for echoShow,
     * then the 4G title for mall4G, so mall4G decides when both flags are set.
     */
    private void updateTitle() {
        viewHolder.middleText.setText(R.string.cloud_buy);

        if (echoShow) {
            viewHolder.middleText.setText(R.string.value_added_service);
        }

        if (mall4G) {
            viewHolder.middleText.setText(R.string.macket_4g);
        }
    }

    public void startGooglePay(String mUrl) {
        String[] strings = mUrl.split("http");
        if (strings.length > 1) {
            String[] splitParam = strings[1].split("&");
            String[] skuString = splitParam[0].split("=");
            String sku = skuString[1];
            String externalParam = splitParam[3].split("=")[1];

            int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
            // remember the order parameter for the verification after the purchase
            PrefsStore.putString(activityInstance, "SP_KEY_LAST_ORDER_PARAM_" + userId + "_" + cameraId, externalParam);

            // The order parameter is saved before the lookup, so it stays stored even when the SKU
            // has no loaded details and no flow starts.
            ProductDetails productDetail = findProductBySku(sku);
            if (productDetail == null) {
                return;
            }
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            BillingFlowParams.ProductDetailsParams productDetailsParams =
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetail)
                            .build();
            productDetailsParamsList.add(productDetailsParams);
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            // The returned result only says whether the flow could start; purchase outcomes arrive
            // through the PurchasesUpdatedListener set in initGoogleBilling.
            BillingResult result = billingClient.launchBillingFlow(activityInstance
                    , flowParams
            );
            Logger.info("[ActivityCloudStoragePurchase]payGoogleWithUrl launchBillingFlow result=[" + result + "].");
        }
    }

    /**
     * Posts the store index page with the billing body plus a price list. It runs in a FetchTask
     * job and does nothing while productDetailsList is null or the device is gone.
     */
    private void loadWithGoogleBilling() {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                if (productDetailsList == null) {
                    return;
                }

                if (xmSystem.xmFindDevice(cameraId) == null) {
                    return;
                }
                final String serverCode = xmSystem.xmFindDevice(cameraId).getmServerCode();
                Logger.info("[ActivityCloudStoragePurchase]purchases loadWithGoogleBilling serverCode: " + serverCode);
                String puachaseUrl = urlBuilder.storeIndexUrl(serverCode);
                Logger.info("[ActivityCloudStoragePurchase]purchases loadWithGoogleBilling puachaseUrl: " + puachaseUrl);
                final String puachaseParam = getPurchaseParamWithGoogleBilling();

                JSONObject priceList = new JSONObject();
                for (ProductDetails productDetail : productDetailsList) {
                    String type = productDetail.getProductType();
                    String sku = productDetail.getProductId();

                    // Only one-time products with offer details are listed; all others are logged
                    // and skipped.
                    if (!"inapp".equals(type)) {
                        Logger.info("[ActivityCloudStoragePurchase]purchases loadWithGoogleBilling skip"
                                + " productType: " + type
                                + ", sku: " + sku);
                        continue;
                    }

                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetail.getOneTimePurchaseOfferDetails();
                    if (oneTimePurchaseOfferDetails == null) {
                        Logger.info("[ActivityCloudStoragePurchase]purchases loadWithGoogleBilling skip"
                                + " oneTimePurchaseOfferDetails is null"
                                + ", sku: " + sku);
                        continue;
                    }
                    String price = BigDecimal.valueOf(oneTimePurchaseOfferDetails.getPriceAmountMicros() / 1000000.0).setScale(2, BigDecimal.ROUND_HALF_UP).toString();

                    // Each entry maps the SKU to "price,currency," with a trailing comma; 4990000
                    // micros in USD gives "4.99,USD,".
                    String info = price + "," + oneTimePurchaseOfferDetails.getPriceCurrencyCode() + ",";

                    try {
                        priceList.put(sku, info);
                    } catch (Exception e) {
                    }

                }

                // The price list JSON is appended as the pricelist field after the DeviceInfo
                // body.
                final String puachaseParamT = puachaseParam + "&pricelist=" + priceList.toString();
                Logger.info("[ActivityCloudStoragePurchase]purchases loadWithGoogleBilling purchaseParamT:" + puachaseParamT);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.webView.postUrl(puachaseUrl, EncodingUtils.getBytes(puachaseParamT, "BASE64"));
                    }
                });

            }
        });
    }

    /**
     * Checks the server certificate from the error against the single certificate in the
     * "server.cert" asset. Without a certificate, or below Android 10 (API 29), it returns false,
     * since SslCertificate.getX509Certificate exists only from API 29.
     */
    private boolean matchesBundledCertificate(SslError error) {
        if (error == null || error.getCertificate() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        X509Certificate serverCertificate = error.getCertificate().getX509Certificate();
        if (serverCertificate == null) {
            return false;
        }
        InputStream certificate = null;
        try {
            certificate = getAssets().open("server.cert");
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // An empty key store of the default type holds just the bundled certificate, so the
            // trust manager built from it accepts only chains that verify against that
            // certificate.
            keyStore.load(null);
            keyStore.setCertificateEntry("0", certificateFactory.generateCertificate(certificate));
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    ((X509TrustManager) trustManager).checkServerTrusted(new X509Certificate[]{serverCertificate}, "RSA");
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset or a rejected chain, is logged and ends in
            // false.
            Logger.error("[ActivityCloudStoragePurchase]matchesBundledCertificate error", e);
        } finally {
            // The asset stream is closed on every path, and an error while closing is ignored.
            if (certificate != null) {
                try {
                    certificate.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * Shows a non-cancelable dialog about the invalid certificate. Both the cancel and the
     * continue buttons call cancel on the SslErrorHandler, so the load stops whichever is chosen.
     * The parameter named handler shadows the field, so this.handler is used to show the dialog.
     */
    private void handleSslError(SslErrorHandler handler, String url) {
        {
            final PwInfoDialog dialog = new PwInfoDialog(this);
            dialog.setCancelable(false);
            dialog.setMessage(R.string.notification_error_ssl_cert_invalid);
            dialog.setCancelButton(R.string.cancel, new DialogCancelListener() {
                @Override
                public void onCancel() {
                    handler.cancel();
                }
            });
            dialog.setConfirmButton(R.string.add_device_continue, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    handler.cancel();
                }
            });
            // show dialog in main thread
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }
    }

    private OkHttpClient.Builder setCertificates(OkHttpClient.Builder builder, InputStream... certificates) {
        try {
            // Load the given certificates into a key store.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                }
            }

            // Use it to build an X509 trust manager, to be used by TLS (SSL).
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            Logger.error("[ActivityCloudStoragePurchase]setCertificates error", e);
        }
        return builder;
    }
}
