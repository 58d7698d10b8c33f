package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of an asynchronous SDK call without a value. Both methods do nothing unless overridden.
 */
public interface OnXmSimpleListener {

    default void onSuc() {
    }

    default void onErr(XmErrInfo errInfo) {
    }
}
