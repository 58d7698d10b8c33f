package env;

import android.content.Context;

import java.io.File;

/**
 * Facts of the running environment that setup code passes on.
 */
public final class AppEnv {

    private AppEnv() {
    }

    /**
     * Directory the log files go to: "log" under the app's external files directory, or under its
     * internal files directory when no external storage is mounted.
     */
    public static String getLogParam(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, "log").getAbsolutePath();
    }
}
