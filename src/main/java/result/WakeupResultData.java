package result;

import android.os.Bundle;

import com.google.gson.Gson;
import com.nordaren.core.model.XmIotWakeupSchedule;

/**
 * What the wake-up editor hands back after a successful save: the schedule, as JSON.
 */
public class WakeupResultData {
    static final String KEY_SCHEDULE = "schedule";

    public XmIotWakeupSchedule schedule;

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (schedule != null) {
            bundle.putString(KEY_SCHEDULE, new Gson().toJson(schedule));
        }
        return bundle;
    }

    /** Reads the extras written by toBundle; no schedule there leaves it null. */
    public void fromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String json = bundle.getString(KEY_SCHEDULE);
        schedule = json == null ? null : new Gson().fromJson(json, XmIotWakeupSchedule.class);
    }
}
