package com.nordaren.core.sysInterface;

/**
 * Told when stream data arrives, and of the details the stream carries.
 */
public interface OnGetDetailStreamListener extends OnGetStreamListener {

    void onGetDetailStream(int type, int encryption, int value);
}
