package com.nordaren.core.view.decoderView;

/**
 * Told the rotation angle, in degrees, of the lens of the picture shown.
 */
public interface OnGlLensRotateChangeListener {

    void OnLensRotate(float angle);
}
