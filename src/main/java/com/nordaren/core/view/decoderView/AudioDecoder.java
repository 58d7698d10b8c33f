package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.view.decoderView.data.Decoder;

/**
 * Decodes and plays the audio frames of a stream (G711 and PCM).
 */
public interface AudioDecoder extends Decoder {

    boolean decodeFrame(XmSysDataDef.XmPlayStreamInfo info);

    /**
     * True when the decoder can take the next audio frame.
     */
    boolean isReady();

    boolean isAudioSwitched();

    void setAudioSwitch(boolean isAudioOn);
}
