package com.nordaren.core.model;

/**
 * App builds the SDK serves, by the type id the app declares in its manifest
 * (AppConfig.appTypeId).
 */
public enum XmAppType {
    BoYun(1),
    PELRELIO(153),
    PELRELIO_COMPAT(154);

    public final int value;

    XmAppType(int value) {
        this.value = value;
    }
}
