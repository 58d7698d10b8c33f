package com.nordaren.core.view.decoderView;

/**
 * Receives the life events of a GL view. The object passed is the one registered with the
 * delegate in RenderHolder.setLifeDelegate, so a delegate can tell whether the event concerns its
 * own decoder.
 */
public interface LifeDelegate {

    void onDestroyed(Object o);

    void onResume(Object o);

    void onPause(Object o);
}
