package com.pelrelio.activity.device;

/**
 * Carries the returned string so the settings update for the callback's type runs on the handler.
 */
class DeviceSettingActivity$PswInfoCallback$ShowPswInfoRunnable
  implements Runnable
{
  final DeviceSettingActivity$PswInfoCallback callback;
  final String version;

  DeviceSettingActivity$PswInfoCallback$ShowPswInfoRunnable(DeviceSettingActivity$PswInfoCallback paramPswInfoCallback, String paramString) {
      this.callback = paramPswInfoCallback;
      this.version = paramString;
  }
  
  @Override
  public void run()
  {
      this.callback.activity.updateSettingsByType(this.version,this.callback.type);
  }
}
