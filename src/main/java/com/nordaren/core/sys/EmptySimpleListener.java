/*
 * A no-op OnXmSimpleListener; every callback comes from the interface's default methods.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;

class EmptySimpleListener implements OnXmSimpleListener {

}
