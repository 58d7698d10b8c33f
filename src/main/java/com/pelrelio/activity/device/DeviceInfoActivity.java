/*
 * Shows a camera's model, system version, IP and MAC address, and either its Wi-Fi or its 4G
 * signal strength. onCreate closes the page when no account is logged in. Otherwise it builds
 * InfoHandler, registers itself for error codes, reads the camera id and calls initViews.
 * initViews binds the views and asks the info manager for the device's Wi-Fi info. The success
 * callback passes the XmWifi as message 0 to InfoHandler, which fills the views. On 4G cameras the
 * Wi-Fi row is hidden and the strength icon comes from the device's 4G RSSI instead.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import listener.ErrorCodeListener;

import logging.Logger;

import util.StringUtils;

public class DeviceInfoActivity extends BaseActivity implements ErrorCodeListener {

    /**
     * Created in onCreate before initViews, because the Wi-Fi callback sends its message through
     * it.
     */
    private InfoHandler infoHandler;
    private RelativeLayout wifiConnectionLayout;
    private TextView signalIntensityTitle;
    private TextView modelText;
    private TextView wifiNameText;
    private TextView systemVersionText;
    private TextView ipAddressText;
    private TextView macAddressText;
    private TextView wifiIntensityText;

    private final String logTag = "PwLog";
    private int cameraId;
    /**
     * Five strength icons indexed 0 to 4; both the Wi-Fi level and the 4G RSSI are mapped onto
     * these indices.
     */
    private static final int[] wifiIconIds = {R.drawable.wifi1, R.drawable.wifi2, R.drawable.wifi3,
            R.drawable.wifi4, R.drawable.wifi5};

    private void initViews() {
        setTitleResWithBack(R.string.camera_information);
        findViewByIdWithClick(R.id.btn_bar_back);
        modelText = findViewById(R.id.tv_dev_model);
        wifiConnectionLayout = findViewById(R.id.rv_dev_connection_wifi);
        wifiNameText = findViewById(R.id.tv_dev_connection_wifi);
        systemVersionText = findViewById(R.id.tv_system_version);
        ipAddressText = findViewById(R.id.tv_ip_address);
        macAddressText = findViewById(R.id.tv_mac_address);
        signalIntensityTitle = findViewById(R.id.tv_signal_intensity_title);
        wifiIntensityText = findViewById(R.id.tv_wifi_intension);
        IXmInfoManager infoManager = SdkRegistry.getInstance().xmGetInfoManager(cameraId);
        infoManager.xmGetWifi(new OnXmListener<XmWifi>() {
            @Override
            public void onSuc(XmWifi xmWifi) {
                new Gson().toJson(xmWifi);
                Message msg = infoHandler.obtainMessage(0);
                msg.obj = xmWifi;
                infoHandler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
            }
        });
    }

    /**
     * Holds the activity through a WeakReference, and dispatchMessage drops any message once that
     * reference is cleared, so handleMessage is reached only while the activity is still
     * referenced.
     */
    private class InfoHandler extends Handler {

        WeakReference<DeviceInfoActivity> activityRef;

        InfoHandler(DeviceInfoActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    List<String> models = new ArrayList<String>();
                    XmWifi xmWifi = (XmWifi) msg.obj;
                    String s = "";
                    boolean start = false;
                    // Builds the model name from the version text: characters after a '_' are
                    // collected until the next '(' closes the segment. For example, "V1_ABC(x)"
                    // yields "ABC", and only the first entry in models is shown.
                    for (int i = 0; i < xmWifi.getVersion().length(); i ++) {
                        if (xmWifi.getVersion().charAt(i) == '(') {
                            if (start) {
                                models.add(s);
                            }
                            start = false;
                        }
                        if (start) {
                            s += String.valueOf(xmWifi.getVersion().charAt(i));
                        }
                        if (xmWifi.getVersion().charAt(i) == '_') {
                            start = true;
                        }
                    }
                    DeviceInfoActivity activity = activityRef.get();
                    // A version with no '_' followed later by '(' gives no entry, and the model
                    // shows "UnKown".
                    if (models.size() >= 1) {
                        activityRef.get().modelText.setText(models.get(0));
                    } else {
                        activityRef.get().modelText.setText("UnKown");
                    }
                    activityRef.get().systemVersionText.setText(xmWifi.getVersion());
                    activityRef.get().ipAddressText.setText(activityRef.get().formatIp(xmWifi.getLocalIp()).toString());
                    activityRef.get().macAddressText.setText(xmWifi.getMac());

                    // On 4G cameras every path returns inside this branch, so the Wi-Fi name and
                    // Wi-Fi level below are not set.
                    if (SdkRegistry.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, activity.cameraId)) {
                        activity.wifiConnectionLayout.setVisibility(View.GONE);

                        Xm4GDeviceParam param = SdkRegistry.getInstance().xmGetInfoManager(activity.cameraId).XmGet4gDeviceParams(SdkRegistry.getInstance().xmGetCurAccount().getmUserId());
                        if (param != null) {
                            new Gson().toJson(param);
                            activity.signalIntensityTitle.setText(activity.getString(R.string.the_4G_signal_intensity));
                            int RSSI = param.getRSSI();
                            // An RSSI of 31 maps straight to the last icon; other values go
                            // through the scaling below.
                            if (RSSI == 31) {
                                activity.wifiIntensityText.setBackgroundResource(wifiIconIds[4]);
                                return;
                            }
                            // Scales RSSI to an icon index with integer division, clamped to 0 to
                            // 4: RSSI 20 gives 25/6 − 1 = 3, RSSI 30 gives 4, and RSSI 0 gives −1,
                            // which is clamped to 0.
                            int q = (RSSI + 5) / 6 - 1;
                            int p = q > 0 ? q < 4 ? q : 4 : 0;
                            activity.wifiIntensityText.setText("");
                            activity.wifiIntensityText.setBackgroundResource(wifiIconIds[p]);
                        } else {
                            // Without 4G parameters the strength shows "-".
                            Logger.log("is4GEnable", "param==null");
                            activity.wifiIntensityText.setText("-");
                            return;
                        }
                        return;
                    }
                    activity.wifiConnectionLayout.setVisibility(View.VISIBLE);
                    if (StringUtils.isNotEmpty(xmWifi.getCurrentssid())) {
                        activity.wifiNameText.setText(xmWifi.getCurrentssid());
                    } else {
                        activity.wifiNameText.setText("-");
                    }
                    activity.signalIntensityTitle.setText(activity.getString(R.string.wifi_intension));
                    // A level of 0 shows "-"; any other level picks icon level − 1, so levels 1 to
                    // 5 map onto the five icons.
                    if (xmWifi.getWifiDb() == 0) {
                        activity.wifiIntensityText.setText("-");
                        return;
                    }
                    activity.wifiIntensityText.setText("");
                    activity.wifiIntensityText.setBackgroundResource(wifiIconIds[xmWifi.getWifiDb() - 1]);
            }
        }
    };

    private String formatIp(int ip) {
        StringBuilder sb = new StringBuilder();
        sb.append(ip & 0xff).append(".").append((ip >> 8) & 0xff)
                .append(".").append((ip >> 16) & 0xff).append(".").append((ip >> 24) & 0xff);
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_bar_back) {
            finish();
            applyEnterTransition();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        // No logged-in account: close this page.
        if (null == SdkRegistry.getInstance().xmGetCurAccount()) {
            finish();
            return;
        }
        infoHandler = new InfoHandler(this);
        addEventListener(this);
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        initViews();
    }

    /**
     * Returns false for every event and result it is given.
     */
    @Override
    public boolean onErrorCode(int event, int result) {
        return false;
    }
}
