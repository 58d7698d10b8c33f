package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of downloading an alarm picture from a camera.
 */
public interface OnXmAlarmDownloadListener {

    void onSuccess();

    void onPicNotExist();

    void onTfCardNotExist();

    void onErr(XmErrInfo errInfo);
}
