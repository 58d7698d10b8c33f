package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.view.decoderView.data.DecodeState;

/**
 * Software (FFmpeg) video decoder. Frames are decoded by the native library, which hands the YUV
 * picture straight to the native GL renderer; the renderer is then told a YUV frame is there.
 * State moves NoInit to Init to Start or pause, then Stop, like StreamDecoder.
 */
public class XmFFmpegDecoder implements FFmpegDecoder {

    private PlaybackRenderer renderer;
    private DecodeState state = DecodeState.State_NoInit;
    private boolean opened = false;

    public XmFFmpegDecoder(PlaybackRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Opens a native decoder context; false when none could be opened.
     */
    private native boolean native_open();

    /**
     * Decodes one H.264 frame. A result of 1 means a picture was produced and passed to the GL
     * renderer, 0 that more data is needed, a negative value an error.
     */
    private native int native_decode(byte[] frame, int size, int width, int height);

    private native void native_close();

    private boolean open() {
        if (!opened) {
            opened = native_open();
        }
        return opened;
    }

    @Override
    public synchronized boolean init() {
        if (state.stateCode >= DecodeState.State_Init.stateCode) {
            return true;
        }
        state = DecodeState.State_Init;
        return true;
    }

    /**
     * Needs init() first. Start or pause returns true as it is. The native context is opened
     * here, and again after a stop and release; false when it cannot be opened.
     */
    @Override
    public synchronized boolean start() {
        if (state.stateCode < DecodeState.State_Init.stateCode) {
            return false;
        }
        if (state.stateCode >= DecodeState.State_Start.stateCode) {
            return true;
        }
        if (!open()) {
            return false;
        }
        state = DecodeState.State_Start;
        return true;
    }

    @Override
    public synchronized boolean setPaused(boolean paused) {
        if (state.stateCode < DecodeState.State_Start.stateCode) {
            return false;
        }
        state = paused ? DecodeState.State_pause : DecodeState.State_Start;
        return true;
    }

    /**
     * Frames are dropped (and true returned) while not started. Frames without data are skipped.
     */
    @Override
    public synchronized boolean decodeFrame(XmSysDataDef.XmPlayStreamInfo info) {
        if (state != DecodeState.State_Start) {
            return true;
        }
        if (info.buff == null || info.buffersize <= 0) {
            return true;
        }
        int size = Math.min(info.buffersize, info.buff.length);
        int res = native_decode(info.buff, size, info.width, info.height);
        if (res < 0) {
            return false;
        }
        if (res > 0 && renderer != null) {
            renderer.onYUVFrameAvailable();
        }
        return true;
    }

    @Override
    public synchronized int getDecodeState() {
        return state.stateCode;
    }

    @Override
    public synchronized boolean stopDecode() {
        if (state == DecodeState.State_Stop) {
            return true;
        }
        if (state.stateCode < DecodeState.State_Start.stateCode) {
            return false;
        }
        state = DecodeState.State_Stop;
        return true;
    }

    /**
     * Closes the native decoder context. A later start opens a new one.
     */
    public synchronized void release() {
        if (opened) {
            native_close();
            opened = false;
        }
    }

    @Override
    public synchronized boolean release2() {
        if (state == DecodeState.State_NoInit) {
            return true;
        }
        stopDecode();
        release();
        renderer = null;
        state = DecodeState.State_NoInit;
        return true;
    }
}
