package com.nordaren.core.sysInterface;

/**
 * Stream listeners and audio switch of a player.
 */
public interface IXmPlayerCtrl extends IXmSecurityPlayCtrl {

    void setOnGetStreamListener(OnGetStreamListener listener);

    void setOnGetDetailStreamListener(OnGetDetailStreamListener listener);

    boolean openPlayAudio();

    boolean closePlayAudio();

    boolean isPlayAudioOpen();
}
