package com.nordaren.core.sysInterface;

/**
 * Receives the volume of the talk microphone.
 */
public interface OnXmTalkVolumListener {

    void onVolumeChange(int db);
}
