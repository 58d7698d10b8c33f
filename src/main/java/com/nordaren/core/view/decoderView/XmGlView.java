package com.nordaren.core.view.decoderView;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * GL view that shows a live stream, a recording or a still image. Drawing is done by a
 * DecoderRenderer on the GL thread; the play controllers reach it through getRenderHoler().
 * The owning screen forwards its onPause, onResume and onDestroy.
 */
public class XmGlView extends GLSurfaceView implements IXmGlView {

    private final DecoderRenderer renderer;
    private final RenderHolder renderHolder;

    public XmGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        renderer = new DecoderRenderer(context, this);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        renderHolder = new RenderHolder(renderer);
    }

    @Override
    public RenderHolder getRenderHoler() {
        return renderHolder;
    }

    @Override
    public void clearImg() {
        renderer.requestClear2D();
    }

    /**
     * The decoders are paused before the stream textures are released on the GL thread.
     */
    @Override
    public void onPause() {
        renderHolder.dispatchPause();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.pause();
            }
        });
        super.onPause();
    }

    /**
     * The stream textures are rebuilt (waiting up to 200 ms for the GL thread) before the decoders
     * go on.
     */
    @Override
    public void onResume() {
        super.onResume();
        renderer.resume();
        renderHolder.dispatchResume();
    }

    @Override
    public void onDestory() {
        renderHolder.dispatchDestroyed();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.destroy();
            }
        });
    }

    @Override
    public void switchMode(final int mode) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.nativeRenderer.switchMode(mode);
            }
        });
    }

    @Override
    public void showBand(final boolean show) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.nativeRenderer.showBand(show);
            }
        });
    }

    @Override
    public void setPTZPanoEnable(final boolean enable) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.nativeRenderer.setPTZPanoEnable(enable);
            }
        });
    }

    /**
     * An offset that is not a number is ignored.
     */
    @Override
    public void setTimeOffinchY(String offsetY) {
        final float value;
        try {
            value = Float.parseFloat(offsetY);
        } catch (Exception e) {
            return;
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.nativeRenderer.setTimeOffsetY(value);
            }
        });
    }

    @Override
    public void setDeviceType(final int devType) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.nativeRenderer.setDeviceType(devType);
            }
        });
    }

    @Override
    public void setOnGlRegionChangeListener(OnGlRegionChangeListener listener) {
        renderer.nativeRenderer.setOnGlRegionChangeListener(listener);
    }

    @Override
    public void setOnGLModelEnableListener(OnGlModelEnableListener listener) {
        renderer.nativeRenderer.setOnGlModelEnableListener(listener);
    }

    @Override
    public void setOnPtzPlayListener(OnImagePlayListener listener) {
        renderer.nativeRenderer.setOnImagePlayListener(listener);
    }

    @Override
    public void setOnGlLensRotateChangeListener(OnGlLensRotateChangeListener listener) {
        renderer.nativeRenderer.setOnGlLensRotateChangeListener(listener);
    }
}
