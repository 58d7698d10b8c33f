package com.pelrelio.activity.addDevice.bind_manual;

import com.pelrelio.R;

/**
 * The title of the manual bind pages for a device type (0 camera, 1 lamp, 2 socket, 3 base
 * station, 4 battery camera, 5 4G camera) and bind way (0 Wi-Fi, 1 and 6 hotspot, 2 cable, 3 QR
 * code).
 */
public final class BindManualTitle {

    private BindManualTitle() {
    }

    /** The title's string id, or 0 for an unknown device type. */
    public static int getTitleRes(int deviceType, int bindWay) {
        switch (deviceType) {
            case 0:
                switch (bindWay) {
                    case 1:
                    case 6:
                    case 16:
                        return R.string.ipc_manual_detail_ap_title;
                    case 2:
                        return R.string.search_device_in_lan;
                    case 3:
                        return R.string.add_scan_qr;
                    default:
                        return R.string.add_camera;
                }
            case 1:
                return R.string.lamp;
            case 2:
                return R.string.socket;
            case 3:
                return R.string.smart_base_station;
            case 4:
                return R.string.smart_battery_ipc;
            case 5:
                return R.string.smart_4g_ipc;
            default:
                return 0;
        }
    }
}
