package result;

import android.os.Bundle;

/**
 * What an IoT control or settings screen hands back: the device name as it stands now.
 */
public class LampResultData {
    static final String KEY_NAME = "name";

    public String name;

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NAME, name);
        return bundle;
    }

    /** Reads the extras written by toBundle; a null bundle leaves the name null. */
    public void fromBundle(Bundle bundle) {
        if (bundle != null) {
            name = bundle.getString(KEY_NAME);
        }
    }
}
