package com.nordaren.core.model;

/**
 * Bind request for a base station sub device (new protocol); read by native code. No Java caller reads its members.
 */
public class XmBaseStationSubDeviceBindInfo {
}
