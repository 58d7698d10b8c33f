/*
 * Wraps the bind work of WorkDispatcher so that each device found in a pairing session is handled
 * once while its uuid is in the list, and every outcome goes to one bind listener. Each begin*
 * entry point first checks for a logged-in account. If there is none, it reports error 5000010 and
 * stops; otherwise it clears the session's uuid list and delegates to the superclass. The
 * onUnbound, onBoundByOther and onBoundBySelf hooks all check and fill performedUuids. Repeated
 * reports of a device are ignored until a new begin* call or exitSearchWork clears the list.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.util.Base64;

import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.model.XmQRCodeBindInfo;
import com.nordaren.core.sysInterface.IDeviceBindFilter;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmDetailListener;

import java.util.ArrayList;

import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;

public class DeviceBinder extends WorkDispatcher {
    /**
     * Optional sink for bind results and errors; every use is null-checked, so with no listener
     * the outcomes are dropped.
     */
    private OnXmBindListener bindListener = null;
    /**
     * Optional veto consulted in onUnbound after the uuid is recorded; a true result skips the
     * detail search for that device.
     */
    private IDeviceBindFilter bindFilter = null;
    /**
     * Uuids already handled in the current session; the helper methods lock on the list itself
     * before reading or changing it.
     */
    ArrayList<String> performedUuids = new ArrayList<String>();

    DeviceBinder(SearchController sys) {
        super(sys);
    }

    private void addToPerformed(String uuid) {
        synchronized (performedUuids) {
            performedUuids.add(uuid);
        }
    }

    /**
     * Linear scan comparing upper-cased strings, so "abc1" and "ABC1" count as the same device.
     */
    private boolean isInPerformed(String uuid) {
        synchronized (performedUuids) {
            for (String suuid : performedUuids) {
                if (suuid.toUpperCase().equals(uuid.toUpperCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reports error 5000010 without a device uuid, since no device is involved yet.
     */
    private void reportNotLoggedIn() {
        if (bindListener != null) {
            bindListener.addErr("", new XmErrInfo(147, 5000010, "you must login first!!"));
        }
    }

    private void removeFromPerformed(String uuid) {
        synchronized (performedUuids) {
            performedUuids.remove(uuid);
        }
    }

    @Override
    public boolean beforeIpcApWork(Context context, XmBindInfo bindInfo, int type) {
        // Every begin* method opens with this guard: without an account nothing starts and the
        // uuid list keeps its old contents.
        if (mSys.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return false;
        }
        // Clearing before delegating starts a fresh session, so devices seen in earlier runs are
        // reported again.
        performedUuids.clear();
        return super.beforeIpcApWork(context, bindInfo, type);
    }

    @Override
    public boolean begin4gCameraWork(Context context, XmBindInfo bindInfo) {
        if (mSys.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return false;
        }
        performedUuids.clear();
        return super.begin4gCameraWork(context, bindInfo);
    }

    @Override
    public void beginApWork(Context context, String ssid, String psd) {
        if (mSys.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return;
        }
        performedUuids.clear();
        super.beginApWork(context, ssid, psd);
    }

    @Override
    public boolean beginBaseStationSubWork(Context context, String uuid, int stationType) {
        if (mSys.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return false;
        }
        performedUuids.clear();
        return super.beginBaseStationSubWork(context, uuid, stationType);
    }

    @Override
    public void beginBoYunWork(Context context, String uuid, String pwd) {
        if (mSys.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return;
        }
        performedUuids.clear();
        super.beginBoYunWork(context, uuid, pwd);
    }

    @Override
    public boolean beginIpcApWork(Context context, XmBindInfo bindInfo, int type) {
        if (mSys.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return false;
        }
        performedUuids.clear();
        return super.beginIpcApWork(context, bindInfo, type);
    }

    @Override
    public void beginLanWork(Context context, String wifiName, String wifiPassword, boolean bchacewifpsd,
                             int type) {
        if (mSys.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return;
        }
        performedUuids.clear();
        super.beginLanWork(context, wifiName, wifiPassword, bchacewifpsd, type);
    }

    @Override
    public void beginWork(Context context, String wifiName, String wifiPassword, XmLinkType xmLinkType) {
        if (mSys.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return;
        }
        performedUuids.clear();
        super.beginWork(context, wifiName, wifiPassword, xmLinkType);
    }

    @Override
    public String createQRCodeStr(String wifiName, String wifiPassword, XmQRCodeBindInfo qRCode) {
        // Text becomes bytes in the platform default charset, and a null name or password throws
        // NullPointerException here; trim drops the trailing newline that Base64.DEFAULT appends.
        byte[] w = wifiName.getBytes();
        byte[] p = wifiPassword.getBytes();
        byte[] d = qRCode.transSlef2Bytes();
        String ewName = Base64.encodeToString(w, Base64.DEFAULT).trim();
        String ePwd = Base64.encodeToString(p, Base64.DEFAULT).trim();
        String eInfo = Base64.encodeToString(d, Base64.DEFAULT).trim();

        // Produces V=1&S=<ssid in Base64>&P=<password in Base64>&PW=<bind info in Base64>.
        return "V=" + 1 + "&S=" + ewName + "&P=" + ePwd + "&PW=" + eInfo;
    }

    @Override
    public void exitAllWork() {
        super.exitAllWork();
    }

    @Override
    public void exitSearchWork() {
        super.exitSearchWork();
        // Clearing after the superclass stops the search means a later search treats every device
        // as new.
        synchronized (performedUuids) {
            performedUuids.clear();
        }
    }

    @Override
    public void onBindError(String deviceUuid, XmErrInfo err) {
        if (bindListener != null) {
            bindListener.addErr(deviceUuid, err);
        }
    }

    @Override
    public void setDeviceFilter(IDeviceBindFilter bindFilter) {
        this.bindFilter = bindFilter;
    }

    @Override
    public void setOnBindListener(OnXmBindListener onListener) {
        this.bindListener = onListener;
    }

    /**
     * The uuid is recorded before the filter runs, so a filtered device is also skipped on later
     * reports until the list is cleared. Every branch returns true, and the actual result arrives
     * later through the detail-search callbacks.
     */
    @Override
    protected synchronized boolean onUnbound(String deviceUUID, String deviceName) {
        if (isInPerformed(deviceUUID)) {
            mLogger.info("@performBindByNoBodyDev　isInPerformedList　uuid:{}", deviceUUID);
            return true;
        }
        mLogger.d("@performBindByNoBodyDev　uuid:{} name:{}", deviceUUID, deviceName);
        addToPerformed(deviceUUID);

        if (bindFilter != null) {
            if (bindFilter.filter(deviceUUID)) {
                return true;
            }
        }
        // Both callbacks first notify the AddDev module with binderr or bindsuc and the uuid, then
        // tell the bind listener.
        controller.startDeviceDetailSearch(deviceUUID, deviceName, new OnXmDetailListener<XmDevice, String>() {
            @Override
            public void onErr(String deviceUuid, XmErrInfo errInfo) {
                ModuleManager.runAction(ModuleType.AddDev, new StringPair("binderr", deviceUuid));
                if (bindListener != null) {
                    bindListener.addErr(deviceUuid, errInfo);
                }
                // Any error other than 500010 frees the uuid, so a later report of the same device
                // triggers a new attempt; after 500010 the device stays ignored for the session.
                if (errInfo.errCode != 500010) {
                    removeFromPerformed(deviceUuid);
                }
                mLogger.d("@xmBindDevice mAddListener:{} errcode:{}", bindListener, errInfo);
            }

            @Override
            public void onSuc(XmDevice xmDevice) {
                ModuleManager.runAction(ModuleType.AddDev, new StringPair("bindsuc", xmDevice.getmUuid()));
                if (bindListener != null) {
                    bindListener.addedSuccess(xmDevice);
                }
                mLogger.info("@addedSuccess mAddListener:{}", bindListener);
            }
        });
        return true;
    }

    @Override
    protected synchronized boolean onBoundByOther(String deviceUUID, String deviceName) {
        if (isInPerformed(deviceUUID)) {
            mLogger.info("@performBindByOtherDev　isInPerformedList　uuid:{}", deviceUUID);
            return true;
        }
        if (bindListener != null) {
            bindListener.addedByOther(deviceUUID, null);
        }
        addToPerformed(deviceUUID);
        return true;
    }

    @Override
    protected synchronized boolean onBoundBySelf(String deviceUUID, String deviceName) {
        if (isInPerformed(deviceUUID)) {
            mLogger.info("@performBindBySelfDev　isInPerformedList　uuid:{}", deviceUUID);
            return true;
        }
        if (bindListener != null) {
            bindListener.addedBySelf(deviceUUID, null);
        }
        addToPerformed(deviceUUID);
        return true;
    }
}
