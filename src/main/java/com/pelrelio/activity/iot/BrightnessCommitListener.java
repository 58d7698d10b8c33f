package com.pelrelio.activity.iot;

/**
 * Called when the user has finished moving a lamp control, so the value is sent to the lamp.
 */
public interface BrightnessCommitListener {
    void onCommit();
}
