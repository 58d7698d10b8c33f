package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of checking a verification code.
 */
public interface OnCheckVerifyCodeListener {

    void onSuc();

    void onCodeNotExist();

    void onCodeNotCorrect();

    void onErr(XmErrInfo errInfo);
}
