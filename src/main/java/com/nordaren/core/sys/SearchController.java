/*
 * Declares the search, broadcast and bind operations that the Work classes drive. These cover uuid
 * searches by gateway, key, ssid, base station or LAN broadcast, and LAN bind. They also cover
 * pausing, resuming, and stopping the search, its socket, the broadcast and the sending. Results
 * come back through OnXmListener callbacks, and IPC status updates come through the callback given
 * to setIpcStatusCallback.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmDetailListener;
import com.nordaren.core.sysInterface.OnXmListener;

public interface SearchController {

    boolean startUuidByGateway(int uid, String channelPsw, String gatewayIp, final OnXmListener<String> conStateListener);

    boolean startDeviceDetailSearch(String uuid, String realKey, OnXmDetailListener<XmDevice, String> searched);

    boolean setLanPaused(boolean isPause);

    boolean startLanBind(String atTag, String uuid, String uuid1, XmSysDataDef.XmBroadcastInfo broadcastInfo, final OnXmListener<XmLanBindInfo> binedListener);

    boolean startLanUuidSearch(String atTag, XmSysDataDef.XmBroadcastInfo broadcastInfo, final OnXmListener<String> binedListener);

    boolean startUuidByKey(String key, String keyType, final OnXmListener<String> searched);

    boolean startUuidBySsid(String ssid, final OnXmListener<String> searched);

    boolean startUuidByBaseStation(String ip, int port, final OnXmListener<String> conStateListener);

    /**
     * The exiting works call this before closeSearchSocket, except KeySearchWork, which calls only
     * this.
     */
    void stopSearch();


    void closeSearchSocket();

    boolean startTimedBroadcast(XmSysDataDef.XmBroadcastInfo xmBroadcastInfo);

    boolean startBroadcast(XmSysDataDef.XmBroadcastInfo xmBroadcastInfo);

    boolean startBroadcastForUuid(XmSysDataDef.XmBroadcastInfo info,final OnXmListener<String> searched);

    boolean cancelBroadcast();

    boolean startSearchWithCallback(String serverCode, StatusCallback callback);

    /**
     * LanBindWork toggles this together with setLanPaused and setPaused.
     */
    void setBroadcastPaused(boolean isPause);

    boolean stopSending();

    /**
     * This is the pause flag that every work's pauseWork and continueWork toggle.
     */
    void setPaused(boolean isPause);

    boolean setIpcStatusCallback(XmSysDataDef.XmIPCStatusCallback xmIPCStatusCallback);

    /**
     * LanBindWork registers one of these just before calling stopSending.
     */
    interface StopCallback {
        void onStop();
    }

    void setStopCallback(StopCallback callback);

    interface StatusCallback {
        void onSuccess();

        void onProgress();

        void onCancel();

        void onErr(XmErrInfo errInfo);
    }
}
