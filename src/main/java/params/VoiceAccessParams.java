package params;

import android.os.Bundle;

import navigation.BundleProvider;

/**
 * Extras of the voice-assistant screen: the camera model type chosen before it, which decides
 * the assistants shown.
 */
public class VoiceAccessParams implements BundleProvider {

    static final String KEY_TYPE = "model_type";

    public int type;

    public VoiceAccessParams(int type) {
        this.type = type;
    }

    /** Reads the extras written by toBundle; a missing type reads as 0. */
    public VoiceAccessParams(Bundle bundle) {
        if (bundle != null) {
            this.type = bundle.getInt(KEY_TYPE);
        }
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        return bundle;
    }
}
