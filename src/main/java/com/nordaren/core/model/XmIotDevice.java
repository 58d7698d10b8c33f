package com.nordaren.core.model;

/**
 * An iot device bound by native code. No Java caller reads its members.
 */
public class XmIotDevice {
}
