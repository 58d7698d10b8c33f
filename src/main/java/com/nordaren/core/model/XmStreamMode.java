package com.nordaren.core.model;

/**
 * Live stream quality of a camera.
 */
public enum XmStreamMode {
    ModeAdapter,
    ModeFluency,
    ModeFluency_DR,
    ModeHd,
    ModeFhd,
    Mode2K,
    Mode3MP,
    ModelUltraHD_DR
}
