package com.nordaren.core.sysInterface;

/**
 * Reports the stream rate to the registered listeners.
 */
public interface INordaRenStreamCalculator {

    void registerOnStreamCountListener(OnStreamCountListener listener);

    void unregisterOnStreamCountListener(OnStreamCountListener listener);
}
