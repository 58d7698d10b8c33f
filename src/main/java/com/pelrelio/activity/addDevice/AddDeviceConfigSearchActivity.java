package com.pelrelio.activity.addDevice;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.iot_bind.BindIpcSmartConfigStartFragment;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmBindInfo;

import java.util.TimeZone;

/**
 * Sends the Wi-Fi given in the extras ("ssid", "psw") to a camera by smart config and waits for
 * it to be bound: the smart-config step of the bind flow on its own, with the same layout and
 * result codes (1 bound, 2/3/5 failed or stopped, 6/7 left).
 */
public class AddDeviceConfigSearchActivity extends BaseActivity implements AddDeviceDataSource, AddDeviceNavigator {

    private XmBindInfo bindInfo;
    private RequestBindBase bindRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_bind_index_empty);
        XmAccount account = xmSystem.xmGetCurAccount();
        if (account == null) {
            finish();
            return;
        }
        // A camera bound by Wi-Fi smart config.
        bindRequest = new RequestBindBase(0, 0);
        bindInfo = new XmBindInfo();
        bindInfo.bindPort = 18002;
        bindInfo.version = 1;
        bindInfo.userId = account.getmUserId();
        bindInfo.domain = xmSystem.xmGetServerCode();
        bindInfo.mgrIp = xmSystem.xmGetMgrIp();
        bindInfo.mgrIpInt = account.getmMgrIp();
        bindInfo.ssid = getIntent().getStringExtra("ssid");
        bindInfo.password = getIntent().getStringExtra("psw");
        bindInfo.language = getResources().getConfiguration().locale.getLanguage();
        bindInfo.timezone = TimeZone.getDefault().getRawOffset() / 1000;
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (wifiInfo != null) {
                bindInfo.bssid = wifiInfo.getBSSID();
            }
            if (dhcpInfo != null) {
                bindInfo.gateWayIp = dhcpInfo.gateway;
            }
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.vFragContainer, BindIpcSmartConfigStartFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean isBindComplete() {
        return bindRequest.deviceType == 0;
    }

    @Override
    public boolean isWifiConfigured() {
        return false;
    }

    @Override
    public XmBindInfo getData() {
        return bindInfo;
    }

    @Override
    public boolean isDeviceAdded() {
        return bindRequest.bindWay == 0;
    }

    @Override
    public RequestBindBase getBindRequest() {
        return bindRequest;
    }

    /** Nothing follows the search: the camera is bound. */
    @Override
    public void next() {
        setResult(1);
        finish();
        applyEnterTransition();
    }

    /** The Wi-Fi was chosen before this screen; choosing again means going back to it. */
    @Override
    public void selectWifi(String ssid) {
        last();
    }

    @Override
    public void last() {
        finish();
        applyEnterTransition();
    }

    @Override
    public void cancel() {
        last();
    }
}
