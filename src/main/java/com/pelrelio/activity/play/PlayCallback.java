package com.pelrelio.activity.play;

/**
 * Callback with a single update notification.
 */
public interface PlayCallback {

    /**
     * No argument is passed; implementers fetch whatever changed themselves.
     */
    void update();
}
