package com.pelrelio.activity.device;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * On success it stores the returned string as cameraVersion, clears the info manager's memory if
 * present, and posts the settings update.
 */
class DeviceSettingActivity$EncryptionCallback
  implements OnXmListener<String>
{
  final DeviceSettingActivity activity;
  final int type;

  DeviceSettingActivity$EncryptionCallback(DeviceSettingActivity paramDeviceSettingActivity, int paramInt) {
      this.activity = paramDeviceSettingActivity;
      this.type = paramInt;
  }
  
  @Override
  public void onErr(XmErrInfo xmErrInfo)
  {
    String str = xmErrInfo.discribe;
    activity.closeLoading();
    // On failure both rows are hidden, regardless of type.
    activity.handler.post(new DeviceSettingActivity$EncryptionCallback$HideLoadingRunnable(this));
  }
  
  @Override
  public void onSuc(String paramString)
  {
      activity.cameraVersion = paramString;
      activity.fetchInstallState();
      activity.closeLoading();
      if (activity.infoManager != null) {
          activity.infoManager.xmClearMem();
      }
      activity.handler.post(new DeviceSettingActivity$EncryptionCallback$ShowPswRunnable(this, paramString));
  }
}
