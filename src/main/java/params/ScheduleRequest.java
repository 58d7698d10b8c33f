package params;

import android.os.Bundle;

import com.google.gson.Gson;
import com.nordaren.core.model.XmIotTimerSchedule;

import navigation.BundleProvider;

/**
 * Opens the one-schedule editor: a new schedule (isNew, with the free schedule ids) or an existing
 * one. The schedule travels as JSON.
 */
public class ScheduleRequest implements BundleProvider {
    static final String KEY_CAMERA_ID = "cameraId";
    static final String KEY_IOT_TYPE = "iotType";
    static final String KEY_IS_NEW = "isNew";
    static final String KEY_SCHEDULE = "schedule";
    static final String KEY_SCHEDULE_IDS = "scheduleIds";

    public int cameraId;
    public int iotType;
    public boolean isNew;
    public XmIotTimerSchedule schedule;
    public int[] scheduleIds;

    public ScheduleRequest(int cameraId, int iotType, boolean isNew, XmIotTimerSchedule schedule, int[] scheduleIds) {
        this.cameraId = cameraId;
        this.iotType = iotType;
        this.isNew = isNew;
        this.schedule = schedule;
        this.scheduleIds = scheduleIds;
    }

    /** Reads the extras written by toBundle; an absent schedule stays null. */
    public ScheduleRequest(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        cameraId = bundle.getInt(KEY_CAMERA_ID);
        iotType = bundle.getInt(KEY_IOT_TYPE);
        isNew = bundle.getBoolean(KEY_IS_NEW);
        String json = bundle.getString(KEY_SCHEDULE);
        if (json != null) {
            schedule = new Gson().fromJson(json, XmIotTimerSchedule.class);
        }
        scheduleIds = bundle.getIntArray(KEY_SCHEDULE_IDS);
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CAMERA_ID, cameraId);
        bundle.putInt(KEY_IOT_TYPE, iotType);
        bundle.putBoolean(KEY_IS_NEW, isNew);
        if (schedule != null) {
            bundle.putString(KEY_SCHEDULE, new Gson().toJson(schedule));
        }
        bundle.putIntArray(KEY_SCHEDULE_IDS, scheduleIds);
        return bundle;
    }
}
