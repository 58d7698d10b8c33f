package com.pelrelio.activity.device;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.sysInterface.OnXmListener;

class DeviceSettingActivity$PswInfoCallback
  implements OnXmListener<String>
{
  final DeviceSettingActivity activity;
  final int type;

  DeviceSettingActivity$PswInfoCallback(DeviceSettingActivity paramDeviceSettingActivity, int paramInt) {
      this.activity = paramDeviceSettingActivity;
      this.type = paramInt;
  }
  
  @Override
  public void onErr(XmErrInfo xmErrInfo)
  {
    activity.closeLoading();
    activity.fetchInstallState();
    // Without an info manager, a failure leaves the rows unchanged.
    if (activity.infoManager != null) {
      // A recovered WiFi info cache state triggers a fresh version fetch for the same type.
      // Otherwise the rows are hidden by type.
      if (activity.infoManager.xmRecoverMemState(XmInfoCacheState.WifiInfo)) {
        activity.fetchVersionAndNotify(type);
      } else {
          activity.handler.post(new DeviceSettingActivity$PswInfoCallback$ShowPswStateRunnable(this));
      }
    }
    
  }
  
  @Override
  public void onSuc(String paramString)
  {
      // On success the string becomes cameraVersion before the update is posted.
      activity.cameraVersion = paramString;

      activity.fetchInstallState();
    activity.closeLoading();
    activity.handler.post(new DeviceSettingActivity$PswInfoCallback$ShowPswInfoRunnable(this, paramString));
  }
}
