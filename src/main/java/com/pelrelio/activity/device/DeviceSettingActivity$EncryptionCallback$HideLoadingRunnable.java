package com.pelrelio.activity.device;

/**
 * Posted after a failed query. It hides both the PTZ track and stream password rows, whatever the
 * type.
 */
class DeviceSettingActivity$EncryptionCallback$HideLoadingRunnable
  implements Runnable
{
  final DeviceSettingActivity$EncryptionCallback callback;

  DeviceSettingActivity$EncryptionCallback$HideLoadingRunnable(DeviceSettingActivity$EncryptionCallback paramEncryptionCallback) {
      this.callback = paramEncryptionCallback;
  }
  
  @Override
  public void run()
  {
      this.callback.activity.setPtzTrackVisible(false);
      this.callback.activity.setStreamPswVisible(false);
  }
}
