/*
 * Binder manager that runs one Work at a time. Each begin method tags its kind of work with a
 * workState number: 1 AP, 2 broadcast, 3 LAN, 4 BoYun key, 5 Wi-Fi-only config, 6 gateway or base
 * station, 7 4G camera. Unless the state is unchanged, it first calls exitAllWork on the previous
 * work, then replaces currentWork and starts it. Pause, continue and exit calls are forwarded to
 * the current work. Works call onUuidFound, which queries bind state through the SearchController
 * and passes the outcome to the abstract onBoundByOther, onBoundBySelf and onUnbound hooks that
 * subclasses implement.
 */
package com.nordaren.core.sys;

import android.content.Context;

import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;
import app.puwell.util.log.LogUtil;

import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.sysInterface.IXmBinderManager;

/**
 * 在这里派遣所有工作，切换到另一种工作前先exitAllWork；
 * 之后再执行下一个任务
 */

public abstract class WorkDispatcher extends SysBase implements IXmBinderManager, BindCallback {
    /**
     * One controller, shared with every Work this dispatcher creates.
     */
    SearchController controller;
    private Work currentWork;
    //目前正在进行的工作
    private int workState = 0;

    public WorkDispatcher(SearchController linkController) {
        this.controller = linkController;
    }

    @Override
    public boolean beforeIpcApWork(Context context, XmBindInfo info, int api) {
        // This pushes the bind info to the device (mode 1 then also starts the search); it returns
        // true when the info was sent.
        if (workState != 6) {
            exitAllWork();
        }
        workState = 6;
        // Shares state 6 with beginIpcApWork and beginBaseStationSubWork, so switching between
        // these three does not exit the previous work. Only startSendWork runs here, not start.
        currentWork = new GatewayBindWork(context, info, this, controller, mSys, mLogger, api);
        if (currentWork.startSendWork()) {
            return true;
        }
        return false;
    }


    @Override
    public boolean begin4gCameraWork(Context context, XmBindInfo info) {
        if (workState != 7) {
            exitAllWork();
        }
        workState = 7;
        // The 4G camera path searches by the SSID data in the bind info instead of broadcasting.
        this.currentWork = new SsidSearchWork(context, info, this, controller, mSys, mLogger);
        return currentWork.start();
    }

    @Override
    public void beginApWork(Context context, String mSsid, String mPassword) {
        if (workState != 1) {
            exitAllWork();
        }
        workState = 1;
        // AP work takes none of the given context, SSID or password.
        currentWork = new ApWork();
        currentWork.start();
    }

    @Override
    public boolean beginBaseStationSubWork(Context context, String uuid, int waitTms) {
        if (workState != 6) {
            exitAllWork();
        }
        workState = 6;
        // waitTms is handed to the base-station search unchanged.
        currentWork = new BaseStationSearchWork(context, uuid, waitTms, this, controller, mSys, mLogger);
        return currentWork.start();
    }

    @Override
    public void beginBoYunWork(Context context, String which, String number) {
        if (workState != 4) {
            exitAllWork();
        }
        workState = 4;
        // which and number are passed on unchanged to KeySearchWork.
        currentWork = new KeySearchWork(which, number, this, context, controller, mSys, mLogger);
        currentWork.start();
    }

    @Override
    public boolean beginIpcApWork(Context context, XmBindInfo info, int api) {
        if (workState != 6) {
            exitAllWork();
        }
        workState = 6;
        currentWork = new GatewayBindWork(context, info, this, controller, mSys, mLogger, api);

        return currentWork.start();
    }

    @Override
    public void beginJustConfigWifi(Context context, String ssid, String psw) {
        if (workState != 5) {
            exitAllWork();
        }
        workState = 5;
        // Always uses MixLink and enables searching, so BroadcastWork.start sends on both channels
        // and skips the UUID search.
        BroadcastWork bc = new BroadcastWork(ssid, psw, XmLinkType.MixLink, this, context, controller, mSys, mLogger);
        bc.setSearchEnabled(true);
        currentWork = bc;
        currentWork.start();
    }

    @Override
    public void beginLanWork(Context context, String cameraUsername, String cameraPassword, boolean autoLocked, int mgrIp) {
        if (workState != 3) {
            exitAllWork();
        }
        workState = 3;
        // mgrIp and the camera credentials go straight to LanBindWork.
        currentWork = new LanBindWork(cameraUsername, cameraPassword, autoLocked, mgrIp, this, context, controller, mSys, mLogger);
        currentWork.start();
    }


    @Override
    public void beginWork(Context context, String ssid, String pass, XmLinkType bindType) {
        if (workState != 2) {
            exitAllWork();
        }
        workState = 2;
        // Unlike the Wi-Fi-only path, searchEnabled stays false, so the UUID search also starts.
        currentWork = new BroadcastWork(ssid, pass, bindType, this, context, controller, mSys, mLogger);
        currentWork.start();
    }

    @Override
    public void beginWork(Context context, String ssid, String pass) {
        // Defaults to MixLink, so both SmartLink and VoiceLink sending run.
        beginWork(context, ssid, pass, XmLinkType.MixLink);
    }

    @Override
    public void continueWork() {
        if (currentWork != null) {
            currentWork.continueWork();
        }
    }

    @Override
    public void exitAllWork() {
        // Sending is stopped before searching; currentWork and workState are kept, so continueWork
        // can still reach the exited work.
        if (currentWork != null) {
            currentWork.exitSendWork();
            currentWork.exitSearchWork();
        }
    }

    @Override
    public void exitSearchWork() {
        if (currentWork != null) {
            currentWork.exitSearchWork();
        }
    }

    @Override
    public void exitSendWork() {
        if (currentWork != null) {
            currentWork.exitSendWork();
        }
    }

    @Override
    public void pauseWork() {
        if (currentWork != null) {
            currentWork.pauseWork();
        }
    }

    @Override
    public void onUuidFound(final String uuid) {
        LogUtil.i("===startBind=== uuid:" + uuid);
        // Each callback outcome is mapped to one subclass hook, and the same uuid is passed as
        // both of its arguments.
        controller.startSearchWithCallback(uuid, new SearchController.StatusCallback() {

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // Errors are only logged, and no hook is called.
                mLogger.error("@startBind　xmGetBindState errcode:{} uuid：{}-----", xmErrInfo.errCode, uuid);
            }

            @Override
            public void onProgress() {
                // Reports that another account holds the device, then tells the AddDev module.
                onBoundByOther(uuid, uuid);
                mLogger.info("@startBind　onBindByOther  uuid：{}-----", uuid);
                ModuleManager.runAction(ModuleType.AddDev
                        , new StringPair("otherbind", uuid));
            }

            @Override
            public void onSuccess() {
                mLogger.info("@startBind　onBindBySelf  uuid：{}-----", uuid);
                onBoundBySelf(uuid, uuid);
            }

            @Override
            public void onCancel() {
                mLogger.info("@onUnBind  uuid：{}-----", uuid);
                // The device is unbound and can be bound, which is also reported to the AddDev
                // module.
                onUnbound(uuid, uuid);
                ModuleManager.runAction(ModuleType.AddDev
                        , new StringPair("canbind", uuid));
            }
        });


    }

    /**
     * The hooks return a boolean that the dispatcher ignores.
     */
    protected abstract boolean onBoundByOther(String uuid, String uk);

    protected abstract boolean onBoundBySelf(String uuid, String uk);

    protected abstract boolean onUnbound(String uuid, String uk);

}
