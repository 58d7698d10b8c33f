package params;

import android.os.Bundle;

import navigation.BundleProvider;

/**
 * What the IoT settings screen edits: the device, its type (1 socket, 3 lamp), firmware version,
 * current name and the name to fall back to when a rename is left empty.
 */
public class LampEditRequest implements BundleProvider {
    static final String KEY_CAMERA_ID = "cameraId";
    static final String KEY_TYPE = "type";
    static final String KEY_VERSION = "version";
    static final String KEY_NAME = "name";
    static final String KEY_ORIGINAL_NAME = "originalName";

    public int cameraId;
    public int type;
    public String version;
    public String name;
    public String originalName;

    public LampEditRequest(int cameraId, int type, String version, String name, String originalName) {
        this.cameraId = cameraId;
        this.type = type;
        this.version = version;
        this.name = name;
        this.originalName = originalName;
    }

    /** The same with a numeric firmware version, as the lamp model reports it. */
    public LampEditRequest(int cameraId, int type, int version, String name, String originalName) {
        this(cameraId, type, String.valueOf(version), name, originalName);
    }

    /** Reads the extras written by toBundle; a null bundle leaves every field unset. */
    public LampEditRequest(Bundle bundle) {
        if (bundle != null) {
            cameraId = bundle.getInt(KEY_CAMERA_ID);
            type = bundle.getInt(KEY_TYPE);
            version = bundle.getString(KEY_VERSION);
            name = bundle.getString(KEY_NAME);
            originalName = bundle.getString(KEY_ORIGINAL_NAME);
        }
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CAMERA_ID, cameraId);
        bundle.putInt(KEY_TYPE, type);
        bundle.putString(KEY_VERSION, version);
        bundle.putString(KEY_NAME, name);
        bundle.putString(KEY_ORIGINAL_NAME, originalName);
        return bundle;
    }
}
