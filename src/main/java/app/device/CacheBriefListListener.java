/*
 * Finishes a brief-list refresh once the fetch round started by DeviceBriefListListener reports
 * back. A true result stores the round's modify time for the current user and runs
 * onDevicesRefreshed; a false result does nothing. An error re-attaches the cache listeners while
 * a device list exists.
 */
package app.device;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import prefs.PrefsStore;

class CacheBriefListListener implements OnXmListener<Boolean> {
    CacheBriefListListener(DeviceBriefListListener listener) {
        this.outer = listener;
    }

    final DeviceBriefListListener outer;

    @Override
    public void onSuc(Boolean result) {
        if (result) {
            // Negative times, such as the -1 from searchLanDevices, are not stored, so
            // refreshDeviceList keeps comparing against the older stored value.
            if (outer.lastModifyTime >= 0) {
                PrefsStore.putInt(
                        outer.monitor.context,
                        "ABS_LAST_MODIFY_TIME" + outer.monitor.xmSystem.xmGetCurAccount()
                                .getmUsername(),
                        outer.lastModifyTime);
            }

            outer.monitor.onDevicesRefreshed();
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        if (outer.monitor.devices != null) {
            outer.monitor.registerAllCacheListeners();
        }
    }
}
