package params;

import android.os.Bundle;

import navigation.BundleProvider;

/**
 * The device a lamp, socket, RTSP or ONVIF screen works on, passed to it as intent extras.
 * {@link #deviceName} is the name read back from the extras, the same value as {@link #name}.
 */
public class LampInfo implements BundleProvider {
    static final String KEY_CAMERA_ID = "cameraId";
    static final String KEY_NAME = "name";
    static final String KEY_UUID = "uuid";
    static final String KEY_TYPE = "type";
    static final String KEY_ORIGINAL_NAME = "originalName";

    public int cameraId;
    public String name;
    public String deviceName;
    public String uuid;
    public String type;
    public String originalName;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CAMERA_ID, cameraId);
        bundle.putString(KEY_NAME, name);
        bundle.putString(KEY_UUID, uuid);
        bundle.putString(KEY_TYPE, type);
        bundle.putString(KEY_ORIGINAL_NAME, originalName);
        return bundle;
    }

    /** Reads the extras written by toBundle; a null bundle leaves every field unset. */
    public void fromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        cameraId = bundle.getInt(KEY_CAMERA_ID);
        name = bundle.getString(KEY_NAME);
        deviceName = name;
        uuid = bundle.getString(KEY_UUID);
        type = bundle.getString(KEY_TYPE);
        originalName = bundle.getString(KEY_ORIGINAL_NAME);
    }

    /** Same as {@link #fromBundle}. */
    public void readExtras(Bundle bundle) {
        fromBundle(bundle);
    }

    /** Same as {@link #fromBundle}. */
    public void readFromBundle(Bundle bundle) {
        fromBundle(bundle);
    }
}
