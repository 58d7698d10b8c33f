package com.pelrelio.activity.device;

/**
 * Carries the returned string so the settings update for the callback's type runs on the handler.
 */
class DeviceSettingActivity$EncryptionCallback$ShowPswRunnable
  implements Runnable
{
  final DeviceSettingActivity$EncryptionCallback callback;
  final String version;

  DeviceSettingActivity$EncryptionCallback$ShowPswRunnable(DeviceSettingActivity$EncryptionCallback paramEncryptionCallback, String paramString) {
      this.callback = paramEncryptionCallback;
      this.version = paramString;
  }
  
  @Override
  public void run()
  {
      this.callback.activity.updateSettingsByType(this.version,this.callback.type);
  }
}
