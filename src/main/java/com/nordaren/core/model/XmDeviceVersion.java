package com.nordaren.core.model;

/**
 * Firmware version of a camera; filled by native code. No Java caller reads its members.
 */
public class XmDeviceVersion {
}
