package com.nordaren.core.view.decoderView;

/**
 * Audio switch of a play session's decoders.
 */
public interface IXmGlCtrl {

    /**
     * Turns decoded audio output on or off. False when there is no audio decoder.
     */
    boolean setAudioDecodeSwitch(boolean isAudioOn);

    boolean isAudioDecodeSwtiched();
}
