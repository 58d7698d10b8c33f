package com.nordaren.core.model;

/**
 * Features a camera announces in its device parameters, whatever its firmware version.
 */
public enum XmVersionFeatureIndependent {
    VFI_SUPPORT_ALARM_INDEX
}
