package com.nordaren.core.sysInterface;

/**
 * Receives the frame counts of the last interval.
 */
public interface OnStreamCountListener {

    void onStreamCount(int level, int kbps);
}
