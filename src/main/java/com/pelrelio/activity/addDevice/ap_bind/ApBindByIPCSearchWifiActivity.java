/*
 * Asks the device reached at the phone's current Wi-Fi gateway for the networks it sees, and only
 * logs the reply. The search button starts SearchWifiTask on a new thread, which builds the
 * request, calls the SDK and logs each entry; the back button just goes back.
 */
package com.pelrelio.activity.addDevice.ap_bind;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.XmApSearchWifiRecvInfo;
import com.nordaren.core.model.XmApSearchWifiReqInfo;
import com.nordaren.core.sys.SdkRegistry;

import java.util.List;

import logging.Logger;

@Deprecated
public class ApBindByIPCSearchWifiActivity extends BaseActivity {

    Button searchButton;

    private void setupSearchButton() {
        searchButton = (Button) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new SearchWifiTask()).start();
            }
        });
    }

    private void setupBackButton() {
        findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_bind_by_ipcsearch_wifi);
        setupSearchButton();
        setupBackButton();

    }

    class SearchWifiTask implements Runnable {
        @Override
        public void run() {
            WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            // The gateway comes from DHCP as an int and is passed as is to setBindIpInt.
            int gateway = dhcpInfo.gateway;
            XmApSearchWifiReqInfo reqInfo = new XmApSearchWifiReqInfo();
            reqInfo.setBindIpInt(gateway);
            // Port, request count 64 and start index 0 are fixed values set on the request.
            reqInfo.setBindPort(23456);
            reqInfo.setUserId(SdkRegistry.getInstance().xmGetCurAccount().getmUserId());
            reqInfo.setReqNum(64);
            reqInfo.setFromIdx(0);
            List<XmApSearchWifiRecvInfo> recvInfo = SdkRegistry.getInstance().sendIpcAp2SearchWifi(reqInfo);
            // Results are only logged, first the count and then the SSID and BSSID of each entry;
            // nothing reaches the screen.
            Logger.label("=NewApBind=", "recvInfo.size:" + recvInfo.size());
            for (XmApSearchWifiRecvInfo info : recvInfo) {
                Logger.label("=NewApBind=", "SSID:" + info.getSSID() + ", BSSID:" + info.getBSSID());
            }
        }

    }
}
