/*
 * Read-only contract for an add-device flow: three state flags, the current bind info and the bind
 * request in progress.
 */
package com.pelrelio.activity.addDevice;

import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.nordaren.core.model.XmBindInfo;

public interface AddDeviceDataSource {

    boolean isBindComplete();

    boolean isWifiConfigured();

    XmBindInfo getData();

    boolean isDeviceAdded();

    RequestBindBase getBindRequest();

}
