/*
 * Stand-in for the native methods of com.nordaren.core.view.decoderView.XmGLNative, the GL
 * renderer of the SDK's native library (pwnativenetsdk). It keeps the renderer's state (surface,
 * textures, draw mode and display options) as the native side does; no GL is drawn.
 */
package com.nordaren.stub;

import com.nordaren.core.view.decoderView.XmGLNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = XmGLNative.class, isInAndroidSdk = false)
public class ShadowXmGLNative {

    /** Texture ids are handed out from one counter, as GL names are. */
    private static int nextTextureId = 1;

    private boolean initialised;
    private boolean surfaceCreated;
    private int width;
    private int height;
    private int drawMode;
    private int displayMode;
    private int streamTexture;
    private int borderTexture;
    private int panoTexture;
    private int timeTexture;
    private int texture2d;
    private int yuvTexture;
    private boolean timeboardDrawable;
    private boolean band;
    private boolean ptzPano;
    private float timeOffsetY;
    private int deviceType;
    private long frames;

    private static synchronized int newTextureId() {
        return nextTextureId++;
    }

    @Implementation
    protected void nativeInit(float glVersion, boolean forceGl3) {
        initialised = true;
    }

    @Implementation
    protected void nativeDestroy() {
        initialised = false;
        surfaceCreated = false;
        streamTexture = borderTexture = panoTexture = timeTexture = texture2d = yuvTexture = 0;
    }

    @Implementation
    protected void onSurfaceCreate(float glVersion) {
        surfaceCreated = initialised;
    }

    @Implementation
    protected void onSurfaceChange(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected void onSurfaceDestory() {
        surfaceCreated = false;
        streamTexture = borderTexture = panoTexture = timeTexture = texture2d = yuvTexture = 0;
    }

    @Implementation
    protected void onBeforeDrawFrame() {
    }

    /** 0 when a frame was drawn; -1 without a surface or with an empty one. */
    @Implementation
    protected int onDrawFrame(float glVersion) {
        if (!surfaceCreated || width <= 0 || height <= 0) {
            return -1;
        }
        frames++;
        return 0;
    }

    @Implementation
    protected int getStreamTextureId(boolean rebuild) {
        if (!surfaceCreated) {
            return 0;
        }
        if (streamTexture == 0 || rebuild) {
            streamTexture = newTextureId();
        }
        return streamTexture;
    }

    @Implementation
    protected int getBorderTextureId() {
        if (surfaceCreated && borderTexture == 0) {
            borderTexture = newTextureId();
        }
        return borderTexture;
    }

    @Implementation
    protected int getPanoTextureId() {
        if (surfaceCreated && panoTexture == 0) {
            panoTexture = newTextureId();
        }
        return panoTexture;
    }

    @Implementation
    protected int getTimeTextureId() {
        if (surfaceCreated && timeTexture == 0) {
            timeTexture = newTextureId();
        }
        return timeTexture;
    }

    @Implementation
    protected int get2DTextureId() {
        if (surfaceCreated && texture2d == 0) {
            texture2d = newTextureId();
        }
        return texture2d;
    }

    @Implementation
    protected int getDrawMode() {
        return drawMode;
    }

    @Implementation
    protected void setDrawMode(int mode) {
        drawMode = mode;
    }

    @Implementation
    protected void rebuildYUVTextureId() {
        yuvTexture = surfaceCreated ? newTextureId() : 0;
    }

    @Implementation
    protected void setTimeboardDrawable(boolean drawable) {
        timeboardDrawable = drawable;
    }

    @Implementation
    protected void switchMode(int mode) {
        if (mode >= 0 && mode <= 4) {
            displayMode = mode;
        }
    }

    @Implementation
    protected void showBand(boolean show) {
        band = show;
    }

    @Implementation
    protected void setPTZPanoEnable(boolean enable) {
        ptzPano = enable;
    }

    @Implementation
    protected void setTimeOffsetY(float offsetY) {
        timeOffsetY = offsetY;
    }

    @Implementation
    protected void setDeviceType(int devType) {
        deviceType = devType;
    }
}
