package com.nordaren.core.model;

/**
 * App version of a camera; filled by native code. No Java caller reads its members.
 */
public class XmAppVersion {
}
