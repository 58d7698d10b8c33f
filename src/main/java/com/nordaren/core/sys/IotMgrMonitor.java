/*
 * Watches Wi-Fi and mobile network broadcasts and signs the IoT manager out through SdkRegistry
 * when a link it saw up goes away. The constructor registers the receiver at once. start and stop
 * share receiverRegistered, so repeated calls to either do nothing. The receiver keeps a marker
 * per link, where 0 means not yet seen, 1 up and 2 down. The first broadcast only records state,
 * and later transitions decide whether to sign out.
 */
package com.nordaren.core.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.puwell.util.log.LogUtil;

import util.DeviceHelper;
import handler.WeakHandler;

public class IotMgrMonitor {
    private boolean receiverRegistered = false;
    private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    private long lastWifiChangeTime = 0;
    private long lastMobileChangeTime = 0;

    private int wifiState = 0;
    private int mobileState = 0;
    private int wifiEnabledState = 0;

    private Context context;
    private DeviceHelper netInfoHelper;
    private SdkRegistry accountManager;
    private WeakHandler<IotMgrMonitor> mainHandler;

    public IotMgrMonitor(Context ctx) {
        this.context = ctx;
        netInfoHelper = new DeviceHelper(context);
        accountManager = SdkRegistry.getInstance();

        mainHandler = new WeakHandler<>(this, Looper.getMainLooper());
        // Registration begins here, so callers only need start after an earlier stop.
        start();
    }

    public void start() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Unregisters only when registered, since Android throws IllegalArgumentException for a
     * receiver it does not know.
     */
    public void stop() {
        if (receiverRegistered) {
            context.unregisterReceiver(networkReceiver);
        }
        receiverRegistered = false;
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                LogUtil.i("XmIotMgrMonitor OnNetWorkChangeReciever:" + netInfoHelper.isWifiConnected()
                        + " " + netInfoHelper.isMobileConnected());
                if (netInfoHelper.isWifiConnected()) {
                    // Wi-Fi coming up after being down while mobile was up is a switch from mobile
                    // to Wi-Fi, so the session is dropped. mobileState still holds the previous
                    // broadcast's value, because it is updated below.
                    if (wifiState == 2 && mobileState == 1) {
                        accountManager.xmIotMgrSignOut();
                    }
                    wifiState = 1;
                } else {
                    // Wi-Fi going from up to down signs out; a first broadcast with Wi-Fi down
                    // (state 0) does not.
                    if (wifiState == 1) {
                        accountManager.xmIotMgrSignOut();
                    }
                    wifiState = 2;
                }
                if (netInfoHelper.isMobileConnected()) {
                    mobileState = 1;
                } else {
                    // Mobile going from up to down also signs out, so one broadcast where both
                    // links drop calls xmIotMgrSignOut twice.
                    if (mobileState == 1) {
                        accountManager.xmIotMgrSignOut();
                    }
                    mobileState = 2;
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                LogUtil.i("XmIotMgrMonitor ==WIFI_STATE_CHANGED_ACTION=== " +
                        netInfoHelper.isWifiEnabled() + " " + netInfoHelper.isMobileEnabled());

                if (netInfoHelper.isWifiEnabled()) {
                    wifiEnabledState = 1;
                } else {
                    // Only a change from enabled to disabled signs out; repeated disabled
                    // broadcasts keep state 2 and do nothing.
                    if (wifiEnabledState == 1) {
                        accountManager.xmIotMgrSignOut();
                    }
                    wifiEnabledState = 2;
                }
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); //3G
                NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // A link counts as down when its info is missing or its state is DISCONNECTED or
                // UNKNOWN; states such as CONNECTING are not treated as down.
                boolean isWifiDisconnected = (wifi == null || wifi.getState() == NetworkInfo.State.DISCONNECTED ||
                        wifi.getState() == NetworkInfo.State.UNKNOWN);

                boolean isMobileDisconnected = (gprs == null || gprs.getState() == NetworkInfo.State.DISCONNECTED ||
                        gprs.getState() == NetworkInfo.State.UNKNOWN);
                LogUtil.i("XmIotMgrMonitor ===xmMgrDisconnectOld isWifiDisconnected:" + isWifiDisconnected + " isMobileDisconnected:" + isMobileDisconnected);
                // Unlike the branches above, this uses no history: whenever both links are down it
                // signs out, even on the first broadcast.
                if (isWifiDisconnected && isMobileDisconnected) {
                    accountManager.xmIotMgrSignOut();
                }
            }
        }
    }
}
