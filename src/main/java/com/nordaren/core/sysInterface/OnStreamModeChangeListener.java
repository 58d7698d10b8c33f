package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmStreamMode;

/**
 * Told when the live stream switches mode.
 */
public interface OnStreamModeChangeListener {

    void onStreamModeChange(XmStreamMode streamMode);
}
