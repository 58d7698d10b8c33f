package com.nordaren.core.model;

/**
 * Static address request of a camera; read by native code. No Java caller reads its members.
 */
public class XmIpcIpParamRQ {
}
