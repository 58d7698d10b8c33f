package com.nordaren.core.model;

/**
 * AP password info of a camera; filled by native code. No Java caller reads its members.
 */
public class XmApPwdInfo {
}
