package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;

/**
 * Outcome of binding a found device.
 */
public interface OnXmBindListener {

    void addedSuccess(XmDevice device);

    void addedBySelf(String uuid, String deviceName);

    void addedByOther(String uuid, String deviceName);

    void addErr(String uuid, XmErrInfo errInfo);

    void onDevConnectMgrErr(String reason);
}
