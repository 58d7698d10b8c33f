/*
 * Declares the events a device list sends back to its host. These cover list and item refreshes,
 * header and position changes, taps on each per-device control, row removal, and LED status or
 * mode requests for an item.
 */
package com.pelrelio.activity.main.device;

import android.view.View;

import com.pelrelio.model.MdXmDevice;

public interface DeviceListCallback {
    /**
     * 刷新设备列表。
     */
    void refreshList();

    void onItemRefresh(DeviceListItem item);

    void onHeaderClick(View header);

    void onPositionChanged(int position);

    void onPositionSelected(int position);


    void onDeviceClick(MdXmDevice device);

    void onDeviceLongClick(MdXmDevice device);

    void onDeviceAlarmClick(MdXmDevice device);

    void onDeviceLedClick(MdXmDevice device);

    void onDevicePanoramaClick(MdXmDevice device);

    void onDeviceTimerClick(MdXmDevice device);

    void onDeviceShareClick(MdXmDevice device);

    void onDeviceDeleteClick(MdXmDevice device);

    void onDeviceSettings(MdXmDevice device);

    /**
     * Receives the adapter position of a row that has been taken out of the list.
     */
    void onItemRemoved(int position);

    void onLedStatusRequest(DeviceListItem item);

    void onLedModeRequest(DeviceListItem item);

    void onDeviceCloudClick(MdXmDevice device);

    void onDeviceSchedulerClick(MdXmDevice device);

    void onDeviceAlarmSwitch(MdXmDevice device);

    void onDeviceValueAddClick(MdXmDevice device);

    /**
     * checked carries the new state of the switch that was toggled for this device.
     */
    void onDeviceSwitchChanged(MdXmDevice device, boolean checked);

    void onItemAdRefresh(DeviceListItem item);
}
