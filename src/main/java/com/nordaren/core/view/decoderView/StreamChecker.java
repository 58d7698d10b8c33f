package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.XmSysDataDef;

/**
 * Tells whether a frame has to be shown through the software decoder while the hardware decoder
 * is not yet rendering, for example after a resolution change.
 */
public interface StreamChecker {

    boolean checkResolution(XmSysDataDef.XmPlayStreamInfo info);
}
