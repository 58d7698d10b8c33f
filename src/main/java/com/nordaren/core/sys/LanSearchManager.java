/*
 * Runs device discovery on the local network through native calls on mApi and passes each found
 * device to the registered listeners. Begin and end requests run as FetchTask background work and
 * answer through an OnXmSimpleListener. The shared searching flag records whether a native search
 * is active, which lets the IP-list search and the end call report success without calling native
 * code. Native results come back through lanSearchCallback, which drops some uuids and sets the
 * device type from its DevPara. It then calls each listener under the same instance lock that
 * guards adding and removing listeners.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.puwell.util.log.LogUtil;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanSearchInfo;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.config.DevParaParser;
import app.task.FetchTask;
import util.DeviceHelper;
import helpers.IpUtil;
import logging.Logger;

public class LanSearchManager extends SysBase implements IXmExtraBinderManager {
    private List<IXmOnLanSearchDevListener> listeners = new ArrayList<IXmOnLanSearchDevListener>();
    private IXmOnLanSearchDevListener lanSearchCallback = new IXmOnLanSearchDevListener() {
        @Override
        public void onSearchedLanDev(XmDevice device) {
            String uuid = device.getmUuid();
            // Uuids ending in ff00, compared case-insensitively, are dropped before typing or
            // notifying.
            if (uuid.toLowerCase().endsWith("ff00")) {
                return;
            }
            // The type is derived from the device's DevPara with the shared config and written
            // back onto the device before any listener sees it.
            int type = DevParaParser.parseDevType(DevParaParser.getInstance().getConfig(), device.getmDevPara());
            device.setmDevType(type);

            Logger.d("Searched", "=====onSearchedLanDev Name:" + device.getmName() +
                    " DevPara:" + device.getmDevPara() + " IpcGateWay:" + device.getmIpcGateWay() +
                    " IpcSubMask:" + device.getmIpcSubMask() + " IpcTcpPort:" + device.getmIpcTcpPort());

            // Locking on the outer instance matches the add and remove methods, so the list is not
            // changed by them during this loop.
            synchronized (LanSearchManager.this) {
                for (IXmOnLanSearchDevListener id : listeners) {
                    id.onSearchedLanDev(device);
                }
            }
        }
    };

    /**
     * Set only after a native begin returns 0 and cleared only after a native end succeeds.
     */
    private boolean searching = false;

    /**
     * Reads the int low byte first: 0x0101A8C0 gives 192.168.1.1. Because >> binds tighter than &,
     * each shift happens before the mask, and the mask also drops the sign bits of >> 24.
     */
    public String intToIp(int ip) {
        return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "." + (0xFF & ip >> 16) + "." + (0xFF & ip >> 24);
    }

    @Override
    public boolean xmAddLanSearchListener(IXmOnLanSearchDevListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        return true;
    }


    private FetchTask.ChainedFuture searchTask = null;

    @Override
    public boolean xmBeginSearchDevInLan(final Context context, final OnXmSimpleListener listener) {
        Objects.toString(searchTask);
        // A begin that is still running makes a second call report 500001 and return false; the
        // running begin keeps its own listener.
        if (searchTask != null && !searchTask.isDone()) {
            listener.onErr(new XmErrInfo(0, 500001, "already running"));
            return false;
        }
        searchTask = FetchTask.submitDirect(() -> {
            DeviceHelper helper = new DeviceHelper(context);
            String gateway = helper.getGateway();
            String subMask = helper.getSubMask();

            int n = helper.getIpAddress();
            int mask = helper.getNetMask();
            int broadcastIp = ~mask | (n & mask);

            int searchType = 2;
            boolean isSupport = false;
            if (DeviceHelper.isForeachSupported(n)) {
                searchType = 3;
                subMask = "255.255.255.0";
                isSupport = true;
            }
            String broadcastAddr = IpUtil.intToIp(broadcastIp);

            mLogger.log("@xmBeginSearchDevInLan ==== gateway:" + gateway + " submask:" + subMask + " " + broadcastAddr + " isSupportForeach:" + isSupport);
            String ssid = helper.getSsid();

            int ret;
            // On a network whose SSID starts with IPC365_AP-, the search targets the DHCP gateway
            // instead of the broadcast address. It tries mode 8 over TCP first, then mode 4 with
            // that single address if TCP returns non-zero.
            if (! TextUtils.isEmpty(ssid) && ssid.startsWith("IPC365_AP-")) {
                LogUtil.i("xmBeginSearchDevInLan ssidcur:" + ssid);

                // WIFI管理
                WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // DHCP信息
                DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
                String gatewayIp = intToIp(dhcpInfo.gateway);
                LogUtil.i("xmBeginSearchDevInLan intToIpReverse(dhcpInfo.gateway):" + gatewayIp);

                XmLanSearchInfo searchInfo = new XmLanSearchInfo();
                searchInfo.setMode(8);
                searchInfo.setToAddr(gatewayIp);
                searchInfo.setLanSearchCb(lanSearchCallback);
                ret = mApi.native_xmBeginSearchDevInApTCP(searchInfo);
                mLogger.log("@xmBeginSearchDevInLan ap tcp:" + ret);
                if (ret != 0) {
                    String gatewayIp2[] = new String[]{gatewayIp};
                    searchInfo.setMode(4);
                    searchInfo.setToAddr_ex(gatewayIp2);
                    searchInfo.setToAddr_exSize(1);
                    ret = mApi.native_xmBeginSearchDevInLan(searchInfo);
                    mLogger.log("@xmBeginSearchDevInLan BeginSearch:" + ret);
                }
            } else {
                LogUtil.i("xmBeginSearchDevInLan ssidcur:null ");
                XmLanSearchInfo lanSearchInfo = new XmLanSearchInfo();
                lanSearchInfo.setMode(searchType);
                lanSearchInfo.setLanSearchCb(lanSearchCallback);
                lanSearchInfo.setBroadcastAddr(broadcastAddr);
                lanSearchInfo.setToAddr(gateway);
                lanSearchInfo.setToAddrMac(subMask);
                ret = mApi.native_xmBeginSearchDevInLan(lanSearchInfo);
            }

            // Both paths end here: 0 marks the search active and reports success, and any other
            // value reports error code 1.
            if (ret == 0) {
                searching = true;
                listener.onSuc();
            } else {
                listener.onErr(new XmErrInfo(0, 1, "begin search error!!"));
            }
            // Clearing the handle lets the next begin call start a new search.
            searchTask = null;
        });

        return true;
    }

    private FetchTask.ChainedFuture ipSearchTask = null;

    @Override
    public boolean xmBeginSearchDevInLan_withIP(final Context context, final String[] ip, final OnXmSimpleListener listener) {
        if (ipSearchTask != null && !ipSearchTask.isDone()) {
            listener.onErr(new XmErrInfo(0, 500001, "already running"));
            return false;
        }
        ipSearchTask = FetchTask.submitDirect(new Runnable() {
            @Override
            public void run() {
                // If a search is already active, it reports success without starting another, so
                // the given addresses go unused.
                if (searching) {
                    listener.onSuc();
                    return;
                }

                XmLanSearchInfo lanSearchInfo = new XmLanSearchInfo();
                // Mode 4 sends to the listed addresses, and the count passed is the array length.
                lanSearchInfo.setMode(4);
                lanSearchInfo.setToAddr_ex(ip);
                lanSearchInfo.setToAddr_exSize(ip.length);
                lanSearchInfo.setLanSearchCb(lanSearchCallback);
                int ret = mApi.native_xmBeginSearchDevInLan(lanSearchInfo);
                if (ret == 0) {
                    searching = true;
                    listener.onSuc();
                } else {
                    listener.onErr(new XmErrInfo(0, 1, "begin search error!!"));
                }
            }
        });
        return true;
    }

    private FetchTask.ChainedFuture endSearchTask = null;

    @Override
    public boolean xmEndSearchDev(final OnXmSimpleListener listener) {
        // Each call submits new work; when no search is active it only reports success.
        endSearchTask = FetchTask.submitDirect(() -> {
            boolean bRet;
            if (!searching) {
                listener.onSuc();
                return;
            }
            mLogger.log("@xmEndSearchDev ==== " + System.currentTimeMillis());
            bRet = mApi.native_xmEndSearchDevInLan();
            // On native failure searching stays true, so a later end call tries again.
            if (bRet) {
                searching = false;
                listener.onSuc();
            } else {
                listener.onErr(new XmErrInfo(0, -1, "native_xmEndSearchDevInLan error!"));
            }
        });

        return true;
    }

    @Override
    public boolean xmRemoveLanSearchListener(IXmOnLanSearchDevListener listener) {
        synchronized (this) {
            listeners.remove(listener);
            return true;
        }
    }

    @Override
    public boolean xmIsLanSearching() {
        // True from a successful native begin until a successful native end; a begin still in
        // progress reads as false.
        return searching;
    }
}
