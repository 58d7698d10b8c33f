package com.nordaren.core.sysInterface;

/**
 * Captures a picture of the playing stream.
 */
public interface INordaRenCaptureCtrl extends IXmPlayerCtrl {

    boolean xmCapture(String path, String filename, boolean hd, OnXmListener<String> listener, boolean quiet);
}
