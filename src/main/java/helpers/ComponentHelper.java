package helpers;

import android.content.Context;

/**
 * Keeps the application context for the SDK components set up after it.
 */
public final class ComponentHelper {

    private static volatile Context appContext;

    private ComponentHelper() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
