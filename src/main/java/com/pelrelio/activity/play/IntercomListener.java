package com.pelrelio.activity.play;

import com.nordaren.core.model.XmErrInfo;

/**
 * Push-to-talk states reported by {@link XmPlayCtrlFragment}.
 */
public interface IntercomListener {
    /** Talking is being started. */
    void onIntercomStart();

    /** The talk channel to the camera is open. */
    void onIntercomOpened();

    /** The talk channel was closed. */
    void onIntercomClosed();

    void onIntercomError(XmErrInfo errInfo);

    /** The camera is already talking with another client. */
    void onIntercomRequest();
}
