package manual;

import android.content.Context;

import com.pelrelio.R;

/**
 * Texts of the in-app manuals.
 */
public final class ManualTexts {
    private ManualTexts() {
    }

    /** The cloud-storage introduction shown on the cloud manual page. */
    public static CharSequence getCloudManual(Context context) {
        return context.getText(R.string.cloud_manual_text);
    }
}
