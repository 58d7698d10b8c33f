package com.nordaren.core.view.decoderView;

/**
 * Told whether the picture shown supports the view's display modes (switchMode).
 */
public interface OnGlModelEnableListener {

    void onGlModelEnable(boolean isEnable);
}
