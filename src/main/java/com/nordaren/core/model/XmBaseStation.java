package com.nordaren.core.model;

/**
 * Base station and its sub devices; filled by native code. No Java caller reads its members.
 */
public class XmBaseStation {
}
