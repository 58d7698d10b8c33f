package com.nordaren.core.model;

/**
 * Actions checked against the account's rights on a device (or on the account alone).
 */
public enum XmPermissonAction {
    Account_AddDev,
    Account_ModifyPsw,
    Ctrl_Playback,
    Ctrl_SearchRemoteFile,
    Ctrl_Share,
    Ctrl_DeleteDevice,
    Ctrl_Upgrade,
    Ctrl_ptzguard,
    Ctrl_Talk,
    Ctrl_Reboot,
    Ctrl_calibrate,
    Ctrl_360Union,
    Ctrl_Schedulers,
    CloudFile_Buy,
    Device_setActions,
    Set_AlarmConfig,
    Set_Brightness,
    Set_LanguageType,
    Set_VolumeSwitch,
    Set_TimezoneType,
    Set_ModifyDeviceName,
    Set_Encryption
}
