package com.nordaren.core.model;

/**
 * Timer schedule of a smart socket; exchanged with native code. No Java caller reads its members.
 */
public class xmIotTimeSchedule {
}
