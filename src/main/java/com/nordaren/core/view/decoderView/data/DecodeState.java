/*
 * Decoder lifecycle states; decoders compare stateCode numerically, from NoInit at -1 up to pause
 * at 4.
 */
package com.nordaren.core.view.decoderView.data;

public enum DecodeState {
    State_NoInit(-1),
    State_Init(1),
    State_Stop(2),
    State_Start(3),
    State_pause(4);
    public int stateCode;

    DecodeState(int stateCode) {
        this.stateCode = stateCode;
    }
}
