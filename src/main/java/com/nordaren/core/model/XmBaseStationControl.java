package com.nordaren.core.model;

/**
 * Control state of a base station; exchanged with native code. No Java caller reads its members.
 */
public class XmBaseStationControl {
}
