package com.nordaren.core.sysInterface;

/**
 * Told when a cached state of a camera has changed.
 */
public interface OnCacheStateChangedListener {

    void onCacheStateChanged(int cameraId);
}
