/*
 * Combines the Decoder lifecycle with XmSysDataDef's XmPlayStreamCallback interface.
 */
package com.nordaren.core.view.decoderView.data;

import com.nordaren.core.model.XmSysDataDef;

public interface PlayStreamDecoder extends Decoder, XmSysDataDef.XmPlayStreamCallback {

}
