package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of starting a live stream.
 */
public interface OnXmStartResultListener {

    void onStartSuc(boolean bPlayVoice, int bindIp, int streamID);

    void onStartErr(XmErrInfo errInfo);
}
