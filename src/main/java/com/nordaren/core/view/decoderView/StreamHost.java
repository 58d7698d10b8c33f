package com.nordaren.core.view.decoderView;

/**
 * Owner of a hardware stream decoder. It is told when the hardware decoder cannot handle a
 * resolution, so later frames of that size can go to the software decoder.
 */
public interface StreamHost {

    void onDecodeFailure(int width, int height);
}
