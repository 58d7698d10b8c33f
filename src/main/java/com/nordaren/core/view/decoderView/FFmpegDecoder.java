package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.view.decoderView.data.Decoder;

/**
 * Software video decoder whose YUV output is drawn by the renderer in draw mode 2.
 */
public interface FFmpegDecoder extends Decoder {

    boolean decodeFrame(XmSysDataDef.XmPlayStreamInfo info);

    /**
     * The stateCode of the decoder's DecodeState.
     */
    int getDecodeState();
}
