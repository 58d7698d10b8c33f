package com.nordaren.core.model;

/**
 * RTSP (onvif) switch of a camera; exchanged with native code.
 */
public class XmRtspSetting {
    public int state;
}
