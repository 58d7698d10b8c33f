package com.nordaren.core.model;

/**
 * Tracking state of a PTZ camera; filled and read by native code. No Java caller reads its members.
 */
public class XmTrackState {
}
