/*
 * Turns system Wi-Fi broadcasts into two boolean callbacks: one for the radio being switched on or
 * off, and one for a Wi-Fi network connecting or dropping. The expected order is construct with a
 * context, setCallback, then register. unregister removes the receiver and drops the callback, so
 * events arriving afterwards reach nobody until setCallback is called again. Events are logged
 * even when no callback is set.
 */
package com.pelrelio.activity.addDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import logging.Logger;

public class WifiStateBroadcastReciever extends BroadcastReceiver {
    private WifiStateCallback callback = null;
    private Context context;
    /**
     * Guards unregister, so a second call, or a call made before register, does nothing instead of
     * reaching unregisterReceiver.
     */
    boolean registered = false;

    public WifiStateBroadcastReciever(Context ctx) {
        this.context = ctx;
    }

    /**
     * Only the two actions added to this filter are delivered to onReceive.
     */
    public void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(this, intentFilter);
        registered = true;
    }

    public void setCallback(WifiStateCallback callback) {
        this.callback = callback;
    }

    public void unregister() {
        if (registered) {
            registered = false;
            try {
                context.unregisterReceiver(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the callback here means a later register needs a fresh setCallback before
            // events are reported again.
            this.callback = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("WifiStateBroadcastReciever", "onReceive Action:" + intent.getAction());
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A missing extra yields -1. That value and the transitional states (enabling,
            // disabling, unknown) match no case, so only a fully enabled or disabled radio reaches
            // the callback.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    if (callback != null) {
                        callback.onWifiStateChanged(false);
                    }
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    if (callback != null) {
                        callback.onWifiStateChanged(true);
                    }
                    break;
            }

        }
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Parcelable parcelExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelExtra;
                // Only State.CONNECTED counts as connected; CONNECTING, DISCONNECTING and the
                // other states are all reported as false.
                boolean isConnected = networkInfo.getState() == NetworkInfo.State.CONNECTED;
                // Network-state events for types other than Wi-Fi are ignored.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (callback != null) {
                        callback.onWifiConnectionChanged(isConnected);
                    }
                }
            }
        }
        if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
            Logger.log("WifiStateBroadcastReciever", "RSSI_CHANGED_ACTION");
        }


    }

    public interface WifiStateCallback {
        void onWifiStateChanged(boolean isEnabled);

        void onWifiConnectionChanged(boolean isConnected);
    }
}
