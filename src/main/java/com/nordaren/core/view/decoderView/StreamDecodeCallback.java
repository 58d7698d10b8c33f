package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.view.decoderView.data.Decoder;

/**
 * A video decoder fed one stream frame at a time.
 */
public interface StreamDecodeCallback extends Decoder {

    boolean decodeFrame(XmSysDataDef.XmPlayStreamInfo info);
}
