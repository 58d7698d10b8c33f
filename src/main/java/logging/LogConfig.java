package logging;

import java.io.File;

/**
 * The app's log settings, set once at start: the tag, whether debug lines are written and the
 * directory log files go to (created here).
 */
public class LogConfig {
    private static String tag = Logger.DEFAULT_TAG;
    private static boolean debug;
    private static String logDir;

    public static void init(String logTag, boolean debugEnabled, String dir) {
        tag = logTag;
        debug = debugEnabled;
        logDir = dir;
        if (dir != null) {
            new File(dir).mkdirs();
        }
    }
}
