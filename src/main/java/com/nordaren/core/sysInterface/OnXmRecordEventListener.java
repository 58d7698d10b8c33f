package com.nordaren.core.sysInterface;

/**
 * Told when the stream format changes while recording, so that the recording can be stopped.
 */
public interface OnXmRecordEventListener {

    void onRecordFormatChange();
}
