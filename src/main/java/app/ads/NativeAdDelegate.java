package app.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Loads a native ad into a screen's ad slot (the container inside its parent) for one placement.
 * With no ad SDK in this build (see AdInitializer) nothing is loaded and the slot stays hidden.
 */
public class NativeAdDelegate {

    /** The placement the slot belongs to, e.g. 3 for the device list, 4 for the user center. */
    private final int placement;
    private ViewGroup parent;
    private FrameLayout container;

    public NativeAdDelegate(int placement) {
        this.placement = placement;
    }

    /** Loads the ad for this user into container; hides parent when no ad can be shown. */
    public void loadAd(Activity activity, ViewGroup parent, FrameLayout container, int userId) {
        this.parent = parent;
        this.container = container;
        if (activity == null || !AdInitializer.isLoadAdEnabled(activity)) {
            hideSlot();
        }
    }

    /** The same as loadAd; the user center's entry. */
    public void loadAd2(Activity activity, ViewGroup parent, FrameLayout container, int userId) {
        loadAd(activity, parent, container, userId);
    }

    /** Hides the slot again when ads were switched off meanwhile. */
    public void onResume() {
        if (parent != null && !AdInitializer.isAdEnabled(parent.getContext())) {
            hideSlot();
        }
    }

    /** Empties the slot and lets go of the views. */
    public void onDestroy() {
        if (container != null) {
            container.removeAllViews();
        }
        parent = null;
        container = null;
    }

    private void hideSlot() {
        if (container != null) {
            container.removeAllViews();
        }
        if (parent != null) {
            parent.setVisibility(View.GONE);
        }
    }
}
