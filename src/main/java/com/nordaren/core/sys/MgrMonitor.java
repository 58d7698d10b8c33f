/*
 * Reconnects the manager through SdkRegistry after the native SDK reports the connection lost, and
 * disconnects it when the phone loses both Wi-Fi and mobile data. onMgrStateChanged(false) stamps
 * connectStartTime. For a logged-in non-local account it then calls connectMgr2 at once, and again
 * after 2 s with isConnectingMgr set, which starts the 1 s retry loop. The loop ends once 10 s
 * have passed since the stamp, posting event 1022, or when onMgrStateChanged(true) clears the
 * flag. The network receiver works only after registerNetworkReceiver is called.
 */
package com.nordaren.core.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import app.puwell.util.log.LogUtil;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import util.DeviceHelper;
import handler.WeakHandler;
import logging.Logger;

public class MgrMonitor {
    private boolean isConnectingMgr = false;
    private boolean receiverRegistered = false;
    /**
     * Time the connection was seen lost; 0 means no window is open, so connectMgr2 skips the
     * timeout check.
     */
    private long connectStartTime = 0;
    private int retryCount = 0;
    private int lastState = 0;
    private int pendingState = 0;

    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    private Context context;
    private DeviceHelper netInfoHelper;
    private SdkRegistry accountManager;
    private WeakHandler<MgrMonitor> mainHandler;

    public MgrMonitor(Context ctx) {
        this.context = ctx;
        netInfoHelper = new DeviceHelper(context);
        accountManager = SdkRegistry.getInstance();

        mainHandler = new WeakHandler<>(this, Looper.getMainLooper());
    }

    private void connectMgr2() {
        // Example: loss at t=0 with every attempt failing. Retries follow about 1 s after each
        // failure from t=2 s, and the first call entered at or after t=10 s posts the timeout
        // instead of signing in. Math.abs keeps the difference non-negative if the clock moves
        // back.
        if (connectStartTime != 0 && ! accountManager.isXmMgrConnected()) {
            long diff = Math.abs(System.currentTimeMillis() - connectStartTime);
            if (diff >= 10*1000) {
                LogUtil.i("[XmMgrMonitor][MgrConnect]connectMgr sendMgrConnectTimeout, cancel auto connect.");
                // Clearing the flag also stops any sign-in still in flight from scheduling another
                // retry when it fails.
                notifyMgrConnectTimeout();
                isConnectingMgr = false;
                return;
            }
        }
        LogUtil.i("[XmMgrMonitor][MgrConnect]connectMgr begin.");
        accountManager.xmMgrSigninOld(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtil.i("[XmMgrMonitor][MgrConnect]connectMgr xmMgrSigninOld onErr errCode:" + xmErrInfo.errCode);
                // Each failure retries after 1 s on the main looper, but only once the delayed
                // start has set isConnectingMgr, so the connect made at once does not run a loop
                // of its own beside it. Only the 10 s window ends the loop; a success clears
                // connectStartTime, which skips the timeout check.
                if (!isConnectingMgr) {
                    return;
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("[XmMgrMonitor][MgrConnect]connectMgr retry after 1s");
                        connectMgr2();
                    }
                }, 1000);
            }

            @Override
            public void onSuc() {
                LogUtil.i("[XmMgrMonitor][MgrConnect]connectMgr xmMgrSigninOld onSuc");
                // Only the window is cleared here; isConnectingMgr is left to onMgrStateChanged.
                connectStartTime=0;
            }
        });
    }

    private void notifyMgrConnectTimeout() {
        // Event 1022 carries the current time in milliseconds; the cast throws ClassCastException
        // if the registry returns another distributor type.
        XmSysEventDistributor distributor = (XmSysEventDistributor) SdkRegistry.getInstance().xmGetSysEventDistributor();
        XmSysEventDistributor.EventInfo eventInfo = new XmSysEventDistributor.EventInfo();
        eventInfo.eventId = 1022;
        eventInfo.eventData = System.currentTimeMillis();
        distributor.postEvent(eventInfo);
    }

    public void onMgrStateChanged(boolean state) {
        LogUtil.i("[XmMgrMonitor][MgrConnect]mgrStateChangedInNativeSdk connectState:" + state);
        if (state) {
            isConnectingMgr = false;
            connectStartTime = 0;
        } else {
            // A loss reported while the retry loop runs is ignored, so neither the window nor the
            // loop restarts.
            if (isConnectingMgr) {
                Logger.log("[XmMgrMonitor][MgrConnect]mgrStateChangedInNativeSdk isConnectingMgr: true");
                return;
            } else {
                // The window opens even for logged-out or local accounts, though no connect is
                // tried for them.
                connectStartTime = System.currentTimeMillis();
                if (accountManager.xmGetCurAccount() != null && ! accountManager.xmGetCurAccount().isLocal()) {
                    LogUtil.i("[XmMgrMonitor][MgrConnect]mgrStateChangedInNativeSdk-> begin connect mgr after 2s");
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.i("[XmMgrMonitor][MgrConnect]mgrStateChangedInNativeSdk connectMgr()");
                            isConnectingMgr = true;
                            connectMgr2();
                        }
                    }, 2*1000);
                    connectMgr2();
                }
            }
        }
    }

    /**
     * Sets receiverRegistered so that unregisterNetworkReceiver knows there is a receiver to
     * remove.
     */
    public void registerNetworkReceiver() {
        IntentFilter filter=new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Android 8.0 及以上带导出标志注册
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            context.registerReceiver(connectivityReceiver, filter,Context.RECEIVER_EXPORTED);
        }
        else {
            context.registerReceiver(connectivityReceiver, filter);
        }
        receiverRegistered = true;
    }

    public void unregisterNetworkReceiver() {
        // The flag check avoids the IllegalArgumentException Android throws for a receiver that is
        // not registered.
        if (receiverRegistered) {
            context.unregisterReceiver(connectivityReceiver);
        }
        receiverRegistered = false;
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connectivity broadcasts act here; the two Wi-Fi actions also in the filter do
            // nothing.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Logger.d("NetWorkChange","==CONNECTIVITY_ACTION=== " +
                        netInfoHelper.isWifiEnabled() + " " + netInfoHelper.isMobileEnabled());
                ConnectivityManager manager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo gprs=manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); //3G
                NetworkInfo wifi=manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Missing info, DISCONNECTED and UNKNOWN all count as down.
                boolean isWifiDisconnected = (wifi == null || wifi.getState() == NetworkInfo.State.DISCONNECTED ||
                        wifi.getState() == NetworkInfo.State.UNKNOWN);

                boolean isMobileDisconnected = (gprs == null || gprs.getState() == NetworkInfo.State.DISCONNECTED ||
                        gprs.getState() == NetworkInfo.State.UNKNOWN);
                Logger.d("NetWorkChange","===xmMgrDisconnectOld isWifiDisconnected:" + isWifiDisconnected + " isMobileDisconnected:" + isMobileDisconnected);
                // With both links down, the manager is disconnected first, then
                // xmSet4GMgrDisConnect is called with a null argument.
                if (isWifiDisconnected && isMobileDisconnected) {
                    accountManager.disconnectMgr();
                    accountManager.xmSet4GMgrDisConnect(null);
                }
            }
        }
    }
}
