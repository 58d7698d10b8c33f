package com.nordaren.core.model;

/**
 * Iot firmware upgrade request; read by native code. No Java caller reads its members.
 */
public class XmIotUpgrade {
}
