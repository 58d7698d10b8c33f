/*
 * Turns the result of the mode-array alarm switch read into the device's alarm state and reports
 * it through notifyAlarmSwitchChanged; refreshAlarmState starts this read for cameras that pass
 * the FireSmart version check. A successful read is decided in one of two ways. When the camera
 * has the PIR feature and firmware of at least PIR_VERSION, the push flag of XmCombineAlarmInfo
 * decides. Otherwise slots 0, 1 and 3 of the mode array decide. A failed read sets -1, passes
 * errId and errCode to the callback and, within the retry limit, posts AlarmStateRetryTask to the
 * monitor's handler.
 */
package app.device;

import com.google.gson.Gson;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmCombineAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmListener;
import feature.CloudFeatureUtils;
import listener.ErrorCodeListener;

class AlarmStateQueryListener implements OnXmListener<XmAlarmInfo> {

    AlarmStateQueryListener(XmDeviceMonitor monitor, MdXmDevice device, ErrorCodeListener callback, int retryCount, int cameraId, boolean isInitiative) {
        this.monitor = monitor;
        this.device = device;
        this.callback = callback;
        this.retryCount = retryCount;
        this.cameraId = cameraId;
        this.isInitiative = isInitiative;
    }

    final XmDeviceMonitor monitor;
    final MdXmDevice device;
    final ErrorCodeListener callback;
    final int retryCount;
    final int cameraId;

    /**
     * Carried only into the retry, where a true value lets refreshAlarmState skip its 60-second
     * throttle.
     */
    final boolean isInitiative;

    @Override
    public void onSuc(XmAlarmInfo result) {

        // A missing result or mode array gives -1 without stamping the query time, so the next
        // passive refresh is not held back by the throttle.
        if (result == null || result.getMode() == null) {
            device.setmAlarmState(-1);
        } else {
            // Starts from 1 with a fresh query time; the mode branches below can only move it to
            // 0, so a mode that matches none of them stays 1.
            device.setmAlarmState(1);
            device.setmLastAlarmstateQueryTime(System.currentTimeMillis());
            boolean isPirSupport = SdkRegistry.getInstance().xmCheckFeature(XmFeatureAction.Feature_PIR, device.getDevInfo().getmCameraId());
            String version = SdkRegistry.getInstance().xmGetInfoManager(device.getDevInfo().getmCameraId()).xmGetLocalCameraVersion();
            boolean isVersionSupportPir = CloudFeatureUtils.isVersionAtLeast(CloudFeatureUtils.PIR_VERSION, version);
            // With both checks true the combined info decides by its push flag alone: push gives
            // 0, otherwise 1, and the mode slots are not looked at.
            if (isPirSupport && isVersionSupportPir) {
                XmCombineAlarmInfo info = new XmCombineAlarmInfo(result);
                if (info.isPush()) {
                    device.setmAlarmState(0);
                } else {
                    device.setmAlarmState(1);
                }
            } else {
                // A value of 1 or 2 in slot 0, then slot 1, then slot 3 gives 0, but slot 3 counts
                // only with Feature_FireSmart. Example: mode {0, 2, 0, 0} gives 0, and {0, 0, 0,
                // 1} on a camera without FireSmart stays 1.
                if (result.getMode()[0] == 1 || result.getMode()[0] == 2) {
                    device.setmAlarmState(0);
                } else if (result.getMode()[1] == 1 ||
                        result.getMode()[1] == 2) {
                    device.setmAlarmState(0);
                } else if (result.getMode()[3] == 1 ||
                        result.getMode()[3] == 2) {
                    if (monitor.xmSystem.xmCheckFeature
                            (XmFeatureAction.Feature_FireSmart, cameraId)) {
                        device.setmAlarmState(0);
                    }
                }
            }
        }
        int count = monitor.devices.size();
        Gson json = new Gson();
        json.toJson(device);
        monitor.notifyAlarmSwitchChanged(device);
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        device.setmAlarmState(-1);
        monitor.notifyAlarmSwitchChanged(device);
        if (callback != null) {
            callback.onErrorCode((int) xmErrInfo.errId, (int) xmErrInfo
                    .errCode);
        }
        // Retries while the device is online. retryCount 0 and 1 post another attempt 3000 ms
        // later and 2 stops, so one failing chain makes at most three reads. The retry re-enters
        // refreshAlarmState without a callback or a cache reset.
        if (device.isOnline() && retryCount < 2) {
            monitor.handler.postDelayed(new AlarmStateRetryTask(this), 3000);
        }
    }
}
