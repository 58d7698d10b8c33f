/*
 * Runs LAN pairing as two controller calls over one broadcast payload: a uuid search, and a LAN
 * bind of a known device uuid and key. startSearchWork builds an XmBroadcastInfo from Wi-Fi
 * details from DeviceHelper and account details from IXmSystem. It reports them to the AddDev
 * module, then starts both calls under the tag "xmlanbind". Found uuids reach the BindCallback
 * from the search listener and from IPC status 1, and bind failures reach onBindError. Pause and
 * continue move the LAN, broadcast and search flags together, and both exit methods cancel the
 * broadcast first.
 */
package com.nordaren.core.sys;

import android.content.Context;

import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.Objects;

import logging.Logger;
import util.DeviceHelper;

public class LanBindWork implements Work {

    private BindCallback callback;
    private Context context;
    private SearchController controller;
    private IXmSystem system;
    private Logger logger;

    /**
     * When this is true and mgrIp is nonzero, mgrIp replaces the account's manager ip in the
     * broadcast.
     */
    private boolean overrideMgrIp;
    private String deviceUuid;
    private String deviceKey;
    private int mgrIp;

    public LanBindWork(String deviceUuid, String deviceKey, boolean overrideMgrIp, int mgrIp, BindCallback callback, Context context, SearchController controller, IXmSystem system, Logger logger) {

        this.deviceKey = deviceKey;
        this.deviceUuid = deviceUuid;
        this.callback = callback;
        this.context = context;
        this.controller = controller;
        this.system = system;
        this.logger = logger;

        this.overrideMgrIp = overrideMgrIp;
        this.mgrIp = mgrIp;
    }

    @Override
    public boolean startSendWork() {

        // false means there is no separate send step; all the work starts in startSearchWork.
        return false;
    }

    @Override
    public boolean startSearchWork() {

        // ----- LAN 搜索流程 -----

        DeviceHelper deviceHelper = new DeviceHelper(context);

        String ssid = deviceHelper.getSsid();
        // A null password becomes an empty string, so neither the broadcast nor the AddDev report
        // carries null.
        String psw = deviceHelper.getPassword() == null ? "" : deviceHelper.getPassword();

        XmAccount acc = system.xmGetCurAccount();

        // ip and uid stay 0 when there is no current account or the account is a demo account.
        long ip = 0;
        long uid = 0;

        if (acc != null && !acc.isDemo()) {

            ip = acc.getmMgrIp();

            // Example: if the account's manager ip is 100, overrideMgrIp is true and mgrIp is 200,
            // the broadcast uses 200. With mgrIp 0 it keeps 100, and with overrideMgrIp false it
            // always keeps the account's value.
            if (overrideMgrIp && mgrIp != 0){
                ip = mgrIp;
            }

            uid = acc.getmUserId();
        }


            String serverCode = system.xmGetServerCode();

            String country = system.xmGetUserLoginCountry();

            // The language code comes from the device locale's configuration, trimmed.
            String language = context.getResources().getConfiguration().locale.getLanguage().trim();

            XmSysDataDef.XmBroadcastInfo info = new XmSysDataDef.XmBroadcastInfo(null,
                    deviceHelper.getOriginSsid(),
                    null,
                    ssid, "s", psw, ip, serverCode, language, uid, deviceHelper.getMacAddress()
            );

        // The password is masked as "***" in the log, while every other field is written out.
        logger.debug("xmStartCycleBroadCat-info- ssid:{}  psw:{} mgrIp:{} data:{}keytype:{} language:{} phoneIp:{}serverAddr:{} userid:{} mac:{} originssid:{} ", info.ssid, "***", info.mgrIp, info.data, info.keytype, info.language, info.phoneIp, info.serverAddr, info.userid, new String(info.macAddr), deviceHelper.getOriginSsid());

        // report bind info
        ModuleManager.runAction(ModuleType.AddDev, new StringPair("ssid", info.ssid),
                new StringPair("psw", info.psw),
                new StringPair("wifimac", new String(info.macAddr)),
                new StringPair("mgrIp", info.mgrIp + ""),
                new StringPair("serveraddr", info.serverAddr),
                new StringPair("username", ""),
                new StringPair("userid", info.userid + ""),
                new StringPair("location", country)
        );

        // The search and the bind below get the same info object and the same tag.
        controller.startLanUuidSearch("xmlanbind", info, new OnXmListener<String>() {
            @Override
            public void onSuc(String uuid) {

                logger.info("@xmStartGetUuidByLanKey----searched uuid:{} -----", uuid);

                callback.onUuidFound(uuid);
                ModuleManager.runAction(ModuleType.AddDev, new StringPair("searchedUUID", uuid));
            }

            @Override
            public void onErr(XmErrInfo errInfo) {

            }
        });

        controller.setIpcStatusCallback(new XmSysDataDef.XmIPCStatusCallback() {

            public void onGetIPCStatus(XmSysDataDef.XmIPCStatus ipc) {

                switch (ipc.status) {
                    // Only status 1 reports to the callback, and it passes the device mac in the
                    // uuid argument. Statuses 0 and 2 are only logged.
                    case 1:
                        logger.info("--IPCStatus-ConnectMgrSuc mac:{}", ipc.mac);
                        callback.onUuidFound(ipc.mac);
                        break;
                    case 0:
                        logger.log("--IPCStatus-ConnectWifiSuc");
                        break;
                    case 2:
                        logger.log("--IPCStatus-ConnectMgrFai");
                        break;
                }
            }
        });


        // ----- LAN 绑定流程 -----

        controller.startLanBind("xmlanbind", deviceUuid, deviceKey, info, new OnXmListener<XmLanBindInfo>() {

            // A successful bind has no effect here: the callback hears only about failures.
            public void onSuc(XmLanBindInfo lanBindInfo) {
                Objects.toString(lanBindInfo);
            }

            public void onErr(XmErrInfo xmErrInfo) {

                xmErrInfo.toString();
                logger.info("@xmStartBindLanIpc onErr errcode:{}",xmErrInfo.errCode);
                // The failure is reported with the deviceUuid this work was built with, not with
                // any uuid found by the search.
                callback.onBindError(LanBindWork.this.deviceUuid, xmErrInfo);
            }
        });

        return true;
    }

    @Override
    public boolean continueWork() {

        // Clears the same three flags that pauseWork sets.
        controller.setBroadcastPaused(false);
        controller.setLanPaused(false);
        controller.setPaused(false);

        return true;
    }

    @Override
    public boolean exitSearchWork() {

        // The broadcast is cancelled before the search is stopped and its socket closed.
        controller.cancelBroadcast();
        controller.stopSearch();
        controller.closeSearchSocket();

        return true;
    }

    @Override
    public boolean exitSendWork() {

        // The send side also cancels the broadcast. It then sets a stop callback whose onStop does
        // nothing, before stopSending.
        controller.cancelBroadcast();

        controller.setStopCallback(new SearchController.StopCallback() {

            @Override
            public void onStop() {

            }
        });

        controller.stopSending();

        return true;
    }

    @Override
    public boolean pauseWork() {

        // Sets the LAN, broadcast and search pause flags together, so no part keeps running while
        // the others are paused.
        controller.setLanPaused(true);
        controller.setBroadcastPaused(true);
        controller.setPaused(true);

        return true;
    }
}
