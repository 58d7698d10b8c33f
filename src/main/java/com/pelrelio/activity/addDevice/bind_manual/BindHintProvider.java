package com.pelrelio.activity.addDevice.bind_manual;

import android.content.Context;

import com.pelrelio.R;

/**
 * Builds the manual bind page's hint for a device type and bind way, from the same pictures and
 * texts as the step-by-step page's key step.
 */
public final class BindHintProvider {

    /** Frame time of a slowly blinking light. */
    static final int SLOW_BLINK_MS = 1500;
    /** Frame time of a quickly blinking light. */
    static final int FAST_BLINK_MS = 250;

    private BindHintProvider() {
    }

    public static BindHint buildHint(Context context, int deviceType, int bindWay) {
        BindHint hint = new BindHint();
        hint.textResId = BindManualTitle.getTitleRes(deviceType, bindWay);
        hint.detailResId = R.string.having_trouble;
        int textRes = 0;
        switch (deviceType) {
            case 0:
                if (bindWay == 2) {
                    hint.colorIds = new int[]{R.drawable.wired_tip1};
                    textRes = R.string.lan_adddevice_step1;
                } else if (bindWay == 1 || bindWay == 6 || bindWay == 16) {
                    hint.colorIds = new int[]{R.drawable.camera_reset_3, R.drawable.camera_reset_3_off};
                    hint.duration = FAST_BLINK_MS;
                    textRes = R.string.poke_camera_reset_ap;
                } else {
                    hint.colorIds = new int[]{R.drawable.camera_reset_3, R.drawable.camera_reset_3_off};
                    hint.duration = SLOW_BLINK_MS;
                    textRes = R.string.ipc_manual_detail_step4;
                }
                break;
            case 1:
                if (bindWay == 6) {
                    hint.colorIds = new int[]{R.drawable.iot_bind_manual_step2};
                    textRes = R.string.iot_bind_step2_smartap;
                } else {
                    hint.colorIds = new int[]{R.drawable.iot_bind_manual_step3, R.drawable.lamp_reset_3_off};
                    hint.duration = bindWay == 1 ? FAST_BLINK_MS : SLOW_BLINK_MS;
                    textRes = R.string.iot_bind_step2;
                }
                break;
            case 2:
                if (bindWay == 6) {
                    hint.colorIds = new int[]{R.drawable.socket_reset_2};
                    textRes = R.string.iot_socket_bind_step2_smartap;
                } else {
                    hint.colorIds = new int[]{R.drawable.socket_reset_3, R.drawable.socket_reset_3_off};
                    hint.duration = bindWay == 1 ? FAST_BLINK_MS : SLOW_BLINK_MS;
                    textRes = R.string.iot_socket_bind_step2;
                }
                break;
            case 3:
                if (bindWay == 2) {
                    hint.colorIds = new int[]{R.drawable.bs_reset_1};
                    textRes = R.string.bs_bind_step1;
                } else {
                    hint.colorIds = new int[]{R.drawable.bs_reset_2, R.drawable.bs_reset_2_red};
                    hint.duration = FAST_BLINK_MS;
                    textRes = R.string.bs_bind_step2;
                }
                break;
            case 4:
                hint.colorIds = new int[]{R.drawable.pair_maual_1, R.drawable.pair_maual_1_off};
                hint.duration = FAST_BLINK_MS;
                textRes = R.string.battery_bind_step1;
                break;
            case 5:
                hint.colorIds = new int[]{R.drawable.network_4g_connect};
                textRes = bindWay == 2 ? R.string.lan_adddevice_step1 : R.string.bind_4g_hint;
                break;
            default:
                hint.detailResId = 0;
                break;
        }
        if (textRes != 0) {
            hint.description = context.getString(textRes);
        }
        return hint;
    }
}
