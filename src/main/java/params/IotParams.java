package params;

import android.os.Bundle;

import navigation.BundleProvider;

/**
 * The IoT device a schedule list works on (camera id and IoT type), passed to it as intent extras.
 */
public class IotParams implements BundleProvider {
    static final String KEY_CAMERA_ID = "cameraId";
    static final String KEY_IOT_TYPE = "iotType";

    public int cameraId;
    public int iotType;

    public IotParams(int cameraId, int iotType) {
        this.cameraId = cameraId;
        this.iotType = iotType;
    }

    /** Reads the extras written by toBundle; a null bundle leaves both fields 0. */
    public IotParams(Bundle bundle) {
        if (bundle != null) {
            cameraId = bundle.getInt(KEY_CAMERA_ID);
            iotType = bundle.getInt(KEY_IOT_TYPE);
        }
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CAMERA_ID, cameraId);
        bundle.putInt(KEY_IOT_TYPE, iotType);
        return bundle;
    }
}
