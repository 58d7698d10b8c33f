/*
 * Receives the account's brief device list requested by refreshDeviceListBrief. On success it
 * posts CheckCacheTask to the UI thread to prune cameras missing from the list. It then starts a
 * fetch round for every listed camera through refreshDeviceBriefs, with CacheBriefListListener as
 * the completion listener. lastModifyTime rides along so that listener can store it once the round
 * succeeds.
 */
package app.device;

import com.google.gson.Gson;
import com.pelrelio.myutil.AppContextHolder;
import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

import logging.Logger;

class DeviceBriefListListener implements OnXmListener<List<XmDeviceBriefInfo>> {

    DeviceBriefListListener(XmDeviceMonitor monitor, int lastModifyTime) {
        this.monitor = monitor;
        this.lastModifyTime = lastModifyTime;
    }

    final XmDeviceMonitor monitor;
    final int lastModifyTime;

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        Gson json = new Gson();
        json.toJson(xmErrInfo);
        // Error codes 1200 and 1202 report a failed refresh to observers; any other error goes on
        // with the devices already held, if there are any.
        if (xmErrInfo.errCode == 1200 || xmErrInfo.errCode == 1202) {
            monitor.notifyDevicesRefreshFailed();
        } else {
            if (monitor.devices != null) {
                monitor.onDevicesRefreshed();
            }
        }
    }

    @Override
    public void onSuc(List<XmDeviceBriefInfo> result) {
        int count = result.size();
        for (XmDeviceBriefInfo info : result) {
            int i = info.getmCameraId();
        }
        // Pruning is posted to the UI thread, while the detail fetch below starts straight away on
        // the current thread.
        AppContextHolder.getInstance().getTopActivity().runOnUiThread(new CheckCacheTask(this, result));
        Logger.info("refresh", "refresh: 1");


        monitor.refreshDeviceBriefs(result, new CacheBriefListListener(this));
    }
}
