/*
 * Gives every subclass shared handles fetched from singletons at construction: the system
 * interface, the native API and the logger.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.IXmSystem;

import logging.Logger;

public class SysBase {
    public Logger mLogger;
    protected XmSysApi mApi;
    protected IXmSystem mSys;

    public SysBase() {
        mSys = SdkRegistry.getInstance();
        mApi = XmSysApi.getInstance();
        mLogger = SdkRegistry.getSystemInterface().getLogger();
    }
}
