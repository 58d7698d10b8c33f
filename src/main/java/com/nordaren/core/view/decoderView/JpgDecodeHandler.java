package com.nordaren.core.view.decoderView;

import android.graphics.Bitmap;

import com.nordaren.core.model.XmSysDataDef;

/**
 * Shows the JPEG frames of a stream (stream type 8).
 */
public interface JpgDecodeHandler {

    boolean acceptsFrames(boolean flag);

    boolean isReady();

    /**
     * Decodes the frame, hands the picture to the renderer and returns it (null when decoding
     * failed).
     */
    Bitmap decodeJpg(XmSysDataDef.XmPlayStreamInfo streamInfo);

    /**
     * Hands the undecoded frame to the renderer.
     */
    boolean renderJpg(XmSysDataDef.XmPlayStreamInfo streamInfo);

    /**
     * Drops the renderer.
     */
    boolean reset();

    boolean isSupported();

    boolean isEnabled();

    /**
     * A JPEG handler decodes each frame as it comes and keeps no running work to stop.
     */
    default boolean stopDecode() {
        return true;
    }

    default boolean release2() {
        return reset();
    }
}
