package params;

import android.os.Bundle;

import com.google.gson.Gson;
import com.nordaren.core.model.XmIotWakeupSchedule;

import navigation.BundleProvider;

/**
 * Opens the wake-up editor for one lamp with its current schedule (may be null). The schedule
 * travels as JSON.
 */
public class WakeupRequest implements BundleProvider {
    static final String KEY_CAMERA_ID = "cameraId";
    static final String KEY_SCHEDULE = "schedule";

    public int cameraId;
    public XmIotWakeupSchedule schedule;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CAMERA_ID, cameraId);
        if (schedule != null) {
            bundle.putString(KEY_SCHEDULE, new Gson().toJson(schedule));
        }
        return bundle;
    }

    /** Reads the extras written by toBundle; a null bundle leaves every field unset. */
    public void fromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        cameraId = bundle.getInt(KEY_CAMERA_ID);
        String json = bundle.getString(KEY_SCHEDULE);
        schedule = json == null ? null : new Gson().fromJson(json, XmIotWakeupSchedule.class);
    }
}
