/*
 * Four navigation callbacks for a step-based flow; only selectWifi carries data, an SSID.
 */
package com.pelrelio.activity.addDevice;

public interface AddDeviceNavigator {
    void next();
    void selectWifi(String ssid);
    void last();
    void cancel();
}
