package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmDevice;

/**
 * Told of each device found by a LAN search.
 */
public interface IXmOnLanSearchDevListener {

    void onSearchedLanDev(XmDevice device);
}
