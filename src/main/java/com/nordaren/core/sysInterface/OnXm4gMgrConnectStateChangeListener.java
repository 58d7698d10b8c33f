package com.nordaren.core.sysInterface;

/**
 * Told when the connection to the 4G manager server comes up or goes down.
 */
public interface OnXm4gMgrConnectStateChangeListener {

    void onChange(boolean connected);
}
