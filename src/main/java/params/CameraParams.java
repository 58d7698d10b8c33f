package params;

import android.os.Bundle;

import navigation.BundleProvider;

/**
 * The camera a device setting screen works on, passed to it as intent extras.
 */
public class CameraParams implements BundleProvider {

    static final String KEY_CAMERA_ID = "cameraId";

    public int cameraId;

    public CameraParams(int cameraId) {
        this.cameraId = cameraId;
    }

    /** Reads the extras written by toBundle; a missing id reads as 0. */
    public CameraParams(Bundle bundle) {
        if (bundle != null) {
            this.cameraId = bundle.getInt(KEY_CAMERA_ID);
        }
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CAMERA_ID, cameraId);
        return bundle;
    }
}
