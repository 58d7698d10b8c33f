package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmFileReadEvent;

/**
 * Receives the events of reading a file: progress, end and errors.
 */
public interface OnXmFileReadListener {

    void onFileReadEvent(XmFileReadEvent event);
}
