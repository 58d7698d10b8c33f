package com.nordaren.core.model;

/**
 * Static address reply of a camera; filled by native code. No Java caller reads its members.
 */
public class XmIpcIpParamRT {
}
