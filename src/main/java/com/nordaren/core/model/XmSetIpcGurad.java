package com.nordaren.core.model;

/**
 * Guard position setting of a PTZ camera; read by native code. No Java caller reads its members.
 */
public class XmSetIpcGurad {
}
