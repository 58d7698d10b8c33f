/*
 * Per-device callback for xmGetDeviceByTypeSynchronized in refreshDeviceBriefs. Both outcomes move
 * to the top activity's UI thread. There, DeviceFetchSuccessTask or DeviceFetchErrorTask raises
 * the monitor's briefCount. The task that brings it to the requested count finishes the round.
 */
package app.device;

import android.app.Activity;

import com.google.gson.Gson;
import com.pelrelio.myutil.AppContextHolder;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

import logging.Logger;

class DeviceFetchListener implements OnXmListener<XmDevice> {
    DeviceFetchListener(XmDeviceMonitor monitor, OnXmListener listener, List fetched, List requested) {
        this.monitor = monitor;
        this.outer = listener;
        this.fetched = fetched;
        this.requested = requested;
    }

    final XmDeviceMonitor monitor;
    /**
     * Completion listener of the whole round; fetched is the list shared by every callback in the
     * round, and requested is the brief list being fetched.
     */
    final OnXmListener outer;
    final List fetched;
    final List requested;

    @Override
    public void onErr(XmErrInfo error) {
        Gson json = new Gson();
        json.toJson(error);
        // The completion listener's onErr runs once for each failing device, before the counting
        // task is posted.
        outer.onErr(error);
        Activity activity = AppContextHolder.getInstance().getTopActivity();
        activity.runOnUiThread(new DeviceFetchErrorTask(this, error));
    }

    @Override
    public void onSuc(final XmDevice xmDevice) {
        xmDevice.toString();
        // With no signed-in account the result is dropped and not counted, so briefCount cannot
        // reach the requested size in this round.
        if (SdkRegistry.getInstance().xmGetCurAccount() == null) {
            Logger.debug("Error", "XmSystem.getInstance().xmGetCurAccount() " +
                    "is null. Causes maybe when refreshing, " +
                    "user logout.");
            return;
        }
        AppContextHolder.getInstance().getTopActivity().runOnUiThread(new DeviceFetchSuccessTask(this, xmDevice));
    }
}
