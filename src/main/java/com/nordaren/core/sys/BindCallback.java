/*
 * Receives a device uuid found by a search work, or a bind error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;

public interface BindCallback {

    void onUuidFound(String uuid);

    void onBindError(String uuid, XmErrInfo errInfo);
}
