package params;

import android.os.Bundle;

import navigation.BundleProvider;

/**
 * Extras of the country list screen: whether a tapped country must be confirmed before it is
 * returned.
 */
public class CountryListParams implements BundleProvider {

    static final String KEY_CONFIRM_SELECTION = "confirmSelection";

    public boolean confirmSelection;

    public CountryListParams(boolean confirmSelection) {
        this.confirmSelection = confirmSelection;
    }

    /** Reads the extras written by toBundle; a missing flag reads as false. */
    public CountryListParams(Bundle bundle) {
        if (bundle != null) {
            this.confirmSelection = bundle.getBoolean(KEY_CONFIRM_SELECTION);
        }
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_CONFIRM_SELECTION, confirmSelection);
        return bundle;
    }
}
