/*
 * Starts the app's screens from a fixed table that maps each ActivityRequest to an activity class,
 * so callers name a request instead of a class. Most helpers go through launchForResult. It may
 * install a listener on the calling BaseActivity that forwards only results carrying this
 * request's code, then starts the activity and applies the exit transition. startActivity is the
 * route for a plain Context: it adds FLAG_ACTIVITY_NEW_TASK and expects no result. Helpers that
 * take a BundleProvider call toBundle() once per launch to build the extras.
 */
package navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelrelio.activity.addDevice.AddDeviceChoiceWayActivity;
import com.pelrelio.activity.addDevice.AddDevice_ChoiceTypeActivity;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.activity.addDevice.bind_manual.BindManualActivity;
import com.pelrelio.activity.addDevice.bind_manual.BindManualDetailActivity;
import com.pelrelio.activity.addDevice.iot_bind.BindProcessActivity;
import com.pelrelio.activity.addDevice.ipc4g_bind.IPC4GBindStartActivity;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.addDevice.station_bind.ActivityBindSelectBaseStation;
import com.pelrelio.activity.device.ActivitySettingOnvifChangePwd;
import com.pelrelio.activity.device.ActivitySettingRtsp;
import com.pelrelio.activity.device.CloudAlarmDeleteActivity;
import com.pelrelio.activity.device.setting_alarm.DeviceCombineAlarmSettingActivity;
import com.pelrelio.activity.device.setting_alarm.DeviceLowpowerAlarmSettingActivity;
import com.pelrelio.activity.independent.ActivityCountryChoice;
import com.pelrelio.activity.iot.IotControlActivity;
import com.pelrelio.activity.iot.IotOneSchedulerActivity;
import com.pelrelio.activity.iot.IotSchedulersActivity;
import com.pelrelio.activity.iot.IotSettingActivity;
import com.pelrelio.activity.iot.IotSmartSocketControl;
import com.pelrelio.activity.iot.IotWakeupActivity;
import com.pelrelio.activity.login.AgreementWebActivity;
import com.pelrelio.activity.login.V2SpalshActivity;
import com.pelrelio.activity.main.schedule.ScheduleActivity;
import com.pelrelio.activity.main.schedule.ScheduleDetailsActivity;
import com.pelrelio.activity.more.VoiceAccessActivity;
import com.pelrelio.activity.more.VoiceAccessIPCTypeSelectActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseActivity.ActivityResultListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import request.ActivityRequest;
import result.ResultCode;

import static request.ActivityRequest.*;

public class ActivityNavigator {

    // Maps each request to the activity it opens; the request's ordinal is used as the request code.
    static Map<ActivityRequest, Class> activityClasses = new HashMap<ActivityRequest, Class>() {{
        // The startup request is launched through startActivity rather than launchForResult, so
        // its screen is opened without a result listener.
        put(REQUEST_BASE_STARTUP, V2SpalshActivity.class);
        put(REQUEST_IOT_CONTROL, IotControlActivity.class);
        put(REQUEST_LAMP_SETTING, IotSettingActivity.class);
        put(REQUEST_LAMP_SCHEDULERS, IotSchedulersActivity.class);
        put(REQUEST_LAMP_ONE_SCHEDULER, IotOneSchedulerActivity.class);
        put(REQUEST_LAMP_WAKEUP, IotWakeupActivity.class);

        put(REQUEST_BIND_MANUAL, BindManualActivity.class);
        put(REQUEST_BIND_PROCESS, BindProcessActivity.class);
        put(REQUEST_BIND_MANUAL_DETAIL, BindManualDetailActivity.class);

        put(REQUEST_DELETE_CLOUD_ALARM, CloudAlarmDeleteActivity.class);
        put(REQUEST_SMART_SOCKET, IotSmartSocketControl.class);
        put(REQUEST_VOICE_ACCESS_IPC_TYPE_SELECT, VoiceAccessIPCTypeSelectActivity.class);
        put(REQUEST_VOICE_ACCESS_TYPE, VoiceAccessActivity.class);
        // SMART_SWITCH and SMART_SOCKET open the same activity class. They still get different
        // request codes, since those come from the enum ordinal, not from the class.
        put(REQUEST_SMART_SWITCH, IotSmartSocketControl.class);

        put(REQUEST_COUNTRY_CHOICE, ActivityCountryChoice.class);
        put(REQUEST_SETTING_RTSP, ActivitySettingRtsp.class);
        put(REQUEST_BIND_SELECT_BASE_STATION, ActivityBindSelectBaseStation.class);
        put(REQUEST_SETTING_ONVIF_CHANGE_PWD, ActivitySettingOnvifChangePwd.class);

        put(REQUEST_BIND_CHOOSE_DEVICE_TYPE, AddDevice_ChoiceTypeActivity.class);
        put(REQUEST_BIND_CHOOSE_WAY, AddDeviceChoiceWayActivity.class);
        put(REQUEST_BIND_SCAN_CHOOSE_WAY, ScanningQRCodeActivity2.class);

        put(REQUEST_BIND_WIRE_SEARCH_DEVICE, AddDeviceByWiredTipActivity.class);

        put(REQUEST_SETTING_COMBINE_ALARM, DeviceCombineAlarmSettingActivity.class);
        put(REQUEST_SETTING_LOWPOWER_ALARM, DeviceLowpowerAlarmSettingActivity.class);

        put(REQUEST_4G_BIND_ACTIVITY, IPC4GBindStartActivity.class);

        put(REQUEST_LOW_POWER_SCHEDULE, ScheduleActivity.class);
        put(REQUEST_LOW_POWER_SCHEDULE_DETAILS, ScheduleDetailsActivity.class);
    }};

    /**
     * Returns the ResultCode's position in its enum declaration. A result sent as this int
     * therefore matches only while ResultCode keeps its constant order; inserting a constant
     * earlier shifts every later value by one.
     */
    public static int ordinalOf(ResultCode resultCode) {
        return resultCode.ordinal();
    }

    public static void startActivity(Context context, Bundle bundle, ActivityRequest activityRequest) {
        // Every request passed here must have an entry in activityClasses, since Map.get returns
        // null for a missing key.
        Class cls = activityClasses.get(activityRequest);
        Intent intent = new Intent(context, cls);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // NEW_TASK lets a Context that is not an Activity start an activity, which launchStartup
        // relies on since it accepts any Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchForResult(BaseActivity activity, ActivityRequest activityRequest, Bundle bundle, ActivityResultListener resultListener) {
        // The code is computed once and captured by the wrapper below, so each check compares
        // against this launch's code. For example, a request that is the fourth enum constant has
        // ordinal 3: a result arriving with code 3 is forwarded, while one with code 7 returns
        // early.
        final int requestCode = activityRequest.ordinal();
        if (resultListener != null) {
            // The listener is set before the activity starts, so it is in place when the result
            // comes back. With a null resultListener no wrapper is set here.
            activity.setResultListener(new BaseActivity.ActivityResultListener() {
                @Override
                public void onActivityResultReceived(int requestCode2, int resultCode, Intent data) {
                    if (requestCode2 != requestCode) {
                        return;
                    }
                    resultListener.onActivityResultReceived(requestCode2, resultCode, data);
                }
            });
        }
        Class cls = activityClasses.get(activityRequest);
        cls.getSimpleName();
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The activity is started with the same requestCode the wrapper filters on; if the two
        // differed, resultListener would never be called.
        activity.startActivityForResult(intent, requestCode);
        // This runs in every launchForResult path, after the new activity has been requested.
        activity.applyExitTransition();
    }

    /**
     * Launches the request with no extras.
     */
    public static void launchForResult(BaseActivity activity, ActivityRequest activityRequest, ActivityResultListener resultListener) {
        launchForResult(activity, activityRequest, null, resultListener);
    }

    /**
     * bundleProvider must not be null, because toBundle() is called on it before launching and a
     * null provider throws NullPointerException. The same holds for every helper below that takes
     * a BundleProvider.
     */
    public static void launch4GBind(BaseActivity activity, BundleProvider bundleProvider, ActivityResultListener resultListener) {
        launchForResult(activity, REQUEST_4G_BIND_ACTIVITY, bundleProvider.toBundle(), resultListener);
    }

    public static void launchBindProcess(BaseActivity activity, BundleProvider bundleProvider, ActivityResultListener resultListener) {
        launchForResult(activity, REQUEST_BIND_PROCESS, bundleProvider.toBundle(), resultListener);
    }

    public static void launchChooseDeviceType(BaseActivity activity, ActivityResultListener resultListener) {
        launchForResult(activity, REQUEST_BIND_CHOOSE_DEVICE_TYPE, resultListener);
    }

    public static void launchChooseWay(BaseActivity activity, BundleProvider bundleProvider, ActivityResultListener resultListener) {
        launchForResult(activity, REQUEST_BIND_CHOOSE_WAY, bundleProvider.toBundle(), resultListener);
    }

    public static void launchManualBind(BaseActivity activity, BundleProvider bundleProvider, ActivityResultListener resultListener) {
        Objects.toString(activity);
        launchForResult(activity, REQUEST_BIND_MANUAL, bundleProvider.toBundle(), resultListener);
    }

    public static void launchCountryChoice(BaseActivity activity, BundleProvider bundleProvider, ActivityResultListener resultListener) {
        launchForResult(activity, REQUEST_COUNTRY_CHOICE, bundleProvider.toBundle(), resultListener);
    }

    public static void launchDeleteCloudAlarm(BaseActivity activity, BundleProvider bundleProvider, ActivityResultListener resultListener) {
        launchForResult(activity, REQUEST_DELETE_CLOUD_ALARM, bundleProvider.toBundle(), resultListener);
    }

    public static void launchManualBindDetail(BaseActivity activity, BundleProvider bundleProvider, ActivityResultListener resultListener) {
        launchForResult(activity, REQUEST_BIND_MANUAL_DETAIL, bundleProvider.toBundle(), resultListener);
    }

    public static void launchLampOneScheduler(BaseActivity activity, BundleProvider bundleProvider, ActivityResultListener resultListener) {
        launchForResult(activity, REQUEST_LAMP_ONE_SCHEDULER, bundleProvider.toBundle(), resultListener);
    }

    public static void launchLampSchedulers(BaseActivity activity, BundleProvider bundleProvider, ActivityResultListener resultListener) {
        launchForResult(activity, REQUEST_LAMP_SCHEDULERS, bundleProvider.toBundle(), resultListener);
    }

    public static void launchLampSetting(BaseActivity activity, BundleProvider bundleProvider, ActivityResultListener resultListener) {
        launchForResult(activity, REQUEST_LAMP_SETTING, bundleProvider.toBundle(), resultListener);
    }

    public static void launchLampWakeup(BaseActivity activity, BundleProvider bundleProvider, ActivityResultListener resultListener) {
        launchForResult(activity, REQUEST_LAMP_WAKEUP, bundleProvider.toBundle(), resultListener);
    }

    /**
     * Takes a Bundle directly rather than a BundleProvider, so a null bundle is allowed and
     * launches the schedule screen without extras.
     */
    public static void launchLowPowerSchedule(BaseActivity activity, Bundle bundle, ActivityResultListener resultListener) {
        launchForResult(activity, REQUEST_LOW_POWER_SCHEDULE, bundle, resultListener);
    }

    public static void launchLowPowerScheduleDetails(BaseActivity activity, Bundle bundle, ActivityResultListener resultListener) {
        launchForResult(activity, REQUEST_LOW_POWER_SCHEDULE_DETAILS, bundle, resultListener);
    }

    /**
     * Passes a null listener, so launchForResult sets no result wrapper and the caller gets no
     * callback; launchRtsp works the same way.
     */
    public static void launchOnvifChangePwd(BaseActivity activity, BundleProvider bundleProvider) {
        launchForResult(activity, REQUEST_SETTING_ONVIF_CHANGE_PWD, bundleProvider.toBundle(), null);
    }

    public static void launchScanChooseWay(BaseActivity activity, BundleProvider bundleProvider, ActivityResultListener resultListener) {
        launchForResult(activity, REQUEST_BIND_SCAN_CHOOSE_WAY, bundleProvider.toBundle(), resultListener);
    }

    public static void launchCombineAlarm(BaseActivity activity, BundleProvider bundleProvider, ActivityResultListener resultListener) {
        launchForResult(activity, REQUEST_SETTING_COMBINE_ALARM, bundleProvider.toBundle(), resultListener);
    }

    public static void launchLowpowerAlarm(BaseActivity activity, BundleProvider bundleProvider, ActivityResultListener resultListener) {
        launchForResult(activity, REQUEST_SETTING_LOWPOWER_ALARM, bundleProvider.toBundle(), resultListener);
    }

    public static void launchRtsp(BaseActivity activity, BundleProvider bundleProvider) {
        launchForResult(activity, REQUEST_SETTING_RTSP, bundleProvider.toBundle(), null);
    }

    /**
     * Goes through startActivity, so it works from any Context and expects no result.
     */
    public static void launchStartup(Context context, BundleProvider bundleProvider) {
        startActivity(context, bundleProvider.toBundle(), REQUEST_BASE_STARTUP);
    }

    public static void launchVoiceAccess(BaseActivity activity, BundleProvider bundleProvider, ActivityResultListener resultListener) {
        launchForResult(activity, REQUEST_VOICE_ACCESS_TYPE, bundleProvider.toBundle(), resultListener);
    }

    /**
     * Bypasses activityClasses and launchForResult: AgreementWebActivity.start does the launch
     * from the url. The exit transition is then applied just as launchForResult applies it.
     */
    public static void openAgreementWeb(BaseActivity activity, String url) {
        AgreementWebActivity.start(activity, url);
        activity.applyExitTransition();
    }

    /**
     * A result from the wired search screen reaches resultListener only when it carries this
     * request's ordinal.
     */
    public static void launchWiredSearch(BaseActivity activity, BundleProvider bundleProvider, ActivityResultListener resultListener) {
        launchForResult(activity, REQUEST_BIND_WIRE_SEARCH_DEVICE, bundleProvider.toBundle(), resultListener);
    }

}
