package com.nordaren.core.sysInterface;

/**
 * Records the playing stream to a file.
 */
public interface INordaRenRecordCtrl extends INordaRenCaptureCtrl {

    boolean isRecording();

    boolean reigsterOnXmRecordEventListener(OnXmRecordEventListener listener);

    boolean unregisterOnXmRecordEventListener(OnXmRecordEventListener listener);

    boolean xmRecord(String path, String filename, boolean disablePlayback);

    void xmStopRecord(OnXmListener<String> listener);
}
