package com.pelrelio.activity.play;

/**
 * Told when the panorama button of {@link XmPlayCtrlFragment} is pressed.
 */
public interface Union360Listener {
    void onUnion360();
}
