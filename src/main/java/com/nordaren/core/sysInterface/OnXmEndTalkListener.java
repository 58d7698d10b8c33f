package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of ending a talk.
 */
public interface OnXmEndTalkListener {

    void onSuc();

    void onAlreadyClosed();

    void onTalkClosing();

    void onCloseTalkErr(XmErrInfo errInfo);
}
