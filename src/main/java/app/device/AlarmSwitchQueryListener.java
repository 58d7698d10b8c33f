/*
 * Turns the mode-array alarm read made for PTZGuardAndAp cameras into the device's alarm state. It
 * takes every setting from the AlarmSwitchFeatureListener that created it. PIR support is checked
 * before the result is looked at. On the mode path every branch sets the state explicitly and
 * stamps the query time. Observers are notified after any success branch; on error the state
 * becomes -1 and AlarmSwitchRetryTask is scheduled under the usual limit.
 */
package app.device;

import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmCombineAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmListener;
import feature.CloudFeatureUtils;

class AlarmSwitchQueryListener implements OnXmListener<XmAlarmInfo> {

    AlarmSwitchQueryListener(AlarmSwitchFeatureListener featureListener) {
        this.outer = featureListener;
    }

    final AlarmSwitchFeatureListener outer;

    @Override
    public void onSuc(XmAlarmInfo xmAlarmInfo) {
        boolean isPirSupport = SdkRegistry.getInstance().xmCheckFeature(XmFeatureAction.Feature_PIR, outer.device.getDevInfo().getmCameraId());
        String version = SdkRegistry.getInstance().xmGetInfoManager(outer.device.getDevInfo().getmCameraId()).xmGetLocalCameraVersion();
        boolean isVersionSupportPir = CloudFeatureUtils.isVersionAtLeast(CloudFeatureUtils.PIR_VERSION, version);
        // With PIR and firmware of at least PIR_VERSION the push flag decides (push gives 0, else
        // 1). This path does not stamp the query time, so the 60-second throttle in
        // refreshAlarmState does not start.
        if (isPirSupport && isVersionSupportPir) {
            XmCombineAlarmInfo info = new XmCombineAlarmInfo(xmAlarmInfo);
            if (info.isPush()) {
                outer.device.setmAlarmState(0);
            } else {
                outer.device.setmAlarmState(1);
            }
        } else if (xmAlarmInfo == null || xmAlarmInfo.getMode() == null) {
            outer.device.setmAlarmState(-1);
        } else if (xmAlarmInfo.getMode()[0] == 1 ||
                xmAlarmInfo.getMode()[0] == 2) {
            outer.device.setmAlarmState(0);
            outer.device.setmLastAlarmstateQueryTime(System
                    .currentTimeMillis());
        } else if (xmAlarmInfo.getMode()[1] == 1 ||
                xmAlarmInfo.getMode()[1] == 2) {
            outer.device.setmAlarmState(0);
            outer.device.setmLastAlarmstateQueryTime(System
                    .currentTimeMillis());
        } else if (xmAlarmInfo.getMode()[3] == 1 ||
                xmAlarmInfo.getMode()[3] == 2) {
            if (outer.monitor.xmSystem.xmCheckFeature(
                    XmFeatureAction.Feature_FireSmart, outer.cameraId)) {
                outer.device.setmAlarmState(0);
                outer.device.setmLastAlarmstateQueryTime(System
                        .currentTimeMillis());
            } else {
                outer.device.setmAlarmState(1);
                outer.device.setmLastAlarmstateQueryTime(System
                        .currentTimeMillis());
            }
        } else {
            outer.device.setmAlarmState(1);
            outer.device.setmLastAlarmstateQueryTime(System
                    .currentTimeMillis());
        }
        outer.monitor.notifyAlarmSwitchChanged(outer.device);
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        outer.device.setmAlarmState(-1);
        outer.monitor.notifyAlarmSwitchChanged(outer.device);
        if (outer.callback != null) {
            outer.callback.onErrorCode((int) xmErrInfo.errId,
                    (int) xmErrInfo.errCode);
        }
        // While online, retryCount 0 or 1 schedules another refresh 3000 ms later, and 2 stops.
        if (outer.device.isOnline() && outer.retryCount < 2) {
            outer.monitor.handler.postDelayed(new AlarmSwitchRetryTask(this), 3000);
        }
    }
}
