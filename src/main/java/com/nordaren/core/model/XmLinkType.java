package com.nordaren.core.model;

/**
 * How a bind flow sends the wifi to a camera: light (smart) link, sound, both, or a QR code.
 */
public enum XmLinkType {
    SmartLink,
    VoiceLink,
    MixLink,
    Scan_QR_Code
}
