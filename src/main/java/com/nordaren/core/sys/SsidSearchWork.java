/*
 * Searches for a device uuid by the ssid in an XmBindInfo; the log lines tag this path as 4G.
 * Uuids reach the BindCallback from the search listener, which also reports them to the AddDev
 * module. They also arrive from IPC status 1, which passes the device mac. There is no send phase:
 * startSendWork returns false and exitSendWork does nothing. Pause, continue and exit act on the
 * shared SearchController.
 */
package com.nordaren.core.sys;

import android.content.Context;

import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;
import app.puwell.util.log.LogUtil;

import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

import logging.Logger;

public class SsidSearchWork implements Work {

    private BindCallback callback;
    private Context context;
    private SearchController controller;
    private IXmSystem system;
    private Logger logger;
    XmBindInfo bindInfo;

    SsidSearchWork(Context context, XmBindInfo bindInfo, BindCallback callback, SearchController controller, IXmSystem system, Logger logger) {

        this.callback = callback;

        // Keeps the application context, so this work never holds a short-lived context.
        this.context = context.getApplicationContext();
        this.controller = controller;
        this.system = system;
        this.logger = logger;
        this.bindInfo = bindInfo;

    }

    @Override
    public boolean startSendWork() {

        // false tells the caller that this work has no send step.
        return false;
    }

    @Override
    public boolean startSearchWork() {

        LogUtil.i("4g " + "beginWork xmStartGetUuidBySsid ssid:" + bindInfo.ssid);

        controller.startUuidBySsid(bindInfo.ssid, new OnXmListener<String>() {
            @Override
            public void onSuc(String uuid) {

                LogUtil.i("4G", "4G beginWork xmStartGetUuidBySsid onSuc! " + uuid);
                callback.onUuidFound(uuid);

                // The uuid goes to the callback first and then to the AddDev module under
                // "searchedUUID".
                ModuleManager.runAction(ModuleType.AddDev, new StringPair("searchedUUID", uuid));
            }

            @Override
            public void onErr(XmErrInfo errInfo) {

                // Only the error code is logged, and the callback gets no error report.
                LogUtil.i("4G beginWork xmStartGetUuidBySsid fail!" + errInfo.errCode);
            }
        });

        controller.setIpcStatusCallback(new XmSysDataDef.XmIPCStatusCallback() {

            @Override
            public void onGetIPCStatus(XmSysDataDef.XmIPCStatus ipcSt) {

                // Only status 1 reports to the callback, and it passes the device mac in the uuid
                // argument. Statuses 0 and 2 are ignored.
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


        // Returns true even if startUuidBySsid returned false, because its result is not checked.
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
