package com.nordaren.core.view.decoderView;

/**
 * Region events of the GL view, reported by the native renderer.
 */
public interface OnGlRegionChangeListener {

    /**
     * The view went back to showing the whole picture.
     */
    void onGlOriginRegion();

    void onGlRegionChange(int mode, int x, int y, int[] region, int[] viewRegion, float[] scale, float[] offset);

    /**
     * Size of the picture shown, in source pixels.
     */
    void onGlRegionSize(int width, int height);
}
