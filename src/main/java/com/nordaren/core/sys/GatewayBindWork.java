/*
 * Sends Wi-Fi bind info to a camera and then searches for its uuid by user id, ssid and gateway
 * address. startSendWork picks the send call from bindMode and, in mode 2, from ap_adding_ver.
 * Outside mode 2, a successful send starts the search at once; in mode 2 the search is not started
 * here. Found uuids reach the BindCallback from the search listener and from IPC status 1. Pause,
 * continue and exit act on the shared SearchController, and exitSendWork does nothing.
 */
package com.nordaren.core.sys;

import android.content.Context;

import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;
import app.puwell.util.log.LogUtil;

import com.google.gson.Gson;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

import logging.Logger;
import helpers.IpUtil;

public class GatewayBindWork implements Work {

    private BindCallback callback;
    private Context context;
    private SearchController controller;
    private IXmSystem system;
    private Logger logger;

    XmBindInfo bindInfo;
    private int bindMode;

    GatewayBindWork(Context context, XmBindInfo bindInfo,
                    BindCallback callback, SearchController controller,
                    IXmSystem system, Logger logger, int bindMode) {

        this.callback = callback;
        // Unlike the other search works, this one stores the context as passed and not its
        // application context.
        this.context = context;
        this.controller = controller;
        this.system = system;
        this.logger = logger;
        this.bindInfo = bindInfo;
        this.bindMode = bindMode;
    }

    @Override
    public boolean startSendWork() {

        boolean ret = false;

        // In mode 2, version 0 uses sendIpcApBindInfo and version 1 uses sendIpcApBindInfoNew. Any
        // other version sends nothing, so the method returns false.
        if(bindMode == 2){

            // start pushing
            int mLogRet = bindInfo.ap_adding_ver;

            Gson gson = new Gson();
            String xm_info = gson.toJson(bindInfo);
            int vp_info = bindInfo.ap_adding_ver;

            if (vp_info == 0){
                ret = SdkRegistry.getInstance().sendIpcApBindInfo(bindInfo);
            } else if (vp_info == 1){
                ret = SdkRegistry.getInstance().sendIpcApBindInfoNew(bindInfo);
            }
        } else {
            // Other modes always use the first send call. The search begins only if that send
            // succeeded, so a failed send returns false with no search running.
            ret = SdkRegistry.getInstance().sendIpcApBindInfo(bindInfo);

            if (ret) {
                startSearchWork();
            }
        }

        LogUtil.i("beginWork sendIpcApBindInfo res:" + ret);

        return ret;
    }

    @Override
    public boolean startSearchWork() {

        // The search is keyed by userId, ssid and the gateway ip as text, in that argument order.
        LogUtil.i("beginWork xmStartGetUuidBySsid ssid:" + bindInfo.ssid);

        // The gateway ip goes through IpUtil.intToIp before the search starts.
        controller.startUuidByGateway(bindInfo.userId, bindInfo.ssid, IpUtil.intToIp(bindInfo.gateWayIp), new OnXmListener<String>() {
            @Override
            public void onSuc(String uuid) {

                callback.onUuidFound(uuid);
                // The uuid goes to the callback first and then to the AddDev module under
                // "searchedUUID".
                ModuleManager.runAction(ModuleType.AddDev, new StringPair("searchedUUID", uuid));
            }

            @Override
            public void onErr(XmErrInfo errInfo) {

                // Only the error code is logged, and the callback gets no error report.
                LogUtil.i("beginWork xmStartGetUuidBySsid fail!" + errInfo.errCode);
            }
        });

        controller.setIpcStatusCallback(new XmSysDataDef.XmIPCStatusCallback() {

            @Override
            public void onGetIPCStatus(XmSysDataDef.XmIPCStatus ipcSt) {

                // Only status 1 reports, and it passes the device mac in the uuid argument.
                // Statuses 0 and 2 are ignored.
                switch (ipcSt.status) {
                    case 2: // ConnectMgrFai
                        break;
                    case 1: // ConnectMgrSuc
                        callback.onUuidFound(ipcSt.mac);
                        break;
                    case 0: // ConnectWifiSuc
                        break;
                }
            }
        });


        // Returns true even if startUuidByGateway returned false, because its result is not
        // checked.
        return true;
    }

    @Override
    public boolean continueWork() {

        controller.setPaused(false);

        return true;
    }

    @Override
    public boolean exitSearchWork() {

        controller.stopSearch();
        // The search socket is closed after the search stops.
        controller.closeSearchSocket();

        return true;
    }

    @Override
    public boolean exitSendWork() {
        return true;
    }

    @Override
    public boolean pauseWork() {

        controller.setPaused(true);

        return true;
    }
}
