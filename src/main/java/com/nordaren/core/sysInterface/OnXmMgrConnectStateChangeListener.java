package com.nordaren.core.sysInterface;

/**
 * Told when the connection to the manager server comes up or goes down.
 */
public interface OnXmMgrConnectStateChangeListener {

    void onChange(boolean connected);
}
