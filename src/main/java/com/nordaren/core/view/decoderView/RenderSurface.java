/*
 * Wraps a Surface with a released flag and an optional callback. release only runs the callback
 * and sets neither the flag nor anything on the Surface, so the renderer calls setReleased(true)
 * right after it.
 */
package com.nordaren.core.view.decoderView;

import android.view.Surface;

public class RenderSurface {
    private Surface surface;
    private boolean released;
    private ReleaseCallback releaseCallback;

    public RenderSurface(Surface s) {
        surface = s;
        released = false;
    }

    public Surface getSurface() {
        return surface;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        if (releaseCallback != null) {
            releaseCallback.onRelease();
        }
    }

    public void setReleased(boolean r) {
        released = r;
    }

    public interface ReleaseCallback {

        void onRelease();

    }

    public void setReleaseCallback(ReleaseCallback releaseCallback) {
        this.releaseCallback = releaseCallback;
    }
}
