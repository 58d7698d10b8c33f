package com.nordaren.core.sysInterface;

/**
 * Hands the raw stream to a callback instead of the display.
 */
public interface IXmIntercepter {

    void setOnInterceptStream(OnInterceptStream callback);
}
