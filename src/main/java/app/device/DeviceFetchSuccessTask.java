/*
 * Applies one fetched device on the UI thread. It first upserts the device into the stored JSON
 * cache and makes sure a database row exists. Then it builds an MdXmDevice and merges it into the
 * monitor's list, updates fourGDevices for 4G cameras and counts the result toward the round. The
 * task that completes the round either reports true to the completion listener or replaces
 * briefInfos and sends OperationResult code 4.
 */
package app.device;

import com.pelrelio.activity.main.device.FragmentDeviceListV3;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.sys.SdkRegistry;

class DeviceFetchSuccessTask implements Runnable {
    DeviceFetchSuccessTask(DeviceFetchListener listener, XmDevice device) {
        this.outer = listener;
        this.xmDevice = device;
    }

    final DeviceFetchListener outer;
    final XmDevice xmDevice;

    @Override
    public void run() {
        outer.monitor.updateCachedDevice(outer.monitor.context, xmDevice);
        XmDeviceMonitor.insertDeviceIfAbsent(outer.monitor.context, xmDevice);

        // createMdDevice reads the database row just ensured; it returns null without an account,
        // and then the device is neither merged nor counted.
        MdXmDevice mdXmDevice = XmDeviceMonitor.createMdDevice(outer.monitor.context, xmDevice);
        if (mdXmDevice != null) {
            outer.monitor.addOrUpdateDevice(mdXmDevice);
            outer.monitor.notifyObservers(mdXmDevice);
            // Every fourGDevices entry with the same camera id is replaced by the new object, or
            // the object is appended when none matches.
            if (SdkRegistry.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, xmDevice.getmCameraId())) {
                boolean replaced = false;
                for (int i = 0; i < outer.monitor.fourGDevices.size(); i++) {
                    if (outer.monitor.fourGDevices.get(i).getDevInfo() != null
                            && outer.monitor.fourGDevices.get(i).getDevInfo().getmCameraId() == xmDevice.getmCameraId()) {
                        outer.monitor.fourGDevices.set(i, mdXmDevice);
                        replaced = true;
                    }
                }
                if (!replaced) {
                    outer.monitor.fourGDevices.add(mdXmDevice);
                }
            }

            outer.monitor.briefCount++;
            if (outer.monitor.briefCount == outer.requested.size()) {
                // forceRefresh makes handleDevOnlineChange apply every report; it is switched off
                // once the round ends.
                if (FragmentDeviceListV3.forceRefresh) {
                    FragmentDeviceListV3.forceRefresh = false;
                }

                // Successful fetches never add to fetched, so an empty list means no failure
                // brought back a brief. The completion listener then gets true and briefInfos
                // stays as it was. Example: 2 requested and both succeed gives onSuc(true), and
                // CacheBriefListListener stores the modify time.
                if (outer.fetched.size() == 0) {
                    outer.outer.onSuc(true);
                    return;
                } else {
                    outer.monitor.briefInfos.clear();
                    outer.monitor.briefInfos.addAll(outer.fetched);
                    outer.monitor.notifyListRefreshed();
                }
            }
        }
    }
}
