package com.pelrelio.activity.play;

/**
 * Told when the record button of {@link XmPlayCtrlFragment} is pressed: the host starts or stops recording.
 */
public interface RecordListener {
    void onRecord();
}
