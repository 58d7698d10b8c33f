package com.nordaren.core.view.decoderView;

import android.graphics.Bitmap;

import com.nordaren.core.view.decoderView.data.Decoder;

/**
 * The render side of a play session: the surfaces the hardware decoder draws into, the still
 * images and the switches the decoders set per frame.
 */
public interface PlaybackRenderer {

    void clearTimeDraw();

    /**
     * The surface of texture slot surfaceIndex, or null when there is none.
     */
    RenderSurface getSurface(int surfaceIndex);

    /**
     * Called when the software decoder has produced a YUV frame.
     */
    void onYUVFrameAvailable();

    boolean playJpg(String path);

    boolean playJpg(byte[] bytes);

    boolean playJpg(Bitmap bitmap);

    boolean playMixPTZJpg(String path);

    void rebuildTextureSurface(boolean waitFor);

    void setDecodeWithFFmpeg(boolean decodeWithFFmpeg);

    void setDecoder(Decoder decoder);

    void setEncryption(boolean encrypted);

    void setRenderEnable(boolean enable);

    boolean setStreamRenderEnable(boolean enable);

    /**
     * Draws slot drawIndex from the next frame on and makes pendingIndex the active slot once it
     * delivers a frame.
     */
    boolean switchTexType(int drawIndex, int pendingIndex);
}
