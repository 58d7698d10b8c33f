package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of starting a talk.
 */
public interface OnXmBeginTalkListener {

    void onSuc();

    void onAlreadyTalking();

    void onIPCIsTalking();

    void onNoRecordPermission();

    void onOpenTalkErr(XmErrInfo errInfo);
}
