/*
 * Opens a value-added service purchase page in a WebView for one camera. onCreate reads the camera
 * id, picks a CloudConfig for the user's login country (defaulting to "CN"), and sets up the
 * title, back button and WebView before loading. loadPurchasePage builds the request parameters
 * inside a Runnable submitted to FetchTask, then posts the WebView call through handler and sends
 * those parameters as the body of a POST to the payment page. buildPurchaseParams gathers device,
 * user and platform details into a DeviceInfo, and CloudConfig turns it into the parameter string.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.model.XmDevice;

import app.device.DeviceController;
import app.device.MonitorRegistry;

import app.locale.CloudConfig;
import app.locale.CloudConfigManager;
import app.locale.DeviceInfo;

import app.task.FetchTask;

import util.StringUtils;

import org.apache.http.util.EncodingUtils;

public class EchoShowPurchaseActivity extends BaseActivity {
    /**
     * 用于构建支付页面的请求参数
     */
    private CloudConfig vasService;
    /**
     * 设备ID
     */
    private int cameraId;
    /**
     * 页面标识，作为参数发送给支付页面
     */
    private int pageSign;
    /**
     * 该页面使用的 View 引用
     */
    ViewHolder views;

    /**
     * 构建支付页面的请求参数
     * @return 请求参数字符串
     */
    private String buildPurchaseParams() {
        // 获取设备实例
        XmDevice device = xmSystem.xmFindDevice(cameraId);

        String serverCode;
        String deviceType;
        // deviceType 是什么类型的设备
        if (device != null) {
            // Strips a leading "00000", then a leading "01111", and these can chain; for example
            // "00000" + "01111" + "Q7" becomes "Q7".
            String devPara = device.getmDevPara();
            if (devPara.startsWith("00000"))
                devPara = devPara.substring(5);
            if (devPara.startsWith("01111"))
                devPara = devPara.substring(5);
            deviceType = devPara;
            serverCode = device.getmServerCode();
        } else {
            deviceType = "";
            serverCode = "";
        }

        // A null or empty server code falls back to "sh".
        if (!StringUtils.isNotEmpty(serverCode)) {
            serverCode = "sh";
        }

        // Device 实例
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setId(cameraId);
        deviceInfo.setDeviceType(deviceType);
        // 当前用户的平台 UID
        deviceInfo.setName(xmSystem.xmGetPlatformUIDForCurUsername());
        // 客户端系统类型
        deviceInfo.setAppId(xmSystem.getOSType());
        // 页面标识
        deviceInfo.setPageSign(pageSign);
        // 服务器标识
        deviceInfo.setExtraInfo(serverCode);
        // 这个一直是 CN
        deviceInfo.setRegion("CN");

        // 设备的在线/离线状态
        MdXmDevice mdXmDevice = ((DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR")).getDeviceByCameraId(cameraId);
        if (mdXmDevice != null) {
            deviceInfo.setOnline(mdXmDevice.isOnline() ? 1 : 0);
        }
        // MAC and name come from the xmSystem device, so when the device is not found they are
        // left unset, while deviceType and the server code use the fallbacks above.
        if (device != null) {
            deviceInfo.setMac(device.getmUuid());
            // 设备的真实名称
            deviceInfo.setDeviceName(device.getmName());
        }

        return vasService.buildRequestParams(deviceInfo);
    }

    private void bindBackButton() {
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initTitle() {
        views.titleText.setText(R.string.value_added_service);
    }

    /**
     * 设置 WebView
     */
    private void initWebView() {
        // 获得 WebView 的设置
        WebSettings setting = views.webView.getSettings();
        // 启用 js
        setting.setJavaScriptEnabled(true);
        // 允许 js 自动打开窗口
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置 WebChromeClient(处理WebView中用于不是网页的部分，如对话框、网站图标、网站 title和JS相关时间，控制网页进度条显示)
        views.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                views.progressBar.setProgress(newProgress);
            }
        });
        // 设置 WebViewClient(处理各种通知& 请求事件)
        views.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    /**
     * 加载支付页面
     */
    private void loadPurchasePage() {
        // The parameters are built off the WebView call and then posted back, because the WebView
        // may only be used from the thread that handler posts to.
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                // 构建请求参数字符串
                final String params = buildPurchaseParams();
                // 发送到主线程，通讯给 WebView
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        views.webView.postUrl("https://payment.camera-vendor.example:20001/Index/Vas_index",
                                EncodingUtils.getBytes(params, "BASE64"));
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_echo_show_purchase);

        // 获得上个页面传递进来的 设备ID
        cameraId = getIntent().getIntExtra("device_camera_id", 0);

        // 初始化 View 对象
        views = new ViewHolder(getWindow().getDecorView());

        // 获取当前用户登录的国家码
        String countryCode = xmSystem.xmGetUserLoginCountry();
        if (TextUtils.isEmpty(countryCode))
            countryCode = "CN";

        // 获得 CloudConfig 实例
        vasService = CloudConfigManager.getInstance(getContext(), countryCode);

        // 加载标题栏
        initTitle();
        // 加载返回按钮
        bindBackButton();
        // 加载 WebView
        initWebView();
        // 加载支付页面
        loadPurchasePage();
    }

    /**
     * 用于缓存 View 对象
     */
    public static class ViewHolder {
        private RelativeLayout titleBar;
        private ImageButton backButton;
        private AutoFitTextView titleText;
        private ProgressBar progressBar;
        private WebView webView;

        public ViewHolder(View view) {
            this.titleBar = (RelativeLayout)view.findViewById(R.id.vTitle);
            this.backButton = (ImageButton)view.findViewById(R.id.vLeft);
            this.titleText = (AutoFitTextView)view.findViewById(R.id.vMiddle);
            this.progressBar = (ProgressBar)view.findViewById(R.id.vProgress);
            this.webView = (WebView)view.findViewById(R.id.vWebView);
        }
    }
}
