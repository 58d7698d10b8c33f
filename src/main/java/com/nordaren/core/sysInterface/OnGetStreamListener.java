package com.nordaren.core.sysInterface;

/**
 * Told when stream data arrives.
 */
public interface OnGetStreamListener {

    void onGetStream();
}
