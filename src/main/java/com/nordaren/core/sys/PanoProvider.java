/*
 * Supplies an array of XmPanoEx values to callers.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmPanoEx;

public interface PanoProvider {

    XmPanoEx[] getPanoExs();
}
