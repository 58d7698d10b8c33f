/*
 * Static entry point that passes the application context to one shared SdkInitializer and reports
 * whether it has run.
 */
package app.init;

import android.content.Context;

public final class SdkBootstrap {
    private static SdkInitializer initializer = new SdkInitializer();

    public static void init(Context ctx) {
        initializer.initSdks(ctx.getApplicationContext());
    }

    public static boolean isInitialized() {
        return initializer.getInitialized();
    }
}
