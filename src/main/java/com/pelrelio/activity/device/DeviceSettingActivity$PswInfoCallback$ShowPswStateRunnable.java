package com.pelrelio.activity.device;

import n9.Logger;

class DeviceSettingActivity$PswInfoCallback$ShowPswStateRunnable
  implements Runnable
{
  final DeviceSettingActivity$PswInfoCallback callback;

  DeviceSettingActivity$PswInfoCallback$ShowPswStateRunnable(DeviceSettingActivity$PswInfoCallback paramPswInfoCallback) {
      this.callback = paramPswInfoCallback;
  }
  
  @Override
  public void run()
  {
    // Type 0 hides both rows, type 1 only the PTZ track and type 2 only the stream password. Other
    // types change nothing.
    if(this.callback.type==0){
        this.callback.activity.setPtzTrackVisible(false);
        Logger.debug("AAAAA","showSetPsw===6");
        this.callback.activity.setStreamPswVisible(false);
    }else if(this.callback.type==1){
        this.callback.activity.setPtzTrackVisible(false);
    }else if(this.callback.type==2){
        Logger.debug("AAAAA","showSetPsw===7");
    this.callback.activity.setStreamPswVisible(false);
    }
  }
}
