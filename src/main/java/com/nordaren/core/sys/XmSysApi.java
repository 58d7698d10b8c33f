/*
 * Declares the Java side of a native library: an eagerly created shared instance plus a long set
 * of native methods with no Java bodies, each bound through JNI to code outside the JVM. The
 * methods cover account login and registration, device binding and listing, per-camera get and set
 * pairs, cloud transfer, LAN and AP device search, playback controller lookup and IoT device
 * control. Most are package-private, so other classes in com.nordaren.core.sys reach them through
 * getInstance, while a few are public. No Java-side state is kept apart from the instance itself,
 * so any state between calls lives in the native library.
 */
package com.nordaren.core.sys;

import android.text.format.Time;
import android.view.Surface;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.PwSysDynamoDBConfig;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmApPwdInfo;
import com.nordaren.core.model.XmApSearchWifiRecvInfo;
import com.nordaren.core.model.XmApSearchWifiReqInfo;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmBaseStation;
import com.nordaren.core.model.XmBaseStationBindInfo;
import com.nordaren.core.model.XmBaseStationBindResult;
import com.nordaren.core.model.XmBaseStationControl;
import com.nordaren.core.model.XmBaseStationLowPowerState;
import com.nordaren.core.model.XmBaseStationReleaseChannelReq;
import com.nordaren.core.model.XmBaseStationSubDeviceBindInfo;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.NordaRenInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudResultCode;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevParamsFromAp;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.model.XmDeviceLowPowerState;
import com.nordaren.core.model.XmDeviceNetworkConfig;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.core.model.XmIotControlModel;
import com.nordaren.core.model.XmIotDevice;
import com.nordaren.core.model.XmIotTimerSchedule;
import com.nordaren.core.model.XmIotTimerScheduleList;
import com.nordaren.core.model.XmIotUpgrade;
import com.nordaren.core.model.XmIotWakeupSchedule;
import com.nordaren.core.model.XmIpcGuardInfo;
import com.nordaren.core.model.XmIpcIpParamRQ;
import com.nordaren.core.model.XmIpcIpParamRT;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmLanSearchInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmSchedule;
import com.nordaren.core.model.XmSetIpcGurad;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.model.xmAddUserREQ;
import com.nordaren.core.model.xmCode;
import com.nordaren.core.model.xmDeleteAccount;
import com.nordaren.core.model.xmDeviceSocketState;
import com.nordaren.core.model.xmIotTimeSchedule;
import com.nordaren.core.model.xmVerifyAccountREQ;
import com.nordaren.core.model.xmVerifycodeREQ;
import com.nordaren.core.play.XmFilePlayController;
import com.nordaren.core.play.XmPTZPlayController;
import com.nordaren.core.play.XmPlaybackController;
import com.nordaren.core.play.XmRealplayController;

import java.util.List;

/**
 * Has no instance fields, so each call's result depends only on its arguments and on the native
 * library; the shared object exists because non-static natives need a receiver.
 */
public class XmSysApi {

    /**
     * Set once during class initialization, which the JVM runs under a lock, so every thread
     * calling getInstance gets this same object; nothing in this class assigns the field again.
     */
    private static XmSysApi instance = new XmSysApi();

    /**
     * Needs no lazy creation or locking, because the field is already set before any static method
     * of the class can run.
     */
    public static XmSysApi getInstance() {
        return instance;
    }

    /**
     * xm init
     */
    native boolean native_xmInit(XmSysDataDef.XmInitInfo xmInitInfo);

    /**
     * Returns an object reference, which the native side may set to null; the setter below returns
     * a primitive boolean, which cannot be null.
     */
    native XmTimezone native_xmGetZonetype(int devId);

    native boolean native_xmSetZonetype(int devId, int timezone, long dst);

    /**
     * Returns void, so the caller gets no sign of whether the callback was taken; this class keeps
     * no field holding cb.
     */
    native void native_xmSetStreamCb(XmSysDataDef.XmPlayStreamCallback cb);

    /**
     * check whether account is exist
     */
    native Boolean native_xmCheckAccountExist(String loginName);

    /**
     * Every argument is positional, and loginName, verifyCode and password are all Strings, so
     * passing them in the wrong order still compiles.
     */
    native boolean native_xmRegisterAccount(String loginName, String verifyCode, String password, int regtype);

    /**
     * The boxed Integer return lets native code hand back null, and unboxing that null into an int
     * throws NullPointerException.
     */
    native Integer native_xmCheckVerifyCode(String loginName, String verifyCode);

    native boolean native_xmGetVerifyCode(String loginName, String language, int appTypeId);

    native boolean native_xmResetPswByVerifyCode(String loginName, String verifyCode, String password);

    native boolean native_xmResetPswByPsw(String loginName, String oldPsw, String newPsw);

    /**
     * Three login paths return XmAccount: two take an XmSysDataDef.XmLoginInfo, and
     * native_xmLoginDemoAccount takes only an int.
     */
    native XmAccount native_xmLogin(XmSysDataDef.XmLoginInfo loginInfo);

    native XmAccount native_xmLoginDemoAccount(int time);

    native XmAccount native_xmLoginThird(XmSysDataDef.XmLoginInfo loginInfo);

    native boolean native_xmLogout();

    native boolean native_xmMgrSignin();

    native boolean native_xmStopBindLanIpc();

    native boolean native_xmSyncLanIpcTime(String session);

    /**
     * bind device to specify account
     */
    native XmDevice native_xmBindDevice(String session, String uuid);

    native boolean native_xmSetPushToken(XmParamPushToken token);

    /**
     * get device list from net
     */
    native List<XmDevice> native_xmGetDeviceListFromNet();

    /**
     * A camera is addressed here by an int camId, while binding and deletion also take a session
     * String.
     */
    native boolean native_xmModifyDevName(int camId, String name);

    native boolean native_xmDeleteDevice(int camId, String session);

    /**
     * Returns a boxed Integer, so a missing result can come back as null; native_xmIotGetCameraId
     * below returns a primitive int and cannot do that.
     */
    native Integer native_xmGetCameraId(String uuid);

    native boolean native_xmSetLangType(int camId, int lang);

    native XmLanguage native_xmGetLangType(int camId);

    native XmWifi native_xmGetWifi(int camId);

    native boolean native_xmSetVolume(int camId, XmVolume volume);

    native XmVolume native_xmGetVolume(int camId);

    /**
     * The int type is passed through unchanged; which NordaRenInfo fields are filled for a given
     * type is decided natively.
     */
    native NordaRenInfo native_xmGetCameraInfo(int camId, int type);

    native XmDeviceVersion native_xmGetDeviceVersion(int camId);

    native XmAppVersion native_xmGetAppVersion(int camId);

    native XmAllConfigInfo native_xmGetAllConfigInfo(int camId);

    native boolean native_xmGetOnlineState(int camId);

    native boolean native_xmStartUpgrade(int camId, String file);

    native boolean native_xmStopUpgrade(int camId);

    native boolean native_xmPanoExInit(XmPanoEx[] xmPanoExs);

    /**
     * This class keeps no field for any returned controller, so each of these four getters crosses
     * JNI again, and the native side decides whether the same object comes back.
     */
    native XmRealplayController native_xmGetRealplayController();

    native XmPlaybackController native_xmGetPlaybackController();

    native XmFilePlayController native_xmGetFileplayController();

    native XmPTZPlayController native_xmGetPTZPlayController();

    /**
     * Takes an android.view.Surface and returns void, so the caller gets no success flag.
     */
    native void native_setSurface(Surface surface);

    native List<XmSharedUserInfo> native_xmGetDeviceSharedInfo(int camId);

    /**
     * Returns a boxed Integer, so a null result is possible and must be checked before unboxing.
     */
    native Integer native_xmShareDevice(int camId, String session, String uuid, String name, String power);

    native boolean native_xmDeleteShareDevice(int camId, int uid);

    /**
     * Eleven parameters, seq an int and the other ten all Strings; because they are positional,
     * swapping any two String arguments still compiles and only fails at run time.
     */
    native XmCloudResultCode native_xmCloudFileUpload(int seq, String accessId, String accessSecret, String sessionToken, String bucket, String endpoint,
                                                      String key, String fileName, String rule, String dir, String extra);

    /**
     * Takes seq as a long, while the upload and download natives take it as an int.
     */
    native boolean native_xmCloudFileModify(long seq, long picId, String extern, long min);

    /**
     * Again eleven parameters, seq followed by ten Strings, with the same risk of silently
     * misordered arguments as the upload call.
     */
    native XmCloudResultCode native_xmCloudDownload(int seq, String url, String fileName, String bucket, String key, String session, String ext, String bizID, String orderID, String extra, String filePath);

    native boolean native_xmPauseCycleBroadcast(boolean isPause);

    native XmSchedule native_XmSchedule(XmSchedule schedule);

    native XmUserRightABS native_xmGetUserRightABS();

    native List<XmDevice> native_xmGetDeviceListFromNetABS(String status);

    /**
     * The time range is passed as two android.text.format.Time objects rather than numeric times.
     */
    native List<XmRemoteFile> native_xmGetRemoteFiles(int devId, Time st, Time et, boolean enable);

    native boolean native_xmSetCloudState(int devId, boolean state);

    native boolean native_xmDownloadOneVoice(int devId, int voice);

    native XmAlarmInfo native_xmGetAlarmSwitch(int camId);

    native boolean native_xmSetAlarmSwitch(int camId, XmAlarmInfo alarmInfo);

    native boolean native_callIpc(int camId, int result);

    native String native_get4GMgrIp();

    @Deprecated
    native XmBaseStation native_xmGetBaseStationDevices(int mgrId);

    @Deprecated
    native XmBaseStationControl native_xmGetBaseStationState(int mgrId);

    native XmRecordTime native_xmGetRecrrdTime(int camId);

    native boolean native_xmSetRecrrdTime(int camId, XmRecordTime time);

    native XmMotionParam native_xmGetMotionParam(int camId);

    native boolean native_xmSetMotionParam(int camId, XmMotionParam motionParam);

    native XmLedBright native_xmGetBrightness(int camId);

    native boolean native_xmCtrlBright(int camId, int type, int value);

    native XmAlarmInfo native_xmGetSwitchAlarm(int camId);

    native boolean native_xmSetSwitchAlarm(int camId, XmAlarmInfo alarmInfo);

    native XmLampControl native_GetIPCledCommomparas(int camId);

    native boolean native_SetIPCledCommomparas(int camId, XmLampControl lamp);

    native boolean native_xmGetSupprotVoice(int camId);

    /**
     * Returns XmDeviceBriefInfo items instead of the XmDevice items of the other list calls, and
     * takes a status String like the ABS variant.
     */
    native List<XmDeviceBriefInfo> native_xmGetDeviceListFromNetBrief(String status);

    /**
     * Overloaded with the byte[] form below; JNI's short symbol name cannot tell overloads apart,
     * so the native side must export the long, signature-mangled name or register the methods
     * explicitly.
     */
    native String native_xmGetUuidBySsid(String ssid);

    /**
     * A byte[] reaches native code as raw bytes with no string conversion, so this form can carry
     * an ssid that a Java String would not hold as-is.
     */
    native String native_xmGetUuidBySsid(byte[] ssid);

    native String native_xmAnalysis4GUuid(String uuid);

    native boolean native_xmSetApPsw(int camId, String pswInfo);

    native XmApPwdInfo native_getDeviceApInfo(int camId);

    native boolean native_addUser(xmAddUserREQ add);

    native boolean native_deleteAccount(xmDeleteAccount del);

    native boolean native_xmStopCycleBroadcast();

    native xmCode native_getVerificationCode(xmVerifycodeREQ req);

    native xmCode native_VerifyAccount(xmVerifyAccountREQ req);

    native boolean native_VerifyNetwork(xmVerifyAccountREQ req);

    native boolean native_sendAirkissUDPMsgToIotDevice(String host, String mac, long data, String host2);

    /**
     * Takes ssid and pwd as byte arrays, so their bytes reach native code unconverted, and returns
     * an int array built natively.
     */
    native int[] native_genAirKissBindData(byte[] ssid, byte[] pwd);

    native boolean native_xmConnectDevInLan(long session, int data);

    native boolean native_xmSendTalkData(int data, byte[] str, long raw);

    native boolean native_xmCtrlTalk(int state, boolean hd);

    /**
     * A boxed Boolean lets native code return null, and unboxing it as a condition would throw
     * NullPointerException.
     */
    native Boolean native_xmTalkSwitchState(int camId);

    /**
     * Registration and unregistration come as a pair; the unregister call below takes no argument,
     * so it cannot name a particular callback to drop.
     */
    native boolean native_xmRegisterIPCStatusCb(XmSysDataDef.XmIPCStatusCallback statusCallback);

    native boolean native_xmUnregisterIPCStatusCb();

    native boolean native_xmIsFullDayIndex(String indexFile);

    /**
     * Returns an int, while the check above returns a boolean for the same kind of indexFile
     * argument.
     */
    native int native_xmSetIsFullDayIndex(String indexFile);

    native List<XmAlarmFile> native_xmParseTFIndexFile(XmAllNetTfIndexFile indexFile, String session);

    native List<XmAlarmFile> native_xmParseAllNetTfIndexFile(XmAllNetTfIndexFile indexFile);

    native boolean native_xmSearchRemoteIndexFile(int offDistance, XmShmTime st, String remoteFile);

    native boolean native_xmDisconnectMgr();

    /**
     * Returns an int, yet the matching end call takes no arguments, so that int is not needed to
     * stop a search.
     */
    native int native_xmBeginSearchDevInLan(XmLanSearchInfo devInfo);

    native boolean native_xmEndSearchDevInLan();

    native XmLedBright native_xmGetLmParam(int camId);

    native boolean native_xmSetLmParam(int camId, XmLedBright lamp);

    native List<XmApSearchWifiRecvInfo> native_xmSendIpcSearchWifiInfo(XmApSearchWifiReqInfo searchWifiReqInfo);

    native boolean native_xmSendApBindInfo(XmBindInfo bindInfo);

    native boolean native_xmSendIpcApBindInfo(XmBindInfo bindInfo);

    native XmDevParamsFromAp native_xmGetIpcMacAndDevType(int camId);

    native XmDevParamsFromAp native_xmGetIpcMacAndDevTypeNew(int camId);

    native xmDeviceSocketState native_GetIOTSocketAllState(int id);

    native boolean native_SetIOTSocketOpenState(int id, int state);

    /**
     * A boxed Integer again; callers must check for null before unboxing.
     */
    native Integer native_xmGetDevBindState(String session);

    native List<xmIotTimeSchedule> native_GetIOTSocketTimerSchedules(int id);

    native boolean native_SetIOTSocketTimeSchedule(int id, xmIotTimeSchedule sch);

    native boolean native_DeleteIOTSocketTimerSchedule(int id, int data);

    native boolean native_StartIOTUpgrade(XmIotUpgrade upgrade);

    native String native_getAppCommonConf(String appId);

    native XmErrInfo native_getErrData();

    native String native_getQRCodeStr(XmBindInfo bindInfo);

    native Xm4GDeviceParam native_xmGet4gDeviceParams(int camId, int type);

    /**
     * Hands an XmSysEventDistributor to native code and returns void, so there is no success flag
     * to check.
     */
    native void native_registeEventDistributor(XmSysEventDistributor distributor);

    native boolean native_Set4GMgrConnect(XmMgrBaseConnect mgrBaseConnect);

    native boolean native_Switch4GMgr(int state);

    native boolean native_SetMgrConnect(XmMgrBaseConnect mgrBaseConnect);

    native boolean native_SetMgrDisConnect();

    /**
     * Takes the same XmLanSearchInfo as the LAN search and also returns an int.
     */
    native int native_xmBeginSearchDevInApTCP(XmLanSearchInfo devInfo);

    /**
     * Public, unlike most natives here, which are package-private and callable only from
     * com.nordaren.core.sys.
     */
    public native void testFuc1(int i, int j);

    /**
     * Public like testFuc1; it takes an XmTestInfo and returns one, and whether that is the same
     * object is decided natively.
     */
    public native XmSysDataDef.XmTestInfo testFunc(String temp, XmSysDataDef.XmTestInfo devInfo, int cnt);

    native boolean native_xmReConfigMgrIp(String mgrIp);

    native int native_XmGeTSanWangTongServerIp(int camId);

    native XmEncryption native_ipc_getEncryption(int camId);

    native boolean native_setDeviceOnvifPassword(int camId, String password);

    native Integer native_xmDownloadAlarmPic(String alarmAddr, XmAlarm alarm, int alarmCount);

    native boolean native_downloadCloudGuideImage(String url, String dir, String fileName);

    native boolean native_xmSetEncryption(int camId, XmEncryption encryption, String oldpassword, String newPassword);

    native String native_xmGetSessionId();

    /**
     * Returns a PwSysDynamoDBConfig chosen by the isTest flag; the region and keys passed to the
     * next call are plain Strings.
     */
    native PwSysDynamoDBConfig nGetPwSysDynamoDBConfig(boolean isTest);

    native void nGlobalInitDynamoDBClient(String region, String accessKey, String secrectKey);

    native String native_getIPV4DNSWithHostName(String url);

    native XmLanBindInfo native_xmBindLanIpc(String name, String pwd, String ssid, XmSysDataDef.XmBroadcastInfo info);

    native boolean native_xmSendUDPMsgToIotDevice(String ip, long sequence, long sequence2, String msg);

    /**
     * Public, so code outside this package can call it, while native_getErrData, which returns an
     * XmErrInfo, stays package-private.
     */
    public native void native_cacheErrData(int camId, int errCode, String errStr);

    public native void native_testError();

    native boolean native_xmSetLensRotate(int devId, int direction);

    native boolean native_ipc_calibrate(int devId, int type);

    native boolean native_ipc_reboot(int devId);

    native boolean native_ipc_tfcardFormat(int devId);

    native XmDeviceNetworkConfig native_xmGetDeviceNetConfig(int devID);

    /**
     * Returns an XmDeviceNetworkConfig instead of a boolean, so the outcome arrives as an object
     * that the caller checks for null.
     */
    native XmDeviceNetworkConfig native_SetDeviceNetConfig(int devID, XmDeviceNetworkConfig netConf);

    /**
     * Takes a request object of type XmIpcIpParamRQ and returns a separate result type,
     * XmIpcIpParamRT.
     */
    native XmIpcIpParamRT native_SetDeviceIPParam(int devID, XmIpcIpParamRQ ipParam);

    native boolean native_xmSetRecordStorageLocation(int devID, XmRecordStorageLocation location);

    native XmRecordStorageLocation native_xmGetRecordStorageLocation(int devID);

    native boolean native_Set2IPCDevName(int devID, String name);

    native boolean native_xmStartCycleBroadcast(XmSysDataDef.XmBroadcastInfo info);

    /**
     * Returns an XmVolume like native_xmGetVolume but is a separate native entry point.
     */
    native XmVolume native_ipc_getVolumeWithExtra(int camId);

    native boolean native_xmCheckConnectIPCServer(int serverHandler, int channel);

    /**
     * A camera's TF card data comes back as a List, so one camId can yield several XmTFCard
     * entries or an empty list.
     */
    native List<XmTFCard> native_xmGetTFCardInfo(int camId);

    native XmRtspSetting native_GetDeviceOnvifState(int devId);

    native boolean native_SetDeviceOnvifState(int devId, XmRtspSetting rtspSetting);

    native boolean native_xmSetTrackState(int devId, XmTrackState state);

    native XmTrackState native_xmGetTrackState(int devId);

    native boolean native_xmSetPtzGuard(int devId, XmSetIpcGurad setIpcGurad);

    native XmIpcGuardInfo native_xmGetPtzGuardInfo(int devId);

    native XmDeviceLowPowerState native_xmLowPowerState(int devId);

    native XmDeviceLowPowerState native_xmLowPowerWakeUp(int devId);

    native XmBaseStationLowPowerState native_xmGetLowpowerReadonlyState(int devId);

    native boolean native_xmSetLowPowerDeepSleep(int devId, boolean deepSleep);

    native XmCloudCredentialInfo native_xmGetCloudCredentialInfo(int devId, int powerType);

    /**
     * Four base-station calls are deprecated together; uses outside this class draw compiler
     * warnings, but their bindings remain.
     */
    @Deprecated
    native XmBaseStationBindResult native_xmStartBindBaseStationDevice(XmBaseStationBindInfo bindInfo);

    @Deprecated
    native XmBaseStationBindResult native_xmStartBindBaseStationDeviceNew(XmBaseStationSubDeviceBindInfo bindInfo);

    @Deprecated
    native boolean native_xmSetBaseStationState(int camId, XmBaseStationControl control);

    @Deprecated
    native boolean native_xmReleaseBaseStationChannal(XmBaseStationReleaseChannelReq req);

    native String native_xmGet4gCameraScretKey(String session);

    /**
     * startTime and offpath are longs, unlike the android.text.format.Time range taken by
     * native_xmGetRemoteFiles.
     */
    native List<XmCloudInfo> native_xmParseCloudInfo(String cloudPath, long startTime, long offpath);

    native boolean native_xmSetCamZoom(int devId, int zoom);

    native boolean native_xmSendIpcApBindInfoNew(XmBindInfo bindInfo);

    native XmCloudeOrderInfo native_xmGetCloudOrderInfo(int devid);

    native XmCloudeOrderInfo native_xmMakeSeverPublishOrderToIPC(int devid);

    native XmCloudeOrderInfo native_xmRemindCloudOrderToServer(int devid);

    native boolean native_xmSetInstallState(int devId, int state);

    /**
     * The getter returns a boxed Integer while the setter above takes an int state, so read values
     * must be checked for null before unboxing.
     */
    native Integer native_xmGetInstallState(int devId);

    native boolean native_xmIotInit(String session);

    native XmIotBindState native_xmIotGetBindState(String session);

    native XmIotDevice native_xmIotBindDevice(String session, String deviceName);

    native String native_xmIotGetUuidByKey(String key);

    /**
     * camId is a String here, as in the get-info and delete calls, but an int in
     * native_xmIotModifyDeviceName and native_xmIotGetOnlineState, so the two kinds of id are not
     * interchangeable without conversion.
     */
    native int native_xmIotGetCameraId(String camId);

    native boolean native_xmIotGetCameraInfo(String camId);

    native boolean native_xmIotModifyDeviceName(int camId, String CameraName);

    /**
     * The IoT device lists mirror the non-IoT ones: a full list, an ABS variant taking a status,
     * and a brief list, which here takes a session String.
     */
    native List<XmDevice> native_xmIotGetCameraList();

    native List<XmDevice> native_xmIotGetCameraListABS(String status);

    native List<XmDeviceBriefInfo> native_xmIotGetBriefCameraList(String session);

    native boolean native_xmIotDeleteDevice(String camId);

    native boolean native_xmIotGetOnlineState(int camId);

    native XmAccount native_xmIotLogin(XmSysDataDef.XmLoginInfo loginInfo);

    /**
     * Takes an int userId, while native_xmLogout takes no arguments.
     */
    native boolean native_xmIotLogout(int userId);


    /**
     * Public, unlike the IoT natives around it.
     */
    public native XmFwParams native_xmGetFwParams(int devId);

    /**
     * Every setter in this group takes one XmIotControlModel and returns a boolean, and every
     * getter takes a model and returns a model; whether that is the argument itself is decided
     * natively.
     */
    native boolean native_xmIotSetColorRun(XmIotControlModel model);

    native XmIotControlModel native_xmIotGetColorRun(XmIotControlModel model);

    native XmIotControlModel native_xmIotGetColorTemperatureInKelvin(XmIotControlModel model);

    native boolean native_xmIotSetColorTemperatureInKelvin(XmIotControlModel model);

    native XmIotControlModel native_xmIotGetDeviceColor(XmIotControlModel model);

    native boolean native_xmIotSetDeviceColor(XmIotControlModel model);

    native boolean native_xmIotSetColorTemperatureBrightness(XmIotControlModel model);

    native XmIotControlModel native_xmIotGetOpenState(XmIotControlModel model);

    native boolean native_xmIotSetOpenState(XmIotControlModel model);

    native boolean native_xmIotSetSocketState(XmIotControlModel model);

    native XmIotControlModel native_xmIotGetSocketState(XmIotControlModel model);

    /**
     * The timer-schedule set, get and delete calls all take an XmIotTimerSchedule, but get returns
     * a separate XmIotTimerScheduleList.
     */
    native boolean native_xmIotSetTimeSchedule(XmIotTimerSchedule xmIotTimerSchedule);

    native XmIotTimerScheduleList native_xmIotGetTimeSchedule(XmIotTimerSchedule xmIotTimerSchedule);

    native boolean native_xmIotDeleteTimeSchedule(XmIotTimerSchedule xmIotTimerSchedule);

    /**
     * Both the wakeup setter and getter take an XmIotWakeupSchedule; the getter also returns one.
     */
    native boolean native_xmIotSetWakeupSchedule(XmIotWakeupSchedule xmIotTimerSchedule);

    native XmIotWakeupSchedule native_xmIotGetWakeupSchedule(XmIotWakeupSchedule xmIotTimerSchedule);

    native boolean native_xmIotMgrSignIn();

    native boolean native_xmIotMgrSignOut();

    native boolean native_xmIotResetNetMgrIp(String ip);

    /**
     * Follows the getter pattern above, taking an XmIotControlModel and returning one.
     */
    native XmIotControlModel native_xmIotGetAllConfig(XmIotControlModel xmIotControlModel);

}
