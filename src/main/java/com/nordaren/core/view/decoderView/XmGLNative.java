package com.nordaren.core.view.decoderView;

/**
 * The native GL renderer of a GL view: it owns the textures (stream, YUV, 2D image, pano, border
 * and time board) and draws them in the current draw mode (0 stream texture, 1 2D image,
 * 2 YUV frames of the software decoder). All GL calls must run on the GL thread. Events found
 * while drawing come back through the on* methods, which the native side calls.
 */
public class XmGLNative {

    private volatile OnGlModelEnableListener modelEnableListener;
    private volatile OnGlRegionChangeListener regionChangeListener;
    private volatile OnImagePlayListener imagePlayListener;
    private volatile OnGlLensRotateChangeListener lensRotateListener;

    /**
     * @param glVersion OpenGL ES version the device reports, e.g. 3.2
     * @param forceGl3  draw with the GLES 3 path
     */
    public XmGLNative(float glVersion, boolean forceGl3) {
        nativeInit(glVersion, forceGl3);
    }

    private native void nativeInit(float glVersion, boolean forceGl3);

    public native void nativeDestroy();

    public native void onSurfaceCreate(float glVersion);

    public native void onSurfaceChange(int width, int height);

    public native void onSurfaceDestory();

    public native void onBeforeDrawFrame();

    /**
     * Draws one frame. A negative result is an error code.
     */
    public native int onDrawFrame(float glVersion);

    /**
     * Texture id for the external (OES) texture the stream SurfaceTextures feed.
     */
    public native int getStreamTextureId(boolean rebuild);

    public native int getBorderTextureId();

    public native int getPanoTextureId();

    public native int getTimeTextureId();

    public native int get2DTextureId();

    public native int getDrawMode();

    public native void setDrawMode(int mode);

    public native void rebuildYUVTextureId();

    public native void setTimeboardDrawable(boolean drawable);

    /**
     * Display mode of the picture (fisheye and pano views), 0 to 4.
     */
    public native void switchMode(int mode);

    public native void showBand(boolean show);

    public native void setPTZPanoEnable(boolean enable);

    /**
     * Vertical offset of the time board, as a fraction of the view height.
     */
    public native void setTimeOffsetY(float offsetY);

    public native void setDeviceType(int devType);

    void setOnGlModelEnableListener(OnGlModelEnableListener listener) {
        this.modelEnableListener = listener;
    }

    void setOnGlRegionChangeListener(OnGlRegionChangeListener listener) {
        this.regionChangeListener = listener;
    }

    void setOnImagePlayListener(OnImagePlayListener listener) {
        this.imagePlayListener = listener;
    }

    void setOnGlLensRotateChangeListener(OnGlLensRotateChangeListener listener) {
        this.lensRotateListener = listener;
    }

    /**
     * Called by the native side when the picture shown does or does not support the display
     * modes.
     */
    void onModelEnable(boolean enable) {
        OnGlModelEnableListener l = modelEnableListener;
        if (l != null) {
            l.onGlModelEnable(enable);
        }
    }

    void onOriginRegion() {
        OnGlRegionChangeListener l = regionChangeListener;
        if (l != null) {
            l.onGlOriginRegion();
        }
    }

    void onRegionChange(int mode, int x, int y, int[] region, int[] viewRegion, float[] scale, float[] offset) {
        OnGlRegionChangeListener l = regionChangeListener;
        if (l != null) {
            l.onGlRegionChange(mode, x, y, region, viewRegion, scale, offset);
        }
    }

    void onRegionSize(int width, int height) {
        OnGlRegionChangeListener l = regionChangeListener;
        if (l != null) {
            l.onGlRegionSize(width, height);
        }
    }

    void onImagePlayed(boolean played) {
        OnImagePlayListener l = imagePlayListener;
        if (l != null) {
            l.onImagePlayed(played);
        }
    }

    void onLensRotate(float angle) {
        OnGlLensRotateChangeListener l = lensRotateListener;
        if (l != null) {
            l.OnLensRotate(angle);
        }
    }
}
