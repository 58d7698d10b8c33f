package com.nordaren.core.view.decoderView;

import com.nordaren.core.view.decoderView.data.PlayStreamDecoder;

/**
 * Where the native stream callbacks go: the decoder set here receives every frame of the stream
 * being played.
 */
public interface DecoderViewProvider {

    void setStreamCallback(PlayStreamDecoder decoder);
}
