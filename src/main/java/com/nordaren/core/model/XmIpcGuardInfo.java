package com.nordaren.core.model;

/**
 * Guard position info of a PTZ camera; filled by native code. No Java caller reads its members.
 */
public class XmIpcGuardInfo {
}
