package com.pelrelio.activity.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmStreamMode;

/**
 * Result of a stream mode picked in {@link StreamModePopup}.
 */
public interface StreamModeMenuListener {
    void onSwitched(XmStreamMode mode);

    void onErr(XmErrInfo errInfo);
}
