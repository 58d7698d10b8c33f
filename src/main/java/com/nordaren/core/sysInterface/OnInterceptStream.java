package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmAudioStream;
import com.nordaren.core.model.XmJpgStream;
import com.nordaren.core.model.XmVedioStream;

/**
 * Receives the raw frames of an intercepted stream instead of the display.
 */
public interface OnInterceptStream {

    void onInterceptAudioStream(XmAudioStream stream);

    void onInterceptVedioStream(XmVedioStream stream);

    void onInterceptJpgStream(XmJpgStream stream);

    /**
     * Audio frames are handed over only while this returns true.
     */
    boolean isAudioReady();
}
