/*
 * Carries out Wi-Fi provisioning by broadcast as one Work. start builds an XmBroadcastInfo from
 * the given SSID and password, the phone's network data and the current account, reports it to
 * ModuleManager, and starts the SearchController channels for the link type. SmartLink uses
 * startBroadcast, VoiceLink uses startTimedBroadcast, and MixLink uses both. When searchEnabled is
 * false it also starts a UUID search, and each UUID found is passed to owner.onUuidFound.
 * pauseWork, continueWork and the exit methods switch the same channels by link type. isFinished
 * always returns false.
 */
package com.nordaren.core.sys;

import android.content.Context;

import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;
import app.puwell.util.log.LogUtil;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAppType;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

import config.AppConfig;
import logging.Logger;
import util.DeviceHelper;

public class BroadcastWork implements Work {
    private SearchController linkController;
    private Context context;
    private BindCallback owner;
    private XmLinkType linkType;
    private String password;
    private String ssid;
    private boolean searchEnabled = false;
    private IXmSystem xmSystem;
    private Logger logger;

    BroadcastWork(String ssid, String password, XmLinkType bindType, BindCallback owner, Context context, SearchController linkController, IXmSystem xmSystem, Logger logger) {
        this.ssid = ssid;
        this.password = password;
        this.owner = owner;
        // The application context is kept so the work does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.linkController = linkController;
        this.xmSystem = xmSystem;
        this.logger = logger;
        this.linkType = bindType;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public boolean start() {
        DeviceHelper dh = new DeviceHelper(context);
        String data = dh.getSsid();
        // A null password from DeviceHelper becomes an empty string.
        String extra = dh.getPassword() == null ? "" : dh.getPassword();
        final XmAccount account = xmSystem.xmGetCurAccount();
        long mgrip = 0;
        long userid = 0;

        // With no account, or a demo account, mgrip and userid stay 0 in the broadcast info.
        if (account != null && !account.isDemo()) {
            mgrip = account.getmMgrIp();
            userid = account.getmUserId();
        }

        String region = xmSystem.xmGetServerCode();
        String country = xmSystem.xmGetUserLoginCountry();

        // The language code comes from the device locale and is trimmed before use.
        String defaultLang = context.getResources().getConfiguration().locale.getLanguage();

        defaultLang = defaultLang.trim();

        LogUtil.i("beginWork : defaultLang.trim : " + defaultLang);
        final XmSysDataDef.XmBroadcastInfo info = new XmSysDataDef.XmBroadcastInfo(
                ssid,
                dh.getOriginSsid(),
                password,
                data,
                "s",
                extra,
                mgrip,
                region,
                defaultLang,
                userid,
                dh.getMacAddress());

        //BoYun 类型使用不同的长度偏移
        if (AppConfig.appTypeId == XmAppType.BoYun.value) {
            info.lengthOffset = 100;
        }

        // The password is written as a mask, and every other broadcast field is logged as is.
        logger.debug("xmStartCycleBroadCat-info- mSsid:{} ssid:{}  psw:{} " +
                        "mgrIp:{} data:{}" +
                        "keytype:{} language:{} phoneIp:{}" +
                        "serverAddr:{} userid:{} mac:{} ",
                this.ssid, info.ssid, "******",
                info.mgrIp, info.data, info.keytype,
                info.language, info.phoneIp, info.serverAddr,
                info.userid, new String(info.macAddr));

        // Reports the provisioning parameters to the AddDev module as key/value pairs; username is
        // sent empty and location is the login country.
        ModuleManager.runAction(ModuleType.AddDev
                , new StringPair("ssid", info.ssid)
                , new StringPair("psw", info.psw)
                , new StringPair("wifimac", new String(info.macAddr))
                , new StringPair("mgrIp", info.mgrIp + "")
                , new StringPair("serveraddr", info.serverAddr)
                , new StringPair("username", "")
                , new StringPair("userid", info.userid + "")
                , new StringPair("location", country));
        // MixLink starts both channels, SmartLink only this one, and VoiceLink only the timed
        // broadcast below.
        if (linkType == XmLinkType.MixLink || linkType == XmLinkType.SmartLink) {
            linkController.startBroadcast(info);
        }
        if (linkType == XmLinkType.MixLink || linkType == XmLinkType.VoiceLink) {
            linkController.startTimedBroadcast(info);
        }
        // Set to true only by WorkDispatcher.beginJustConfigWifi, which therefore configures Wi-Fi
        // without searching for the device.
        if (!searchEnabled) {
            logger.log("---xmStartGetUuidBySsid run begin---");
            linkController.startBroadcastForUuid(info, new OnXmListener<String>() {

                @Override
                public void onSuc(String s) {
                    logger.info("@xmStartGetUuidBySsid----searched uuid:{} -----", s);
                    // Hands the UUID to the owner, which in WorkDispatcher starts the bind-state
                    // query.
                    owner.onUuidFound(s);
                    ModuleManager.runAction(ModuleType.AddDev
                            , new StringPair("searchedUUID", s));
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    // Search errors are only logged and do not stop the work.
                    logger.log("@xmStartGetUuidBySsid----searched onErr:" + xmErrInfo.errCode);
                }
            });
            linkController.setIpcStatusCallback(new XmSysDataDef.XmIPCStatusCallback() {
                @Override
                public void onGetIPCStatus(XmSysDataDef.XmIPCStatus xmipcStatus) {
                    // Status 1 carries the device MAC, which is forwarded as the UUID; 0 and 2 are
                    // only logged, and other values are ignored.
                    switch (xmipcStatus.status) {
                        case 0:
                            logger.log("--IPCStatus-ConnectWifiSuc");
                            break;
                        case 1:
                            logger.info("--IPCStatus-ConnectMgrSuc mac:{}", xmipcStatus.mac);
                            owner.onUuidFound(xmipcStatus.mac);
                            break;
                        case 2:
                            logger.log("--IPCStatus-ConnectMgrFai");
                            break;
                    }
                }
            });
        }
        return true;
    }

    @Override
    public boolean continueWork() {
        // Resumes the same channels that pauseWork paused, and then clears the controller's
        // overall paused flag.
        if (linkType == XmLinkType.MixLink || linkType == XmLinkType.VoiceLink) {
            linkController.setBroadcastPaused(false);
        }
        if (linkType == XmLinkType.MixLink || linkType == XmLinkType.SmartLink) {
            linkController.setLanPaused(false);
        }
        linkController.setPaused(false);
        return true;
    }

    public void setSearchEnabled(boolean enabled) {
        this.searchEnabled = enabled;
    }

    @Override
    public boolean exitSearchWork() {
        // The search is stopped before its socket is closed.
        linkController.stopSearch();
        linkController.closeSearchSocket();
        return true;
    }

    @Override
    public boolean exitSendWork() {
        if (linkType == XmLinkType.MixLink || linkType == XmLinkType.VoiceLink) {
            // For modes with the timed broadcast, only an empty stop callback is registered here,
            // while SmartLink sending is stopped directly.
            linkController.setStopCallback(new SearchController.StopCallback() {
                @Override
                public void onStop() {
                }
            });
        }
        if (linkType == XmLinkType.MixLink || linkType == XmLinkType.SmartLink) {
            linkController.stopSending();
        }
        return true;
    }

    @Override
    public boolean pauseWork() {
        // Pauses per channel by link type and then sets the controller-wide paused flag;
        // continueWork undoes this.
        if (linkType == XmLinkType.MixLink || linkType == XmLinkType.SmartLink) {
            linkController.setLanPaused(true);
        }
        if (linkType == XmLinkType.MixLink || linkType == XmLinkType.VoiceLink) {
            linkController.setBroadcastPaused(true);
        }
        linkController.setPaused(true);
        return true;
    }
}
