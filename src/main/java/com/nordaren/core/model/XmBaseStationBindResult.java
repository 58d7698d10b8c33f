package com.nordaren.core.model;

/**
 * Bind result of a base station sub device; filled by native code. No Java caller reads its members.
 */
public class XmBaseStationBindResult {
}
