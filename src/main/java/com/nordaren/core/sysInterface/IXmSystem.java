package com.nordaren.core.sysInterface;

import android.content.Context;
import android.text.format.Time;
import android.view.Surface;
import androidx.annotation.NonNull;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmApSearchWifiRecvInfo;
import com.nordaren.core.model.XmApSearchWifiReqInfo;
import com.nordaren.core.model.XmBaseStationLowPowerState;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmDevParamsFromAp;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.model.XmDeviceLowPowerState;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.core.model.XmIotControlModel;
import com.nordaren.core.model.XmIotDevice;
import com.nordaren.core.model.XmIotTimerSchedule;
import com.nordaren.core.model.XmIotTimerScheduleList;
import com.nordaren.core.model.XmIotUpgrade;
import com.nordaren.core.model.XmIotWakeupSchedule;
import com.nordaren.core.model.XmIpcIpParamRQ;
import com.nordaren.core.model.XmIpcIpParamRT;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmNetTypeInfo;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmSchedule;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.model.xmAddUserREQ;
import com.nordaren.core.model.xmCode;
import com.nordaren.core.model.xmDeleteAccount;
import com.nordaren.core.model.xmDeviceSocketState;
import com.nordaren.core.model.xmIotTimeSchedule;
import com.nordaren.core.model.xmVerifyAccountREQ;
import com.nordaren.core.model.xmVerifycodeREQ;
import exceptions.LoggedInException;
import exceptions.NotInitException;
import exceptions.WaitTimeoutException;
import logsetup.LoggerConfiger;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The SDK entry point: account, device list, managers and play controllers.
 */
public interface IXmSystem {

    xmCode getVerificationCode(xmVerifycodeREQ xmverifycodereq);

    boolean VerifyNetwork(xmVerifyAccountREQ xmverifyaccountreq);

    xmCode VerifyAccount(xmVerifyAccountREQ xmverifyaccountreq);

    boolean xmDeleteAccount(xmDeleteAccount deleteAccount);

    boolean addUser(xmAddUserREQ user);

    xmDeviceSocketState xmGetIOTSocketAllState(int cameraId);

    boolean xmSetIOTSocketOpenState(int cameraId, int type);

    boolean xmSetIOTSocketTimeSchedule(int cameraId, xmIotTimeSchedule sche);

    boolean xmDeleteIOTSocketTimerSchedule(int cameraId, int scheduleId);

    List<xmIotTimeSchedule> xmGetIOTSocketTimerSchedules(int cameraId);

    String xmGetSDKVersion();

    int xmGetSDKVersionCode();

    void xmInitWithCountryCode(Context context, OnXmSimpleListener listener);

    @Deprecated
    boolean xmMgrDisconnect();

    @Deprecated
    boolean xmMgrSignin(OnXmSimpleListener listener);

    boolean xmMgrSigninOld(OnXmSimpleListener listener);

    void checkAndSignInMgrForRefreshDevice();

    boolean xmReLocateCountry(OnXmListener<String> listener);

    boolean xmConnectToDevServer(int cameraId, OnXmSimpleListener listener);

    boolean xmLogin(String amozonLoginname, String psw, @NonNull OnXmListener<XmAccount> listener) throws NotInitException, WaitTimeoutException, LoggedInException;

    boolean xmAmazonLogin(String amozonLoginname, String psw, String amazonToken, int tokenType, @NonNull OnXmListener<XmAccount> listener) throws NotInitException, WaitTimeoutException, LoggedInException;

    boolean xmLoginDemo(OnXmListener<XmAccount> listener) throws NotInitException, WaitTimeoutException;

    boolean xmLoginThird(int type, String thirdname, String psw, @NonNull OnXmListener<XmAccount> listener) throws NotInitException, WaitTimeoutException, LoggedInException;

    boolean xmLocalLogin(OnXmListener<XmAccount> listener) throws NotInitException, WaitTimeoutException, LoggedInException;

    String XmGetQRCodeStr(XmBindInfo info);

    boolean sendApBindInfo(XmBindInfo param);

    List<XmApSearchWifiRecvInfo> sendIpcAp2SearchWifi(XmApSearchWifiReqInfo info);

    boolean sendIpcApBindInfo(XmBindInfo param);

    boolean sendIpcApBindInfoNew(XmBindInfo param);

    void setSurface(Surface surface);

    int[] xmGenAirKissData(byte[] ssid, byte[] password);

    IXmExtraBinderManager xmGetExtraBinderManager();

    IXmAccountManager xmGetAccountManager();

    IXmBinderManager xmGetBinderManager();

    @Deprecated
    boolean xmGetDeviceList(@NonNull OnXmListener<List<XmDevice>> listener);

    boolean xmGetDeviceListFromServer(String username, @NonNull OnXmListener<List<XmDevice>> listener);

    boolean xmSearchRemoteIndexFile(int cameraId, XmShmTime shmtime, String indexPath, OnXmSimpleListener listener);

    boolean xmParseTFIndexFile(XmAllNetTfIndexFile tfFile, String indexPath, OnXmListener<List<XmAlarmFile>> listener);

    boolean xmSearchTfIndexFile(int cameraId, XmShmTime shmtime, String indexPath, OnXmSimpleListener listener);

    boolean xmParseAllNetTfIndexFile(XmAllNetTfIndexFile allnetfile, OnXmListener<List<XmAlarmFile>> listener);

    boolean xmParseAllNetTfIndexFileParall(XmAllNetTfIndexFile allnetfile, OnXmListener<List<XmAlarmFile>> listener);

    boolean xmParseCountryCodeToServerCode(Context context, OnXmListener<String> listener);

    boolean xmDownloadCloudVideo(int cameraId, XmCloudCredentialInfo credentialInfo, String fileName, String saveFilePath, boolean skipExistingFile, String dns, OnXmSimpleListener listener);

    boolean xmDowncloudFile(int cameraId, XmCloudCredentialInfo credentialInfo, String fileName, String saveFilePath, String dns, OnXmSimpleListener listener);

    boolean xmDowncloudFileParall(int cameraId, XmCloudCredentialInfo credentialInfo, String fileName, String saveFilePath, String dns, OnXmSimpleListener listener);

    boolean xmUploadCloudIndexFile(int cameraId, XmCloudCredentialInfo credentialInfo, String fileName, String localPath, String dns, OnXmSimpleListener listener);

    boolean xmModifyCloudIndexFile(long starttime, long endtime, String fileName, long durantion);

    boolean xmRefreshDeviceListBrief(String username, @NonNull OnXmListener<List<XmDeviceBriefInfo>> listener);

    XmDevice xmFindDevice(int cameraId);

    void xmGetDeviceByTypeSynchronized(List<XmDeviceBriefInfo> brief, OnXmListener<XmDevice> listener);

    boolean xmGetDeviceByType(int cameraId, int ownerType, OnXmListener<XmDevice> listener);

    boolean xmGetDeviceListAfterLoginSucceed(String username, @NonNull OnXmListener<List<XmDevice>> listener);

    boolean xmGetDeviceListFromCacheOrServer(String username, @NonNull OnXmListener<List<XmDevice>> listener);

    boolean xmGetOnlineState(int cameraId, OnXmSimpleListener listener);

    boolean xmGetOnlineState(int cameraId);

    boolean xmCheckAccountPermisstion(XmPermissonAction action);

    boolean xmGetDeviceSharedUsers(int cameraId, @NonNull OnXmListener<List<XmSharedUserInfo>> listener);

    boolean xmShareDevice(int cameraId, String uuid, String toUser, @NonNull OnXmListener<Integer> listener);

    boolean xmDeleteShareDevice(int cameraId, int shareId, @NonNull OnXmSimpleListener listener);

    boolean xmDeleteDevice(int cameraId, String uuid, @NonNull OnXmSimpleListener listener);

    boolean xmDeleteBaseStationSubDevice(int cameraId, String uuid);

    boolean xmGetLocalNetType(OnXmListener<XmNetTypeInfo> listener);

    boolean xmGetRemoteDeviceListFromNet(int cameraId, Time startTime, Time endTime, @NonNull OnXmListener<List<XmRemoteFile>> listener);

    boolean xmCheckPermisson(XmPermissonAction action, int cameraId);

    XmDevice findDevice(String uuid);

    boolean xmCheckFeature(XmFeatureAction action, int cameraId);

    XmErrInfo xmGetErrInfo();

    boolean xmCheckDevIsCommonServer(int cameraId);

    @NonNull
    IXmSysEventDistributor xmGetSysEventDistributor();

    boolean XmSetPushToken(XmParamPushToken data);

    boolean xmIotResetNetMgrIp(String mgrIp);

    boolean xmSet4GMgrConnect(XmMgrBaseConnect conn, OnXmSimpleListener listener);

    boolean xmSet4GMgrDisConnect(OnXmSimpleListener listener);

    boolean xmSetLanMgrConnect(XmMgrBaseConnect conn, OnXmSimpleListener listener);

    boolean xmSetMgrDisConnect(OnXmSimpleListener listener);

    boolean xmIotMgrSignOut();

    void xmIotMgrSignIn(OnXmSimpleListener listener);

    boolean xmLogout();

    String get4GMgrIp();

    boolean isInited();

    boolean xmIotIsEnable();

    boolean xmDeleteIotDevice(String uuid);

    int xmGetIotDeviceCameraId(String uuid);

    XmIotBindState xmGetIotBindState(String uuid);

    String xmGetIotUuidBykey(String key);

    boolean xmGetIotOnLineState(int cameraId);

    boolean xmRenameIotDevice(int deviceId, String deviceName);

    XmIotDevice xmBindIotDevice(String uuid, String key);

    boolean xmIotLogin(String account, String password, String uuid, int cameraid, OnXmListener listener);

    void xmIotLogout();

    XmIotTimerScheduleList xmIotGetTimeSchedule(XmIotTimerSchedule info);

    boolean xmIotDeleteTimeSchedule(XmIotTimerSchedule info);

    boolean xmIotSetTimeSchedule(XmIotTimerSchedule info);

    XmIotControlModel xmIotGetOpenState(XmIotControlModel info);

    boolean xmIotSetOpenState(XmIotControlModel info);

    XmIotControlModel xmIotGetSocketState(XmIotControlModel info);

    boolean xmIotSetSocketState(XmIotControlModel info);

    XmIotControlModel xmIotGetAllConfig(XmIotControlModel info);

    XmAccount xmIotGetAccount();

    boolean xmIotSetWakeupSchedule(XmIotWakeupSchedule info);

    XmIotWakeupSchedule xmIotGetWakeupSchedule(XmIotWakeupSchedule info);

    XmIotControlModel xmIotGetColorRun(XmIotControlModel info);

    boolean xmIotSetColorRun(XmIotControlModel info);

    XmIotControlModel xmIotGetColorTemperatureInKelvin(XmIotControlModel info);

    boolean xmIotSetColorTemperatureInKelvin(XmIotControlModel info);

    boolean xmIotSetColorTemperatureBrightness(XmIotControlModel info);

    boolean xmIotSetDeviceColor(XmIotControlModel info);

    XmIotControlModel xmIotGetDeviceColor(XmIotControlModel info);

    String getAppCommonConf(String key);

    LoggerConfiger xmGetLoggerConfiger();

    String downloadCloudGuideImage(String cloudFileName);

    int xmSetIsFullDayIndex(String data);

    boolean xmIsFullDayIndex(String path);

    List<XmCloudInfo> parseCloudFileByIndex(String strPath, long startTime, long duration);

    boolean xmSendUDPMsgToIotDevice(String uuid, long port, long sentAddr, String uTesting);

    boolean xmSendAirkissUDPMsgToIotDevice(String ssid, String psw, long port, String uTesting);

    void registerOnIotMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener listener);

    void unregisterOnIotMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener listener);

    String XmGetIPV4WithHostName(String host);

    int XmGeTSanWangTongServerIp(int cameraId);

    XmRtspSetting XmGetDeviceOnvifState(int cameraId);

    String XmAnalysis4GUuid(String uuid);

    boolean XmCheckConnectIPCServer(int cameraId, int timeoutMils);

    XmDeviceLowPowerState XmLowPowerState(int cameraId);

    boolean XmSetLowPowerDeepSleep(int cameraId, boolean isProcessed);

    boolean isNeedPlayBySanWangTong();

    String XmGet4gCameraScretKey(String uuid);

    XmDeviceLowPowerState XmLowPowerWakeUp(int cameraId);

    void setIsNeedPlayBySanWangTong(boolean isNeedPlayBySanWangTong);

    XmIpcIpParamRT XmSetDeviceIPParam(int cameraId, XmIpcIpParamRQ xmIpcIpParamRQ);

    boolean XmSetDeviceOnvifState(int cameraId, XmRtspSetting xmRtspSetting);

    String getPurchaseDevType(String devType);

    void globalInitDynamoDBClient(String serverCode);

    boolean isXm4GMgrConnected();

    XmDevParamsFromAp XmGetIpcMacAndDevType(int cameraId);

    XmDevParamsFromAp XmGetIpcMacAndDevTypeNew(int cameraId);

    void switch4GMgr(int cameraId, OnXmSimpleListener listener);

    void registerOnMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener listener);

    void unregisterOnMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener listener);

    void registerOn4gMgrConnectChangeListener(@NonNull OnXm4gMgrConnectStateChangeListener listener);

    void unregisterOn4gMgrConnectChangeListener(@NonNull OnXm4gMgrConnectStateChangeListener listener);

    Date XmGetPingIpEndTime();

    Map<String, String> XmGetPingIpList();

    String XmGetSolftDecoderModels();

    XmBaseStationLowPowerState XmGetLowpowerReadonlyState(int cameraId);

    String XmGetSessionId();

    XmUserRightABS XmGetUserRightABS();

    int getNetTypeByIp(String ip);

    int getOSType();

    int getm4GMgrIp();

    int getm4GMgrPort();

    boolean isGl3Enabled();

    void setGl3Enabled(boolean enabled);

    boolean isXmIotMgrConnected();

    boolean isXmMgrConnected();

    void login4GMgr(List<XmDevice> devices, OnXmSimpleListener listener);

    void reMoveInfoManager(int cameraId);

    void updateMonitorDevParentId(XmDevice device);

    XmAccount xmGetCurAccount();

    IXmFilePlayCtrl xmGetFilePlayController();

    IXmInfoManager xmGetInfoManager(int cameraId);

    String xmGetMgrIp();

    IXmPTZPlayCtrl xmGetPTZPlayController();

    String xmGetPlatformUIDForCurUsername();

    IXmPlaybackCameraCtrl xmGetPlaybackController();

    IXmRealplayCameraCtrl xmGetRealplayController();

    String xmGetServerCode();

    int xmGetServercodeConfigType();

    IXmTalkManager xmGetTalkManager(int cameraId);

    String xmGetUserLoginCountry();

    XmSchedule xmSchedule(XmSchedule schedule);

    boolean xmStartIOTUpgrade(XmIotUpgrade upgrade);
}
