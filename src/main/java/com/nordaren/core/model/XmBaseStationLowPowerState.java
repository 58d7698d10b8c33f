package com.nordaren.core.model;

/**
 * Read-only low power parameters of a base station camera, by item number; filled by native
 * code.
 */
public class XmBaseStationLowPowerState extends XmCommonControl {
}
