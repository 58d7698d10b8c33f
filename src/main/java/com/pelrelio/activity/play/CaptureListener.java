package com.pelrelio.activity.play;

/**
 * Told when the snapshot button of {@link XmPlayCtrlFragment} is pressed (storage permission granted).
 */
public interface CaptureListener {
    void onCapture();
}
