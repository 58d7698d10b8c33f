/*
 * Lifecycle contract for decoders: init, start, pause, stop and release, each returning a boolean.
 */
package com.nordaren.core.view.decoderView.data;

public interface Decoder {

    boolean setPaused(boolean paused);
    boolean start();
    boolean release2();
    boolean init();

    boolean stopDecode();
}
