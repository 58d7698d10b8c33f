package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmDeviceNetworkConfig;
import com.nordaren.core.model.XmErrInfo;

/**
 * Result of setting a camera's network configuration.
 */
public interface OnXmNetConfigListener {

    void onSuc(XmDeviceNetworkConfig networkConfig);

    void onErr(XmErrInfo errInfo);
}
