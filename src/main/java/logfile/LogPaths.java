package logfile;

import android.content.Context;

import java.io.File;

/**
 * Where the app log and the zip of it sent with feedback live.
 */
public final class LogPaths {
    static final String APP_LOG_NAME = "applog.log";
    static final String ZIP_NAME = "applog.zip";

    private LogPaths() {
    }

    /** The app log LogFileManager writes to; before its setup, where the application puts it. */
    public static String getLogFilePath(Context context) {
        File file = LogFileManager.getAppLogFile();
        if (file != null) {
            return file.getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath() + File.separator + APP_LOG_NAME;
    }

    /** Makes sure the app log file exists (and is registered with LogFileManager). */
    public static void prepareLogFile(Context context) {
        LogFileManager.setup(getLogFilePath(context));
    }

    /** The zip of the logs, in the cache folder. */
    public static String getZipFilePath(Context context) {
        return context.getCacheDir().getAbsolutePath() + File.separator + ZIP_NAME;
    }
}
