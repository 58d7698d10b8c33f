/*
 * Receives an item's LED control parameters. A reply stores value 1 of the lamp control as the
 * item's LED mode, and both outcomes send message 113 to handler20. On error it posts a
 * LedParamsRunnable holding this listener after one second, up to three times.
 */
package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.sysInterface.OnXmListener;

import logging.Logger;

class LedModeListener implements OnXmListener<XmLampControl> {
    final XmDevice device;
    final DeviceListItem item;
    /**
     * Post-decrement means values 3, 2 and 1 allow a retry, so at most three retries follow the
     * first failure. The count lives on this listener, so every retry that reuses it draws from
     * the same budget.
     */
    int retryCount;  // 重试次数
    OnXmListener<XmLampControl> selfListener;
    final FragmentDeviceListV3 fragment;

    LedModeListener(FragmentDeviceListV3 fragmentDeviceListV3, XmDevice device, DeviceListItem c_) {
        fragment = fragmentDeviceListV3;
        this.device = device;
        this.item = c_;
        retryCount = 3;
        selfListener = this;
    }

    @Override
    public void onSuc(XmLampControl xmLampControl) {
        Logger.log("FragmentDeviceListV3",
                "xmGetIPCledCommomparas mLedCtrlMode:" + xmLampControl.getValue(1));
        item.ledCtrlMode = xmLampControl.getValue(1);
        fragment.handler20.sendEmptyMessage(113);
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        Logger.log("FragmentDeviceListV3",
                "xmGetIPCledCommomparas onErr:" + xmErrInfo.errCode);
        fragment.handler20.sendEmptyMessage(113);
        if (retryCount-- > 0) {
            fragment.handler.postDelayed(new LedParamsRunnable(
                    this)
                    , 1000);
        }
    }
}
