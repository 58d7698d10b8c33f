package com.nordaren.core.model;

/**
 * Step size of a PTZ move.
 */
public enum XmPtzMode {
    SmallPtz,
    MidPtz,
    LargePtz
}
