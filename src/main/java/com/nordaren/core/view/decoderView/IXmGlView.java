package com.nordaren.core.view.decoderView;

/**
 * The view the play controllers render a live stream, a recording or a still image into.
 */
public interface IXmGlView {

    RenderHolder getRenderHoler();

    /**
     * Removes the still image shown.
     */
    void clearImg();

    void onPause();

    void onResume();

    void onDestory();

    void switchMode(int mode);

    void showBand(boolean show);

    void setPTZPanoEnable(boolean enable);

    /**
     * Vertical offset of the time board as a decimal string, e.g. "0.15" of the view height.
     */
    void setTimeOffinchY(String offsetY);

    void setDeviceType(int devType);

    void setOnGlRegionChangeListener(OnGlRegionChangeListener listener);

    void setOnGLModelEnableListener(OnGlModelEnableListener listener);

    void setOnPtzPlayListener(OnImagePlayListener listener);

    void setOnGlLensRotateChangeListener(OnGlLensRotateChangeListener listener);
}
