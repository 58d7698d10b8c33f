package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmSecurityEvent;

/**
 * Told when a stream needs a password or a password was wrong.
 */
public interface OnSecurityListener {

    void onSecurityNotify(XmSecurityEvent event);
}
