package com.nordaren.core.sysInterface;

/**
 * Decides whether a found device is handed to binding.
 */
public interface IDeviceBindFilter {

    boolean filter(String uuid);
}
