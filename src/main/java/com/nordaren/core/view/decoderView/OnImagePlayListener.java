package com.nordaren.core.view.decoderView;

/**
 * Told when a still image has finished playing in the GL view.
 */
public interface OnImagePlayListener {

    void onImagePlayed(boolean isPlayed);
}
