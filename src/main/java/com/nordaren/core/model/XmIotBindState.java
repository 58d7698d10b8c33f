package com.nordaren.core.model;

/**
 * Bind state of an iot device.
 */
public class XmIotBindState {
    private int bindState;

    public int getBindState() {
        return bindState;
    }

    public void setBindState(int bindState) {
        this.bindState = bindState;
    }
}
