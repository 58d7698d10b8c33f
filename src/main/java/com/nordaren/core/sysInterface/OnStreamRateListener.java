package com.nordaren.core.sysInterface;

/**
 * Receives the video and audio rate of the last interval, in kB.
 */
public interface OnStreamRateListener {

    void onStreamRate(long videoRate, long audioRate);
}
