/*
 * Holds a prebuilt ad view together with the list position it belongs to, so a multi-type list
 * adapter can show it as one row.
 */
package com.pelrelio.activity.main.device;

import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class DeviceAdItem implements MultiItemEntity {


    private View adView;
    private int position;

    public DeviceAdItem(View adView, int position) {
        this.adView = adView;
        this.position = position;
    }

    public View getAdView() {
        return adView;
    }

    @Override
    public int getItemType() {
        // The fixed type 20 keeps ad rows apart from device rows, which report 0, or -1 when they
        // have no device.
        return 20;
    }

    @Override
    public String toString() {
        return "ItemDeviceListAd{" +
                "position=" + position +
                ", mAdView=" + adView +
                '}';
    }
}
