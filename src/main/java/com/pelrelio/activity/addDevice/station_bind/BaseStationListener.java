/*
 * Callbacks the base-station fragments send to their hosting activity.
 */
package com.pelrelio.activity.addDevice.station_bind;

import com.pelrelio.model.MdXmDevice;

public interface BaseStationListener {

    void onAddBaseStation();
    void onDeviceSelected(MdXmDevice device);


}
