package com.nordaren.core.sysInterface;

import android.text.format.Time;
import androidx.annotation.NonNull;

import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmApPwdInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceNetworkConfig;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmIpcGuardInfo;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmSetIpcGurad;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.model.XmVersionFeatureIndependent;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;

import java.util.HashMap;
import java.util.List;

/**
 * Settings and state of one camera, read and written through the device connection.
 */
public interface IXmInfoManager {

    String xmGetCloudOrderFromSp();

    boolean xmRecoverMemState(XmInfoCacheState xmInfoCacheState);

    boolean xmRecoverMemStates();

    void xmResetCacheState(XmInfoCacheState xmInfoCacheState);

    void xmResetCacheStates();

    void xmMemSates();

    int getCameraId();

    XmRtspSetting XmGetDeviceOnvifState();

    boolean XmSetDeviceOnvifState(XmRtspSetting xmRtspSetting);

    boolean XmSetDeviceOnvifPassword(String password);

    boolean XmSetLensRotate(int value);

    boolean XmSetCamZoom(int value);

    boolean XmCallIpc(int index);

    Xm4GDeviceParam XmGet4gDeviceParams(int timeOut);

    Xm4GDeviceParam XmGet4gDeviceParamsLocal(int timeOut);

    boolean xmUpdateCloudInfoFromServer(OnXmListener<XmCloudeOrderInfo> listener);

    boolean updateCloudInfoBackGround(XmDevice xmDevice);

    boolean xmUpdateCloudInfoFromServerByOfflineDev(OnXmListener<XmCloudeOrderInfo> listener);

    boolean xmUpdateCloudInfoFromServerByOfflineDevSync(OnXmListener<XmCloudeOrderInfo> listener);

    boolean xmGetCameraVersionParall(@NonNull OnXmListener<String> listener);

    String xmGetCameraVersion();

    String xmGetCameraVersionParall();

    boolean xmGetCameraVersion(@NonNull OnXmListener<String> listener);

    boolean xmGetCloudOrderFromServer(String acc, OnXmListener<XmCloudeOrderInfo> xmErrListener);

    XmCloudeOrderInfo xmGetCloudOrderFromServer();

    void xmGetCloudOrderInfo(OnXmListener<XmCloudeOrderInfo> aCallback);

    XmCloudeOrderInfo xmGetCloudOrderInfo();

    boolean xmCheckIsValidFeatureVersion(XmVersionFeature feature, OnXmListener<Boolean> listener);

    boolean xmCheckVersionFeatureIndependent(XmVersionFeatureIndependent feature, String version);

    boolean xmIsFirstTimeBuyCloud();

    void stopCheckIsBuyCloudToday();

    @Deprecated
    boolean xmCheckIsBuyCloudToday(int tryTimes);

    boolean xmMakeSeverPublishOrderToIPC(OnXmListener<XmCloudeOrderInfo> listener);

    String xmGetLocalCameraVersion();

    boolean xmSetAlarmSwitchState(XmAlarmInfo info, @NonNull OnXmSimpleListener listener);

    boolean xmSetSwitchAlarmState(XmAlarmInfo info, @NonNull OnXmSimpleListener listener);

    boolean xmSetCombineAlarmState(XmAlarmInfo info, @NonNull OnXmSimpleListener listener);

    boolean xmGetBreathLightState(OnXmListener<Boolean> aTipCallBack);

    boolean xmGetLmParam(@NonNull OnXmListener<XmLedBright> aTipCallBack);

    boolean xmGetBrightness(@NonNull OnXmListener<XmLedBright> aTipCallBack);

    boolean xmGetTrackState(OnXmListener<XmTrackState> listener);

    boolean xmSetTrackState(OnXmSimpleListener listener, XmTrackState state);

    boolean xmGetPTZTrackSwitchState(@NonNull OnXmListener<Boolean> aTipCallBack);

    boolean xmGetRecordTime(@NonNull OnXmListener<XmRecordTime> aTipCallBack);

    boolean xmGetSwitchAlarmState(@NonNull OnXmListener<XmAlarmInfo> aTipCallBack);

    boolean xmGetMotionParams(@NonNull OnXmListener<XmMotionParam> aTipCallBack);

    boolean xmGetAlarmSwitchState(@NonNull OnXmListener<XmAlarmInfo> aTipCallBack);

    boolean xmGetFwParams(@NonNull OnXmListener<XmFwParams> listener);

    boolean xmGetEncryptionInfo(@NonNull OnXmListener<XmEncryption> aTipCallBack);

    boolean xmGetLanguage(@NonNull OnXmListener<XmLanguage> aTipCallBack);

    boolean xmGetInstallState(@NonNull OnXmListener<XmInstallState> aTipCallBack);

    boolean xmFormatTfCard(@NonNull OnXmSimpleListener listener);

    boolean xmGetTFCard(@NonNull OnXmListener<List<XmTFCard>> aTipCallBack);

    boolean xmGetTimezoneType(@NonNull OnXmListener<XmTimezone> aTipCallBack);

    void xmRegisterCacheStateChangeListener(XmInfoCacheState sate, OnCacheStateChangedListener listener);

    void xmUnregisterCacheStateChangeListener(XmInfoCacheState sate, OnCacheStateChangedListener listener);

    boolean xmIsTFCardExist();

    XmTimezone xmGetTimeZoneTypeAsync();

    boolean xmSetTimezoneType(@NonNull OnXmSimpleListener aTipCallBack, @NonNull XmTimezone aXmTimezone);

    boolean xmGetVolumeState(@NonNull OnXmVolumeSwitchListener aTipCallBack);

    boolean xmSetVolumeSwitchAndValues(@NonNull OnXmSimpleListener listener, HashMap<XmVolume.VolumeValueType, Integer> volumeValueTypeBundle, HashMap<XmVolume.TipVolumeType, Boolean> tipVolumeStateMap);

    boolean xmSetPTZTrackSSwitchState(boolean aNewState, @NonNull OnXmSimpleListener aTipCallBack);

    boolean xmSetApPsw(String psw, @NonNull OnXmSimpleListener listener);

    boolean xmSetBreathLightState(OnXmSimpleListener listener, boolean aNewState);

    boolean xmSetMotionParams(@NonNull OnXmSimpleListener listener, @NonNull XmMotionParam param);

    boolean xmSetBrightnessMode(int mode, @NonNull OnXmSimpleListener listener);

    boolean xmSetBrightness(int aValue, @NonNull OnXmSimpleListener listener);

    boolean xmSetLmParam(XmLedBright brightness, @NonNull OnXmSimpleListener listener);

    boolean xmSetRecordTime(XmRecordTime time, @NonNull OnXmSimpleListener listener);

    boolean xmSetLanguageType(@NonNull OnXmSimpleListener listener, @NonNull XmLanguage language);

    boolean xmSetInstallState(@NonNull OnXmSimpleListener listener, @NonNull XmInstallState installState);

    boolean xmDownloadAlarmPic(@NonNull String path, @NonNull String fileName, @NonNull XmAlarm alarm, @NonNull OnXmAlarmDownloadListener listener);

    boolean xmSyncLanIPCTime(String aTime, OnXmSimpleListener aTipCallBack);

    boolean xmIpcReboot(@NonNull OnXmSimpleListener listener);

    boolean xmIpcCalibrate(@NonNull OnXmSimpleListener listener);

    boolean xmModifyDeviceName(@NonNull String aDeviceName, @NonNull OnXmSimpleListener listener);

    boolean xmGetWifi(@NonNull OnXmListener<XmWifi> aTipCallBack);

    boolean xmGetRecordStorageLocation(@NonNull OnXmListener<XmRecordStorageLocation> listener);

    boolean xmGetRecordStorageLocationMode(@NonNull OnXmListener<Integer> listener);

    boolean xmGetRecordStorageLocationParall(@NonNull OnXmListener<XmRecordStorageLocation> listener);

    boolean xmSetRecordStorageLocation(XmRecordStorageLocation aXmRecordStorageLocation, OnXmSimpleListener listener);

    boolean xmStartUpgrade(String path, @NonNull OnXmSimpleListener listener);

    boolean xmStopUpgrade(@NonNull OnXmSimpleListener listener);

    boolean xmSetEncryptionInfo(XmEncryption aEncryption, String aOldPsw, String aTipPsw, @NonNull OnXmSimpleListener listener);

    boolean xmGetPtzGuard(@NonNull OnXmListener<XmIpcGuardInfo> listener);

    boolean xmSetPtzGuard(XmSetIpcGurad aXmSetIpcGurad, @NonNull OnXmSimpleListener listener);

    boolean xmSetCloudState(OnXmSimpleListener callback, boolean aState);

    boolean xmGetCloudCredentialInfo(OnXmListener<XmCloudCredentialInfo> listener, Time toTime);

    boolean xmGetCloudCredentialInfo(OnXmListener<XmCloudCredentialInfo> listener, Time toTime, boolean isForce);

    boolean xmGetCloudCredentialInfoParall(OnXmListener<XmCloudCredentialInfo> listener, Time toTime);

    boolean xmGetCloudCredentialInfoParall(OnXmListener<XmCloudCredentialInfo> listener, Time toTime, boolean isForce);

    boolean xmIsValidVersionFeature(XmVersionFeature feature, String version);

    void xmClearMem();

    boolean xmSetIPCledCommomparas(XmLampControl xmLampControl, @NonNull OnXmSimpleListener listener);

    boolean xmGetIPCledCommomparas(@NonNull OnXmListener<XmLampControl> listener);

    boolean xmGetDeviceNetConfig(OnXmListener<XmDeviceNetworkConfig> listener);

    boolean xmSetDeviceNetConfig(XmDeviceNetworkConfig networkConfig, OnXmNetConfigListener listener);

    boolean xmGetDeviceApInfo(OnXmListener<XmApPwdInfo> listener);
}
