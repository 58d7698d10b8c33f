package com.nordaren.core.sysInterface;

/**
 * A camera player: live or playback.
 */
public interface INordaRenCtrl extends INordaRenRecordCtrl {

    boolean isPlaying();

    boolean xmStop(int playid);

    boolean xmAddSecurityListener(OnSecurityListener listener);

    boolean xmRemoveSecurityListener(OnSecurityListener listener);
}
