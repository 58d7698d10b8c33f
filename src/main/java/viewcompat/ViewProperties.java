package viewcompat;

import android.view.View;

/**
 * Sets view properties the swipe code animates.
 */
public final class ViewProperties {
    private ViewProperties() {
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setTranslationX(View view, float translationX) {
        view.setTranslationX(translationX);
    }
}
