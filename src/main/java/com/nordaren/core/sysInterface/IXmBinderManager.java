package com.nordaren.core.sysInterface;

import android.content.Context;

import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.model.XmQRCodeBindInfo;

/**
 * Binds new devices: starts, pauses and exits the bind works and reports through OnXmBindListener.
 */
public interface IXmBinderManager {

    boolean beforeIpcApWork(Context context, XmBindInfo info, int type);

    boolean begin4gCameraWork(Context context, XmBindInfo info);

    void beginApWork(Context context, String ssid, String password);

    boolean beginBaseStationSubWork(Context context, String uuid, int waitTms);

    void beginBoYunWork(Context context, String uuid, String pwd);

    boolean beginIpcApWork(Context context, XmBindInfo info, int type);

    void beginJustConfigWifi(Context context, String ssid, String psw);

    void beginLanWork(Context context, String cameraUsername, String cameraPassword, boolean autoLocked, int mgrIp);

    void beginWork(Context context, String ssid, String pass, XmLinkType bindType);

    void beginWork(Context context, String ssid, String pass);

    void continueWork();

    void exitAllWork();

    void exitSearchWork();

    void exitSendWork();

    void pauseWork();

    String createQRCodeStr(String wifiName, String wifiPassword, XmQRCodeBindInfo qrCode);

    void setDeviceFilter(IDeviceBindFilter bindFilter);

    void setOnBindListener(OnXmBindListener listener);
}
